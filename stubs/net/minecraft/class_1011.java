package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** Stand-in for the game's NativeImage: pixels in memory, stored ABGR. */
public final class class_1011 {
    private final int width;
    private final int height;
    private final int[] pixels;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage png = ImageIO.read(stream);
        if (png == null) throw new IOException("Not an image");
        class_1011 image = new class_1011(png.getWidth(), png.getHeight(), true);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = png.getRGB(x, y);
                image.method_4305(x, y, (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16));
            }
        }
        return image;
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    /**
     * Coordinates are not checked, so an x past the width reads the next row: (width, 0) gives
     * pixel (0, 1). The game's NativeImage throws instead.
     */
    public int method_4315(int x, int y) {
        return pixels[x + y * width];
    }

    public void method_4305(int x, int y, int color) {
        pixels[x + y * width] = color;
    }

    public void close() {
    }
}
