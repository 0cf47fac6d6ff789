package net.minecraft.client.main;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.loader.Knot;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_490;
import net.minecraft.server.MinecraftServer;

/** Stand-in for the game's start: the mod starts, and on the integrated server Steve paints while Alex watches. */
public class Main {
    /**
     * Ignores args, unlike the game's Main, which parses launch options such as the username and
     * game directory; here a fixed sequence runs and then ends the process with System.exit(0).
     */
    public static void main(String[] args) throws Exception {
        Knot.launch();
        MinecraftServer server = new MinecraftServer();
        server.start();
        System.out.println("Integrated server started in " + Path.of("").toAbsolutePath() + ", world loaded");
        class_310 client = class_310.method_1551();
        client.method_1514();
        client.join(server, server.overworld, "Steve");
        class_3222 alex = new class_3222();
        alex.name = "Alex";
        server.join(alex, server.overworld);
        System.out.println("Steve (this client) and Alex joined");

        // The inventory panel is 176x166 in the middle of the 427x240 screen.
        client.method_1507(new class_490(client.field_1724));
        client.field_1755.method_25402((427 - 176) / 2 + 76 + 9, (240 - 166) / 2 + 7 + 9, 0);
        System.out.println("Opened the inventory, clicked the paint button: " + client.field_1755.getClass().getSimpleName());
        // The canvas is at (10, 10), 3 GUI pixels to a skin pixel: skin pixel (8, 8).
        client.field_1755.method_25402(10 + 3 * 8 + 1, 10 + 3 * 8 + 1, 0);
        client.field_1755.method_25406(10 + 3 * 8 + 1, 10 + 3 * 8 + 1, 0);
        System.out.println("Painted skin pixel (8, 8) black; Alex was sent:");
        for (Map.Entry<class_2960, class_2540> packet : alex.sent) {
            class_2540 buf = packet.getValue();
            System.out.println("  " + packet.getKey() + (packet.getKey().toString().endsWith("broadcast")
                    ? String.format(" from %s: (%d, %d) = %08X", buf.method_10790(), buf.readInt(), buf.readInt(), buf.readInt()) : ""));
        }

        client.method_1514();
        File frame = new File("frame.png");
        ImageIO.write(client.method_22683().framebuffer, "png", frame);
        System.out.println("Saved the frame to " + frame.getAbsolutePath());
        System.exit(0);
    }
}
