package net.minecraft.server;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

/** Stand-in for the game's integrated server: tasks run at once; players join and leave its worlds. */
public class MinecraftServer {
    public class_3218 overworld; // host

    public void execute(Runnable task) {
        task.run();
    }

    /** Host: starts the server, which loads its world. */
    public void start() {
        method_3735();
    }

    protected void method_3735() {
        overworld = new class_3218();
    }

    /** Host: the player enters the world, then the join handlers run. */
    public class_3222 join(class_3222 player, class_3218 world) {
        player.server = this;
        player.world = world;
        world.method_18456().add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), null, this);
        return player;
    }

    /** Host: the disconnect handlers run, then the player leaves the world. */
    public void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), this);
        player.world.method_18456().remove(player);
    }
}
