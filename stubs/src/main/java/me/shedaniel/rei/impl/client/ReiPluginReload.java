// Stand-in for REI's plugin reload (me.shedaniel.rei.impl): refills entries and displays from the plugins.
package me.shedaniel.rei.impl.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.common.util.EntryStacks;
import net.fabricmc.loader.api.FabricLoader;
import org.slf4j.LoggerFactory;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1860;
import net.minecraft.class_310;
import net.minecraft.class_7923;

public final class ReiPluginReload {
    /** REI plugins of the stand-in mods, by mod id. */
    private static final Map<String, String> STAND_IN_PLUGINS = Map.of(
            "zenith", "dev.shadowsoffire.apotheosis.adventure.compat.AdventureREIPlugin",
            "goety_rei", "review.goetyrei.GoetyReiPlugin");

    /**
     * Lists every registered item, runs each plugin's registerEntries and registerDisplays (the stand-in mods'
     * plugins first, then the "rei_client" entrypoints), then fills displays from the client world's recipes.
     * Does nothing while REI is not loaded. REI reloads on joining a world, when the recipes are known.
     */
    public static void reload() {
        FabricLoader loader = FabricLoader.getInstance();
        if (!loader.isModLoaded("roughlyenoughitems")) return;
        EntryRegistry entries = EntryRegistry.getInstance();
        DisplayRegistry displays = DisplayRegistry.getInstance();
        entries.clear();
        displays.clear();
        for (class_1792 item : class_7923.field_41178) {
            class_1799 stack = new class_1799(item);
            if (!stack.method_7960()) entries.addEntry(EntryStacks.of(stack));
        }
        List<REIClientPlugin> plugins = new ArrayList<>();
        STAND_IN_PLUGINS.forEach((modId, className) -> {
            if (!loader.isModLoaded(modId)) return;
            try {
                plugins.add((REIClientPlugin) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException missing) {
                // The stand-in mod is not on the class path.
            }
        });
        plugins.addAll(loader.getEntrypoints("rei_client", REIClientPlugin.class));
        plugins.forEach(plugin -> plugin.registerEntries(entries));
        plugins.forEach(plugin -> plugin.registerDisplays(displays));
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null) {
            for (class_1860<?> recipe : client.field_1687.method_8433().method_8126()) {
                displays.tryFillDisplay(recipe).forEach(displays::add);
            }
        }
        long visible = displays.getAll().values().stream().flatMap(List::stream).filter(displays::isDisplayVisible).count();
        LoggerFactory.getLogger("REI").info("Reloaded {} entries and {} displays ({} visible).", entries.size(), displays.displaySize(), visible);
    }
}
