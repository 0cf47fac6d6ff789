package net.minecraft;

/** Stand-in for the game's DefaultSkinHelper. */
public class class_1068 {
    public static class_2960 method_4649() {
        return new class_2960("minecraft", "textures/entity/player/wide/steve.png");
    }
}
