/*
 * Checks UrlResolver.resolve: direct media links and unknown pages come back unchanged, and tenor
 * or giphy page paths whose served HTML holds no GIF address make it throw.
 */
package com.dordevan.mapcanvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class UrlResolverTest {
    @Test
    void directMediaAndUnknownLinksComeBackAsTheyAre() throws Exception {
        // The upper-case .GIF extension and the tenor and giphy names sitting in the path must
        // still come back untouched.
        for (String url : new String[] {"http://127.0.0.1:1/tenor.com/a.GIF", "http://127.0.0.1:1/giphy.com/b.webp", "http://127.0.0.1:1/page"}) {
            assertEquals(url, UrlResolver.resolve(url));
        }
    }

    @Test
    void aPageWithNoGifAddressThrows() {
        Fixtures.FILES.put("/tenor.com/view/none", "<html>no media here</html>".getBytes());
        Fixtures.FILES.put("/giphy.com/gifs/none", "<html>no media here</html>".getBytes());
        assertThrows(Exception.class, () -> UrlResolver.resolve(Fixtures.BASE + "/tenor.com/view/none"));
        assertThrows(Exception.class, () -> UrlResolver.resolve(Fixtures.BASE + "/giphy.com/gifs/none"));
    }
}
