/*
 * Re-applies the installed client item policy to item catalogs that were already built. For each
 * class_1761 in class_7923.field_44687 it removes the stacks that
 * ItemPolicyRuntime.shouldHideCreativeClient rejects from both stack lists. When REI is loaded it
 * then asks ReiPolicyRefresh to update REI too. ClientConfigurationState calls it on the client
 * thread right after it installs a new snapshot.
 */
package dev.cydaro.rebalance.client;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.client.mixin.ItemGroupPolicyAccess;
import dev.cydaro.rebalance.client.rei.ReiPolicyRefresh;
import dev.cydaro.rebalance.itempolicy.ItemPolicyRuntime;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1761;
import net.minecraft.class_7923;

/**
 * Refreshes all client item catalogs whose start-up lifecycle completed before the server-issued
 * item-policy definitions arrived.
 */
@Environment(EnvType.CLIENT)
final class ClientItemPolicyRefresh {

  private ClientItemPolicyRefresh() {
  }

  static void refresh() {
    for (final class_1761 group : class_7923.field_44687) {
      final var access = (ItemGroupPolicyAccess) group;
      access.cydaroRebalance$getDisplayStacks()
          .removeIf(ItemPolicyRuntime::shouldHideCreativeClient);
      access.cydaroRebalance$getSearchTabStacks()
          .removeIf(ItemPolicyRuntime::shouldHideCreativeClient);
      group.method_47314();
    }

    // ReiPolicyRefresh is reached only when that mod is present.
    if (FabricLoader.getInstance().isModLoaded("roughlyenoughitems")) {
      try {
        ReiPolicyRefresh.refresh();
      } catch (final RuntimeException exception) {
        // REI may not be ready yet; its plugin reload applies the policy later.
        CydaroZenithRebalance.LOGGER.debug(
            "REI was not ready for an immediate item-policy refresh; its plugin reload will apply the policy.",
            exception);
      }
    }
  }
}
