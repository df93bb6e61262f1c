/*
 * Turns an animated GIF at a URL into map-colour frames for a poster of width by height maps. Each
 * frame is drawn at its offset onto one logical-screen canvas that carries over between frames.
 * The composed canvas is then scaled to the poster size, cut into 128x128 tiles and dithered tile
 * by tile into that frame's bytes. After each frame its disposal method decides what the next one
 * is drawn over, so frames must be handled in index order.
 */
package com.dordevan.mapcanvas;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GifProcessor {

    /**
     * width and height are the poster's size in maps. Each frame holds its width * height tiles
     * one after another, 128 * 128 colour bytes each, tile i at offset i * 16384, each tile row
     * by row.
     */
    public record GifData(byte[][] frames, int[] delaysMs, int width, int height) {}

    /**
     * Checks the suffix only, ignoring case: "A.GIF" matches, while "a.gif?x=1" does not.
     */
    public static boolean isGifUrl(String url) {
        return url.toLowerCase().endsWith(".gif");
    }

    public static GifData processGif(String url, int width, int height) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (InputStream raw = ImageProcessor.openStream(url); ImageInputStream in = ImageIO.createImageInputStream(raw)) {
            reader.setInput(in);
            int count = reader.getNumImages(true);
            if (count <= 0) throw new Exception("No GIF frames at " + url);

            // Frames may cover only part of the logical screen, so each is drawn onto a canvas.
            Node screen = child(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
            // A new ARGB canvas starts fully transparent, and areas left clear come out black
            // after the RGB resize.
            BufferedImage canvas = new BufferedImage(attr(screen, "logicalScreenWidth"), attr(screen, "logicalScreenHeight"), BufferedImage.TYPE_INT_ARGB);

            // A 2x1 poster gives 2 * 1 * 16384 = 32768 bytes a frame.
            byte[][] frames = new byte[count][width * height * 128 * 128];
            int[] delaysMs = new int[count];
            for (int f = 0; f < count; f++) {
                BufferedImage image = reader.read(f);
                Node meta = reader.getImageMetadata(f).getAsTree("javax_imageio_gif_image_1.0");
                Node descriptor = child(meta, "ImageDescriptor");
                Node control = child(meta, "GraphicControlExtension");
                int left = attr(descriptor, "imageLeftPosition");
                int top = attr(descriptor, "imageTopPosition");
                String disposal = control == null ? "none" : ((Element) control).getAttribute("disposalMethod");

                // The copy is taken before drawing, since restoreToPrevious returns to the canvas
                // as it was before this frame.
                BufferedImage previous = disposal.equals("restoreToPrevious") ? copy(canvas) : null;
                Graphics2D g = canvas.createGraphics();
                g.drawImage(image, left, top, null);
                g.dispose();

                // The canvas is scaled after drawing but before disposal, so each frame shows its
                // own pixels even if they are cleared or undone afterwards.
                BufferedImage[] tiles = ImageProcessor.splitIntoMaps(ImageProcessor.resizeImage(canvas, width * 128, height * 128), width, height);
                for (int t = 0; t < tiles.length; t++) {
                    System.arraycopy(Dithering.ditherToMapColors(tiles[t]), 0, frames[f], t * 128 * 128, 128 * 128);
                }
                // The GIF gives hundredths of a second.
                int delay = control == null ? 0 : attr(control, "delayTime") * 10;
                // A delay of 15 hundredths gives 150 ms, and 2 hundredths give 20 ms, which is
                // raised to 1000 / BASE_FPS; GifProcessorTest expects that floor to be 100 ms.
                delaysMs[f] = Math.max(delay, 1000 / AnimationManager.BASE_FPS);

                // The disposal method says what the next frame is drawn over.
                if (disposal.equals("restoreToBackgroundColor")) {
                    g = canvas.createGraphics();
                    g.setComposite(AlphaComposite.Clear);
                    // Only this frame's rectangle is cleared, so a 128x128 frame at (128, 0)
                    // leaves the left half as drawn.
                    g.fillRect(left, top, image.getWidth(), image.getHeight());
                    g.dispose();
                } else if (previous != null) {
                    // Swapping in the copy drops this frame's pixels before the next frame is
                    // drawn.
                    canvas = previous;
                }
            }
            return new GifData(frames, delaysMs, width, height);
        } finally {
            reader.dispose();
        }
    }

    /**
     * Returns the first direct child with that name, or null; deeper levels are not searched.
     */
    private static Node child(Node parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals(name)) return n;
        }
        return null;
    }

    /**
     * Throws on a missing or non-numeric attribute and on a null node, which is why control is
     * checked for null before delayTime is read.
     */
    private static int attr(Node node, String name) {
        return Integer.parseInt(((Element) node).getAttribute(name));
    }

    private static BufferedImage copy(BufferedImage image) {
        // A separate image, so drawing on the canvas afterwards leaves the copy unchanged.
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = copy.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return copy;
    }
}
