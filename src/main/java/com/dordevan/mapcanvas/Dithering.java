/*
 * Converts an image to one map colour index per pixel with a damped Floyd–Steinberg error
 * diffusion: pixels are visited row by row, each is matched to the nearest palette colour, and
 * part of the difference is pushed to neighbours not yet visited. The RGB of an index comes from a
 * base colour in MapColorPalette.COLORS scaled by a shade multiplier.
 */
package com.dordevan.mapcanvas;

import java.awt.image.BufferedImage;

public class Dithering {

    public static byte[] ditherToMapColors(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        // The channels are copied into float arrays indexed [x][y] so that fractional error shares
        // can build up before a pixel is read.
        float[][] r = new float[w][h];
        float[][] g = new float[w][h];
        float[][] b = new float[w][h];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int rgb = image.getRGB(x, y);
                // Alpha is dropped; only the red, green and blue bytes are kept.
                r[x][y] = (rgb >> 16) & 0xFF;
                g[x][y] = (rgb >> 8)  & 0xFF;
                b[x][y] = rgb         & 0xFF;
            }
        }
        // The output is row-major, with index y * w + x and length w * h.
        byte[] result = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Accumulated values can leave 0..255 and are clamped after truncation; the error
                // below is measured from the clamped value.
                int ri = clamp((int)r[x][y]);
                int gi = clamp((int)g[x][y]);
                int bi = clamp((int)b[x][y]);
                byte mapColor = closestMapColor(ri, gi, bi);
                result[y * w + x] = mapColor;
                int[] actual = getMapColorRgb(mapColor);
                // Only 30% of the error is spread. For example, red 200 matched to 180 gives errR
                // = 6, and the right neighbour gains 6 * 7/16 = 2.625.
                float errR = (ri - actual[0]) * 0.3f;
                float errG = (gi - actual[1]) * 0.3f;
                float errB = (bi - actual[2]) * 0.3f;
                if (x + 1 < w) {
                    r[x+1][y] += errR * 7/16f; g[x+1][y] += errG * 7/16f; b[x+1][y] += errB * 7/16f;
                }
                // The four weights sum to 16/16 only away from the edges; the share meant for a
                // missing neighbour is dropped.
                if (x - 1 >= 0 && y + 1 < h) {
                    r[x-1][y+1] += errR * 3/16f; g[x-1][y+1] += errG * 3/16f; b[x-1][y+1] += errB * 3/16f;
                }
                if (y + 1 < h) {
                    r[x][y+1] += errR * 5/16f; g[x][y+1] += errG * 5/16f; b[x][y+1] += errB * 5/16f;
                }
                if (x + 1 < w && y + 1 < h) {
                    r[x+1][y+1] += errR * 1/16f; g[x+1][y+1] += errG * 1/16f; b[x+1][y+1] += errB * 1/16f;
                }
            }
        }
        return result;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    private static int[] getMapColorRgb(byte mapColor) {
        // The unsigned index splits into a base colour and a shade; index 133 gives base 33 and
        // shade 1.
        int i = mapColor & 0xFF;
        int base = i >> 2;
        int shade = i & 3;
        // An index past the palette is treated as black.
        if (base >= MapColorPalette.COLORS.length) return new int[]{0, 0, 0};
        int[] baseColor = MapColorPalette.COLORS[base];
        float multiplier = MapColorPalette.MULTIPLIERS[shade];
        return new int[]{
            (int)(baseColor[0] * multiplier),
            (int)(baseColor[1] * multiplier),
            (int)(baseColor[2] * multiplier)
        };
    }

    private static byte closestMapColor(int r, int g, int b) {
        // The search starts at 4, so indices 0 to 3 (base 0) are never chosen, and strict < keeps
        // the lowest index on a tie.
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
