// Stand-in for Minecraft's ItemGroup (net.minecraft.item.ItemGroup): a creative tab with its display and search stacks.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

public class class_1761 {
    /** Fills a group's entries when it is rebuilt; the Fabric stand-in hooks its item-group events in here. */
    public static volatile BiConsumer<class_1761, class_7704> ENTRIES_HOOK = (group, entries) -> { };

    /** displayStacks */
    private Collection<class_1799> field_40859 = new ArrayList<>();
    /** searchTabStacks */
    private Set<class_1799> field_40860 = new LinkedHashSet<>();
    private List<class_1799> searchProviderStacks = List.of();

    public class_1761(class_2561 displayName) {
    }

    /** updateEntries: refills both stack collections and rebuilds the search provider. */
    public void updateEntries() {
        field_40859.clear();
        field_40860.clear();
        // Unlike the game, which throws on a stack count other than one or a repeated stack, any
        // stack passes here.
        ENTRIES_HOOK.accept(this, stack -> {
            // Like the game's stack sets, a stack equal in item and nbt to one already listed is not added again.
            if (field_40859.stream().noneMatch(listed -> class_1799.method_31577(listed, stack))) {
                field_40859.add(stack);
                field_40860.add(stack);
            }
        });
        method_47314();
    }

    /** getDisplayStacks */
    public Collection<class_1799> method_47313() {
        return field_40859;
    }

    /** getSearchTabStacks */
    public Collection<class_1799> method_45414() {
        return field_40860;
    }

    /** reloadSearchProvider: the search index is rebuilt from the search-tab stacks. */
    public void method_47314() {
        searchProviderStacks = List.copyOf(field_40860);
    }

    /** The stacks the search provider was last built from. */
    public List<class_1799> getSearchProviderStacks() {
        return searchProviderStacks;
    }

    /** ItemGroup$Entries */
    public interface class_7704 {
        /** add */
        void method_45420(class_1799 stack);

        /** add */
        default void method_45421(class_1935 item) {
            method_45420(new class_1799(item));
        }
    }
}
