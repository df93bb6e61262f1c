package com.dordevan.mapcanvas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.MinecraftServer;

class CanvasDataStoreTest {
    @TempDir
    Path dir;

    @Test
    void entriesRoundTripAndNoFileGivesNothing() {
        MinecraftServer server = new MinecraftServer(dir);
        assertTrue(CanvasDataStore.load(server).isEmpty());
        CanvasDataStore.CanvasEntry entry = new CanvasDataStore.CanvasEntry("pic", "http://x/a.png", true, 3, 2, new int[] {4, 5, 6, 7, 8, 9});
        CanvasDataStore.save(server, Map.of("uuid", Map.of("pic", entry)));
        CanvasDataStore.CanvasEntry loaded = CanvasDataStore.load(server).get("uuid").get("pic");
        assertEquals(entry.toString().replaceAll("\\[I@\\w+", ""), loaded.toString().replaceAll("\\[I@\\w+", ""));
        assertArrayEquals(entry.mapIds(), loaded.mapIds());
    }

    @Test
    void aBadEntryDropsOnlyItsGroup() throws Exception {
        String good = "{\"name\":\"a\",\"url\":\"u\",\"single\":false,\"width\":1,\"height\":1,\"mapIds\":[1]}";
        Files.writeString(dir.resolve("mapcanvas_data.json"), "{\"p1\":{\"a\":" + good + "},\"p2\":{\"a\":" + good + ",\"b\":{\"name\":\"b\"}}}");
        Map<String, Map<String, CanvasDataStore.CanvasEntry>> data = CanvasDataStore.load(new MinecraftServer(dir));
        assertEquals(1, data.size());
        assertEquals("u", data.get("p1").get("a").url());
    }
}
