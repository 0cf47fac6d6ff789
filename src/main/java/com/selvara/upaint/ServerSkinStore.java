/*
 * Keeps the server's copy of each player's painted 64x64 skin and passes changes on to the other
 * players. Packet receivers read the payload on the thread that delivers it, then hand the work to
 * the server thread with server.execute, where the shared skinData map is read and written.
 * Single-pixel edits and full uploads are stored and then forwarded to the other players in the
 * sender's world. A join sends every stored skin to the joiner and the joiner's stored skin to the
 * others, and a leave drops the entry. Unless cheats are enabled, a fully transparent bottom-layer
 * pixel is refused in a pixel edit and turned into opaque black in a full upload.
 */
package com.selvara.upaint;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_3222;

public class ServerSkinStore {
    /**
     * Maps each owner's UUID to 4096 ARGB ints in row-major order, with pixel (x, y) at index x +
     * y * 64.
     */
    private static final Map<UUID, int[]> skinData = new HashMap<>();
    
    // format: {x, y, width, height}
    private static final int[][] BOTTOM_LAYER_REGIONS = {
        {0, 0, 32, 16},   // HEAD
        {16, 16, 24, 16}, // BODY
        {40, 16, 16, 16}, // ARM-R
        {32, 48, 16, 16}, // ARM-L
        {0, 16, 16, 16},  // LEG-R
        {16, 48, 16, 16}  // LEG-L
    };

    public static void registerReceivers() {
        ServerPlayNetworking.registerGlobalReceiver(UPaintPackets.SKIN_PIXEL_UPDATE, (server, player, handler, buf, responseSender) -> {
            // The fields are read in the order UUID, x, y, argb, so the sender must write them in
            // that order.
            UUID painterId = buf.method_10790();
            int x = buf.readInt();
            int y = buf.readInt();
            int argb = buf.readInt();

            // Coordinates outside 0..63 are dropped here, before they are used as an index, so x +
            // y * 64 always stays inside the 4096-entry array.
            if (x < 0 || x >= 64 || y < 0 || y >= 64) return;
            // A client may only paint its own skin, so an update naming another UUID is ignored.
            if (!player.method_5667().equals(painterId)) return;

            if (!UPaintConfig.cheatsEnabled() && isBottomLayerPixel(x, y)) {
                // Alpha is the top byte. For example, 0x00FF0000 gives an alpha of 0 and is
                // dropped when (x, y) is a bottom-layer pixel.
                int alpha = (argb >> 24) & 0xFF;
                if (alpha == 0) return;
            }

            server.execute(() -> {
                // The first edit for a player starts from an all-zero, fully transparent array.
                // For example, pixel (5, 2) lands at index 133.
                int[] pixels = skinData.computeIfAbsent(painterId, k -> new int[64 * 64]);
                pixels[x + y * 64] = argb;

                class_2540 out = PacketByteBufs.create();
                out.method_10797(painterId);
                out.writeInt(x);
                out.writeInt(y);
                out.writeInt(argb);

                for (class_3222 other : PlayerLookup.world(player.method_51469())) {
                    if (!other.method_5667().equals(painterId)) {
                        ServerPlayNetworking.send(other, UPaintPackets.SKIN_PIXEL_BROADCAST, out);
                    }
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(UPaintPackets.SKIN_FULL_UPDATE, (server, player, handler, buf, responseSender) -> {
            // Exactly 4096 ints are read, in the same row-major order that skinData uses.
            int[] pixels = new int[64 * 64];
            for (int i = 0; i < 4096; i++) {
                pixels[i] = buf.readInt();
            }

            server.execute(() -> {
                if (!UPaintConfig.cheatsEnabled()) {
                    for (int i = 0; i < 4096; i++) {
                        int px = i % 64;
                        int py = i / 64;
                        if (isBottomLayerPixel(px, py)) {
                            int alpha = (pixels[i] >> 24) & 0xFF;
                            // A transparent bottom-layer pixel is replaced with opaque black
                            // instead of the whole upload being rejected.
                            if (alpha == 0) pixels[i] = 0xFF000000;
                        }
                    }
                }
                
                // The key comes from the sending connection, not from the payload, and the stored
                // array is replaced as a whole.
                skinData.put(player.method_5667(), pixels);
                for (class_3222 other : PlayerLookup.world(player.method_51469())) {
                    if (!other.method_5667().equals(player.method_5667())) {
                        sendFullSync(other, player.method_5667(), pixels);
                    }
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(UPaintPackets.SKIN_REQUEST, (server, player, handler, buf, responseSender) -> {
            // Any player may ask for any UUID. Nothing is sent back when no skin is stored for it.
            UUID requestedId = buf.method_10790();
            server.execute(() -> {
                int[] pixels = skinData.get(requestedId);
                if (pixels != null) {
                    sendFullSync(player, requestedId, pixels);
                }
            });
        });
    }

    public static void onPlayerJoin(class_3222 joiner) {
        for (Map.Entry<UUID, int[]> entry : skinData.entrySet()) {
            sendFullSync(joiner, entry.getKey(), entry.getValue());
        }
        
        //  send joiner's own skin to other players
        int[] joinerSkin = skinData.get(joiner.method_5667());
        if (joinerSkin != null) {
            for (class_3222 other : PlayerLookup.world(joiner.method_51469())) {
                if (!other.method_5667().equals(joiner.method_5667())) {
                    sendFullSync(other, joiner.method_5667(), joinerSkin);
                }
            }
        }

        sendConfig(joiner);
    }

    public static void onPlayerLeave(class_3222 leaver) {
        // After a leave no skin is stored, so a player who rejoins has nothing to send out until
        // they upload again.
        skinData.remove(leaver.method_5667());
    }

    /**
     * The payload is the owner's UUID followed by all the ints of the array in array order.
     */
    private static void sendFullSync(class_3222 recipient, UUID skinOwner, int[] pixels) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10797(skinOwner);
        for (int argb : pixels) {
            buf.writeInt(argb);
        }
        ServerPlayNetworking.send(recipient, UPaintPackets.SKIN_FULL_SYNC, buf);
    }

    private static void sendConfig(class_3222 player) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeBoolean(UPaintConfig.cheatsEnabled());
        ServerPlayNetworking.send(player, UPaintPackets.SERVER_CONFIG, buf);
    }

    /**
     * The bounds are half-open. For example, (20, 20) misses HEAD because y is not below 16, but
     * falls inside BODY (x 16..39, y 16..31) and returns true. (60, 0) matches no region and
     * returns false.
     */
    public static boolean isBottomLayerPixel(int x, int y) {
        for (int[] r : BOTTOM_LAYER_REGIONS) {
            if (x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3]) {
                return true;
            }
        }
        return false;
    }
}
