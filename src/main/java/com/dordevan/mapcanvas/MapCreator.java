/*
 * Builds map item stacks. createMapFromImage pairs a new map state with a fresh id from the world
 * and fills its 128×128 pixels with colour indices, either dithered or by plain nearest-colour
 * match. createPosterMap and createGifPosterMap build a stack that carries the first tile's map id
 * and, as custom NBT, the poster size and every tile's map id, plus a styled name and lore. The
 * GIF variant also records the animation key and frame count. Neither poster method writes any
 * pixels.
 */
package com.dordevan.mapcanvas;

import java.awt.image.BufferedImage;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_22;
import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_3218;
import net.minecraft.class_9209;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public class MapCreator {

    public static class_1799 createMapFromImage(BufferedImage image, class_3218 world, boolean dither) {
        class_22 mapState = class_22.method_32362((byte) 0, true, world.method_27983());

        // The new id is paired with the state through method_17890 before the pixels are set, and
        // the same state object is filled afterwards.
        class_9209 mapId = world.method_17889();
        world.method_17890(mapId, mapState);

        // The dithered bytes are laid out as y * w + x over the whole image, while toMapColors
        // covers only the top-left 128×128; the z * 128 + x lookup below matches both when the
        // image is 128 wide.
        byte[] colors = dither ? Dithering.ditherToMapColors(image) : toMapColors(image);
        // x runs across columns and z down rows, so colors[z * 128 + x] is the pixel at column x,
        // row z.
        for (int x = 0; x < 128; x++) {
            for (int z = 0; z < 128; z++) {
                mapState.method_32370(x, z, colors[z * 128 + x]);
            }
        }
        class_1799 mapStack = new class_1799(class_1802.field_8204);
        mapStack.method_57379(class_9334.field_49646, mapId);
        return mapStack;
    }

    /**
     * Each pixel is matched on its own, with no error carried to neighbours. The image must be at
     * least 128×128 or getRGB throws.
     */
    private static byte[] toMapColors(BufferedImage image) {
        byte[] colors = new byte[128 * 128];
        for (int x = 0; x < 128; x++) {
            for (int z = 0; z < 128; z++) {
                int rgb = image.getRGB(x, z);
                int r = (rgb >> 16) & 0xFF;
                int g = (rgb >> 8) & 0xFF;
                int b = rgb & 0xFF;
                colors[z * 128 + x] = closestMapColor(r, g, b);
            }
        }
        return colors;
    }

    /**
     * mapIds must hold at least one id, or mapIds[0] throws. Here dither only picks the lore
     * label, Poster HD or Poster.
     */
    public static class_1799 createPosterMap(int[] mapIds, int width, int height, class_3218 world, boolean dither) {
        class_1799 posterStack = new class_1799(class_1802.field_8204);
        // The stack shows only the first tile's map; the other tiles are reachable only through
        // the mapIds tag.
        posterStack.method_57379(class_9334.field_49646, new class_9209(mapIds[0]));

        class_2487 nbt = new class_2487();
        nbt.method_10556("isPoster", true);
        nbt.method_10569("posterWidth", width);
        nbt.method_10569("posterHeight", height);
        // All ids go into one int array tag in the given order, so a reader needs posterWidth and
        // posterHeight to place each id.
        nbt.method_10566("mapIds", new class_2495(mapIds));
        posterStack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));

        posterStack.method_57379(class_9334.field_49631,
            net.minecraft.class_2561.method_43470("Poster Map")
                .method_27694(s -> s.method_10977(class_124.field_1065).method_10978(false).method_10982(true)));

        // For a 3 by 2 poster the first lore line reads "Size: 3x2".
        posterStack.method_57379(class_9334.field_49632,
            new class_9290(java.util.List.of(
                net.minecraft.class_2561.method_43470("Size: " + width + "x" + height)
                    .method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false)),
                net.minecraft.class_2561.method_43470("Type: " + (dither ? "Poster HD" : "Poster"))
                    .method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false))
            )));

        return posterStack;
    }

    /**
     * From gifData only the frame count is read; the frames themselves are not written to any map
     * here.
     */
    public static class_1799 createGifPosterMap(int[] mapIds, int width, int height, GifProcessor.GifData gifData, String gifKey) {
        class_1799 posterStack = new class_1799(class_1802.field_8204);
        posterStack.method_57379(class_9334.field_49646, new class_9209(mapIds[0]));

        class_2487 nbt = new class_2487();
        nbt.method_10556("isPoster", true);
        nbt.method_10556("isGif", true);
        // gifKey is stored as given, as a string tag; a key of the kind GifDataStore.save returns
        // can be read back from it and passed to GifDataStore.load.
        nbt.method_10582("gifKey", gifKey);
        nbt.method_10569("posterWidth", width);
        nbt.method_10569("posterHeight", height);
        nbt.method_10566("mapIds", new class_2495(mapIds));
        // The frame count is copied into both the NBT and the lore, so it stays readable without
        // loading the frame file.
        nbt.method_10569("gifFrameCount", gifData.frames().length);
        posterStack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));

        posterStack.method_57379(class_9334.field_49631,
            net.minecraft.class_2561.method_43470("Animated Poster Map")
                .method_27694(s -> s.method_10977(class_124.field_1075).method_10978(false).method_10982(true)));

        posterStack.method_57379(class_9334.field_49632,
            new class_9290(java.util.List.of(
                net.minecraft.class_2561.method_43470("Size: " + width + "x" + height)
                    .method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false)),
                net.minecraft.class_2561.method_43470("Type: Animated Poster")
                    .method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false)),
                net.minecraft.class_2561.method_43470("Frames: " + gifData.frames().length)
                    .method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false))
            )));

        return posterStack;
    }

    /**
     * This is the same search as Dithering.closestMapColor: squared RGB distance over every index
     * from 4 to 255 whose base is in the palette, with the lowest index winning a tie. If every
     * base is out of range, index 4 is returned.
     */
    private static byte closestMapColor(int r, int g, int b) {
        byte closest = (byte) 4;
        double closestDist = Double.MAX_VALUE;
        for (int i = 4; i < 256; i++) {
            int base = i >> 2;
            int shade = i & 3;
            if (base >= MapColorPalette.COLORS.length) continue;
            int[] baseColor = MapColorPalette.COLORS[base];
            float multiplier = MapColorPalette.MULTIPLIERS[shade];
            int mr = (int)(baseColor[0] * multiplier);
            int mg = (int)(baseColor[1] * multiplier);
            int mb = (int)(baseColor[2] * multiplier);
            double dist = Math.pow(r - mr, 2) + Math.pow(g - mg, 2) + Math.pow(b - mb, 2);
            if (dist < closestDist) {
                closestDist = dist;
                closest = (byte) i;
            }
        }
        return closest;
    }
}
