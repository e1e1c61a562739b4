// Stand-in for Minecraft's EntitySelector (net.minecraft.command.EntitySelector): @s/@p/@a/@e/@r, a player name or a UUID.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class class_2300 {
    private final String selector;
    private final boolean playersOnly;

    /**
     * single is ignored here, so counts are checked only by method_9809 and method_9811.
     */
    public class_2300(String selector, boolean single, boolean playersOnly) {
        this.selector = selector;
        this.playersOnly = playersOnly;
    }

    /** getEntities */
    public List<? extends class_1297> method_9816(class_2168 source) throws CommandSyntaxException {
        // No permission check in this stub, while the game refuses @-selectors to sources below
        // level 2.
        List<class_1297> found = new ArrayList<>();
        List<class_3222> players = source.method_9211().method_3760().method_14571();
        switch (selector) {
            case "@s" -> {
                if (source.method_9228() != null) found.add(source.method_9228());
            }
            case "@a" -> found.addAll(players);
            case "@p" -> players.stream()
                    .filter(player -> player.method_37908() == source.method_9225())
                    .min(Comparator.comparingDouble(player -> player.method_19538().method_1020(source.method_9222()).method_1027()))
                    .ifPresent(found::add);
            case "@r" -> {
                if (!players.isEmpty()) found.add(players.get((int) (Math.random() * players.size())));
            }
            case "@e" -> {
                for (class_3218 world : source.method_9211().method_3738()) {
                    world.method_27909().forEach(found::add);
                }
            }
            default -> {
                UUID uuid = parseUuid(selector);
                if (uuid != null) {
                    for (class_3218 world : source.method_9211().method_3738()) {
                        class_1297 entity = world.method_14190(uuid);
                        if (entity != null) found.add(entity);
                    }
                } else {
                    class_3222 player = source.method_9211().method_3760().method_14566(selector);
                    if (player != null) found.add(player);
                }
            }
        }
        if (playersOnly) {
            found.removeIf(entity -> !(entity instanceof class_3222));
        }
        return found;
    }

    private static UUID parseUuid(String text) {
        try {
            return text.length() == 36 ? UUID.fromString(text) : null;
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /** getEntity */
    public class_1297 method_9809(class_2168 source) throws CommandSyntaxException {
        List<? extends class_1297> found = method_9816(source);
        if (found.isEmpty()) {
            throw class_2186.field_9863.create();
        }
        if (found.size() > 1) {
            throw class_2186.field_9860.create();
        }
        return found.get(0);
    }

    /** getPlayer */
    public class_3222 method_9811(class_2168 source) throws CommandSyntaxException {
        List<? extends class_1297> found = method_9816(source);
        if (found.size() != 1 || !(found.get(0) instanceof class_3222 player)) {
            // More than one match throws too-many here, while the game throws player-not-found for
            // any count other than one.
            throw found.size() > 1 ? class_2186.field_9860.create() : class_2186.field_9856.create();
        }
        return player;
    }
}
