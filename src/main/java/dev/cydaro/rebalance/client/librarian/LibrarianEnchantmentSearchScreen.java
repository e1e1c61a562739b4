/*
 * Lets the player pick one enchantment for a librarian slot by typing a filter and paging through
 * the matches. The constructor looks up each candidate id in class_7923.field_41176, drops ids
 * with no entry and sorts the rest by lowercase name. method_25426 builds a search field and eight
 * reusable result buttons. Each change to the text resets to page zero and calls refreshResults,
 * which filters the list and then calls updateButtons to relabel and show the buttons for the
 * current page. Pressing a result sends the choice through ClientLibrarianTradeState.select and
 * returns to the parent screen, and method_25393 closes the screen once the player's open handler
 * no longer has this syncId.
 */
package dev.cydaro.rebalance.client.librarian;

import dev.cydaro.rebalance.librarian.LibrarianTradeSnapshot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1887;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_492;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class LibrarianEnchantmentSearchScreen extends class_437 {
  /**
   * Equals the number of result buttons built in method_25426 and the page size used to turn a
   * page and button position into a result index.
   */
  private static final int RESULTS_PER_PAGE = 8;

  private final class_492 parent;
  private final int syncId;
  private final LibrarianTradeSnapshot.Slot slot;
  /**
   * Fixed and sorted at construction; filtering keeps this order.
   */
  private final List<Result> allResults;
  private final List<class_4185> resultButtons = new ArrayList<>();

  private class_342 searchField;
  private class_4185 previousButton;
  private class_4185 nextButton;
  /**
   * Empty until the first refreshResults, which method_25426 runs at its end.
   */
  private List<Result> filteredResults = List.of();
  /**
   * Zero-based; updateButtons clamps it to the last page of filteredResults.
   */
  private int page;

  public LibrarianEnchantmentSearchScreen(final class_492 parent, final int syncId,
      final LibrarianTradeSnapshot.Slot slot) {
    super(class_2561.method_43471("screen.cydaro_rebalance.librarian_search.title"));
    this.parent = parent;
    this.syncId = syncId;
    this.slot = slot;
    this.allResults = slot.candidates().stream()
        .map(Result::from)
        .filter(Objects::nonNull)
        .sorted(Comparator.comparing(Result::searchName))
        .toList();
  }

  @Override
  protected void method_25426() {
    // The panel is at most 300 wide and keeps 12 pixels of margin on each side: a width of 200
    // gives panelWidth 176 and left 12.
    final int panelWidth = Math.min(300, this.field_22789 - 24);
    final int left = (this.field_22789 - panelWidth) / 2;
    this.searchField = this.method_37063(new class_342(this.field_22793,
        left, 42, panelWidth, 20,
        class_2561.method_43471("screen.cydaro_rebalance.librarian_search.field")));
    this.searchField.method_1880(80);
    this.searchField.method_47404(class_2561.method_43471(
        "screen.cydaro_rebalance.librarian_search.placeholder"));
    // Resetting the page first means a narrower query starts at its first page instead of a page
    // past its end.
    this.searchField.method_1863(value -> {
      this.page = 0;
      this.refreshResults();
    });
    this.method_48265(this.searchField);

    // Eight fixed buttons are reused for every page; updateButtons relabels and hides them. A
    // resize runs init again, so the previous init's buttons are dropped first.
    this.resultButtons.clear();
    for (int index = 0; index < RESULTS_PER_PAGE; index++) {
      // Each button's lambda captures its own copy of its position, since the loop variable itself
      // cannot be captured.
      final int buttonIndex = index;
      final class_4185 button = this.method_37063(class_4185.method_46430(class_2561.method_43473(),
              pressed -> chooseVisibleResult(buttonIndex))
          .method_46434(left, 70 + index * 22, panelWidth, 20)
          .method_46431());
      this.resultButtons.add(button);
    }

    this.previousButton = this.method_37063(class_4185.method_46430(
            class_2561.method_43471("screen.cydaro_rebalance.librarian_search.previous"),
            pressed -> {
              // Clamped at zero; updateButtons also disables this button on page zero.
              this.page = Math.max(0, this.page - 1);
              this.updateButtons();
            })
        .method_46434(left, 246, 70, 20)
        .method_46431());
    this.nextButton = this.method_37063(class_4185.method_46430(
            class_2561.method_43471("screen.cydaro_rebalance.librarian_search.next"),
            pressed -> {
              // Not clamped here; updateButtons pulls the page back to maximumPage and disables
              // this button on the last page.
              this.page += 1;
              this.updateButtons();
            })
        .method_46434(left + panelWidth - 70, 246, 70, 20)
        .method_46431());
    this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.back"), pressed -> this.method_25419())
        .method_46434(left + (panelWidth - 80) / 2, 246, 80, 20)
        .method_46431());
    // Must come after every button exists, because updateButtons uses previousButton and
    // nextButton.
    this.refreshResults();
  }

  @Override
  public void method_25393() {
    if (this.field_22787 == null || this.field_22787.field_1724 == null
        || this.field_22787.field_1724.field_7512.field_7763 != this.syncId) {
      // The merchant handler this search belongs to is no longer open.
      if (this.field_22787 != null) {
        // Closing with null instead of method_25419 avoids going back to a parent whose handler is
        // already gone.
        this.field_22787.method_1507(null);
      }
      return;
    }
    this.searchField.method_1865();
  }

  @Override
  public void method_25394(final class_332 graphics, final int mouseX, final int mouseY,
      final float delta) {
    this.method_25420(graphics);
    graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 16,
        0xFFFFFF);
    graphics.method_27534(this.field_22793,
        class_2561.method_43469("screen.cydaro_rebalance.librarian_search.subtitle",
            this.slot.generationLevel()),
        this.field_22789 / 2, 28, 0xA0A0A0);
    super.method_25394(graphics, mouseX, mouseY, delta);
    // Drawn at y 88, inside the first result row, which is hidden when nothing matches.
    if (this.filteredResults.isEmpty()) {
      graphics.method_27534(this.field_22793,
          class_2561.method_43471("screen.cydaro_rebalance.librarian_search.no_results"),
          this.field_22789 / 2, 88, 0xFF7777);
    }
  }

  @Override
  public void method_25419() {
    if (this.field_22787 != null) {
      // Goes back to the merchant screen it was opened from rather than closing the interface.
      this.field_22787.method_1507(this.parent);
    }
  }

  @Override
  public boolean method_25421() {
    return false;
  }

  private void refreshResults() {
    // A query matches either the lowercase name or the full id text, so typing a namespace or a
    // path also finds entries; a blank query keeps every result.
    final String query = this.searchField.method_1882().strip().toLowerCase(Locale.ROOT);
    this.filteredResults = this.allResults.stream()
        .filter(result -> query.isEmpty() || result.searchName().contains(query)
            || result.id().toString().toLowerCase(Locale.ROOT).contains(query))
        .toList();
    this.updateButtons();
  }

  private void updateButtons() {
    // With 17 results, maximumPage is (17 - 1) / 8 = 2: pages 0 and 1 hold eight each and page 2
    // holds one. An empty list still has page 0.
    final int maximumPage = this.filteredResults.isEmpty() ? 0
        : (this.filteredResults.size() - 1) / RESULTS_PER_PAGE;
    this.page = Math.min(this.page, maximumPage);
    for (int index = 0; index < this.resultButtons.size(); index++) {
      final int resultIndex = this.page * RESULTS_PER_PAGE + index;
      final class_4185 button = this.resultButtons.get(index);
      // Both flags follow whether a result exists at this position: on page 2 of 17 results, only
      // the first button gets true.
      button.field_22764 = resultIndex < this.filteredResults.size();
      button.field_22763 = button.field_22764;
      if (button.field_22764) {
        final Result result = this.filteredResults.get(resultIndex);
        // Compared against the slot this screen was opened with, so a later snapshot does not move
        // the marker while the screen is open.
        final boolean selected = result.id().equals(this.slot.selectedEnchantment());
        button.method_25355(selected
            ? class_2561.method_43469("screen.cydaro_rebalance.librarian_search.selected",
            result.displayName())
            : result.displayName());
      }
    }
    this.previousButton.field_22763 = this.page > 0;
    this.nextButton.field_22763 = this.page < maximumPage;
  }

  private void chooseVisibleResult(final int visibleIndex) {
    final int resultIndex = this.page * RESULTS_PER_PAGE + visibleIndex;
    // Ignores a press whose computed index falls outside filteredResults.
    if (resultIndex < 0 || resultIndex >= this.filteredResults.size()) {
      return;
    }
    ClientLibrarianTradeState.select(this.syncId, this.slot,
        this.filteredResults.get(resultIndex).id());
    // Returns right after sending, without waiting for the server's reply.
    this.method_25419();
  }

  @Environment(EnvType.CLIENT)
  private record Result(class_2960 id, class_2561 displayName, String searchName) {
    private static Result from(final class_2960 id) {
      // Ids with no registry entry give null, and the constructor's nonNull filter drops them.
      final class_1887 enchantment = class_7923.field_41176.method_10223(id);
      if (enchantment == null) {
        return null;
      }
      final class_2561 name = enchantment.method_8179(1);
      // The lowercase name serves both as the sort key and as the text that queries are matched
      // against.
      return new Result(id, name, name.getString().toLowerCase(Locale.ROOT));
    }
  }
}
