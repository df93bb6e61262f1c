/*
 * Checks that animated posters are restored per server when two MinecraftServer instances run in
 * one process after a single mod initialisation. The first server is ticked before the second
 * exists. The second then gets a two-frame GIF poster placed in an item frame, and its animation
 * is unregistered. One tick of the second server must then register it again under the key built
 * from the frame's position and world.
 */
package com.dordevan.mapcanvas;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1533;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

class MapcanvasTest {
    @TempDir
    Path dir;

    static void tick(MinecraftServer server) {
        for (ServerTickEvents.EndTick callback : ServerTickEvents.END_SERVER_TICK.listeners()) callback.onEndTick(server);
    }

    @Test
    void aSecondServerInTheSameProcessRestoresItsOwnAnimatedPosters() {
        new Mapcanvas().onInitialize();
        tick(new MinecraftServer(dir.resolve("first")));

        MinecraftServer second = new MinecraftServer(dir.resolve("second"));
        GifProcessor.GifData gif = new GifProcessor.GifData(new byte[][] {new byte[128 * 128], new byte[128 * 128]}, new int[] {100, 100}, 1, 1);
        class_1799 poster = MapCreator.createGifPosterMap(new int[] {0}, 1, 1, gif, GifDataStore.save(second, gif));
        class_2338 pos = new class_2338(0, 64, 5);
        class_1533 frame = new class_1533(second.overworld, pos, class_2350.field_11043);
        second.overworld.method_8649(frame);
        PosterHandler.tryPlacePoster(new class_3222(second.overworld, "Player"), frame, poster);
        String key = AnimationManager.makeKey(pos, second.overworld);
        // Placing the poster registers its animation, so that registration is dropped here; after
        // this, only the tick below can bring it back.
        AnimationManager.unregister(key);

        tick(second);
        assertTrue(AnimationManager.isRegistered(key));
        AnimationManager.unregister(key);
    }
}
