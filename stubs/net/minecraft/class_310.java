package net.minecraft;

import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.MinecraftServer;

/** Stand-in for the game's client: one window, its screen, textures and resources; tasks run at once. */
public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    /** Host: assets/namespace/path from the class path. */
    public class_3300 resourceManager = id -> Optional.ofNullable(class_310.class.getResource("/assets/" + id.toString().replace(':', '/'))).map(class_3298::new);
    private final class_1041 window = new class_1041();
    private final class_1060 textureManager = new class_1060();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public void method_1507(class_437 screen) {
        // Null just closes here; the game opens a title screen without a world, or a death screen
        // if the player is dead.
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public void execute(Runnable task) {
        task.run();
    }

    /** The game loop; here it draws one frame of the open screen. */
    public void method_1514() {
        if (field_1755 != null) {
            field_1755.method_25394(new class_332(window), 0, 0, 0);
        }
    }

    /** Host: the local player joins the world of a server, or of one without the mod when server is null. */
    public class_3222 join(MinecraftServer server, class_3218 world, String name) {
        class_3222 player = new class_3222();
        player.name = name;
        field_1724 = new class_746();
        field_1724.uuid = player.uuid;
        field_1724.name = name;
        field_1687 = new class_638();
        field_1687.method_18456().add(field_1724);
        ClientPlayNetworking.connection = server == null ? null : player;
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_634(), null, this);
        return server == null ? player : server.join(player, world);
    }
}
