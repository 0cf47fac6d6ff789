package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;

/** Stand-in for the game's DrawContext: fills the window's framebuffer at its scale; text is kept as a list. */
public class class_332 {
    private final class_1041 window;
    private final Graphics2D graphics;
    private final int scale;
    private final class_4587 matrices = new class_4587();

    public class_332(class_1041 window) {
        this.window = window;
        this.graphics = window.framebuffer.createGraphics();
        this.scale = (int) window.method_4495();
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x1, x2) * scale, Math.min(y1, y2) * scale, Math.abs(x2 - x1) * scale, Math.abs(y2 - y1) * scale);
    }

    public void method_49601(int x, int y, int width, int height, int argb) {
        method_25294(x, y, x + width, y + 1, argb);
        method_25294(x, y + height - 1, x + width, y + height, argb);
        method_25294(x, y + 1, x + 1, y + height - 1, argb);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int rgb) {
        window.text.add(text.getString());
    }

    /**
     * Each character counts as 6 units wide, so "abc" at x 10 returns 28. The game measures with
     * its font.
     */
    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int rgb) {
        window.text.add(text.getString());
        return x + 6 * text.getString().length();
    }

    /**
     * A new clip replaces any earlier one, where the game's scissor stack intersects nested
     * regions, and method_44380 drops them all.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
        graphics.setClip(x1 * scale, y1 * scale, (x2 - x1) * scale, (y2 - y1) * scale);
    }

    public void method_44380() {
        graphics.setClip(null);
    }

    public class_4587 method_51448() {
        return matrices;
    }
}
