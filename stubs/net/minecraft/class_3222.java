package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

/** Stand-in for the game's ServerPlayerEntity; it records every packet it is sent. */
public class class_3222 extends class_1657 {
    public MinecraftServer server; // host
    public class_3218 world; // host
    public final List<Map.Entry<class_2960, class_2540>> sent = new ArrayList<>(); // host

    public class_3218 method_51469() {
        return world;
    }
}
