// Stand-in for Fabric Loader's Knot mixin set-up: a java agent that applies the mods' mixin configs as classes load.
package dev.cydaro.stubs.agent;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import net.fabricmc.loader.impl.ModJsons;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;

/** Premain-Class of the stubs jar. The side comes from {@code -Dcydaro.stubs.side=client|server}. */
public final class MixinAgent {
    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/",
        "dev/cydaro/stubs/agent/", "org/junit/", "org/apache/maven/", "org/opentest4j/", "com/google/gson/",
        "org/slf4j/", "kotlin/"
    };
    static volatile IMixinTransformerFactory factory;
    private static IMixinTransformer transformer;

    /**
     * Fabric Loader takes the side from its KnotClient or KnotServer entry point; this stub reads
     * a system property and defaults to server.
     */
    public static boolean clientSide() {
        return "client".equalsIgnoreCase(System.getProperty("cydaro.stubs.side", "server"));
    }

    /**
     * Fabric Loader applies mixins inside its own Knot class loader; here a java agent transforms
     * classes as the ordinary class loaders define them.
     */
    public static void premain(String args, Instrumentation instrumentation) {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(clientSide() ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        for (String config : ModJsons.mixinConfigs(clientSide())) {
            Mixins.addConfiguration(config);
        }
        // Configs only apply once the environment reaches DEFAULT; Mixin keeps the phase change package-private.
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot move Mixin to its DEFAULT phase", exception);
        }
        transformer = factory.createTransformer();
        instrumentation.addTransformer(new Transformer());
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (loader == null || className == null || redefined != null) return null;
            for (String prefix : SKIPPED) {
                if (className.startsWith(prefix)) return null;
            }
            try {
                String name = className.replace('/', '.');
                byte[] result = transformer.transformClassBytes(name, name, bytes);
                return result == bytes ? null : result;
            } catch (Throwable failure) {
                // The JVM would swallow this and load the class unmixed: say so and stop instead.
                System.err.println("Mixin failed on " + className + ":");
                failure.printStackTrace();
                System.err.flush();
                Runtime.getRuntime().halt(70);
                return null;
            }
        }
    }
}
