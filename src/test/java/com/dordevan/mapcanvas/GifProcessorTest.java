/*
 * Builds small GIFs with known composition, serves them through Fixtures, and checks the colours,
 * delays and sizes GifProcessor produces for a 2x1 poster. Expected colours come from dithering a
 * solid tile of each colour, so only the byte at each tile's centre is compared.
 */
package com.dordevan.mapcanvas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class GifProcessorTest {
    static byte tileColor(Color color) {
        return Dithering.ditherToMapColors(Fixtures.solid(128, 128, color))[0];
    }

    /** Frame 0 is red and blue halves, frame 1 a green square over the right half, frame 2 a dot. */
    static GifProcessor.GifData process(String disposal, int delay) throws Exception {
        BufferedImage first = Fixtures.quadrants(256, 256).getSubimage(0, 0, 256, 128);
        byte[] gif = Fixtures.gif(new BufferedImage[] {first, Fixtures.solid(128, 128, Color.GREEN), Fixtures.solid(4, 4, Color.WHITE)},
                new int[][] {{0, 0}, {128, 0}, {0, 0}}, new String[] {"none", disposal, "none"}, delay);
        // Each disposal gets its own path, so every variant is served under its own URL.
        Fixtures.FILES.put("/" + disposal + ".gif", gif);
        return GifProcessor.processGif(Fixtures.BASE + "/" + disposal + ".gif", 2, 1);
    }

    /** The colour byte at the middle of each tile of each frame. */
    static byte[][] middles(GifProcessor.GifData data) {
        byte[][] middles = new byte[data.frames().length][2];
        for (int f = 0; f < middles.length; f++) {
            // Tile t starts at t * 16384, and its centre is row 64, column 64 within it.
            for (int t = 0; t < 2; t++) middles[f][t] = data.frames()[f][t * 128 * 128 + 64 * 128 + 64];
        }
        return middles;
    }

    @Test
    void partialFramesAreComposedAndDisposedInTileOrder() throws Exception {
        byte red = tileColor(Color.RED), blue = tileColor(Color.BLUE), green = tileColor(Color.GREEN), black = tileColor(Color.BLACK);
        GifProcessor.GifData none = process("none", 15);
        // With disposal none, green stays over the right half, and the 4x4 white dot at the origin
        // never reaches a centre.
        assertArrayEquals(new byte[][] {{red, blue}, {red, green}, {red, green}}, middles(none));
        assertArrayEquals(new int[] {150, 150, 150}, none.delaysMs());
        assertEquals(2 * 128 * 128, none.frames()[0].length);
        // Clearing the green square leaves transparency that comes out black in frame 2, while
        // restoreToPrevious brings back the blue of frame 0.
        assertArrayEquals(new byte[] {red, black}, middles(process("restoreToBackgroundColor", 15))[2]);
        assertArrayEquals(new byte[] {red, blue}, middles(process("restoreToPrevious", 15))[2]);
    }

    @Test
    void shortDelaysAreRaisedToTheBaseFrameRate() throws Exception {
        // A delay of 2 hundredths is 20 ms, which is raised to 100 ms.
        assertArrayEquals(new int[] {100, 100, 100}, process("doNotDispose", 2).delaysMs());
    }

    @Test
    void aUrlWithNoGifThrows() {
        assertThrows(Exception.class, () -> GifProcessor.processGif(Fixtures.BASE + "/picture.png", 1, 1));
    }
}
