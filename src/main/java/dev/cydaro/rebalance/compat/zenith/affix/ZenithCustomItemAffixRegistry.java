/*
 * Registers custom affix codecs with the Apotheosis AffixRegistry and rejects any codec id already
 * registered through this class. initialize runs the FutureItemAffixes registrations once, and
 * both methods synchronize on the class, which guards the shared id set and the flag.
 */
package dev.cydaro.rebalance.compat.zenith.affix;

import com.mojang.serialization.Codec;

import dev.shadowsoffire.apotheosis.adventure.affix.Affix;
import dev.shadowsoffire.apotheosis.adventure.affix.AffixRegistry;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_2960;

public final class ZenithCustomItemAffixRegistry {
    private static final Set<class_2960> REGISTERED_CODEC_IDS = new HashSet<>();
    private static boolean initialized;

    private ZenithCustomItemAffixRegistry() {}

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        // The flag is set only after every registration succeeds, so a throw leaves it false.
        FutureItemAffixes.registerCodecs(ZenithCustomItemAffixRegistry::registerCodec);
        initialized = true;
    }

    public static synchronized void registerCodec(class_2960 codecId, Codec<? extends Affix> codec) {
        Objects.requireNonNull(codecId, "codecId");
        Objects.requireNonNull(codec, "codec");
        // Duplicates are detected only among ids passed through this method, not against codecs
        // registered elsewhere in AffixRegistry.
        if (!REGISTERED_CODEC_IDS.add(codecId)) {
            throw new IllegalStateException("Duplicate Cydaro Zenith affix codec " + codecId + ".");
        }
        AffixRegistry.INSTANCE.registerCodec(codecId, codec);
    }

    @FunctionalInterface
    public interface Registrar {
        void register(class_2960 codecId, Codec<? extends Affix> codec);
    }
}
