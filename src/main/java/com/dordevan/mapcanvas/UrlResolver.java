/*
 * Turns a link a user gives into a URL to fetch media from. Links already ending in an image
 * extension are returned as is, and Tenor and Giphy page links are fetched and scraped with
 * regular expressions for a .gif address. Klipy links are rejected with an explanatory exception,
 * and anything else passes through unchanged. openConnection is shared, so page requests and image
 * downloads use the same header and timeouts.
 */
package com.dordevan.mapcanvas;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlResolver {

    /**
     * The extension test runs before the host checks, so a media link on a matched host returns
     * without any request; the host checks match the name anywhere in the URL.
     */
    public static String resolve(String url) throws Exception {
        // Already a direct media URL
        if (isDirectMedia(url)) return url;

        if (url.contains("klipy.com")) return resolveKlipy(url);
        if (url.contains("tenor.com")) return resolveTenor(url);
        if (url.contains("giphy.com")) return resolveGiphy(url);

        // Unknown URL — use it as is
        return url;
    }

    /**
     * The suffix test ignores case, so a path ending in .GIF matches, but a query string after the
     * extension makes it fail.
     */
    private static boolean isDirectMedia(String url) {
        String lower = url.toLowerCase();
        return lower.endsWith(".gif") || lower.endsWith(".png") ||
                lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp");
    }

    private static String resolveKlipy(String url) throws Exception {
        // Always throws; the message tells the user to copy the direct image address instead.
        throw new Exception("Klipy/Discord GIFs are not directly supported. " +
                "Open the GIF in your browser, right click it and copy the image address/.gif URL instead.");
    }

    private static String resolveTenor(String url) throws Exception {
        String html = fetchHtml(url);
        // Try several patterns for the GIF URL in the page
        Pattern[] patterns = {
                Pattern.compile("\"(https://media\\.tenor\\.com/[^\"]+\\.gif)\""),
                Pattern.compile("content=\"(https://[^\"]+\\.gif)\""),
                Pattern.compile("(https://media\\.tenor\\.com/[^\\s\"']+\\.gif)")
        };
        // Patterns run in order and the first match of the first matching pattern wins: a quoted
        // media-host .gif, then any https .gif in a content attribute, then an unquoted media-host
        // .gif.
        for (Pattern p : patterns) {
            Matcher m = p.matcher(html);
            if (m.find()) return m.group(1);
        }
        throw new Exception("Could not extract GIF URL from Tenor page");
    }

    private static String resolveGiphy(String url) throws Exception {
        String html = fetchHtml(url);
        Pattern[] patterns = {
                Pattern.compile("\"(https://media[0-9]*\\.giphy\\.com/[^\"]+\\.gif)\""),
                Pattern.compile("content=\"(https://[^\"]+\\.gif)\""),
                Pattern.compile("(https://media[0-9]*\\.giphy\\.com/[^\\s\"']+\\.gif)")
        };
        // Same order as for Tenor; the media host may have digits after "media", such as media0 or
        // media2.
        for (Pattern p : patterns) {
            Matcher m = p.matcher(html);
            if (m.find()) return m.group(1);
        }
        throw new Exception("Could not extract GIF URL from Giphy page");
    }

    /**
     * Lines are joined without separators, using the platform default charset. Reading stops once
     * the buffer passes 200000 characters, keeping the whole line that crossed the limit.
     */
    private static String fetchHtml(String url) throws Exception {
        HttpURLConnection conn = openConnection(url);
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                if (sb.length() > 200000) break; // don't read forever
            }
        }
        return sb.toString();
    }

    /**
     * Pages and images are both fetched with this User-Agent and these timeouts.
     */
    static HttpURLConnection openConnection(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
        conn.setRequestProperty("User-Agent", "Mozilla/5.0");
        // Both timeouts are 5000 ms, and the read timeout applies to each blocking read, not to
        // the whole body.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        return conn;
    }
}
