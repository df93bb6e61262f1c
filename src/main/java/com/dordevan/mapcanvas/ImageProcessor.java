package com.dordevan.mapcanvas;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class ImageProcessor {

    public static BufferedImage downloadImage(String url) throws Exception {
        try (InputStream in = openStream(url)) {
            BufferedImage image = ImageIO.read(in);
            // ImageIO gives null when no reader understands the data.
            if (image == null) throw new Exception("No readable image at " + url);
            return image;
        }
    }

    static InputStream openStream(String url) throws Exception {
        try {
            return UrlResolver.openConnection(url).getInputStream();
        } catch (Exception e) {
            throw new Exception("Could not download " + url + " (" + e + ")");
        }
    }

    /**
     * Scales the whole image to exactly width x height, without cropping or borders.
     */
    public static BufferedImage resizeImage(BufferedImage original, int width, int height) {
        BufferedImage resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = resized.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(original, 0, 0, width, height, null);
        g.dispose();
        return resized;
    }

    /**
     * Cuts the image into 128x128 tiles. The tile in column x and row y is at index y * cols + x,
     * the order in which mapIds are laid out.
     */
    public static BufferedImage[] splitIntoMaps(BufferedImage image, int cols, int rows) {
        BufferedImage[] tiles = new BufferedImage[cols * rows];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                tiles[y * cols + x] = image.getSubimage(x * 128, y * 128, 128, 128);
            }
        }
        return tiles;
    }
}
