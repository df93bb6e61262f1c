package com.dordevan.mapcanvas;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_22;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2683;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9209;

/**
 * Plays looping frame animations on grids of map tiles. The four maps share keys and are
 * HashMaps. register and unregister must not run while tick is iterating, because HashMap
 * iteration fails fast on structural change.
 */
public class AnimationManager {
    public static final int RANGE = 48;
    public static final int BASE_FPS = 10;

    /**
     * Each frame holds cols * rows tiles stored one after another, 128 * 128 bytes per tile.
     * mapIds[i] receives tile i, and delaysMs[f] is how long frame f stays shown.
     */
    private record AnimatedPoster(class_2338 topLeft, class_3218 world, int cols, int rows, int[] mapIds, byte[][] frames, int[] delaysMs, boolean[][] dirtyTiles) {}
    private static final Map<String, AnimatedPoster> activePosterMap = new HashMap<>();
    private static final Map<String, Integer> currentFrame = new HashMap<>();
    private static final Map<String, Long> nextFrameTime = new HashMap<>();
    // The close players that have been sent every tile of the poster since they came close.
    private static final Map<String, Set<class_3222>> viewers = new HashMap<>();

    /**
     * Registering an existing key replaces its poster and restarts it at frame 0.
     */
    public static void register(String key, class_2338 topLeft, class_3218 world, int cols, int rows, int[] mapIds, byte[][] frames, int[] delaysMs) {
        boolean[][] dirtyTiles = precomputeDirtyTiles(frames, cols * rows);
        activePosterMap.put(key, new AnimatedPoster(topLeft, world, cols, rows, mapIds, frames, delaysMs, dirtyTiles));
        currentFrame.put(key, 0);
        // A start time of now lets the first tick send frame 0 at once.
        nextFrameTime.put(key, System.currentTimeMillis());
        viewers.put(key, new HashSet<>());
    }

    /**
     * A tile is dirty in frame f if any byte differs from the previous frame. Frame 0 is compared
     * with the last frame, so looping back sends only the changed tiles. A one-frame animation is
     * compared with itself, so none of its tiles is ever dirty; tick sends it to new viewers only.
     */
    private static boolean[][] precomputeDirtyTiles(byte[][] frames, int tileCount) {
        boolean[][] dirty = new boolean[frames.length][tileCount];
        for (int f = 0; f < frames.length; f++) {
            int prevFrame = f == 0 ? frames.length - 1 : f - 1;
            for (int t = 0; t < tileCount; t++) {
                // Tile t starts at t * 16384, so tile 2 covers bytes 32768 to 49151.
                int offset = t * 128 * 128;
                boolean changed = false;
                for (int p = 0; p < 128 * 128; p++) {
                    if (frames[f][offset + p] != frames[prevFrame][offset + p]) {
                        changed = true;
                        break;
                    }
                }
                dirty[f][t] = changed;
            }
        }
        return dirty;
    }

    public static void unregister(String key) {
        activePosterMap.remove(key);
        currentFrame.remove(key);
        nextFrameTime.remove(key);
        viewers.remove(key);
    }

    public static boolean isRegistered(String key) {
        return activePosterMap.containsKey(key);
    }

    public static void tick() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, AnimatedPoster> entry : activePosterMap.entrySet()) {
            String key = entry.getKey();
            AnimatedPoster poster = entry.getValue();
            // A poster stays due until nearbyPlayers is non-empty.
            if (now < nextFrameTime.get(key)) {
                continue;
            }
            List<class_3222> nearbyPlayers = poster.world().method_8390(class_3222.class, new class_238(poster.topLeft()).method_1014(RANGE), p -> true);
            // With nobody in the RANGE query the frame index does not advance, so the animation
            // pauses rather than skipping ahead.
            if (nearbyPlayers.isEmpty()) {
                continue;
            }

            // Packets go only to this smaller set: RANGE / 1.5 is 32.0. Frames still advance when
            // the RANGE query finds players but this set is empty.
            List<class_3222> closePlayers = poster.world().method_8390(class_3222.class, new class_238(poster.topLeft()).method_1014(RANGE / 1.5), p -> true);
            Set<class_3222> seen = viewers.get(key);
            seen.retainAll(closePlayers);
            boolean allSeen = seen.containsAll(closePlayers);

            int frame = currentFrame.get(key);
            byte[] frameBytes = poster.frames()[frame];
            boolean[] dirty = poster.dirtyTiles()[frame];
            for (int i = 0; i < poster.mapIds().length; i++) {
                // Only tiles that changed since the previous frame are sent, but every tile goes to
                // a close player that has not had the whole poster yet.
                if (!dirty[i] && allSeen) {
                    continue;
                }
                int mapId = poster.mapIds()[i];
                // This copies one tile's 16384 bytes out of the frame.
                final byte[] mapBytes = Arrays.copyOfRange(frameBytes, i * 128 * 128, (i + 1) * 128 * 128);
                class_2683 packet = new class_2683(
                    new class_9209(mapId),
                    (byte) 0, false, null,
                    new class_22.class_5637(0, 0, 128, 128, mapBytes)
                );
                for (class_3222 player : closePlayers) {
                    if (dirty[i] || !seen.contains(player)) player.field_13987.method_14364(packet);
                }
            }
            seen.addAll(closePlayers);

            int nextFrame = (frame + 1) % poster.frames().length;
            currentFrame.put(key, nextFrame);
            // The delay of the frame just sent sets the next send time, so a delay of 100 means
            // the next frame is due at now + 100.
            nextFrameTime.put(key, now + poster.delaysMs()[frame]);
        }
    }

    /**
     * The key joins the world identifier with x, y and z, for example "<world>:10,64,-3". The same
     * position in two worlds gets distinct keys.
     */
    public static String makeKey(class_2338 topLeft, class_3218 world) {
        return world.method_27983().method_29177() + ":" +
            topLeft.method_10263() + "," +
            topLeft.method_10264() + "," +
            topLeft.method_10260();
    }
}
