package com.selvara.upaint;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.Knot;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** For the tests: the loader stand-in starts the mod once, keeping its log, and one integrated server. */
public final class Host {
    /**
     * One server for every test class in the process, since start runs only once.
     */
    public static final MinecraftServer SERVER = new MinecraftServer();
    public static String startLog;

    public static synchronized void start() throws Exception {
        // Synchronized with this check, so test classes starting together launch the mod once.
        if (startLog != null) return;
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The mod's stderr during launch is captured; the finally restores System.err even if
        // launch throws.
        System.setErr(new PrintStream(log, true));
        try {
            Knot.launch();
        } finally {
            System.setErr(err);
        }
        // Set only after a launch returns, so a failed launch leaves startLog null and the next
        // call tries again.
        startLog = log.toString();
        SERVER.start();
    }

    /** Writes allowCheats=true to config/upaint.properties, or removes the file, and reloads it. */
    public static void cheats(boolean allow) throws IOException {
        Path file = Path.of("config", "upaint.properties");
        Files.createDirectories(file.getParent());
        // Removing the file turns cheats off, since load defaults to false.
        if (allow) Files.writeString(file, "allowCheats=true");
        else Files.deleteIfExists(file);
        UPaintConfig.load();
    }

    /** A player with no client here joins the world. */
    public static class_3222 player(class_3218 world) {
        return SERVER.join(new class_3222(), world);
    }

    /** The player's client sends the UUID, if any, then the ints. */
    public static void send(class_3222 from, class_2960 channel, UUID uuid, int... ints) {
        class_2540 buf = PacketByteBufs.create();
        // Full uploads carry no UUID, so null leaves it out.
        if (uuid != null) buf.method_10797(uuid);
        for (int i : ints) buf.writeInt(i);
        ServerPlayNetworking.receive(from, channel, buf);
    }

    public static List<class_2540> received(class_3222 to, class_2960 channel) {
        // Copies, so reading a result leaves the recorded packet unread for the next call.
        return to.sent.stream().filter(p -> p.getKey().equals(channel)).map(p -> p.getValue().copy()).toList();
    }

    /** The pixels of the last full sync of the owner's skin that the player was sent, or null. */
    public static int[] fullSync(class_3222 to, UUID owner) {
        int[] pixels = null;
        for (class_2540 buf : received(to, UPaintPackets.SKIN_FULL_SYNC)) {
            if (!buf.method_10790().equals(owner)) continue;
            // A later sync replaces an earlier one; 4096 ints are the 64x64 pixels, row by row.
            pixels = new int[4096];
            for (int i = 0; i < 4096; i++) pixels[i] = buf.readInt();
        }
        return pixels;
    }

    /** Writes folder/name.png, size x size, pixel (x, y) being base + (x << 16) + (y << 8). */
    public static Path png(Path folder, String name, int size, int base) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        // For size 64 and base 0xFF000010, (5, 6) is 0xFF000010 + 0x50000 + 0x600 = 0xFF050610.
        for (int i = 0; i < size * size; i++) image.setRGB(i % size, i / size, base + (i % size << 16) + (i / size << 8));
        Path file = folder.resolve(name + ".png");
        ImageIO.write(image, "png", file.toFile());
        return file;
    }
}
