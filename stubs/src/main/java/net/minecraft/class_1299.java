// Stand-in for Minecraft's EntityType (net.minecraft.entity.EntityType): a registered factory.
package net.minecraft;

import java.util.Optional;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_3222> field_6097 = register("player", (type, world) -> null);
    public static final class_1299<class_1542> field_6052 = register("item", class_1542::new);
    public static final class_1299<class_1646> field_6077 = register("villager", class_1646::new);
    public static final class_1299<class_1641> field_6054 = register("zombie_villager", class_1641::new);
    public static final class_1299<class_7260> field_38095 = register("warden", class_7260::new);
    public static final class_1299<class_1308> field_6051 = register("zombie", class_1308::new);
    /** WOLF: a plain tameable mob here. */
    public static final class_1299<class_1321> field_6055 = register("wolf", class_1321::new);

    /** EntityType$EntityFactory */
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    private final class_4049<T> factory;
    private String translationKey;

    public class_1299(class_4049<T> factory) {
        this.factory = factory;
    }

    public static <T extends class_1297> class_1299<T> register(String id, class_4049<T> factory) {
        return class_2378.method_10230(class_7923.field_41177, new class_2960(id), new class_1299<>(factory));
    }

    /** create */
    public T method_5883(class_1937 world) {
        // No feature-flag check happens here; Minecraft's create gives null for a type not enabled
        // in the world.
        return factory.create(this, world);
    }

    /** getTranslationKey */
    public String method_5882() {
        if (translationKey == null) {
            class_2960 id = class_7923.field_41177.method_10221(this);
            translationKey = "entity." + id.method_12836() + "." + id.method_12832().replace('/', '.');
        }
        return translationKey;
    }

    /** getEntityFromNbt: creates the entity named by "id" and reads the rest. */
    public static Optional<class_1297> method_5892(class_2487 nbt, class_1937 world) {
        class_1299<?> type = class_7923.field_41177.method_10223(new class_2960(nbt.method_10558("id")));
        class_1297 entity = type == null ? null : type.method_5883(world);
        if (entity != null) {
            entity.method_5651(nbt);
        }
        return Optional.ofNullable(entity);
    }

    @Override
    public String toString() {
        return method_5882();
    }
}
