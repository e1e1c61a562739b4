/*
 * Connects the monocle feature to the client: it initializes scan state and the outline renderer,
 * registers a search key with G as default, and runs two steps each client tick. It first checks
 * whether the monocle is still usable and the dimension unchanged, then handles queued key
 * presses. A press either searches for the block focused in REI or opens the search screen. Losing
 * the monocle or changing dimension cancels the scan through ClientMonocleState.clear, which also
 * tells the server.
 */
package dev.cydaro.rebalance.client.surveyor;

import dev.cydaro.rebalance.client.ClientConfigurationState;
import dev.cydaro.rebalance.client.rei.MonocleReiSelection;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.surveyor.SurveyorsMonocleContent;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class SurveyorsMonocleClient {
    private static class_304 searchKey;
    /**
     * Last tick's dimension and equipped state, so trackEquipmentAndDimension reacts only to
     * changes.
     */
    private static class_2960 previousDimension;
    private static boolean previouslyEquipped;

    private SurveyorsMonocleClient() {
    }

    public static void initialize() {
        ClientMonocleState.initialize();
        SurveyorsMonocleOutlineRenderer.initialize();
        searchKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.cydaro_rebalance.surveyors_monocle_search",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_G,
            "key.categories.cydaro_rebalance"
        ));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            trackEquipmentAndDimension(client);
            // Each call consumes one queued press, so the loop handles every press made since the
            // last tick.
            while (searchKey.method_1436()) {
                openOrSelect(client);
            }
        });
    }

    private static void openOrSelect(final class_310 client) {
        // A player must exist, the feature flag be on and the monocle be worn; otherwise the
        // not-equipped message goes to the action bar when there is a player.
        if (client.field_1724 == null
            || !ClientConfigurationState.isEnabled(FeatureFlag.SURVEYORS_MONOCLE)
            || !SurveyorsMonocleContent.isEquipped(client.field_1724)
        ) {
            if (client.field_1724 != null) {
                client.field_1724.method_7353(
                    class_2561.method_43471("message.cydaro_rebalance.surveyors_monocle.not_equipped")
                        .method_27692(class_124.field_1061),
                    true
                );
            }
            return;
        }
        // A block focused in REI is searched directly; otherwise the search screen opens
        final var reiTarget = FabricLoader.getInstance().isModLoaded("roughlyenoughitems")
            ? MonocleReiSelection.focusedBlock()
            : Optional.<class_2960>empty();
        if (reiTarget.isPresent()) {
            final class_2960 targetId = reiTarget.get();
            ClientMonocleState.select(targetId);
            client.field_1724.method_7353(
                class_2561.method_43469(
                    "message.cydaro_rebalance.surveyors_monocle.searching",
                    class_7923.field_41175.method_10223(targetId).method_9518()
                ).method_27692(class_124.field_1065),
                true
            );
            return;
        }
        // Opens the search screen, handing it the screen open at that moment.
        client.method_1507(new SurveyorsMonocleSearchScreen(client.field_1755));
    }

    private static void trackEquipmentAndDimension(final class_310 client) {
        final class_2960 currentDimension = client.field_1687 == null
            ? null
            : client.field_1687.method_27983().method_29177();
        final boolean equipped = client.field_1724 != null
            && ClientConfigurationState.isEnabled(FeatureFlag.SURVEYORS_MONOCLE)
            && SurveyorsMonocleContent.isEquipped(client.field_1724);
        // Clears on the equipped-to-unequipped transition or on a move between two known,
        // different dimensions. A path from one world through no world into another does not match
        // here, because previousDimension is null in between; the disconnect handler covers that
        // case.
        if ((previouslyEquipped && !equipped)
            || previousDimension != null && currentDimension != null && !previousDimension.equals(currentDimension)
        ) {
            ClientMonocleState.clear();
        }
        previousDimension = currentDimension;
        previouslyEquipped = equipped;
    }
}
