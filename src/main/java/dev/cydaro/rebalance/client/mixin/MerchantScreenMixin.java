/*
 * Adds a search button to the merchant screen that opens the librarian enchantment search for the
 * current trade slot. The button is created at the end of init. Its visibility and enabled state
 * are recomputed at init and again at the start of every render, from the librarian-trades flag
 * and the slot found in ClientLibrarianTradeState. Clicking registers the screen with
 * LibrarianSearchTransition before swapping screens. The removal override then consumes that
 * registration once, to skip closing the handler.
 */
package dev.cydaro.rebalance.client.mixin;

import dev.cydaro.rebalance.client.ClientConfigurationState;
import dev.cydaro.rebalance.client.librarian.ClientLibrarianTradeState;
import dev.cydaro.rebalance.client.librarian.LibrarianEnchantmentSearchScreen;
import dev.cydaro.rebalance.client.librarian.LibrarianSearchTransition;
import dev.cydaro.rebalance.config.FeatureFlag;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1728;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_465;
import net.minecraft.class_492;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_492.class)
public abstract class MerchantScreenMixin extends class_465<class_1728> {
    /**
     * Shadowed so the slot lookup can pass it alongside the handler's field_7763.
     */
    @Shadow
    private int field_19161;

    /**
     * Stays null until init has run, which is why the update method checks it first.
     */
    @Unique
    private class_4185 cydaroRebalance$searchButton;

    protected MerchantScreenMixin(class_1728 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void cydaroRebalance$addSearchButton(CallbackInfo callbackInfo) {
        // Placed 62 pixels left of field_2776 + field_2792 and 58 wide, so it ends 4 pixels short
        // of that edge. For example, 100 + 276 gives x = 314, spanning to 372, at field_2800 + 4
        // with height 16.
        this.cydaroRebalance$searchButton = this.method_37063(class_4185.method_46430(
                class_2561.method_43471("screen.cydaro_rebalance.librarian_search.button"),
                ignored -> ClientLibrarianTradeState.slot(
                        this.field_2797.field_7763,
                        this.field_19161
                ).ifPresent(slot -> {
                    // Locked slots do nothing, and the null check avoids switching screens when
                    // there is no client to switch with.
                    if (!slot.locked() && this.field_22787 != null) {
                        // Must run before method_1507, so that the removal triggered by the switch
                        // finds the preservation and leaves the handler open.
                        LibrarianSearchTransition.preserveHandlerForSearch((class_492) (Object) this);
                        this.field_22787.method_1507(new LibrarianEnchantmentSearchScreen(
                                (class_492) (Object) this,
                                this.field_2797.field_7763,
                                slot
                        ));
                    }
                })
        ).method_46434(this.field_2776 + this.field_2792 - 62, this.field_2800 + 4, 58, 16).method_46431());
        // Sets the state right away, so the button does not show as usable before the first
        // render.
        this.cydaroRebalance$updateSearchButton();
    }

    /**
     * Rechecked every frame, so slot changes, lock changes and config changes take effect without
     * re-initialising.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void cydaroRebalance$updateSearchButton(class_332 context, int mouseX, int mouseY, float delta,
            CallbackInfo callbackInfo) {
        this.cydaroRebalance$updateSearchButton();
    }

    /**
     * While the search screen stands in for this one, its removal must not close the handler, or
     * going back would find the trade closed; the preservation is used up once.
     */
    @Override
    public void method_25432() {
        // A true result means the preservation was consumed, and the handler close in super is
        // skipped this once. Any later removal closes normally.
        if (!LibrarianSearchTransition.consumePreservedRemoval((class_492) (Object) this)) {
            super.method_25432();
        }
    }

    @Unique
    private void cydaroRebalance$updateSearchButton() {
        // Guards against render reaching here before init has created the button.
        if (this.cydaroRebalance$searchButton == null) {
            return;
        }
        // Searchable only with the flag enabled and a slot that is present, unlocked and has at
        // least one candidate. Any missing part hides the button.
        boolean searchable = ClientConfigurationState.isEnabled(FeatureFlag.LIBRARIAN_TRADES)
                && ClientLibrarianTradeState.slot(
                this.field_2797.field_7763,
                this.field_19161
        ).filter(slot -> !slot.locked() && !slot.candidates().isEmpty()).isPresent();
        // Both widget flags take the same result, so the button is never in a mixed state.
        this.cydaroRebalance$searchButton.field_22764 = searchable;
        this.cydaroRebalance$searchButton.field_22763 = searchable;
    }
}
