package net.minecraft;

/** Stand-in for the game's PlayerScreenHandler. */
public class class_1723 extends class_1703 {
}
