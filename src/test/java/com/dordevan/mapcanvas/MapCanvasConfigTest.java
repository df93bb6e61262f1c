/*
 * Checks that MapCanvasConfig.loadCostEnabled returns true for a server folder with no
 * mapcanvas_config.json. It must still return true after that file is rewritten with JSON lacking
 * the key, with malformed JSON and with empty text.
 */
package com.dordevan.mapcanvas;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.MinecraftServer;

class MapCanvasConfigTest {
    @TempDir
    Path dir;

    @Test
    void costStaysOnWithoutAFileAKeyOrReadableJson() throws Exception {
        MinecraftServer server = new MinecraftServer(dir);
        assertTrue(MapCanvasConfig.loadCostEnabled(server));
        for (String text : new String[] {"{\"other\":false}", "{not json", ""}) {
            Files.writeString(dir.resolve("mapcanvas_config.json"), text);
            assertTrue(MapCanvasConfig.loadCostEnabled(server), text);
        }
    }
}
