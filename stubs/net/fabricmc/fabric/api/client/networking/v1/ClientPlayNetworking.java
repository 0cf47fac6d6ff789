package net.fabricmc.fabric.api.client.networking.v1;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_634;

/** Stand-in for Fabric API's client networking, connected to the server in this process. */
public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();
    /** Host: the server player this client plays as; null on a server without the mod. */
    public static volatile class_3222 connection;
    public static final List<class_2960> sent = new CopyOnWriteArrayList<>(); // host: every channel sent on

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    public static boolean canSend(class_2960 channel) {
        return connection != null && ServerPlayNetworking.RECEIVERS.containsKey(channel);
    }

    public static void send(class_2960 channel, class_2540 buf) {
        sent.add(channel);
        if (connection != null) ServerPlayNetworking.receive(connection, channel, buf);
    }

    /** Host: a packet from the server reaches the receiver of its channel. */
    public static void receive(class_2960 channel, class_2540 buf) {
        PlayChannelHandler handler = RECEIVERS.get(channel);
        // Null sender here; Fabric API passes a real one, on the network thread.
        if (handler != null) handler.receive(class_310.method_1551(), new class_634(), buf, null);
    }

    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
