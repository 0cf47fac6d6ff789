package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Fabric API's server networking: packets go to the client in this process, and every player records them. */
public final class ServerPlayNetworking {
    public static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>(); // host

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        player.sent.add(Map.entry(channel, buf.copy()));
        if (player == ClientPlayNetworking.connection) ClientPlayNetworking.receive(channel, buf.copy());
    }

    /** Host: a packet from the player's client reaches the receiver of its channel, if the server has one. */
    public static void receive(class_3222 player, class_2960 channel, class_2540 buf) {
        PlayChannelHandler handler = RECEIVERS.get(channel);
        // Null response sender and a fresh handler, unlike Fabric's real ones.
        if (handler != null) handler.receive(player.server, player, new class_3244(player), buf.copy(), null);
    }

    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }
}
