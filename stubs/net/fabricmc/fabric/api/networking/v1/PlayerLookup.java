package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** Stand-in for Fabric API's PlayerLookup. */
public final class PlayerLookup {
    public static Collection<class_3222> world(class_3218 world) {
        return List.copyOf(world.method_18456());
    }
}
