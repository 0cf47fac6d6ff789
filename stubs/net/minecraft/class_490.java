package net.minecraft;

import org.joml.Quaternionf;

/** Stand-in for the game's InventoryScreen: a 176x166 panel in the middle of the screen. */
public class class_490 extends class_485<class_1723> {
    public class_490(class_1657 player) {
        super(new class_1723(), new class_1661(), class_2561.method_43470("Crafting"));
    }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - 176) / 2;
        field_2800 = (field_22790 - 166) / 2;
    }

    @Override
    protected void method_37432() {
    }

    /** The game's entity renderer, which is not rebuilt: nothing is drawn. */
    public static void method_48472(class_332 context, int x, int y, int size, Quaternionf rotation, Quaternionf cameraRotation, class_1309 entity) {
    }
}
