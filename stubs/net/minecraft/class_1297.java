package net.minecraft;

import java.util.UUID;

/** Stand-in for the game's Entity. */
public abstract class class_1297 {
    public UUID uuid = UUID.randomUUID(); // host
    public String name = "Player"; // host
    private float yaw;
    private float pitch;
    public float field_5982;
    public float field_6004;

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    /**
     * Any float is kept, while the game discards a non-finite yaw.
     */
    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }
}
