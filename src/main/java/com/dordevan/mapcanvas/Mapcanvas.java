/*
 * Sets up the mod: the command callback registers CanvasCommand, and an end-of-tick hook drives
 * animated posters. On the first tick seen for each server object, the saved config is loaded and
 * every animated poster already hanging in the server's worlds is registered again with
 * AnimationManager. Each poster is rebuilt from the NBT that placement wrote into each frame's
 * map, plus GIF frames loaded by key from GifDataStore. Only after that does AnimationManager.tick
 * run, so restored posters animate from that same tick on.
 */
package com.dordevan.mapcanvas;

import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1533;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_9209;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public class Mapcanvas implements ModInitializer {

    // The server whose config and animated posters were loaded; a new server loads its own.
    private static MinecraftServer restored = null;

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                CanvasCommand.register(dispatcher));

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The check compares references, so a server is restored once for its whole life, and
            // any different server instance fails the check and triggers a fresh load.
            if (restored != server) {
                restored = server;
                CanvasCommand.loadConfig(server);
                restoreAnimatedPosters(server);
            }
            // Runs on every tick, after the one-time restore, so posters registered there are
            // ticked in the same pass.
            AnimationManager.tick();
        });
    }

    private static void restoreAnimatedPosters(MinecraftServer server) {
        for (class_3218 world : server.method_3738()) {
            // Find all item frames that have a poster section map with isGif=true and gridX=0, gridY=0
            // These mark the top-left corner of each animated poster
            for (var entity : world.method_27909()) {
                // Only item frames holding a class_1802.field_8204 item are considered; every
                // other entity is skipped.
                if (!(entity instanceof class_1533 frame)) continue;
                if (!frame.method_6940().method_31574(class_1802.field_8204)) continue;

                class_9279 nbtComponent = frame.method_6940().method_58694(class_9334.field_49628);
                if (nbtComponent == null) continue;
                class_2487 nbt = nbtComponent.method_57461();
                // Only the presence of both keys is tested, not their boolean values.
                if (!nbt.method_10545("isPosterSection") || !nbt.method_10545("isGif")) continue;

                int gridX = nbt.method_10550("gridX").orElse(0);
                int gridY = nbt.method_10550("gridY").orElse(0);
                // A missing gridX or gridY reads as 0, so only the top-left section, or a section
                // lacking both keys, triggers registration, and each poster is handled once.
                if (gridX != 0 || gridY != 0) continue;

                int width = nbt.method_10550("posterWidth").orElse(0);
                int height = nbt.method_10550("posterHeight").orElse(0);
                String gifKey = nbt.method_10558("gifKey").orElse("");
                // A zero size or an empty key leaves nothing to animate, so the poster is skipped.
                if (width == 0 || height == 0 || gifKey.isEmpty()) continue;

                // Get map IDs by scanning all frames in this grid region
                class_2350 facing = frame.method_5735();
                class_2338 gridStart = frame.method_24515();
                // The top-left frame's block is the grid origin, and the same position builds the
                // key that PosterHandler uses when placing and collecting.
                int[] mapIds = collectMapIds(world, gridStart, facing, width, height);
                // A cell without a frame or without a map id gives null, and the whole poster
                // stays static.
                if (mapIds == null) continue;

                GifProcessor.GifData gifData = GifDataStore.load(server, gifKey);
                if (gifData == null) continue;

                String key = AnimationManager.makeKey(gridStart, world);
                // Skips a poster that already has an animation under this position-and-world key,
                // so it is never registered twice.
                if (AnimationManager.isRegistered(key)) continue;

                AnimationManager.register(key, gridStart, world, width, height, mapIds, gifData.frames(), gifData.delaysMs());
                System.out.println("MapCanvas: Restored animated poster at " + gridStart);
            }
        }
    }

    /**
     * Reads one map id per cell, stepping x along facing.method_10160() and y downward, and stores
     * them row-major: with width 3, cell x=2, y=1 lands at index 1*3+2=5. It only checks that a
     * map id component exists, not the item type.
     */
    private static int[] collectMapIds(class_3218 world, class_2338 topLeft, class_2350 facing, int width, int height) {
        class_2350 right = facing.method_10160();
        int[] mapIds = new int[width * height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                class_2338 pos = topLeft.method_10079(right, x).method_10079(class_2350.field_11033, y);
                List<class_1533> frames = world.method_8390(
                        class_1533.class, new class_238(pos), e -> true);
                // The first empty cell aborts with null, so a partial array is never returned.
                if (frames.isEmpty()) return null;
                class_9209 mapId = frames.get(0).method_6940().method_58694(class_9334.field_49646);
                if (mapId == null) return null;
                mapIds[y * width + x] = mapId.comp_2315();
            }
        }
        return mapIds;
    }
}
