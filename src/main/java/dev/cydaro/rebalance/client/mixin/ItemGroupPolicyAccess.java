/*
 * Exposes the item group's private display-stack collection and search-tab stack set to client
 * code. The getters return the field references themselves, so changes made through them change
 * the group's own collections.
 */
package dev.cydaro.rebalance.client.mixin;

import java.util.Collection;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1761;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_1761.class)
public interface ItemGroupPolicyAccess {
    @Accessor("displayStacks")
    Collection<class_1799> cydaroRebalance$getDisplayStacks();

    @Accessor("searchTabStacks")
    Set<class_1799> cydaroRebalance$getSearchTabStacks();
}
