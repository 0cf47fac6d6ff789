package net.minecraft;

/** Stand-in for the game's AbstractTexture. */
public abstract class class_1044 {
}
