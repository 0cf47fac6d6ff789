package net.minecraft;

import java.util.Optional;

/** Stand-in for the game's ResourceManager. */
public interface class_3300 {
    Optional<class_3298> method_14486(class_2960 id);
}
