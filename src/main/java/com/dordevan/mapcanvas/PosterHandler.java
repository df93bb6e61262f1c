/*
 * Turns a single poster item into a grid of framed map sections and back again. tryPlacePoster
 * reads the poster's size and row-major map id list, finds an empty frame grid that contains the
 * used frame, and writes one section into each frame tagged with its grid position. For a GIF it
 * then registers an animation keyed by the top-left block. tryCollectPoster reverses this: from
 * any section it works back to the top-left, gathers the map ids, stops the animation, empties the
 * frames and drops a rebuilt poster item. Two shared sets hold short-lived state: one throttles
 * the no-grid message per player, the other marks frames being emptied.
 */
package com.dordevan.mapcanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1533;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_9209;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public class PosterHandler {

    /**
     * Players shown the grid error in the last 500 ms; each entry is removed by its own background
     * thread.
     */
    private static final Set<UUID> recentMessages = ConcurrentHashMap.newKeySet();

    // Entity IDs of frames currently being cleared during poster collection
    public static final Set<Integer> collectingFrames = ConcurrentHashMap.newKeySet();

    /**
     * Returns false with nothing changed when the stack is not a poster or no grid fits; on
     * success it fills the frames, shrinks the stack by one and returns true.
     */
    public static boolean tryPlacePoster(class_1657 player, class_1533 frame, class_1799 stack) {
        class_9279 nbtComponent = stack.method_58694(class_9334.field_49628);
        if (nbtComponent == null) return false;
        class_2487 nbt = nbtComponent.method_57461();
        // Only the key's presence is tested, not its boolean value.
        if (!nbt.method_10545("isPoster")) return false;

        int width = nbt.method_10550("posterWidth").orElse(0);
        int height = nbt.method_10550("posterHeight").orElse(0);
        int[] mapIds = nbt.method_10561("mapIds").orElse(new int[0]);
        if (width == 0 || height == 0 || mapIds.length == 0) return false;

        class_1937 world = frame.method_73183();
        class_2338 framePos = frame.method_24515();
        class_2350 facing = frame.method_5735();

        // The used frame may be any cell of the poster, so every origin it could belong to is
        // tried.
        class_2338 topLeft = findTopLeft(world, framePos, facing, width, height);
        if (topLeft == null) {
            // The message is sent at most once per player per 500 ms; later failures within that
            // window still return false, silently.
            if (!recentMessages.contains(player.method_5667())) {
                recentMessages.add(player.method_5667());
                player.method_7353(class_2561.method_43470("Could not find a " + width + "x" + height + " grid of item frames here!"), false);
                new Thread(() -> {
                    try { Thread.sleep(500); } catch (Exception e) {}
                    recentMessages.remove(player.method_5667());
                }).start();
            }
            return false;
        }

        // Sections are written before the stack shrinks and before any animation is registered, so
        // the animation starts on frames that already hold their maps.
        placeAllMaps(world, topLeft, facing, width, height, mapIds, nbt);
        stack.method_7934(1);

        // Register animation if GIF
        if (nbt.method_10545("isGif") && world instanceof class_3218 sw) {
            String gifKey = nbt.method_10558("gifKey").orElse("");
            if (!gifKey.isEmpty()) {
                MinecraftServer server = sw.method_8503();
                GifProcessor.GifData gifData = GifDataStore.load(server, gifKey);
                if (gifData != null) {
                    String key = AnimationManager.makeKey(topLeft, sw);
                    AnimationManager.register(key, topLeft, sw, width, height, mapIds, gifData.frames(), gifData.delaysMs());
                }
            }
        }

        return true;
    }

    /**
     * Works from whichever section was clicked and returns false, changing nothing, if that frame
     * holds no poster section or any grid cell lacks a map.
     */
    public static boolean tryCollectPoster(class_1657 player, class_1533 clickedFrame) {
        class_1937 world = clickedFrame.method_73183();
        class_2338 framePos = clickedFrame.method_24515();
        class_2350 facing = clickedFrame.method_5735();

        class_1799 heldItem = clickedFrame.method_6940();
        if (!heldItem.method_31574(class_1802.field_8204)) return false;

        class_9279 nbtComponent = heldItem.method_58694(class_9334.field_49628);
        if (nbtComponent == null) return false;
        class_2487 sectionNbt = nbtComponent.method_57461();
        if (!sectionNbt.method_10545("isPosterSection")) return false;

        int width = sectionNbt.method_10550("posterWidth").orElse(0);
        int height = sectionNbt.method_10550("posterHeight").orElse(0);
        int gridX = sectionNbt.method_10550("gridX").orElse(0);
        int gridY = sectionNbt.method_10550("gridY").orElse(0);
        if (width == 0 || height == 0) return false;

        // Steps gridX left and gridY up from the clicked frame to reach the origin. A section at
        // gridX=2, gridY=1 is two blocks left and one up, the inverse of the right and down walk
        // that placeAllMaps used.
        class_2350 left = facing.method_10170();
        class_2338 topLeft = framePos
                .method_10079(left, gridX)
                .method_10079(class_2350.field_11036, gridY);

        // Ids are gathered before anything is cleared, so a broken grid aborts with every frame
        // untouched.
        int[] mapIds = collectGridMapIds(world, topLeft, facing, width, height);
        if (mapIds == null) return false;

        // Stop any animation registered for this poster
        if (world instanceof class_3218 sw) {
            String key = AnimationManager.makeKey(topLeft, sw);
            AnimationManager.unregister(key);
        }

        clearGrid(world, topLeft, facing, width, height);

        // The rebuilt item carries the tag layout tryPlacePoster reads, so it can be placed again.
        class_1799 posterMap = new class_1799(class_1802.field_8204);
        class_2487 nbt = new class_2487();
        nbt.method_10556("isPoster", true);
        nbt.method_10569("posterWidth", width);
        nbt.method_10569("posterHeight", height);
        nbt.method_10539("mapIds", mapIds);

        // Preserve GIF data
        if (sectionNbt.method_10545("isGif")) {
            nbt.method_10556("isGif", true);
            nbt.method_10582("gifKey", sectionNbt.method_10558("gifKey").orElse(""));
            nbt.method_10569("gifFrameCount", sectionNbt.method_10550("gifFrameCount").orElse(0));
        }

        posterMap.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        // isGif picks both the label and its colour (field_1075 for animated, field_1065 for
        // static); italics are turned off and bold on.
        posterMap.method_57379(class_9334.field_49631, class_2561.method_43470(sectionNbt.method_10545("isGif") ? "Animated Poster Map" : "Poster Map")
                .method_27694(s -> s.method_10977(sectionNbt.method_10545("isGif") ? class_124.field_1075 : class_124.field_1065).method_10978(false).method_10982(true)));
        posterMap.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43470("Size: " + width + "x" + height)
                        .method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false)),
                class_2561.method_43470("Type: " + (sectionNbt.method_10545("isGif") ? "Animated Poster" : "Poster"))
                        .method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false))
        )));

        // Dropped at the centre of the clicked frame's block.
        world.method_8649(new class_1542(world,
                framePos.method_10263() + 0.5, framePos.method_10264() + 0.5, framePos.method_10260() + 0.5, posterMap));
        return true;
    }

    /**
     * Each cell must hold a class_1802.field_8204 item with a map id; ids are stored row-major at
     * y*width+x, and any failing cell returns null.
     */
    private static int[] collectGridMapIds(class_1937 world, class_2338 topLeft, class_2350 facing, int width, int height) {
        class_2350 right = facing.method_10160();
        int[] mapIds = new int[width * height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                class_2338 pos = topLeft.method_10079(right, x).method_10079(class_2350.field_11033, y);
                List<class_1533> frames = world.method_8390(
                        class_1533.class, new class_238(pos), e -> true);
                if (frames.isEmpty()) return null;
                class_1799 stack = frames.get(0).method_6940();
                if (!stack.method_31574(class_1802.field_8204)) return null;
                class_9209 mapId = stack.method_58694(class_9334.field_49646);
                if (mapId == null) return null;
                mapIds[y * width + x] = mapId.comp_2315();
            }
        }
        return mapIds;
    }

    /**
     * Empties every frame in the grid and records each frame's entity id in collectingFrames;
     * cells without a frame are skipped.
     */
    private static void clearGrid(class_1937 world, class_2338 topLeft, class_2350 facing, int width, int height) {
        class_2350 right = facing.method_10160();
        List<Integer> ids = new ArrayList<>();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                class_2338 pos = topLeft.method_10079(right, x).method_10079(class_2350.field_11033, y);
                List<class_1533> frames = world.method_8390(
                        class_1533.class, new class_238(pos), e -> true);
                if (!frames.isEmpty()) {
                    int id = frames.get(0).method_5628();
                    // The id is recorded before the frame is emptied, so it is already marked when
                    // the change happens.
                    collectingFrames.add(id);
                    ids.add(id);
                    frames.get(0).method_6935(class_1799.field_8037);
                }
            }
        }
        // Remove from collectingFrames after a short delay
        new Thread(() -> {
            // After about 100 ms, on a separate thread not tied to the server tick, only this
            // call's ids are removed from the set.
            try { Thread.sleep(100); } catch (Exception e) {}
            collectingFrames.removeAll(ids);
        }).start();
    }

    /**
     * The clicked frame sits offX columns right of and offY rows below the origin, so each
     * candidate moves left and up from it. Candidates are tried column by column and the first
     * fully valid grid wins: a 2x2 poster checks four origins, starting with the clicked block
     * itself.
     */
    private static class_2338 findTopLeft(class_1937 world, class_2338 clickedPos, class_2350 facing, int width, int height) {
        class_2350 left = facing.method_10170();
        for (int offX = 0; offX < width; offX++) {
            for (int offY = 0; offY < height; offY++) {
                class_2338 candidate = clickedPos.method_10079(left, offX).method_10079(class_2350.field_11036, offY);
                if (isValidGrid(world, candidate, facing, width, height)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Each cell must have a frame whose item is empty (method_7960), so a single missing or
     * occupied frame rejects the candidate.
     */
    private static boolean isValidGrid(class_1937 world, class_2338 topLeft, class_2350 facing, int width, int height) {
        class_2350 right = facing.method_10160();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                class_2338 pos = topLeft.method_10079(right, x).method_10079(class_2350.field_11033, y);
                List<class_1533> frames = world.method_8390(
                        class_1533.class, new class_238(pos), e -> true);
                if (frames.isEmpty()) return false;
                if (!frames.get(0).method_6940().method_7960()) return false;
            }
        }
        return true;
    }

    private static boolean hasItemFrame(class_1937 world, class_2338 pos) {
        List<class_1533> frames = world.method_8390(
                class_1533.class, new class_238(pos), e -> true);
        return !frames.isEmpty();
    }

    /**
     * Each cell gets its own stack tagged with the shared size, its own gridX and gridY, the
     * copied GIF fields, and the map id at mapIds[y*width+x]: with width 2, cell x=1, y=1 takes
     * mapIds[3].
     */
    private static void placeAllMaps(class_1937 world, class_2338 topLeft, class_2350 facing,
                                     int width, int height, int[] mapIds, class_2487 posterNbt) {
        class_2350 right = facing.method_10160();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                class_2338 pos = topLeft.method_10079(right, x).method_10079(class_2350.field_11033, y);
                List<class_1533> frames = world.method_8390(
                        class_1533.class, new class_238(pos), e -> true);
                if (!frames.isEmpty()) {
                    class_1533 frameEntity = frames.get(0);
                    class_1799 mapStack = new class_1799(class_1802.field_8204);
                    class_2487 nbt = new class_2487();
                    nbt.method_10556("isPosterSection", true);
                    nbt.method_10569("posterWidth", width);
                    nbt.method_10569("posterHeight", height);
                    nbt.method_10569("gridX", x);
                    nbt.method_10569("gridY", y);

                    // Copy GIF metadata to each section
                    if (posterNbt.method_10545("isGif")) {
                        nbt.method_10556("isGif", true);
                        nbt.method_10582("gifKey", posterNbt.method_10558("gifKey").orElse(""));
                        nbt.method_10569("gifFrameCount", posterNbt.method_10550("gifFrameCount").orElse(0));
                    }

                    mapStack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
                    mapStack.method_57379(class_9334.field_49646, new class_9209(mapIds[y * width + x]));
                    frameEntity.method_6935(mapStack);
                }
            }
        }
    }
}
