/*
 * Lists every registered block except those whose default state reports method_26215, sorted once
 * by lowercase name and then id, and shows them as a fixed column of buttons that page through the
 * current filter. Each edit of the search field resets to the first page and refilters, and
 * updateButtons then clamps the page, relabels the rows and enables the paging buttons. Picking a
 * row or pressing clear changes ClientMonocleState and goes back to the parent screen.
 */
package dev.cydaro.rebalance.client.surveyor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/** Searchable, paged picker for the monocle's target block. */
@Environment(EnvType.CLIENT)
public final class SurveyorsMonocleSearchScreen extends class_437 {
    /**
     * Screen that closing returns to, instead of leaving no screen open.
     */
    private final class_437 parent;
    /**
     * Full sorted list, built once in the constructor; filtering only derives subsets of it.
     */
    private final List<Result> allResults;
    /**
     * One button per visible row, indexed by row position; refilled on each init so its size
     * always equals resultsPerPage.
     */
    private final List<class_4185> resultButtons = new ArrayList<>();
    private class_342 searchField;
    private class_4185 previousButton;
    private class_4185 nextButton;
    /**
     * Starts empty so the render check has a value before the first refresh.
     */
    private List<Result> filteredResults = List.of();
    /**
     * Between 4 and 9, set from the screen height on each init.
     */
    private int resultsPerPage;
    /**
     * Zero-based page, clamped in updateButtons whenever the result count shrinks.
     */
    private int page;

    public SurveyorsMonocleSearchScreen(class_437 parent) {
        super(class_2561.method_43471("screen.cydaro_rebalance.surveyors_monocle.title"));
        this.parent = parent;
        // Sorting by name then id gives blocks with equal display names a fixed order.
        this.allResults = class_7923.field_41175.method_10235().stream()
                .map(Result::from)
                .filter(Objects::nonNull)
                .sorted(Comparator.comparing(Result::searchName).thenComparing(Result::id))
                .toList();
    }

    @Override
    protected void method_25426() {
        // Panel keeps 12 pixels of margin each side; for a width of 300 this gives 276 wide with
        // left at 12.
        int panelWidth = Math.min(340, this.field_22789 - 24);
        int left = (this.field_22789 - panelWidth) / 2;
        // Rows fit the height below the header at 22 pixels each: height 240 gives 114 / 22 = 5
        // rows, 400 is capped at 9, 200 is raised to 4.
        this.resultsPerPage = Math.max(4, Math.min(9, (this.field_22790 - 126) / 22));

        this.searchField = this.method_37063(new class_342(
                this.field_22793,
                left,
                46,
                panelWidth,
                20,
                class_2561.method_43471("screen.cydaro_rebalance.surveyors_monocle.field")));
        // Limits the query to 80 characters.
        this.searchField.method_1880(80);
        this.searchField.method_47404(
                class_2561.method_43471("screen.cydaro_rebalance.surveyors_monocle.placeholder"));
        // A new query starts back on the first page before refiltering.
        this.searchField.method_1863(value -> {
            this.page = 0;
            this.refreshResults();
        });
        this.method_48265(this.searchField);

        // Copied to a local so each button's lambda keeps its own row index rather than the loop
        // variable. A resize runs init again, so the previous init's rows are dropped first.
        this.resultButtons.clear();
        for (int index = 0; index < this.resultsPerPage; index++) {
            int visibleIndex = index;
            this.resultButtons.add(this.method_37063(class_4185.method_46430(
                            class_2561.method_43473(), pressed -> this.chooseVisibleResult(visibleIndex))
                    .method_46434(left, 72 + index * 22, panelWidth, 20)
                    .method_46431()));
        }

        // Footer sits right under the last row, for example at 182 with 5 rows.
        int footerY = 72 + this.resultsPerPage * 22;
        this.previousButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.cydaro_rebalance.surveyors_monocle.previous"),
                        pressed -> {
                            // Cannot go below page 0; updateButtons also disables this button
                            // there.
                            this.page = Math.max(0, this.page - 1);
                            this.updateButtons();
                        })
                .method_46434(left, footerY, 74, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.cydaro_rebalance.surveyors_monocle.clear"),
                        pressed -> {
                            // Clearing the target also leaves the picker.
                            ClientMonocleState.clear();
                            this.method_25419();
                        })
                .method_46434(left + (panelWidth - 90) / 2, footerY, 90, 20)
                .method_46431());
        this.nextButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.cydaro_rebalance.surveyors_monocle.next"),
                        pressed -> {
                            // No upper bound here; updateButtons clamps the page to the last one
                            // that has results.
                            this.page++;
                            this.updateButtons();
                        })
                .method_46434(left + panelWidth - 74, footerY, 74, 20)
                .method_46431());
        // Fills the new rows with the current query, so a resize keeps the filter and the page,
        // clamped if needed.
        this.refreshResults();
    }

    @Override
    public void method_25393() {
        // Passes each screen tick on to the search field.
        this.searchField.method_1865();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 14, 0xFFFFFF);
        context.method_27534(this.field_22793,
                class_2561.method_43471("screen.cydaro_rebalance.surveyors_monocle.subtitle"),
                this.field_22789 / 2, 29, 0xA0A0A0);
        // Widgets draw after the titles; the empty message then draws on top of the area where the
        // first row, now hidden, would be.
        super.method_25394(context, mouseX, mouseY, delta);
        if (this.filteredResults.isEmpty()) {
            context.method_27534(this.field_22793,
                    class_2561.method_43471("screen.cydaro_rebalance.surveyors_monocle.no_results"),
                    this.field_22789 / 2, 88, 0xFF7777);
        }
    }

    @Override
    public void method_25419() {
        // Shows the parent screen again rather than closing all screens.
        if (this.field_22787 != null) this.field_22787.method_1507(this.parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void refreshResults() {
        // Case and surrounding spaces are ignored; an empty query matches everything.
        String query = this.searchField.method_1882().strip().toLowerCase(Locale.ROOT);
        // Matches a substring of either the lowercase name or the full namespaced id, such as
        // typing a namespace to list one mod's blocks.
        this.filteredResults = this.allResults.stream()
                .filter(result -> query.isEmpty()
                        || result.searchName().contains(query)
                        || result.id().toString().contains(query))
                .toList();
        this.updateButtons();
    }

    private void updateButtons() {
        // Last page index: 23 results at 5 per page gives (23 - 1) / 5 = 4, so pages 0 to 4; no
        // results gives 0.
        int maximumPage = this.filteredResults.isEmpty() ? 0 : (this.filteredResults.size() - 1) / this.resultsPerPage;
        this.page = Math.min(this.page, maximumPage);
        // Id of the current target, or null when none is set, so no row is marked.
        class_2960 selected = ClientMonocleState.targetId().orElse(null);
        for (int index = 0; index < this.resultButtons.size(); index++) {
            int resultIndex = this.page * this.resultsPerPage + index;
            class_4185 button = this.resultButtons.get(index);
            // Rows past the end of the results are hidden and disabled, so a short last page shows
            // only the rows it fills.
            button.field_22764 = resultIndex < this.filteredResults.size();
            button.field_22763 = button.field_22764;
            if (button.field_22764) {
                Result result = this.filteredResults.get(resultIndex);
                // The selected block uses the translated selected label; others show the name
                // followed by the id in brackets.
                button.method_25355(result.id().equals(selected)
                        ? class_2561.method_43469(
                                "screen.cydaro_rebalance.surveyors_monocle.selected",
                                result.displayName())
                        : class_2561.method_43470(result.displayName().getString() + "  [" + result.id() + "]"));
            }
        }
        this.previousButton.field_22763 = this.page > 0;
        this.nextButton.field_22763 = this.page < maximumPage;
    }

    private void chooseVisibleResult(int visibleIndex) {
        // Turns a row position into a filtered index, for example row 2 on page 3 with 5 rows
        // gives 17.
        int resultIndex = this.page * this.resultsPerPage + visibleIndex;
        // Guards against a row whose result no longer exists after refiltering.
        if (resultIndex >= 0 && resultIndex < this.filteredResults.size()) {
            ClientMonocleState.select(this.filteredResults.get(resultIndex).id());
            this.method_25419();
        }
    }

    @Environment(EnvType.CLIENT)
    private record Result(class_2960 id, class_2561 displayName, String searchName) {
        private static Result from(class_2960 id) {
            class_2248 block = class_7923.field_41175.method_10223(id);
            // Ids with no block, or whose default state reports method_26215, are dropped by the
            // nonNull filter in the constructor.
            if (block == null || block.method_9564().method_26215()) return null;
            class_2561 name = block.method_9518();
            return new Result(id, name, name.getString().toLowerCase(Locale.ROOT));
        }
    }
}
