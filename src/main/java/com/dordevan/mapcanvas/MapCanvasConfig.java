/*
 * Keeps one boolean setting, costEnabled, in a small JSON file. Reading falls back to true
 * whenever the file, the key or a readable JSON object is missing.
 */
package com.dordevan.mapcanvas;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Path;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public class MapCanvasConfig {

    private static Path getConfigPath(MinecraftServer server) {
        return server.method_27050(class_5218.field_24188).resolve("mapcanvas_config.json");
    }

    public static boolean loadCostEnabled(MinecraftServer server) {
        Path path = getConfigPath(server);
        if (!path.toFile().exists()) return true;
        try (Reader reader = new FileReader(path.toFile())) {
            // If the file holds no JSON object, either parsing throws or obj is null and obj.has
            // throws; both end in the catch and return true.
            JsonObject obj = new Gson().fromJson(reader, JsonObject.class);
            if (obj.has("costEnabled")) return obj.get("costEnabled").getAsBoolean();
        } catch (Exception e) {
            System.out.println("MapCanvas: Failed to load config: " + e.getMessage());
        }
        return true;
    }

    public static void saveCostEnabled(MinecraftServer server, boolean costEnabled) {
        Path path = getConfigPath(server);
        // The whole file is rewritten with only this key, so any other keys it held are lost.
        try (Writer writer = new FileWriter(path.toFile())) {
            JsonObject obj = new JsonObject();
            obj.addProperty("costEnabled", costEnabled);
            new Gson().toJson(obj, writer);
        } catch (Exception e) {
            System.out.println("MapCanvas: Failed to save config: " + e.getMessage());
        }
    }
}
