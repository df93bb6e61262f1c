/*
 * Downloads the quadrant PNG from Fixtures, scales it and cuts it into a 2x2 grid. It then checks
 * the tile order and the failures for non-image and missing URLs.
 */
package com.dordevan.mapcanvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ImageProcessorTest {
    @Test
    void tilesFollowRowsThenColumnsAfterTheResize() throws Exception {
        BufferedImage resized = ImageProcessor.resizeImage(ImageProcessor.downloadImage(Fixtures.BASE + "/picture.png"), 256, 256);
        BufferedImage[] tiles = ImageProcessor.splitIntoMaps(resized, 2, 2);
        Color[] expected = {Color.RED, Color.BLUE, Color.GREEN, Color.WHITE};
        for (int i = 0; i < 4; i++) {
            assertEquals(128, tiles[i].getWidth());
            // Tiles are indexed y * 2 + x: red top-left, blue top-right, green bottom-left, white
            // bottom-right. An exact match works because PNG is lossless and 256 stays 256.
            assertEquals(expected[i].getRGB(), tiles[i].getRGB(64, 64), "tile " + i);
        }
    }

    @Test
    void aUrlWithNoImageThrows() {
        assertThrows(Exception.class, () -> ImageProcessor.downloadImage(Fixtures.BASE + "/text.txt"));
        assertThrows(Exception.class, () -> ImageProcessor.downloadImage(Fixtures.BASE + "/missing.png"));
    }
}
