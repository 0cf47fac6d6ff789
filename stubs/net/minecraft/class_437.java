package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Stand-in for the game's Screen: draws its buttons and passes input on to its children. */
public abstract class class_437 implements class_364 {
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();

    protected class_437(class_2561 title) {
    }

    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        field_22793 = new class_327();
        children.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_364 child : children) {
            // Only buttons are drawn, while the game draws every drawable child that was added.
            if (child instanceof class_4185 button) button.method_25394(context, mouseX, mouseY, delta);
        }
    }

    public void method_25420(class_332 context) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    private boolean anyChild(Predicate<class_364> handles) {
        return children.stream().anyMatch(handles);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return anyChild(child -> child.method_25402(mouseX, mouseY, button));
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return anyChild(child -> child.method_25403(mouseX, mouseY, button, deltaX, deltaY));
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return anyChild(child -> child.method_25406(mouseX, mouseY, button));
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape closes the screen even when method_25421 is overridden to return false, whereas
        // the game's screen checks it first.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return anyChild(child -> child.method_25404(keyCode, scanCode, modifiers));
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    protected <T extends class_364> T method_37063(T child) {
        children.add(child);
        return child;
    }
}
