package net.minecraft;

import java.util.function.Supplier;

/** Stand-in for the game's ButtonWidget: a grey box that a left click inside presses. */
public class class_4185 implements class_364 {
    private int x;
    private int y;
    private final int width;
    private final int height;
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narrationSupplier) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.onPress = onPress;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_48579(context, mouseX, mouseY, delta);
    }

    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(x, y, x + width, y + height, 0xFF6F6F6F);
        context.method_49601(x, y, width, height, 0xFF000000);
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // There is no active or visible check and no click sound, unlike the game's button. The
        // bounds match: a 20-wide button at x 10 takes clicks from 10 up to, but not including,
        // 30.
        if (button != 0 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        onPress.onPress(this);
        return true;
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public interface class_7841 {
        class_5250 createNarrationMessage(Supplier<class_5250> textSupplier);
    }
}
