/*
 * Round-trips canvas entries through CanvasDataStore in a temporary server folder. It also checks
 * that a bad entry is dropped on its own and that a failed save leaves the file on disk as it was.
 */
package com.dordevan.mapcanvas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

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
        // A record's toString prints int arrays as [I@ followed by an identity hash, which differs
        // between the two objects, so that part is stripped and the ids are compared on their own.
        assertEquals(entry.toString().replaceAll("\\[I@\\w+", ""), loaded.toString().replaceAll("\\[I@\\w+", ""));
        assertArrayEquals(entry.mapIds(), loaded.mapIds());
    }

    @Test
    void aBadEntryIsSkippedAloneAndAFailedSaveKeepsTheOldFile() throws Exception {
        String good = "{\"name\":\"a\",\"url\":\"u\",\"single\":false,\"width\":1,\"height\":1,\"mapIds\":[1]}";
        Files.writeString(dir.resolve("mapcanvas_data.json"), "{\"p1\":{\"b\":{\"name\":\"b\"},\"a\":" + good + "},\"p2\":{\"a\":" + good + "}}");
        MinecraftServer server = new MinecraftServer(dir);
        Map<String, Map<String, CanvasDataStore.CanvasEntry>> data = CanvasDataStore.load(server);
        // Entry b, which has only a name, is dropped, while a beside it and all of p2 are kept.
        assertEquals(Set.of("a"), data.get("p1").keySet());
        assertEquals("u", data.get("p2").get("a").url());

        CanvasDataStore.save(server, Map.of("p1", Map.of("c", new CanvasDataStore.CanvasEntry("c", "v", true, 1, 1, null))));
        // A null mapIds is expected to make the save fail, so two players means the old file with
        // p1 and p2 is still the one loaded.
        assertEquals(2, CanvasDataStore.load(server).size());
    }
}
