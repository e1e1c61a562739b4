package dev.cydaro.rebalance.client.librarian;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_492;

/**
 * Tracks merchant screens whose next removal is suppressed while the enchantment search screen
 * is shown in their place. Each recorded removal is consumed once.
 */
@Environment(EnvType.CLIENT)
public final class LibrarianSearchTransition {

  /**
   * Identity matching lets only the exact screen instance consume its entry, whatever its equals
   * does.
   */
  private static final Set<class_492> SUPPRESSED_REMOVALS =
      Collections.newSetFromMap(new IdentityHashMap<>());

  private LibrarianSearchTransition() {
  }

  public static void preserveHandlerForSearch(final class_492 screen) {
    SUPPRESSED_REMOVALS.add(screen);
  }

  /**
   * True only once per recorded preservation; later calls return false until the screen is
   * recorded again.
   */
  public static boolean consumePreservedRemoval(final class_492 screen) {
    return SUPPRESSED_REMOVALS.remove(screen);
  }
}
