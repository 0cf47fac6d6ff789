/*
 * Client-side store for the local editable skin and for the other players' painted skins. The
 * local skin is copied from the player's current skin texture into an image that is registered as
 * a texture under DYNAMIC_SKIN_ID. Edits go through setPixelColor and become visible after
 * updateTexture, and full snapshots are sent to the server through SKIN_FULL_UPDATE. Undo and redo
 * store whole 4096-pixel ARGB snapshots. Each other player gets an image and texture, created on
 * their first pixel update or full sync, and tick periodically asks the server to resend any skin
 * that shows transparent bottom-layer pixels. The public methods use ARGB while the images store
 * ABGR, so every read and write swaps red and blue.
 */
package com.selvara.upaint.client;

import com.selvara.upaint.UPaint;
import com.selvara.upaint.UPaintPackets;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1068;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;

@Environment(EnvType.CLIENT)
public class SkinManager {
    public static final class_2960 DYNAMIC_SKIN_ID = new class_2960(UPaint.MOD_ID, "dynamic_skin");

    private static class_1043 dynamicTexture;
    private static class_1011 skinImage;
    /**
     * Becomes true once initializeSkin has registered the dynamic texture. After that, later calls
     * keep the existing image instead of loading it again.
     */
    private static boolean isEdited = false;

    /**
     * Each entry is a row-major ARGB snapshot. undoStack holds the states before changes, oldest
     * first, capped at 500 by pushStateToUndo, and redoStack holds the states that were undone.
     */
    private static final LinkedList<int[]> undoStack = new LinkedList<>();
    private static final LinkedList<int[]> redoStack = new LinkedList<>();

    /**
     * The two maps always gain and lose an owner together: entries are added in setForeignPixel
     * and applyForeignFullSync and removed in removeForeignSkin.
     */
    private static final Map<UUID, class_1011> foreignSkinImages = new HashMap<>();
    private static final Map<UUID, class_1043> foreignTextures = new HashMap<>();

    public static class_2960 getForeignSkinId(UUID uuid) {
        // The hyphens are removed, so the path is "skin_" followed by the 32 hex digits of the
        // UUID.
        return new class_2960(UPaint.MOD_ID, "skin_" + uuid.toString().replace("-", ""));
    }

    public static void initializeSkin() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;

        if (isEdited && dynamicTexture != null) {
            return;
        }

        try {
            class_2960 vanillaSkin = client.field_1724.method_3117();
            // When the player's skin already points at the dynamic texture, nothing is loaded and
            // skinImage keeps whatever value it had, possibly null.
            if (vanillaSkin.equals(DYNAMIC_SKIN_ID)) {
                return;
            }
            
            // orElseThrow throws when the resource is missing, which sends control to the fallback
            // below.
            try (InputStream stream = client.method_1478().method_14486(vanillaSkin).orElseThrow().method_14482()) {
                skinImage = class_1011.method_4309(stream);
            }
            
            dynamicTexture = new class_1043(skinImage);
            client.method_1531().method_4616(DYNAMIC_SKIN_ID, dynamicTexture);
            isEdited = true;
        } catch (Exception e) {
            // The fallback first tries the default skin resource, then a plain 64x64 image.
            try {
                class_2960 defaultSkin = class_1068.method_4649();
                try (InputStream stream = client.method_1478().method_14486(defaultSkin).orElseThrow().method_14482()) {
                    skinImage = class_1011.method_4309(stream);
                }
            } catch (Exception ex) {
                skinImage = new class_1011(64, 64, true);
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 64; y++) {
                        // 0xFFFFFFFF is opaque white in both ABGR and ARGB, so no channel swap is
                        // needed here.
                        skinImage.method_4305(x, y, 0xFFFFFFFF);
                    }
                }
            }
            dynamicTexture = new class_1043(skinImage);
            client.method_1531().method_4616(DYNAMIC_SKIN_ID, dynamicTexture);
            isEdited = true;
        }
    }

    public static void setForeignPixel(UUID owner, int x, int y, int argb) {
        class_310 client = class_310.method_1551();
        if (client == null) return;

        class_1011 img = foreignSkinImages.get(owner);
        if (img == null) {
            img = new class_1011(64, 64, true);
            foreignSkinImages.put(owner, img);
            class_1043 tex = new class_1043(img);
            foreignTextures.put(owner, tex);
            client.method_1531().method_4616(getForeignSkinId(owner), tex);
        }

        // ARGB is repacked as ABGR for the image. For example, 0xFF112233 is stored as 0xFF332211.
        int a = (argb >> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        img.method_4305(x, y, (a << 24) | (b << 16) | (g << 8) | r);

        class_1043 tex = foreignTextures.get(owner);
        if (tex != null) {
            // Makes the same call that updateTexture makes on the local texture, so the edited
            // image is picked up.
            tex.method_4524();
        }
    }

    public static void applyForeignFullSync(UUID owner, int[] argbPixels) {
        class_310 client = class_310.method_1551();
        if (client == null) return;

        class_1011 img = foreignSkinImages.get(owner);
        if (img == null) {
            img = new class_1011(64, 64, true);
            foreignSkinImages.put(owner, img);
            class_1043 tex = new class_1043(img);
            foreignTextures.put(owner, tex);
            client.method_1531().method_4616(getForeignSkinId(owner), tex);
        }

        // argbPixels is read row-major at x + y * 64, the same layout the server stores and sends,
        // so it needs at least 4096 entries.
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                int argb = argbPixels[x + y * 64];
                int a = (argb >> 24) & 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;
                img.method_4305(x, y, (a << 24) | (b << 16) | (g << 8) | r);
            }
        }

        class_1043 tex = foreignTextures.get(owner);
        if (tex != null) {
            tex.method_4524();
        }
    }

    /**
     * Starts at 0, so the first tick always runs the check.
     */
    private static long lastCheckTime = 0;

    public static void tick() {
        long now = System.currentTimeMillis();
        // The interval uses wall-clock milliseconds, so the check runs at most once every 30000 ms
        // however often tick is called.
        if (now - lastCheckTime < 30000) return; // check every 30 seconds
        lastCheckTime = now;

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null || client.field_1724 == null) return;
        // Skips the check when the server does not accept SKIN_REQUEST.
        if (!ClientPlayNetworking.canSend(UPaintPackets.SKIN_REQUEST)) return;

        for (class_742 player : client.field_1687.method_18456()) {
            UUID uuid = player.method_5667();
            if (uuid.equals(client.field_1724.method_5667())) continue;

            // Only players that already have an image here are checked. A player with no image is
            // never requested by this loop.
            class_1011 img = foreignSkinImages.get(uuid);
            if (img != null && isSkinTransparent(img)) {
                // if the skin has a hole in the bottom layer, ask the server for a fresh copy
                requestSkinSync(uuid);
            }
        }
    }

    /**
     * Stops at the first transparent pixel. These rectangles are the same as the server's
     * BOTTOM_LAYER_REGIONS and have to stay in step with them.
     */
    private static boolean isSkinTransparent(class_1011 img) {
        // bottom layer regions
        int[][] regions = {
            {0, 0, 32, 16},   // head
            {16, 16, 24, 16}, // body
            {40, 16, 16, 16}, // right arm
            {32, 48, 16, 16}, // left arm
            {0, 16, 16, 16},  // right leg
            {16, 48, 16, 16}  // left leg
        };
        for (int[] r : regions) {
            for (int x = r[0]; x < r[0] + r[2]; x++) {
                for (int y = r[1]; y < r[1] + r[3]; y++) {
                    int abgr = img.method_4315(x, y);
                    // Alpha is the top byte in both ABGR and ARGB, so no channel swap is needed
                    // before the test.
                    int alpha = (abgr >> 24) & 0xFF;
                    if (alpha == 0) return true;
                }
            }
        }
        return false;
    }

    /**
     * The payload is just the UUID. The server answers with a full sync only when it holds a skin
     * for that UUID.
     */
    private static void requestSkinSync(UUID uuid) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10797(uuid);
        ClientPlayNetworking.send(UPaintPackets.SKIN_REQUEST, buf);
    }

    public static boolean hasForeignSkin(UUID uuid) {
        return foreignSkinImages.containsKey(uuid);
    }

    public static void removeForeignSkin(UUID uuid) {
        foreignSkinImages.remove(uuid);
        class_1043 tex = foreignTextures.remove(uuid);
        // The texture is unregistered only when one was stored for this owner.
        if (tex != null) {
            class_310 client = class_310.method_1551();
            if (client != null) {
                client.method_1531().method_4615(getForeignSkinId(uuid));
            }
        }
    }

    public static boolean isSkinEdited() {
        return isEdited;
    }

    public static class_1011 getSkinImage() {
        // May still return null when there is no player yet or when initializeSkin returned before
        // loading anything.
        if (skinImage == null) {
            initializeSkin();
        }
        return skinImage;
    }

    public static void updateTexture() {
        if (dynamicTexture != null) {
            dynamicTexture.method_4524();
        }
    }

    public static int getPixelColor(int x, int y) {
        // With no image, or with coordinates outside the image, this returns opaque black instead
        // of throwing.
        if (skinImage == null || x < 0 || x >= skinImage.method_4307() || y < 0 || y >= skinImage.method_4323()) {
            return 0xFF000000;
        }
        int abgr = skinImage.method_4315(x, y);
        // ABGR to ARGB. For example, a stored value of 0xFF332211 is returned as 0xFF112233.
        int r = abgr & 0xFF;
        int g = (abgr >> 8) & 0xFF;
        int b = (abgr >> 16) & 0xFF;
        int a = (abgr >> 24) & 0xFF;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public static void setPixelColor(int x, int y, int argbColor) {
        // Out-of-range writes are ignored. The texture is not refreshed here, so callers must call
        // updateTexture after a batch of writes.
        if (skinImage == null || x < 0 || x >= skinImage.method_4307() || y < 0 || y >= skinImage.method_4323()) {
            return;
        }
        int a = (argbColor >> 24) & 0xFF;
        int r = (argbColor >> 16) & 0xFF;
        int g = (argbColor >> 8) & 0xFF;
        int b = argbColor & 0xFF;
        skinImage.method_4305(x, y, (a << 24) | (b << 16) | (g << 8) | r);
    }

    public static int[] captureCurrentState() {
        // Row-major ARGB. When skinImage is null, every entry is 0xFF000000 because of
        // getPixelColor's fallback.
        int[] state = new int[64 * 64];
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                state[x + y * 64] = getPixelColor(x, y);
            }
        }
        return state;
    }

    /**
     * The caller captures a snapshot before an edit and passes it in after the edit. Nothing is
     * stored when no pixel differs, the oldest entry is dropped at 500, and any new change clears
     * redo.
     */
    public static void pushStateToUndo(int[] stateBefore) {
        int[] current = captureCurrentState();
        boolean changed = false;
        for (int i = 0; i < current.length; i++) {
            if (current[i] != stateBefore[i]) {
                changed = true;
                break;
            }
        }

        if (!changed) return;

        if (undoStack.size() >= 500) {
            undoStack.removeFirst();
        }

        undoStack.addLast(stateBefore);
        redoStack.clear();
    }

    public static void undoAction() {
        if (undoStack.isEmpty()) return;

        // The current state moves to the redo stack before the earlier one is applied, so
        // redoAction can bring it back.
        int[] currentState = captureCurrentState();
        int[] previousState = undoStack.removeLast();
        redoStack.addLast(currentState);
        applyState(previousState);
    }

    public static void redoAction() {
        if (redoStack.isEmpty()) return;

        int[] currentState = captureCurrentState();
        int[] nextState = redoStack.removeLast();
        undoStack.addLast(currentState);
        applyState(nextState);
    }

    /**
     * Writes the snapshot into the image, refreshes the texture and then sends the same array to
     * the server, so other players see the undo or redo too.
     */
    private static void applyState(int[] state) {
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                setPixelColor(x, y, state[x + y * 64]);
            }
        }
        updateTexture();

        if (ClientPlayNetworking.canSend(UPaintPackets.SKIN_FULL_UPDATE)) {
            class_2540 buf = PacketByteBufs.create();
            for (int i = 0; i < state.length; i++) {
                buf.writeInt(state[i]);
            }
            ClientPlayNetworking.send(UPaintPackets.SKIN_FULL_UPDATE, buf);
        }
    }

    public static void restoreDefaultSkin() {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) return;

        // The download runs off the client thread. Any failure, including a bad username, no
        // network or an unreadable image, is silently ignored.
        CompletableFuture.runAsync(() -> {
            try {
                String username = client.field_1724.method_5477().getString();
                // The base URL comes from the upaint.skinServer system property, with a public
                // skin service as the default.
                URL url = new URL(System.getProperty("upaint.skinServer", "https://minotar.net") + "/skin/" + username);

                try (InputStream in = url.openStream()) {
                    class_1011 img = class_1011.method_4309(in);

                    // Only a 64x64 image is accepted. Any other size is closed and the local skin
                    // is left untouched.
                    if (img != null && img.method_4307() == 64 && img.method_4323() == 64) {
                        // The copy runs on the client thread because it writes the shared
                        // skinImage and its texture. The downloaded image is closed once its
                        // pixels have been copied.
                        client.execute(() -> {
                            applyFullNativeImage(img);
                            img.close();
                        });
                    } else if (img != null) {
                        img.close();
                    }
                }
            } catch (Exception ignored) {}
        });
    }

    private static void applyFullNativeImage(class_1011 img) {
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                int abgr = img.method_4315(x, y);
                int a = (abgr >> 24) & 0xFF;
                int b = (abgr >> 16) & 0xFF;
                int g = (abgr >> 8) & 0xFF;
                int r = abgr & 0xFF;
                // Converts ABGR to ARGB only so that setPixelColor can convert it back. The net
                // effect is a straight copy of the pixel.
                int argb = (a << 24) | (r << 16) | (g << 8) | b;
                setPixelColor(x, y, argb);
            }
        }
        updateTexture();
        // Sends the restored skin to the server so other players receive it as well.
        uploadFullSkin();
    }

    /**
     * Sends the whole local skin with SKIN_FULL_UPDATE, row-major, when the server takes it.
     */
    public static void uploadFullSkin() {
        if (ClientPlayNetworking.canSend(UPaintPackets.SKIN_FULL_UPDATE)) {
            class_2540 buf = PacketByteBufs.create();
            for (int iy = 0; iy < 64; iy++) {
                for (int ix = 0; ix < 64; ix++) {
                    // Reads through getPixelColor, so when no image is loaded it sends 4096 opaque
                    // black pixels.
                    buf.writeInt(getPixelColor(ix, iy));
                }
            }
            ClientPlayNetworking.send(UPaintPackets.SKIN_FULL_UPDATE, buf);
        }
    }
}
