// Stand-in for Fabric API's ItemVariant (fabric-transfer-api-v1): an item plus its NBT, without a count.
package net.fabricmc.fabric.api.transfer.v1.item;

import java.util.Objects;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;

/**
 * This is a final class here, whereas Fabric API's ItemVariant is an interface.
 */
public final class ItemVariant {
    private final class_1792 item;
    private final class_2487 nbt;

    private ItemVariant(class_1792 item, class_2487 nbt) {
        this.item = item;
        this.nbt = nbt == null ? null : nbt.method_10553();
    }

    public static ItemVariant of(class_1799 stack) {
        return new ItemVariant(stack.method_7909(), stack.method_7969());
    }

    public boolean matches(class_1799 stack) {
        return stack.method_7909() == item && Objects.equals(stack.method_7969(), nbt);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemVariant variant && variant.item == item && Objects.equals(variant.nbt, nbt);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, nbt);
    }
}
