package com.mojang.blaze3d.systems;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import net.minecraft.class_310;

/** Stand-in for the game's RenderSystem: reads RGBA bytes from the window's framebuffer, row 0 at the bottom. */
public class RenderSystem {
    public static void readPixels(int x, int y, int width, int height, int format, int type, ByteBuffer pixels) {
        BufferedImage framebuffer = class_310.method_1551().method_22683().framebuffer;
        for (int row = y; row < y + height; row++) {
            for (int column = x; column < x + width; column++) {
                int argb = framebuffer.getRGB(column, framebuffer.getHeight() - 1 - row);
                // Always RGBA bytes here; the game honours format and type.
                pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
            }
        }
    }
}
