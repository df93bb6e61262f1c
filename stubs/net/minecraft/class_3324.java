// Stand-in for Minecraft 1.21.11 (the host game, not served here): PlayerManager, the online players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3324 {
    public final List<class_3222> players = new ArrayList<>();

    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            if (player.name.equals(name)) return player;
        }
        return null;
    }
}
