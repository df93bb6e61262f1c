/*
 * Tests AnimationManager by registering a poster with chosen frames, running ticks with System.out
 * captured, and comparing the printed map updates with lines built the same way. Every tile of a
 * test frame holds a single value, so an expected update is named by player, map id and that
 * value. With all delays zero, the tests expect each tick to show the next frame.
 */
package com.dordevan.mapcanvas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

class AnimationManagerTest {
    final class_3218 world = new class_3218(new MinecraftServer(Path.of(".")), new class_5321<>(new class_2960("minecraft", "test")));
    final class_3222 player = new class_3222(world, "Near");
    final class_2338 topLeft = new class_2338(0, 64, 0);

    AnimationManagerTest() {
        world.method_8649(player);
    }

    /** A frame of tiles, each tile filled with one value. */
    static byte[] frame(int... tiles) {
        byte[] frame = new byte[tiles.length * 128 * 128];
        for (int t = 0; t < tiles.length; t++) Arrays.fill(frame, t * 128 * 128, (t + 1) * 128 * 128, (byte) tiles[t]);
        return frame;
    }

    static String update(int mapId, int value) {
        return update("Near", mapId, value);
    }

    static String update(String player, int mapId, int value) {
        byte[] tile = new byte[128 * 128];
        Arrays.fill(tile, (byte) value);
        // Builds the expected line: the player, the map id, and the hex Arrays.hashCode of a
        // 16384-byte tile filled with value, ending in a newline.
        return player + ": map " + mapId + " update " + Integer.toHexString(Arrays.hashCode(tile)) + "\n";
    }

    /** Runs one tick and returns the packets printed. */
    String tick() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush, together with restoring System.out in finally, keeps later output out of the
        // capture even when a tick throws.
        System.setOut(new PrintStream(printed, true));
        try {
            AnimationManager.tick();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    String play(byte[][] frames, int ticks) {
        String key = AnimationManager.makeKey(topLeft, world);
        // Registers a 2x1 poster whose tiles 0 and 1 are maps 7 and 8, with a zero delay for every
        // frame.
        AnimationManager.register(key, topLeft, world, 2, 1, new int[] {7, 8}, frames, new int[frames.length]);
        StringBuilder sent = new StringBuilder();
        for (int i = 0; i < ticks; i++) sent.append(tick());
        AnimationManager.unregister(key);
        return sent.toString();
    }

    @Test
    void aNewViewerGetsEveryTileThenOnlyChangedOnesAndFrameZeroIsComparedWithTheLast() {
        // Tick 1 sends both tiles of frame 0, and ticks 2 and 3 send only tile 7 because tile 8
        // stays 5. Tick 4 wraps to frame 0 and sends 7:1, since frame 0 is compared with frame 2.
        assertEquals(update(7, 1) + update(8, 5) + update(7, 2) + update(7, 3) + update(7, 1),
                play(new byte[][] {frame(1, 5), frame(2, 5), frame(3, 5)}, 4));
        assertEquals(update(7, 1) + update(8, 5) + update(7, 2) + update(7, 1) + update(8, 6),
                play(new byte[][] {frame(1, 5), frame(2, 5), frame(1, 6)}, 3));
        // With a single frame, nothing changes after the first full send, so ticks 2 and 3 print
        // nothing.
        assertEquals(update(7, 1) + update(8, 5), play(new byte[][] {frame(1, 5)}, 3));

        String key = AnimationManager.makeKey(topLeft, world);
        AnimationManager.register(key, topLeft, world, 2, 1, new int[] {7, 8}, new byte[][] {frame(1, 5), frame(2, 5)}, new int[2]);
        tick();
        world.method_8649(new class_3222(world, "Late"));
        String late = tick();
        AnimationManager.unregister(key);
        // Late joins after tick 1. Near then gets only the change to frame 1, while Late gets both
        // tiles of frame 1, printed after Near's line.
        assertEquals(update(7, 2) + update("Late", 7, 2) + update("Late", 8, 5), late);
    }

    @Test
    void framesPauseBeyondFortyEightAndAreSentOnlyWithinThirtyTwo() {
        String key = AnimationManager.makeKey(topLeft, world);
        AnimationManager.register(key, topLeft, world, 1, 1, new int[] {7}, new byte[][] {frame(1), frame(2), frame(3)}, new int[3]);
        player.x = 60;
        String far = tick();
        player.x = 40;
        String between = tick();
        player.x = 30;
        String near = tick();
        AnimationManager.unregister(key);
        assertEquals("", far + between);
        // The single update, sent when the player is at x 30, carries frame 1 (value 2) in full
        // because Near had received nothing before.
        assertEquals(update(7, 2), near);
    }
}
