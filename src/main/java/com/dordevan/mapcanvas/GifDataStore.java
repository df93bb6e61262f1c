/*
 * Stores animation frames as one binary file per save in a mapcanvas_gifs directory, named by a
 * random UUID that save returns as the key; load and delete take that key. The file holds,
 * big-endian, the frame count, width and height, then one delay per frame, then each frame as its
 * length followed by its bytes. load reads the fields in exactly the order that save writes them.
 */
package com.dordevan.mapcanvas;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public class GifDataStore {

    private static Path getDir(MinecraftServer server) {
        Path dir = server.method_27050(class_5218.field_24188).resolve("mapcanvas_gifs");
        // mkdirs runs on every call and its result is not checked, so a directory that cannot be
        // made shows up later as a failure to open the file.
        dir.toFile().mkdirs();
        return dir;
    }

    public static String save(MinecraftServer server, GifProcessor.GifData gifData) {
        String key = UUID.randomUUID().toString();
        Path file = getDir(server).resolve(key + ".dat");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file.toFile())))) {
            // load reads one delay for each frame, so delaysMs must have exactly as many entries
            // as frames.
            out.writeInt(gifData.frames().length);
            out.writeInt(gifData.width());
            out.writeInt(gifData.height());
            for (int delay : gifData.delaysMs()) out.writeInt(delay);
            for (byte[] frame : gifData.frames()) {
                out.writeInt(frame.length);
                out.write(frame);
            }
        } catch (Exception e) {
            System.out.println("MapCanvas: Failed to save GIF data: " + e.getMessage());
            // The caller's add fails and refunds, rather than keep a key to a missing file.
            throw new IllegalStateException("Failed to save GIF data: " + e.getMessage(), e);
        }
        return key;
    }

    public static GifProcessor.GifData load(MinecraftServer server, String key) {
        Path file = getDir(server).resolve(key + ".dat");
        // null means either no file for this key or, from the catch below, any read error, such as
        // a truncated file making readFully throw EOFException.
        if (!file.toFile().exists()) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file.toFile())))) {
            int frameCount = in.readInt();
            int width = in.readInt();
            int height = in.readInt();
            int[] delays = new int[frameCount];
            for (int i = 0; i < frameCount; i++) delays[i] = in.readInt();
            byte[][] frames = new byte[frameCount][];
            for (int i = 0; i < frameCount; i++) {
                int len = in.readInt();
                frames[i] = new byte[len];
                in.readFully(frames[i]);
            }
            return new GifProcessor.GifData(frames, delays, width, height);
        } catch (Exception e) {
            System.out.println("MapCanvas: Failed to load GIF data: " + e.getMessage());
            return null;
        }
    }

    public static void delete(MinecraftServer server, String key) {
        Path file = getDir(server).resolve(key + ".dat");
        // The delete result is ignored, so an unknown key does nothing.
        file.toFile().delete();
    }
}
