package net.minecraft;

/** Stand-in for the game's AbstractClientPlayerEntity, concrete here for other players. */
public class class_742 extends class_1657 {
    public class_2960 method_3117() {
        return class_1068.method_4649();
    }
}
