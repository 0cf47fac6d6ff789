/*
 * Tests the mod's server side in one process. Host.start launches the mod and the shared SERVER
 * once, Host.player adds server players that have no client, and Host.send injects a packet as if
 * a player's client had sent it. Host.received and Host.fullSync read what each player was sent.
 * JUnit makes a new instance for each test, so the world field gives every test its own world,
 * separate from the players of other tests. Cheats are switched on through Host.cheats inside try
 * blocks and switched off in finally, because UPaintConfig is static and the client tests share
 * it.
 */
package com.selvara.upaint;

import static com.selvara.upaint.Host.*;
import static com.selvara.upaint.UPaintPackets.*;
import static org.junit.jupiter.api.Assertions.*;

import com.selvara.upaint.client.UPaintClient;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UPaintServerTest {
    /**
     * A fresh world for each test method, because JUnit creates a new instance of the class per
     * test.
     */
    private final class_3218 world = new class_3218();

    /**
     * Host.start returns at once after its first call, so this class and UPaintClientTest share
     * one launch and one start log.
     */
    @BeforeAll
    static void begin() throws Exception {
        start();
    }

    @Test
    void modStartRegistersReceiversAndLogs() {
        assertTrue(startLog.contains("UPaint loaded."), startLog);
        assertTrue(ServerPlayNetworking.RECEIVERS.keySet().containsAll(List.of(
                SKIN_PIXEL_UPDATE, SKIN_FULL_UPDATE, SKIN_REQUEST)));
    }

    @Test
    void configReachesJoiningClients() throws Exception {
        try {
            cheats(true);
            // Joining Host.SERVER makes the server send its config, and that config sets the
            // client's flag.
            class_310.method_1551().join(SERVER, world, "Cheater");
            assertTrue(UPaintClient.serverAllowsCheats);
        } finally {
            cheats(false);
        }
        // A server without the mod sends no config: no cheats there.
        class_310.method_1551().join(null, world, "Player");
        assertFalse(UPaintClient.serverAllowsCheats);
    }

    @Test
    void pixelUpdateIsRelayedToTheSameWorldOnly() throws Exception {
        class_3222 painter = player(world);
        class_3222 watcher = player(world);
        class_3222 elsewhere = player(new class_3218());
        UUID id = painter.method_5667();

        // Pixel (3, 2) is painted opaque; the watcher must receive UUID, x, y and colour back in
        // that order.
        send(painter, SKIN_PIXEL_UPDATE, id, 3, 2, 0xFF112233);
        class_2540 pixel = received(watcher, SKIN_PIXEL_BROADCAST).get(0);
        assertEquals(id, pixel.method_10790());
        assertArrayEquals(new int[] {3, 2, 0xFF112233}, new int[] {pixel.readInt(), pixel.readInt(), pixel.readInt()});
        // The painter is not sent its own pixel, and a player in another world receives nothing.
        assertTrue(received(painter, SKIN_PIXEL_BROADCAST).isEmpty());
        assertTrue(received(elsewhere, SKIN_PIXEL_BROADCAST).isEmpty());

        // Refused: off the grid, another player's UUID, a transparent base-layer pixel.
        send(painter, SKIN_PIXEL_UPDATE, id, 64, 0, -1);
        send(painter, SKIN_PIXEL_UPDATE, id, 0, -1, -1);
        send(painter, SKIN_PIXEL_UPDATE, watcher.method_5667(), 1, 1, -1);
        send(painter, SKIN_PIXEL_UPDATE, id, 8, 8, 0);
        // The count is still 1: none of the four refused updates was relayed.
        assertEquals(1, received(watcher, SKIN_PIXEL_BROADCAST).size());
        // A transparent overlay pixel always passes; a base-layer one with cheats.
        send(painter, SKIN_PIXEL_UPDATE, id, 40, 0, 0);
        try {
            cheats(true);
            send(painter, SKIN_PIXEL_UPDATE, id, 8, 8, 0);
        } finally {
            cheats(false);
        }
        // 3 = the first pixel, plus the overlay pixel (40, 0), plus the base-layer pixel (8, 8)
        // sent while cheats were on.
        assertEquals(3, received(watcher, SKIN_PIXEL_BROADCAST).size());
    }

    @Test
    void fullUploadIsStoredUnderTheSenderAndSynced() {
        class_3222 uploader = player(world);
        class_3222 watcher = player(world);
        int[] skin = new int[4096];
        Arrays.fill(skin, 0xFF445566);
        skin[0] = 0;  // (0, 0): base layer
        skin[40] = 0; // (40, 0): overlay

        send(uploader, SKIN_FULL_UPDATE, null, skin);
        int[] synced = fullSync(watcher, uploader.method_5667());
        // The index is x + 64 * y. Without cheats, the transparent base-layer pixel (0, 0) is
        // stored as opaque black 0xFF000000, while the overlay pixel (40, 0) stays 0.
        assertArrayEquals(new int[] {0xFF000000, 0, 0xFF445566}, new int[] {synced[0], synced[40], synced[4095]});
        // The uploader is not sent a sync of its own skin.
        assertNull(fullSync(uploader, uploader.method_5667()));
    }

    @Test
    void skinRequestAnswersOnlyForAStoredSkin() {
        class_3222 owner = player(world);
        class_3222 asker = player(new class_3218());
        // After this update the server holds a skin for the owner; index 5 of the answer is pixel
        // (5, 0).
        send(owner, SKIN_PIXEL_UPDATE, owner.method_5667(), 5, 0, 0xFF0000FF);

        send(asker, SKIN_REQUEST, owner.method_5667());
        // The asker is in another world, yet the request is still answered.
        assertEquals(0xFF0000FF, fullSync(asker, owner.method_5667())[5]);
        int before = asker.sent.size();
        send(asker, SKIN_REQUEST, UUID.randomUUID());
        // A UUID with no stored skin gets no packet at all, not an empty one.
        assertEquals(before, asker.sent.size());
    }

    @Test
    void joinSendsStoredSkinsThenConfigAndLeaveForgetsTheSkin() {
        class_3222 painter = player(world);
        send(painter, SKIN_PIXEL_UPDATE, painter.method_5667(), 1, 1, 0xFF00FF00);
        // The joiner painted in another world before coming here.
        class_3222 joiner = player(new class_3218());
        send(joiner, SKIN_PIXEL_UPDATE, joiner.method_5667(), 2, 2, 0xFFFF0000);

        SERVER.join(joiner, world);
        assertEquals(0xFF00FF00, fullSync(joiner, painter.method_5667())[65]);
        // SERVER_CONFIG is the last packet the joiner receives on this join.
        assertEquals(SERVER_CONFIG, joiner.sent.get(joiner.sent.size() - 1).getKey());
        assertEquals(0xFFFF0000, fullSync(painter, joiner.method_5667())[130]);

        // After the leave, a request for the joiner's skin gets nothing, which shows the skin was
        // dropped.
        SERVER.leave(joiner);
        int before = painter.sent.size();
        send(painter, SKIN_REQUEST, joiner.method_5667());
        assertEquals(before, painter.sent.size());
    }
}
