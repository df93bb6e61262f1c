/*
 * Reads and writes a two-level map of canvas entries as one JSON file: the outer key names a
 * group, the inner key names an entry, and each entry becomes an object with name, url, single,
 * width, height and mapIds. load and save use the same field names in both directions, so what
 * save writes comes back from load with equal fields and a new mapIds array. Errors inside the
 * read or the write are printed rather than thrown, so callers cannot tell a failed load or save
 * from a successful one.
 */
package com.dordevan.mapcanvas;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public class CanvasDataStore {

    /**
     * mapIds is an array, so record equality compares it by reference. poster is stored under the
     * key "single".
     */
    public record CanvasEntry(String name, String url, boolean poster, int width, int height, int[] mapIds) {}

    /**
     * Both load and save go through this one path, so they always read and write the same file.
     */
    private static Path getSavePath(MinecraftServer server) {
        return server.method_27050(class_5218.field_24188).resolve("mapcanvas_data.json");
    }

    /**
     * A missing file returns an empty HashMap, just as a file with no groups would.
     */
    public static Map<String, Map<String, CanvasEntry>> load(MinecraftServer server) {
        Map<String, Map<String, CanvasEntry>> data = new HashMap<>();
        Path path = getSavePath(server);
        if (!path.toFile().exists()) {
            return data;
        }
        // Any error, such as malformed JSON, is only printed. The outer groups already put into
        // data are kept and returned.
        try (Reader reader = new FileReader(path.toFile())) {
            // A root that is not a JSON object throws here and is caught below, which returns the
            // still empty map.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> playerEntry : root.entrySet()) {
                Map<String, CanvasEntry> images = new HashMap<>();
                // A group whose value is not an object throws here, outside the inner try, so it
                // ends the whole load at the outer catch and the groups after it are not read.
                for (Map.Entry<String, JsonElement> imageEntry : playerEntry.getValue().getAsJsonObject().entrySet()) {
                    try {
                        JsonObject e = imageEntry.getValue().getAsJsonObject();
                        // JsonObject.get returns null for an absent key, so an entry missing any
                        // field fails with a NullPointerException and is skipped; for example
                        // "mapIds":[5,6] gives int[]{5,6}.
                        JsonArray idsArray = e.get("mapIds").getAsJsonArray();
                        int[] mapIds = new int[idsArray.size()];
                        for (int i = 0; i < idsArray.size(); i++) mapIds[i] = idsArray.get(i).getAsInt();
                        images.put(imageEntry.getKey(), new CanvasEntry(
                            e.get("name").getAsString(),
                            e.get("url").getAsString(),
                            e.get("single").getAsBoolean(),
                            e.get("width").getAsInt(),
                            e.get("height").getAsInt(),
                            mapIds
                        ));
                    } catch (Exception ex) {
                        // A bad entry is skipped alone, so the rest of its group and the groups after
                        // it still load.
                        System.out.println("MapCanvas: Failed to load entry " + imageEntry.getKey() + ": " + ex.getMessage());
                    }
                }
                // A group is added even when every one of its entries was skipped, so it appears
                // as an empty inner map.
                data.put(playerEntry.getKey(), images);
            }
        } catch (Exception e) {
            System.out.println("MapCanvas: Failed to load data: " + e.getMessage());
        }
        return data;
    }

    public static void save(MinecraftServer server, Map<String, Map<String, CanvasEntry>> data) {
        Path path = getSavePath(server);
        // Each save writes the whole of data to a temporary file, which then replaces the old one,
        // so a failed write leaves the old file as it was.
        Path temp = path.resolveSibling(path.getFileName() + ".tmp");
        // Everything goes into the temporary file; the real file is touched only by the move
        // below.
        try (Writer writer = new FileWriter(temp.toFile())) {
            JsonObject root = new JsonObject();
            for (Map.Entry<String, Map<String, CanvasEntry>> playerEntry : data.entrySet()) {
                JsonObject playerObj = new JsonObject();
                for (Map.Entry<String, CanvasEntry> imageEntry : playerEntry.getValue().entrySet()) {
                    CanvasEntry entry = imageEntry.getValue();
                    JsonObject entryObj = new JsonObject();
                    entryObj.addProperty("name", entry.name());
                    // A null name or url is written as JSON null, and load's getAsString then
                    // throws on it, so that entry is skipped when read back.
                    entryObj.addProperty("url", entry.url());
                    entryObj.addProperty("single", entry.poster());
                    entryObj.addProperty("width", entry.width());
                    entryObj.addProperty("height", entry.height());
                    JsonArray idsArray = new JsonArray();
                    for (int id : entry.mapIds()) idsArray.add(id);
                    entryObj.add("mapIds", idsArray);
                    playerObj.add(imageEntry.getKey(), entryObj);
                }
                root.add(playerEntry.getKey(), playerObj);
            }
            new Gson().toJson(root, writer);
            // The writer is closed before the move so the renamed file holds all buffered bytes;
            // the later close by try-with-resources has no effect on an already closed writer.
            writer.close();
            // If the move fails, the temporary file is left beside the old file and is overwritten
            // by the next save.
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            System.out.println("MapCanvas: Failed to save data: " + e.getMessage());
        }
    }
}
