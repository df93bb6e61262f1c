/*
 * Serves generated test pictures over HTTP on a loopback port from the FILES map, and starts the
 * host in a second JVM for end-to-end tests. The static block starts the server before filling
 * FILES, so BASE holds the port the system chose. Tests may add paths to FILES later, and the
 * server, and so the host downloading from it, sees them at once. gif writes frames with chosen
 * offsets, disposals and delay so that GIF composition can be checked.
 */
package com.dordevan.mapcanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import com.sun.net.httpserver.HttpServer;

/** Pictures and GIFs made here, served on 127.0.0.1, and the host started as the README starts it. */
final class Fixtures {
    /**
     * A concurrent map, since the server's handler threads read it while tests add entries.
     */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    static final String BASE;
    /**
     * Uses HTTPS on port 1 of loopback rather than the fixture server, and the tests expect its
     * download to fail.
     */
    static final String UNREACHABLE_GIF = "https://127.0.0.1:1/anim.gif";

    static {
        try {
            // Port 0 lets the system pick a free port, which is read back into BASE.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = FILES.get(exchange.getRequestURI().getPath());
                // A path missing from FILES gets 404 with length -1, meaning no body; any other
                // path gets 200 with the exact length.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (body != null) out.write(body);
                }
            });
            server.start();
            BASE = "http://127.0.0.1:" + server.getAddress().getPort();
            FILES.put("/picture.png", encode(quadrants(256, 256), "png"));
            FILES.put("/picture.jpg", encode(quadrants(256, 256), "jpg"));
            // Three frames: red 64x64, then blue 64x32 at (0, 32) over the lower half, then red
            // again, each with a delay of 5 hundredths.
            FILES.put("/anim.gif", gif(new BufferedImage[] {solid(64, 64, Color.RED), solid(64, 32, Color.BLUE), solid(64, 64, Color.RED)},
                    new int[][] {{0, 0}, {0, 32}, {0, 0}}, new String[] {"none", "none", "none"}, 5));
            FILES.put("/text.txt", "hello".getBytes(StandardCharsets.UTF_8));
            // A page whose only content is a meta tag pointing at UNREACHABLE_GIF, used by the
            // tests that resolve page links.
            FILES.put("/tenor.com/view/cat", ("<meta content=\"" + UNREACHABLE_GIF + "\">").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any failure here makes every test that touches Fixtures fail at class
            // initialisation.
            throw new ExceptionInInitializerError(e);
        }
    }

    static BufferedImage solid(int w, int h, Color color) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }

    /** Red, blue, green and white quarters: top-left, top-right, bottom-left, bottom-right. */
    static BufferedImage quadrants(int w, int h) {
        BufferedImage image = solid(w, h, Color.WHITE);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, w / 2, h / 2);
        g.setColor(Color.BLUE);
        // Using w - w / 2 covers odd sizes: for w 5 the left part is 2 pixels wide and the right
        // part 3.
        g.fillRect(w / 2, 0, w - w / 2, h / 2);
        g.setColor(Color.GREEN);
        g.fillRect(0, h / 2, w / 2, h - h / 2);
        g.dispose();
        return image;
    }

    static byte[] encode(BufferedImage image, String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** An animated GIF: frame i drawn at offsets[i] with disposal[i] and a delay in hundredths. */
    static byte[] gif(BufferedImage[] frames, int[][] offsets, String[] disposal, int delay) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames.length; i++) {
                // Both nodes are edited in this frame's native tree and written back with
                // setFromTree before the frame is written.
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frames[i]), null);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                control.setAttribute("disposalMethod", disposal[i]);
                control.setAttribute("delayTime", String.valueOf(delay));
                IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
                descriptor.setAttribute("imageLeftPosition", String.valueOf(offsets[i][0]));
                descriptor.setAttribute("imageTopPosition", String.valueOf(offsets[i][1]));
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(frames[i], null, meta), null);
            }
            writer.endWriteSequence();
        }
        return bytes.toByteArray();
    }

    /** Starts the host on the save folder as the README does, feeds it the lines and returns what it printed. */
    static String host(Path save, String... lines) throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // Uses the same java binary and class path as the test JVM, so the host runs the code
        // under test.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "host.Launch", save.toString())
                .redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            // Appends "stop" and closes the input after the given lines.
            in.write((String.join("\n", lines) + "\nstop\n").getBytes(StandardCharsets.UTF_8));
        }
        // All output is read before waiting, so the child never blocks on a full pipe;
        // readAllBytes returns once the host closes its output.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor(60, TimeUnit.SECONDS);
        return out;
    }

    static File file(Path dir, String name) {
        return dir.resolve(name).toFile();
    }
}
