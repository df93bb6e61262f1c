/*
 * Checks the map-colour output of dithering. A pale yellow tile gets several colours whose mean
 * lies closer to the wanted colour than the single plain colour does, a strong blue stays one
 * colour, and black uses no byte below 4.
 */
package com.dordevan.mapcanvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.file.Path;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

class DitheringTest {
    static long distinct(byte[] colors) {
        return IntStream.range(0, colors.length).map(i -> colors[i]).distinct().count();
    }

    /** How far the mean of the shown colours lies from the wanted one, summed over the channels. */
    static double error(byte[] colors, Color wanted) {
        double[] sum = new double[3];
        for (byte c : colors) {
            // The low two bits pick the shade multiplier and the upper six bits pick the base
            // colour; masking with 0xFF makes negative bytes index correctly.
            float m = MapColorPalette.MULTIPLIERS[c & 3];
            for (int k = 0; k < 3; k++) sum[k] += (int) (MapColorPalette.COLORS[(c & 0xFF) >> 2][k] * m);
        }
        int[] rgb = {wanted.getRed(), wanted.getGreen(), wanted.getBlue()};
        double error = 0;
        // Takes the mean shown channel minus the wanted one, as an absolute value, summed over
        // red, green and blue; 0 means an exact match on average.
        for (int k = 0; k < 3; k++) error += Math.abs(sum[k] / colors.length - rgb[k]);
        return error;
    }

    @Test
    void ditheringSpreadsTheErrorThatPlainColoursKeep() {
        class_3218 world = new class_3218(new MinecraftServer(Path.of(".")), new class_5321<>(new class_2960("minecraft", "overworld")));
        Color wanted = new Color(255, 255, 128);
        MapCreator.createMapFromImage(Fixtures.solid(128, 128, wanted), world, false);
        // Builds the same picture twice, with the flag false and then true, and the maps land in
        // world.maps in that order.
        MapCreator.createMapFromImage(Fixtures.solid(128, 128, wanted), world, true);
        byte[] plain = world.maps.get(0).field_122;
        byte[] dithered = world.maps.get(1).field_122;
        assertEquals(1, distinct(plain));
        assertTrue(distinct(dithered) > 1);
        // Dithering must bring the mean at least 15 closer than the plain fill does.
        assertTrue(error(dithered, wanted) < error(plain, wanted) - 15);
    }

    @Test
    void clampedChannelsAndNoTransparentBytes() {
        byte[] blue = Dithering.ditherToMapColors(Fixtures.solid(64, 64, new Color(5, 5, 228)));
        assertEquals(1, distinct(blue));
        byte[] black = Dithering.ditherToMapColors(Fixtures.solid(64, 64, Color.BLACK));
        for (byte c : black) assertTrue((c & 0xFF) >= 4);
    }
}
