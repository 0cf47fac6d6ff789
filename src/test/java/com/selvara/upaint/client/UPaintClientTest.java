/*
 * Tests the client side against the same in-process server. client.join connects the client to
 * Host.SERVER, or to null for a server without the mod. Screens are driven by calling their press,
 * drag, release and key handlers directly. Results are read from SkinManager, the texture map, the
 * stub framebuffer and ClientPlayNetworking.sent. SkinManager's state is static and carries over
 * between tests, so a test first sets the pixels it will paint to a known colour, and setStatic
 * rewrites private statics when a test needs a fresh skin copy or an expired timer. The config
 * file, the resource manager and the skin server property are put back in finally.
 */
package com.selvara.upaint.client;

import static com.selvara.upaint.Host.fullSync;
import static com.selvara.upaint.Host.player;
import static com.selvara.upaint.Host.received;
import static com.selvara.upaint.Host.send;
import static com.selvara.upaint.UPaintPackets.*;
import static org.junit.jupiter.api.Assertions.*;

import com.selvara.upaint.Host;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import skinserver.SkinServer;

class UPaintClientTest {
    private final class_310 client = class_310.method_1551();
    /**
     * A new world for each test, so the player-list indices used below count only this test's
     * players.
     */
    private final class_3218 world = new class_3218();

    /**
     * Shares Host.start with UPaintServerTest; the launch happens once.
     */
    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    /** A press, drags over the pixels of row y and a release; the canvas is at (10, 10), 3 per pixel. */
    private void stroke(int button, int y, int... xs) {
        // 11 + 3 * x lands one pixel inside the 3 px cell of column x, which starts at 10 + 3 * x.
        // For x = 5 that is 26, and (26 - 10) / 3 floors to 5.
        client.field_1755.method_25402(11 + 3 * xs[0], 11 + 3 * y, button);
        // The first drag repeats the pressed pixel, which is already painted, so it sends nothing
        // more.
        for (int x : xs) client.field_1755.method_25403(11 + 3 * x, 11 + 3 * y, button, 3, 0);
        client.field_1755.method_25406(11 + 3 * xs[xs.length - 1], 11 + 3 * y, button);
    }

    /**
     * Writes a private static of SkinManager by name; a misspelt name throws NoSuchFieldException.
     */
    private static void setStatic(String name, Object value) throws ReflectiveOperationException {
        Field field = SkinManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private class_1011 foreignImage(UUID owner) {
        // Reads the image behind the texture registered under the owner's foreign skin id; the
        // cast throws ClassCastException if that id holds another kind of texture.
        return ((class_1043) client.method_1531().textures.get(SkinManager.getForeignSkinId(owner))).method_4525();
    }

    @Test
    void clientStartBindsThePipetteToP() {
        // Scan code 0 here; the binding must match on the key code alone.
        assertTrue(UPaintClient.pipetteKey.method_1417(GLFW.GLFW_KEY_P, 0));
    }

    @Test
    void otherPlayersSkinsBuildTheirTextures() {
        client.join(Host.SERVER, world, "Viewer");
        class_742 seen = new class_742();
        seen.uuid = player(world).method_5667();
        // Index 1 is the second player in this fresh world, the one created on the line above,
        // whose UUID is seen.uuid.
        class_3222 other = world.method_18456().get(1);

        send(other, SKIN_PIXEL_UPDATE, seen.uuid, 3, 2, 0xFF112233);
        assertEquals("upaint:skin_" + seen.uuid.toString().replace("-", ""), seen.method_3117().toString());
        // The image stores colours with red and blue swapped, so the ARGB 0xFF112233 that was sent
        // reads back as 0xFF332211.
        assertEquals(0xFF332211, foreignImage(seen.uuid).method_4315(3, 2));
        int[] skin = new int[4096];
        Arrays.fill(skin, 0xFFAABBCC);
        // The full update replaces every pixel; (63, 63) is the last one.
        send(other, SKIN_FULL_UPDATE, null, skin);
        assertEquals(0xFFCCBBAA, foreignImage(seen.uuid).method_4315(63, 63));

        SkinManager.removeForeignSkin(seen.uuid);
        // Once removed, the player's skin falls back to the value of class_1068.method_4649().
        assertEquals(class_1068.method_4649(), seen.method_3117());
    }

    @Test
    void tickRequestsSkinsWithHolesEveryThirtySeconds() throws Exception {
        client.join(Host.SERVER, world, "Repairer");
        class_742 seen = new class_742();
        seen.uuid = player(world).method_5667();
        // The player is added to the client world's list so that the tick's scan can find it.
        client.field_1687.method_18456().add(seen);
        int[] skin = new int[4096];
        Arrays.fill(skin, 0xFF808080);
        // The server now holds a skin that is entirely grey.
        send(world.method_18456().get(1), SKIN_FULL_UPDATE, null, skin);

        // Clears (0, 0), a base-layer pixel, which leaves a hole in the local copy.
        SkinManager.setForeignPixel(seen.uuid, 0, 0, 0);
        // A lastCheckTime of 0 puts the last scan far in the past, so the next tick scans.
        setStatic("lastCheckTime", 0L);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        // The tick requested the skin, and the server's full sync filled the hole with grey again.
        assertEquals(0xFF808080, foreignImage(seen.uuid).method_4315(0, 0));

        // Within 30 s of that scan, and without the mod, nothing is requested.
        SkinManager.setForeignPixel(seen.uuid, 0, 0, 0);
        // Clearing the log of channels means the assertion below sees only what these ticks send.
        ClientPlayNetworking.sent.clear();
        // This tick comes right after a scan, inside the 30 s interval.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        client.join(null, world, "Repairer");
        // The player is added again to the client world's list after rejoining, this time on a
        // server without the mod.
        client.field_1687.method_18456().add(seen);
        setStatic("lastCheckTime", 0L);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        assertFalse(ClientPlayNetworking.sent.contains(SKIN_REQUEST));
    }

    @Test
    void paintButtonOpensThePaintScreenOnlyOnAServerWithTheMod() throws Exception {
        client.join(Host.SERVER, world, "Clicker");
        client.method_1507(new class_490(client.field_1724));
        class_746 me = client.field_1724;
        // Sets three angle fields to 1; after a frame their sum must still be 3, so each was put
        // back.
        me.field_6220 = me.field_6259 = me.field_5982 = 1;
        // Drawing the button's preview puts the previous-tick angles back too.
        client.method_1514();
        assertEquals(3, me.field_6220 + me.field_6259 + me.field_5982);
        // The panel is at (125, 37); it moves, then a tick.
        Field left = class_465.class.getDeclaredField("field_2776");
        left.setAccessible(true);
        left.setInt(client.field_1755, 100);
        Method tick = class_490.class.getDeclaredMethod("method_37432");
        tick.setAccessible(true);
        tick.invoke(client.field_1755);
        // 193 = 100 + 76 + 17 and 61 = 37 + 7 + 17. The click lands 17 px inside a button placed
        // at (76, 7) from the panel, so it hits only if the tick moved the button along with the
        // panel.
        client.field_1755.method_25402(100 + 76 + 17, 37 + 7 + 17, 0);
        assertInstanceOf(InventoryPaint.class, client.field_1755);

        client.join(null, world, "Clicker");
        client.method_1507(new class_490(client.field_1724));
        // The same spot one pixel inside the button at the panel's unmoved position; without the
        // mod the screen stays and a message is shown.
        client.field_1755.method_25402(125 + 76 + 1, 37 + 7 + 1, 0);
        assertInstanceOf(class_490.class, client.field_1755);
        assertEquals("§cMod is not installed on a server!", client.field_1724.actionBar);
    }

    @Test
    void paintAndEraseChangeThePixelsUnderTheCursorAndAreRelayed() throws Exception {
        client.join(Host.SERVER, world, "Painter");
        class_3222 watcher = player(world);
        client.method_1507(new InventoryPaint());
        // Opening the paint screen uploads the full skin, so the watcher already holds a sync that
        // matches the local pixel (63, 63).
        assertEquals(SkinManager.getPixelColor(63, 63), fullSync(watcher, client.field_1724.method_5667())[4095]);
        // White, so painting with the default black changes each of these pixels.
        for (int x = 4; x < 8; x++) SkinManager.setPixelColor(x, 5, 0xFFFFFFFF);
        int[] before = SkinManager.captureCurrentState();

        stroke(0, 5, 5, 6, 7);
        int[] after = SkinManager.captureCurrentState();
        // 325 to 327 are 5 * 64 + 5 to 5 * 64 + 7, the three painted pixels of row 5.
        for (int i = 0; i < 4096; i++) assertEquals(i >= 325 && i <= 327 ? 0xFF000000 : before[i], after[i]);
        // One broadcast per changed pixel; the repeated drag over (5, 5) sends nothing.
        assertEquals(3, received(watcher, SKIN_PIXEL_BROADCAST).size());
        class_2540 last = received(watcher, SKIN_PIXEL_BROADCAST).get(2);
        assertEquals(client.field_1724.method_5667(), last.method_10790());
        assertArrayEquals(new int[] {7, 5, 0xFF000000}, new int[] {last.readInt(), last.readInt(), last.readInt()});
        assertEquals(SkinManager.DYNAMIC_SKIN_ID, client.field_1724.method_3117());

        // Erasing: an overlay pixel always, a base-layer pixel only with cheats.
        SkinManager.setPixelColor(40, 0, 0xFFFFFFFF);
        // The overlay pixel (40, 0) is erased. The base-layer pixel (5, 5) stays black, because
        // without cheats it must stay opaque.
        stroke(1, 0, 40);
        stroke(1, 5, 5);
        assertEquals(0, SkinManager.getPixelColor(40, 0));
        assertEquals(0xFF000000, SkinManager.getPixelColor(5, 5));
        try {
            Host.cheats(true);
            // Rejoining makes the client read the new config, with cheats on, before the screen is
            // reopened.
            client.join(Host.SERVER, world, "Painter");
            client.method_1507(new InventoryPaint());
            stroke(1, 5, 5);
            assertEquals(0, SkinManager.getPixelColor(5, 5));
        } finally {
            Host.cheats(false);
        }
    }

    @Test
    void undoAndRedoWholeStrokesAndResendTheSkin() {
        client.join(Host.SERVER, world, "Undoer");
        class_3222 watcher = player(world);
        client.method_1507(new InventoryPaint());
        SkinManager.setPixelColor(10, 20, 0xFFFFFFFF);
        SkinManager.setPixelColor(11, 20, 0xFFFFFFFF);
        int[] start = SkinManager.captureCurrentState();
        // Two strokes give two undo steps.
        stroke(0, 20, 10);
        stroke(0, 20, 11);

        for (int key : new int[] {GLFW.GLFW_KEY_Z, GLFW.GLFW_KEY_Z}) client.field_1755.method_25404(key, 0, GLFW.GLFW_MOD_CONTROL);
        assertArrayEquals(start, SkinManager.captureCurrentState());
        // Redo puts back only the first stroke and resends the whole skin, so the watcher's last
        // full sync matches it.
        client.field_1755.method_25404(GLFW.GLFW_KEY_Y, 0, GLFW.GLFW_MOD_CONTROL);
        int[] synced = fullSync(watcher, client.field_1724.method_5667());
        assertArrayEquals(new int[] {0xFF000000, 0xFFFFFFFF, 0xFF000000, 0xFFFFFFFF}, new int[] {SkinManager.getPixelColor(10, 20),
                SkinManager.getPixelColor(11, 20), synced[10 + 20 * 64], synced[11 + 20 * 64]});
        // A stroke that changes nothing is no step: the next undo takes the first stroke back.
        stroke(0, 20, 10);
        client.field_1755.method_25404(GLFW.GLFW_KEY_Z, 0, GLFW.GLFW_MOD_CONTROL);
        assertEquals(0xFFFFFFFF, SkinManager.getPixelColor(10, 20));
    }

    @Test
    void pipettePicksTheColourUnderTheCursor() {
        client.join(Host.SERVER, world, "Picker");
        InventoryPaint paint = new InventoryPaint();
        client.method_1507(paint);
        // A 20x20 block of a known colour around (310, 160) on the window, for the pipette to
        // sample.
        class_332 context = new class_332(client.method_22683());
        context.method_25294(300, 150, 320, 170, 0xFF12AB34);

        // P opens the pipette with paint as the screen to return to.
        paint.method_25404(GLFW.GLFW_KEY_P, 0, 0);
        client.field_1755.method_25394(context, 310, 160, 0);
        assertEquals(0xFF12AB34, client.method_22683().framebuffer.getRGB(2 * 320, 2 * 180));
        assertTrue(client.method_22683().text.contains("#12AB34"));
        // Clicking picks the colour and returns to the paint screen.
        client.field_1755.method_25402(310, 160, 0);
        assertEquals(paint, client.field_1755);
        paint.method_25404(GLFW.GLFW_KEY_P, 0, 0);
        client.field_1755.method_25394(context, 400, 5, 0);
        client.field_1755.method_25404(256, 0, 0);
        assertEquals(paint, client.field_1755);
        SkinManager.setPixelColor(20, 30, 0xFFFFFFFF);
        stroke(0, 30, 20);
        assertEquals(0xFF12AB34, SkinManager.getPixelColor(20, 30));
    }

    /** Opens the paint screen anew with these resources; gives the copied skin's pixel (5, 6). */
    private int copySkin(class_3300 resources) throws ReflectiveOperationException {
        // Resetting both fields makes the constructor copy the skin again from the resource
        // manager.
        setStatic("isEdited", false);
        setStatic("skinImage", null);
        client.resourceManager = resources;
        // Only the constructor runs, which is the step that copies the skin; the screen is not
        // opened.
        new InventoryPaint();
        return SkinManager.getPixelColor(5, 6);
    }

    @Test
    void skinCopyComesFromResourcesElseTheDefaultSkinElseWhite(@TempDir Path folder) throws Exception {
        class_3300 resources = client.resourceManager;
        client.join(Host.SERVER, world, "Copier");
        // Pixel (5, 6) of this image is 0xFF000010 + (5 << 16) + (6 << 8) = 0xFF050610.
        class_3298 skin = new class_3298(Host.png(folder, "skin", 64, 0xFF000010).toUri().toURL());
        int[] asked = {0};
        try {
            assertEquals(0xFF050610, copySkin(id -> Optional.of(skin)));
            // The second lookup, the default skin's, finds it.
            assertEquals(0xFF050610, copySkin(id -> asked[0]++ == 0 ? Optional.empty() : Optional.of(skin)));
            assertEquals(2, asked[0]);
            // With no resource at all, the copy is plain white.
            assertEquals(0xFFFFFFFF, copySkin(id -> Optional.empty()));
        } finally {
            client.resourceManager = resources;
        }
    }

    @Test
    void withoutTheModTheSkinServerImageIsRestored(@TempDir Path folder) throws Exception {
        client.join(Host.SERVER, world, "Fallback");
        client.method_1507(new InventoryPaint());
        Host.png(folder, "Fallback", 64, 0xFF000030);
        Host.png(folder, "Small", 32, 0xFF000040);
        // The test server serves the folder's PNGs, and the system property points the mod at it.
        HttpServer server = SkinServer.start(folder);
        System.setProperty("upaint.skinServer", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
        try {
            // Not 64x64, no file for the name, and a server with the mod: the skin stays.
            for (String name : new String[] {"Small", "Nobody", "Fallback"}) {
                int[] before = SkinManager.captureCurrentState();
                client.join(name.equals("Fallback") ? Host.SERVER : null, world, name);
                // Gives any background fetch time to finish before the skin is compared.
                Thread.sleep(6000);
                assertArrayEquals(before, SkinManager.captureCurrentState(), name);
            }
            client.join(null, world, "Fallback");
            // Polls up to 100 × 100 ms for (63, 63) to reach 0xFF000030 + (63 << 16) + (63 << 8) =
            // 0xFF3F3F30.
            for (int wait = 0; wait < 100 && SkinManager.getPixelColor(63, 63) != 0xFF3F3F30; wait++) Thread.sleep(100);
            for (int i = 0; i < 4096; i++) assertEquals(0xFF000030 + (i % 64 << 16) + (i / 64 << 8), SkinManager.getPixelColor(i % 64, i / 64));
        } finally {
            server.stop(0);
            System.clearProperty("upaint.skinServer");
        }
    }
}
