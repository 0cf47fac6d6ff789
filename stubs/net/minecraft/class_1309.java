package net.minecraft;

/** Stand-in for the game's LivingEntity. */
public abstract class class_1309 extends class_1297 {
    public float field_6283;
    public float field_6220;
    public float field_6241;
    public float field_6259;
}
