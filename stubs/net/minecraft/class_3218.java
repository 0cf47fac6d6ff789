package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's ServerWorld: the players in it. */
public class class_3218 {
    private final List<class_3222> players = new ArrayList<>();

    public List<class_3222> method_18456() {
        return players;
    }
}
