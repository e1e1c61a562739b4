// Stand-in for REI's REIClientPlugin (me.shedaniel.rei.api.client.plugins.REIClientPlugin): the client plugin hooks the mod uses.
package me.shedaniel.rei.api.client.plugins;

import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;

public interface REIClientPlugin {
    default void registerEntries(EntryRegistry registry) {
    }

    default void registerDisplays(DisplayRegistry registry) {
    }
}
