package net.minecraft;

/** Stand-in for the game's MatrixStack, which only the entity renderer reads: it keeps nothing. */
public final class class_4587 {
    public void method_22903() {
    }

    public void method_22909() {
    }

    public void method_46416(float x, float y, float z) {
    }
}
