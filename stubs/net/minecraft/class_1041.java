package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's Window: an 854x480 framebuffer image at GUI scale 2. */
public final class class_1041 {
    public final BufferedImage framebuffer = new BufferedImage(854, 480, BufferedImage.TYPE_INT_RGB); // host
    public final List<String> text = new ArrayList<>(); // host: the text drawn, as there is no font renderer

    public double method_4495() {
        return 2;
    }

    public int method_4489() {
        return framebuffer.getWidth();
    }

    public int method_4506() {
        return framebuffer.getHeight();
    }

    public int method_4486() {
        // Truncates where the game rounds up.
        return (int) (method_4489() / method_4495());
    }

    public int method_4502() {
        return (int) (method_4506() / method_4495());
    }
}
