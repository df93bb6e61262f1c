/*
 * Saves a GifData through GifDataStore and loads it back by the returned key. It then checks that
 * an unknown key and a file shortened by one byte both load as null.
 */
package com.dordevan.mapcanvas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.MinecraftServer;

class GifDataStoreTest {
    @TempDir
    Path dir;

    @Test
    void framesRoundTripAndMissingOrTruncatedFilesGiveNull() throws Exception {
        MinecraftServer server = new MinecraftServer(dir);
        // Three-byte frames show the store keeps whatever bytes it gets, without checking for
        // width * height * 16384.
        GifProcessor.GifData data = new GifProcessor.GifData(new byte[][] {{1, 2, 3}, {4, 5, 6}}, new int[] {100, 250}, 3, 2);
        String key = GifDataStore.save(server, data);
        GifProcessor.GifData loaded = GifDataStore.load(server, key);
        assertArrayEquals(data.frames(), loaded.frames());
        assertArrayEquals(data.delaysMs(), loaded.delaysMs());
        assertEquals(3, loaded.width());
        assertEquals(2, loaded.height());

        assertNull(GifDataStore.load(server, "missing"));
        // The key names the file mapcanvas_gifs/<key>.dat under the server folder.
        Path file = dir.resolve("mapcanvas_gifs").resolve(key + ".dat");
        byte[] bytes = Files.readAllBytes(file);
        Files.write(file, java.util.Arrays.copyOf(bytes, bytes.length - 1));
        assertNull(GifDataStore.load(server, key));
    }
}
