// Stand-in for Minecraft's MinecraftClient (net.minecraft.client.MinecraftClient): one client per JVM, no window.
package net.minecraft;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.impl.client.rendering.WorldRenderContextImpl;

public class class_310 extends class_1255<Runnable> {
    private static class_310 instance;

    private final Thread thread = Thread.currentThread();
    private final class_1041 window = new class_1041(854, 480, 2);
    /** player */
    public class_746 field_1724;
    /** world */
    public class_638 field_1687;
    /** currentScreen */
    public class_437 field_1755;
    /** options */
    public final class_315 field_1690 = new class_315();
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** gameRenderer */
    public final class_757 field_1773 = new class_757();
    private class_634 networkHandler;
    /** Where chat and action-bar messages to the player go (the client start prints them). */
    public volatile BiConsumer<class_2561, Boolean> messageSink = (message, overlay) -> { };

    /** getInstance: created on first use, on the thread that will run the client. */
    public static synchronized class_310 method_1551() {
        if (instance == null) instance = new class_310();
        return instance;
    }

    @Override
    protected Thread method_3777() { return thread; }

    /** getWindow */
    public class_1041 method_22683() { return window; }

    /** getNetworkHandler: null while not connected. */
    public class_634 method_1562() { return networkHandler; }

    public void setNetworkHandler(class_634 handler) { this.networkHandler = handler; }

    /** setScreen: the old screen is removed, the new one initialised at the scaled window size. */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null && old != screen) old.method_25432();
        // A null screen just clears here, while Minecraft shows the title screen when no world is
        // loaded.
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** tick: queued tasks, then the Fabric tick events around the screen tick. */
    public void method_1574() {
        method_5383();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (field_1755 != null) field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** render: one frame (world render events, then the screen); nothing is drawn. */
    public void method_1523(boolean tick) {
        method_5383();
        if (field_1687 != null && field_1724 != null) {
            class_4184 camera = field_1773.method_19418();
            camera.setPos(field_1724.method_19538());
            WorldRenderEvents.LAST.invoker().onLast(new WorldRenderContextImpl(new class_4587(), 0.0F, camera));
        }
        if (field_1755 != null) field_1755.method_25394(new class_332(), 0, 0, 0.0F);
    }
}
