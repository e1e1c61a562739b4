// Stand-in for Minecraft's ClientPlayerEntity (net.minecraft.client.network.ClientPlayerEntity): records what it is shown.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    private final class_310 client;
    /** Chat lines shown to the player. */
    public final List<class_2561> messages = new CopyOnWriteArrayList<>();
    /** Action-bar (overlay) messages shown to the player. */
    public final List<class_2561> overlayMessages = new CopyOnWriteArrayList<>();

    public class_746(class_310 client, class_638 world, GameProfile profile) {
        super(world, profile);
        this.client = client;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? overlayMessages : messages).add(message);
        client.messageSink.accept(message, overlay);
    }
}
