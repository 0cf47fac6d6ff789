package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

/** Stand-in for Fabric API's KeyBindingHelper: there is no options screen to list the key in. */
public final class KeyBindingHelper {
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // No duplicate check; Fabric API throws on a repeated ID.
        return keyBinding;
    }
}
