/*
 * Drives the host JVM from Fixtures with chat and console lines and checks its printed output, one
 * test per command or behaviour. Each run starts a fresh host on this test's temporary world
 * folder, so runs within one test share saved state, which the restart tests rely on. Downloads go
 * to the Fixtures server in this JVM, so FILES entries added here reach the host.
 */
package com.dordevan.mapcanvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonParser;

/** One test a job, through the host started as the README starts it. */
class JobsTest {
    static final String PNG = Fixtures.BASE + "/picture.png";
    static final String GIF = Fixtures.BASE + "/anim.gif";

    @TempDir
    Path world;

    String run(String... lines) throws Exception {
        return Fixtures.host(world, lines);
    }

    static int count(String text, String regex) {
        // Counts non-overlapping matches of regex in text.
        Matcher m = Pattern.compile(regex).matcher(text);
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    @Test
    void helpListsTheCommands() throws Exception {
        String out = run("/canvas help");
        for (String command : new String[] {"add single <w>", "add single-hd", "add poster <w>", "add poster-hd", "name <n>", "list", "reload <n>", "convert <n>", "delete <n>", "give <player> <n>", "cost <enable|disable>"}) {
            assertTrue(out.contains("Player: /canvas " + command), command);
        }
    }

    @Test
    void addGivesMapsOrAPosterInEachForm() throws Exception {
        // From 20 maps, 2x1 + 1x1 + 2x2 + 3x1 = 10 are consumed, which leaves the x10 stack
        // checked below.
        String out = run("give map 20", "/canvas add single 2 1 " + PNG, "/canvas add single-hd 1 1 " + Fixtures.BASE + "/picture.jpg",
                "/canvas add poster 2 2 " + PNG, "/canvas add poster-hd 3 1 " + PNG, "tick 60", "inv");
        assertTrue(out.contains("lore=[Size: 2x1, Type: Single, Map: 1/2]"), out);
        assertTrue(out.contains("lore=[Size: 2x1, Type: Single, Map: 2/2]"), out);
        assertTrue(out.contains("lore=[Size: 1x1, Type: Single HD, Map: 1/1]"), out);
        assertTrue(out.contains("name=\"Poster Map\" lore=[Size: 2x2, Type: Poster]"), out);
        assertTrue(out.contains("name=\"Poster Map\" lore=[Size: 3x1, Type: Poster HD]"), out);
        assertTrue(out.contains("minecraft:map x10"), out);
    }

    @Test
    void gifMakesOneAnimatedPosterWithSavedFrames() throws Exception {
        String out = run("give map 2", "/canvas add single 2 1 " + GIF, "tick 60", "inv");
        assertTrue(out.contains("GIF detected"), out);
        // Even a single request on a GIF becomes one animated poster item, with the 3 frames of
        // anim.gif and one saved frame file.
        assertTrue(out.contains("name=\"Animated Poster Map\" lore=[Size: 2x1, Type: Animated Poster, Frames: 3]"), out);
        assertEquals(1, count(out, "filled_map"), out);
        try (var files = Files.list(world.resolve("mapcanvas_gifs"))) {
            assertEquals(1, files.count());
        }
    }

    @Test
    void pageLinksResolveToTheGifInThem() throws Exception {
        String gif = Fixtures.UNREACHABLE_GIF;
        // This entry is put into FILES in this JVM, where the host's download reaches it.
        Fixtures.FILES.put("/giphy.com/gifs/dog", ("<meta content=\"" + gif + "\">").getBytes());
        String out = run("gamemode creative", "/canvas add poster 1 1 " + Fixtures.BASE + "/tenor.com/view/cat", "tick 60",
                "/canvas add poster 1 1 " + Fixtures.BASE + "/giphy.com/gifs/dog", "tick 60", "/canvas add poster 1 1 https://klipy.com/gifs/x");
        assertEquals(2, count(out, "Resolved URL from page"), out);
        // Each of the two pages resolves to UNREACHABLE_GIF, which then fails to download, while
        // the third link is refused outright.
        assertEquals(2, count(out, "Could not download " + Pattern.quote(gif)), out);
        assertTrue(out.contains("Klipy/Discord GIFs are not directly supported."), out);
    }

    @Test
    void mapCostIsCheckedConsumedAndRefunded() throws Exception {
        // First, 1 map is too few for 2x1. After give map 2, the failed download consumes 2 maps
        // and refunds them, back to 3, and the good add then leaves 1. In creative nothing is
        // consumed, so slot 0 still holds 1.
        String out = run("give map 1", "/canvas add single 2 1 " + PNG, "inv", "give map 2",
                "/canvas add single 2 1 " + Fixtures.BASE + "/missing.png", "tick 40", "inv",
                "/canvas add single 2 1 " + PNG, "tick 40", "inv", "gamemode creative", "/canvas add single 2 1 " + PNG, "tick 40", "inv");
        assertTrue(out.contains("You need 2 empty map(s) to create a 2x1 canvas. You only have 1."), out);
        assertTrue(out.contains("You only have 1.\nPlayer slot 0: minecraft:map x1\n"), out);
        assertTrue(out.contains("refunded.\nPlayer slot 0: minecraft:map x3\n"), out);
        assertEquals(2, count(out, "empty map\\(s\\) consumed"), out);
        assertTrue(out.contains("Player slot 0: minecraft:map x1\nPlayer slot 1"), out);
        // Two singles show in the inventory after the first success, then 4 in the last one: those
        // 2 plus the creative pair.
        assertEquals(2 + 4, count(out, "Type: Single, Map"), out);
        assertFalse(out.contains("minecraft:map x0"), out);
    }

    @Test
    void costSwitchIsForOperatorsAndOutlivesARestart() throws Exception {
        String out = run("/canvas cost disable", "op Player", "/canvas cost disable");
        // The first disable, sent before op, is rejected as an unknown command.
        assertTrue(out.contains("Player: Unknown or incomplete command\nPlayer: Map cost disabled."), out);
        // A second host on the same folder needs no maps, so the disabled cost survived the
        // restart.
        out = run("tick 1", "/canvas add single 1 1 " + PNG, "tick 40", "inv");
        assertFalse(out.contains("You need"), out);
        assertTrue(out.contains("Type: Single, Map: 1/1"), out);
    }

    @Test
    void nameListAndDelete() throws Exception {
        String out = run("/canvas name early", "gamemode creative", "/canvas add poster 1 1 " + PNG, "tick 40", "/canvas name pic",
                "/canvas list", "/canvas delete pic", "/canvas delete pic", "/canvas list");
        assertTrue(out.contains("No recent image to name!"), out);
        assertTrue(out.contains("Image saved as \"pic\"!"), out);
        assertTrue(out.contains("Player: 1. \"pic\" - poster 1x1 " + PNG), out);
        assertTrue(out.contains("Deleted image \"pic\".\nPlayer: No image found with name \"pic\"."), out);
        // Only the first list names pic, because the second comes after the delete.
        assertEquals(1, count(out, "1\\. \"pic\""), out);
    }

    @Test
    void reloadGivesNewMapsThatConvertAndResolvesPageLinks() throws Exception {
        String page = "{\"name\":\"page\",\"url\":\"" + Fixtures.BASE + "/tenor.com/view/cat\",\"single\":true,\"width\":1,\"height\":1,\"mapIds\":[9]}";
        // Saved under UUID.nameUUIDFromBytes of "OfflinePlayer:Player", the key the host is
        // expected to use for Player.
        Files.writeString(world.resolve("mapcanvas_data.json"), "{\"" + UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes()) + "\":{\"page\":" + page + "}}");
        String out = run("gamemode creative", "/canvas add single 2 1 " + PNG, "tick 40", "/canvas name pic", "/canvas reload pic", "tick 40",
                "/canvas convert pic", "/canvas reload page", "/canvas give Player page", "tick 40");
        assertTrue(out.contains("Converted \"pic\" into a poster map!"), out);
        // Both reload page and give Player page resolve the page link and then fail on
        // UNREACHABLE_GIF.
        assertEquals(2, count(out, "Could not download " + Pattern.quote(Fixtures.UNREACHABLE_GIF)), out);
        var entry = JsonParser.parseString(Files.readString(world.resolve("mapcanvas_data.json"))).getAsJsonObject()
                .entrySet().iterator().next().getValue().getAsJsonObject().getAsJsonObject("pic");
        // The value [2,3] shows pic now points at the maps reload created, not the pair from add.
        assertEquals("[2,3]", entry.get("mapIds").toString());
    }

    @Test
    void convertTurnsTheMapsIntoOnePoster() throws Exception {
        String out = run("gamemode creative", "/canvas add single 2 1 " + PNG, "tick 40", "/canvas name pic", "/canvas convert pic",
                "inv", "/canvas convert pic");
        assertTrue(out.contains("Converted \"pic\" into a poster map!"), out);
        // The converted poster replaces both single maps, leaving one slot that shows map 0 and
        // the poster lore.
        assertTrue(out.contains("Player slot 0: minecraft:filled_map x1 map=0 name=\"Poster Map\" lore=[Size: 2x1, Type: Poster]"), out);
        assertEquals(1, count(out, "Player slot"), out);
        // The second convert finds the singles gone and reports the missing maps.
        assertEquals(1, count(out, "Missing \\d map\\(s\\) from \"pic\""), out);
    }

    @Test
    void giveHandsTheSavedImageToAnotherPlayer() throws Exception {
        String out = run("join Bob", "gamemode creative", "/canvas add single 2 1 " + PNG, "tick 40", "/canvas name pic",
                "/canvas add poster 1 1 " + PNG, "tick 40", "/canvas name post", "/canvas give Bob pic", "/canvas give Bob post",
                "/canvas give Nobody pic", "tick 40", "inv Bob");
        assertTrue(out.contains("Gave \"pic\" to Bob!") && out.contains("Gave \"post\" to Bob!"), out);
        // Plain single maps print no name, lore or data after map=, unlike the poster.
        assertEquals(2, count(out, "Bob slot \\d: minecraft:filled_map x1 map=\\d+\n"), out);
        assertEquals(1, count(out, "Bob slot \\d: .*Poster Map"), out);
        assertTrue(out.contains("Player \"Nobody\" not found."), out);
    }

    @Test
    void aFullInventoryDropsTheNewPosters() throws Exception {
        // A 6x6 canvas yields 36 single maps. The test expects the posters made afterwards,
        // including the one from give, to be dropped, then picked up once maps from slots 0 to 2
        // are placed in three frames.
        String out = run("gamemode creative", "/canvas add single 6 6 " + PNG, "tick 40", "/canvas add poster 1 1 " + PNG, "tick 40",
                "/canvas name post", "/canvas add poster 1 1 " + GIF, "/canvas give Player post", "tick 60", "frames 10 64 5 north 3 1",
                "use 10 64 5", "slot 1", "use 9 64 5", "slot 2", "use 8 64 5", "pickup", "inv");
        assertEquals(2, count(out, "name=\"Poster Map\""), out);
        assertEquals(1, count(out, "name=\"Animated Poster Map\""), out);
    }

    /**
     * Sets up a creative player with a 2x2 poster and a 2x2 wall of frames at 0 64 5, ready for
     * the poster tests.
     */
    static final String[] POSTER = {"gamemode creative", "/canvas add poster 2 2 " + PNG, "tick 40", "frames 0 64 5 north 2 2"};

    static String[] with(String[] first, String... more) {
        // Copies first with more appended after it.
        String[] all = java.util.Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    @Test
    void posterFillsTheWallAroundTheClickedFrame() throws Exception {
        String out = run(with(POSTER, "frames 10 64 5 north 1 1", "use 10 64 5", "frames 20 64 5 north 2 2", "give map 1", "slot 1", "use 20 64 5", "slot 0",
                "use 20 64 5", "look 20 64 5", "use -1 63 5", "look 0 64 5", "look -1 64 5", "look 0 63 5", "look -1 63 5", "inv"));
        // A lone frame at 10 64 5 cannot hold a 2x2 poster.
        assertTrue(out.contains("Player: Could not find a 2x2 grid of item frames here!"), out);
        // The frame at 20 64 5 keeps the plain map put in from slot 1.
        assertTrue(out.contains("z=5]: minecraft:map x1\n"), out);
        for (int i = 0; i < 4; i++) {
            // Clicking the corner at -1 63 5 still fills the whole wall, with map i at gridX i % 2
            // and gridY i / 2.
            assertTrue(out.contains("map=" + i + " data={gridX=" + i % 2 + ", gridY=" + i / 2 + ", isPosterSection=1"), out);
        }
        // No Poster Map item remains, so placing the poster used it up.
        assertFalse(out.contains("Poster Map"), out);
    }

    @Test
    void punchingASectionCollectsThePoster() throws Exception {
        String out = run(with(POSTER, "use 0 64 5", "attack -1 63 5", "look 0 64 5", "look -1 63 5", "pickup", "inv", "use 0 63 5", "look -1 64 5"));
        // One punch on a corner empties every frame of the poster, including the one clicked
        // first.
        assertTrue(out.contains("x=0, y=64, z=5]: empty\n") && out.contains("x=-1, y=63, z=5]: empty\n"), out);
        // The picked-up item carries all four map ids in grid order.
        assertTrue(out.contains("Player slot 0: minecraft:filled_map x1 name=\"Poster Map\" lore=[Size: 2x2, Type: Poster] data={isPoster=1, mapIds=[0, 1, 2, 3]"), out);
        // Using the item on a lower frame, 0 63 5, places it again in the same layout.
        assertTrue(out.contains("map=1 data={gridX=1, gridY=0"), out);
    }

    /**
     * A creative player places a 2x1 animated poster built from anim.gif on a 2x1 wall at 0 64 5.
     */
    static final String[] ANIMATED = {"gamemode creative", "/canvas add poster 2 1 " + GIF, "tick 60", "frames 0 64 5 north 2 1", "use 0 64 5"};

    @Test
    void animatedPosterPlaysToPlayersNearby() throws Exception {
        String out = run(with(ANIMATED, "tick 12", "tp 0 64 60", "look 0 64 5", "tick 12"));
        // The output up to the first look line covers the time the player stands near the poster.
        String near = out.substring(0, out.indexOf("frame class_2338"));
        assertTrue(count(near, "Player: map 1 update") >= 2, out);
        Matcher digests = Pattern.compile("Player: map 0 update (\\w+)").matcher(near);
        // Frames 0 and 2 of anim.gif are the same red picture and frame 1 adds blue, so map 0
        // shows exactly two digests.
        assertEquals(2, digests.results().map(r -> r.group(1)).distinct().count(), out);
        // At 0 64 60, 55 blocks from the wall, no update reaches the player.
        assertEquals(0, count(out.substring(near.length()), "update"), out);
    }

    @Test
    void animatedPosterPlaysAgainAfterARestart() throws Exception {
        // The first host places the poster, and the second host, on the same folder, only ticks.
        run(ANIMATED);
        String out = run("tick 12");
        assertTrue(out.contains("Restored animated poster"), out);
        // Updates in the second run show the poster playing without being placed again.
        assertTrue(count(out, "Player: map 0 update") >= 2, out);
    }
}
