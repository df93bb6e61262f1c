// Stand-in for Minecraft 1.21.11 (the host game, not served here): ServerCommandSource: a command source: a player, or none for the console.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3218 world, class_3222 player) {
        this.server = server;
        this.world = world;
        this.player = player;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3218 method_9225() {
        return world;
    }

    public class_3222 method_44023() {
        return player;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (player != null) player.method_7353(feedback.get(), false);
    }

    /** Holds a level permission when the player's operator level reaches it. */
    public class_12096 method_75037() {
        return permission -> player != null && permission instanceof class_12087.class_12089 level && player.level >= level.comp_4943().ordinal();
    }
}
