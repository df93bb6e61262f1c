/*
 * Registers the /canvas command tree and runs its subcommands, which turn a downloaded picture or
 * GIF into a grid of map items and then save, list, name, delete, re-fetch, convert and give away
 * those grids. Per-player records come from CanvasDataStore as a map from the string returned by
 * method_5845 to entries keyed by name. The reserved key __last__ holds the newest add result, and
 * /canvas name copies it under a chosen name. Downloads and image work run on a new thread for
 * each command, and the resulting tiles are queued on the server, which creates the map data and
 * fills inventories. One static flag, loaded through MapCanvasConfig and changed by /canvas cost,
 * decides whether adding charges width times height empty maps.
 */
package com.dordevan.mapcanvas;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.awt.image.BufferedImage;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_22;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5250;
import net.minecraft.class_9209;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only static members, so the cost flag is shared by every player and every command on the
 * server.
 */
public class CanvasCommand {

    /**
     * Builds the whole tree in one register call. Each executes lambda forwards to a private
     * handler, and every handler returns 1 or 0 as the command result.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The four add variants differ only in the two booleans passed to addImage (poster, hd).
        // Width and height are limited to 1..10 each, so one command makes at most 100 tiles. The
        // url argument is greedyString, so it swallows the rest of the line and must come last.
        // The cost branch carries a requires check on the source's permissions, so sources that
        // fail it cannot run it.
        dispatcher.register(
                LiteralArgumentBuilder.<class_2168>literal("canvas")

                        .then(LiteralArgumentBuilder.<class_2168>literal("add")

                                .then(LiteralArgumentBuilder.<class_2168>literal("single")
                                        .then(class_2170.method_9244("width", IntegerArgumentType.integer(1, 10))
                                                .then(class_2170.method_9244("height", IntegerArgumentType.integer(1, 10))
                                                        .then(class_2170.method_9244("url", StringArgumentType.greedyString())
                                                                .executes(ctx -> addImage(ctx, false, false))
                                                        )
                                                )
                                        )
                                )

                                .then(LiteralArgumentBuilder.<class_2168>literal("single-hd")
                                        .then(class_2170.method_9244("width", IntegerArgumentType.integer(1, 10))
                                                .then(class_2170.method_9244("height", IntegerArgumentType.integer(1, 10))
                                                        .then(class_2170.method_9244("url", StringArgumentType.greedyString())
                                                                .executes(ctx -> addImage(ctx, false, true))
                                                        )
                                                )
                                        )
                                )

                                .then(LiteralArgumentBuilder.<class_2168>literal("poster")
                                        .then(class_2170.method_9244("width", IntegerArgumentType.integer(1, 10))
                                                .then(class_2170.method_9244("height", IntegerArgumentType.integer(1, 10))
                                                        .then(class_2170.method_9244("url", StringArgumentType.greedyString())
                                                                .executes(ctx -> addImage(ctx, true, false))
                                                        )
                                                )
                                        )
                                )

                                .then(LiteralArgumentBuilder.<class_2168>literal("poster-hd")
                                        .then(class_2170.method_9244("width", IntegerArgumentType.integer(1, 10))
                                                .then(class_2170.method_9244("height", IntegerArgumentType.integer(1, 10))
                                                        .then(class_2170.method_9244("url", StringArgumentType.greedyString())
                                                                .executes(ctx -> addImage(ctx, true, true))
                                                        )
                                                )
                                        )
                                )
                        )

                        .then(LiteralArgumentBuilder.<class_2168>literal("name")
                                .then(class_2170.method_9244("name", StringArgumentType.string())
                                        .executes(ctx -> nameImage(ctx))
                                )
                        )

                        .then(LiteralArgumentBuilder.<class_2168>literal("delete")
                                .then(class_2170.method_9244("name", StringArgumentType.string())
                                        .executes(ctx -> deleteImage(ctx))
                                )
                        )

                        .then(LiteralArgumentBuilder.<class_2168>literal("list")
                                .executes(ctx -> listImages(ctx))
                        )

                        .then(LiteralArgumentBuilder.<class_2168>literal("reload")
                                .then(class_2170.method_9244("name", StringArgumentType.string())
                                        .executes(ctx -> reloadImage(ctx))
                                )
                        )

                        .then(LiteralArgumentBuilder.<class_2168>literal("convert")
                                .then(class_2170.method_9244("name", StringArgumentType.string())
                                        .executes(ctx -> convertImage(ctx))
                                )
                        )

                        .then(LiteralArgumentBuilder.<class_2168>literal("give")
                                .then(class_2170.method_9244("player", StringArgumentType.string())
                                        .then(class_2170.method_9244("name", StringArgumentType.string())
                                                .executes(ctx -> giveImage(ctx))
                                        )
                                )
                        )

                        .then(LiteralArgumentBuilder.<class_2168>literal("help")
                                .executes(ctx -> showHelp(ctx))
                        )

                        .then(LiteralArgumentBuilder.<class_2168>literal("cost")
                                .requires(src -> src.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63198)))
                                .then(LiteralArgumentBuilder.<class_2168>literal("enable")
                                        .executes(ctx -> setCost(ctx, true)))
                                .then(LiteralArgumentBuilder.<class_2168>literal("disable")
                                        .executes(ctx -> setCost(ctx, false)))
                        )
        );
    }

    /**
     * Starts as true, so the cost applies until loadConfig replaces the value. It is only a static
     * field and is not reloaded per command.
     */
    private static boolean costEnabled = true;

    /**
     * Must run once the server exists for the saved cost setting to take effect; until then the
     * default true is used.
     */
    public static void loadConfig(MinecraftServer server) {
        costEnabled = MapCanvasConfig.loadCostEnabled(server);
    }

    /**
     * Updates the in-memory flag first, then persists it, so the change affects the next /canvas
     * add even if the saved file is only read back at the next load.
     */
    private static int setCost(CommandContext<class_2168> ctx, boolean enabled) {
        costEnabled = enabled;
        MapCanvasConfig.saveCostEnabled(ctx.getSource().method_9211(), enabled);
        // This is the only message in the class that passes true as the second argument; every
        // other call passes false.
        ctx.getSource().method_9226(() -> class_2561.method_43470("Map cost " + (enabled ? "enabled" : "disabled") + ".")
                .method_27694(s -> s.method_10977(enabled ? class_124.field_1060 : class_124.field_1061)), true);
        // Always reports success. The permission check on the cost branch has already filtered who
        // can reach this method.
        return 1;
    }

    // ─── Help ────────────────────────────────────────────────────────────────

    private static int showHelp(CommandContext<class_2168> ctx) {
        // Sends one line per subcommand. Each line joins a coloured command string with a coloured
        // description through method_10852.
        class_2168 source = ctx.getSource();
        source.method_9226(() -> class_2561.method_43470("--- MapCanvas Commands ---").method_27694(s -> s.method_10977(class_124.field_1065).method_10982(true)), false);
        source.method_9226(() -> class_2561.method_43470("/canvas add single <w> <h> <url>").method_27694(s -> s.method_10977(class_124.field_1054))
                .method_10852(class_2561.method_43470(" - Gives individual maps for a WxH grid").method_27694(s -> s.method_10977(class_124.field_1080))), false);
        source.method_9226(() -> class_2561.method_43470("/canvas add single-hd <w> <h> <url>").method_27694(s -> s.method_10977(class_124.field_1054))
                .method_10852(class_2561.method_43470(" - Same as single with dithering for smoother colors").method_27694(s -> s.method_10977(class_124.field_1080))), false);
        source.method_9226(() -> class_2561.method_43470("/canvas add poster <w> <h> <url>").method_27694(s -> s.method_10977(class_124.field_1054))
                .method_10852(class_2561.method_43470(" - Gives 1 poster map that auto-fills a WxH grid").method_27694(s -> s.method_10977(class_124.field_1080))), false);
        source.method_9226(() -> class_2561.method_43470("/canvas add poster-hd <w> <h> <url>").method_27694(s -> s.method_10977(class_124.field_1054))
                .method_10852(class_2561.method_43470(" - Same as poster with dithering for smoother colors").method_27694(s -> s.method_10977(class_124.field_1080))), false);
        source.method_9226(() -> class_2561.method_43470("/canvas name <n>").method_27694(s -> s.method_10977(class_124.field_1054))
                .method_10852(class_2561.method_43470(" - Saves the last created image").method_27694(s -> s.method_10977(class_124.field_1080))), false);
        source.method_9226(() -> class_2561.method_43470("/canvas list").method_27694(s -> s.method_10977(class_124.field_1054))
                .method_10852(class_2561.method_43470(" - Lists your saved images").method_27694(s -> s.method_10977(class_124.field_1080))), false);
        source.method_9226(() -> class_2561.method_43470("/canvas reload <n>").method_27694(s -> s.method_10977(class_124.field_1054))
                .method_10852(class_2561.method_43470(" - Re-downloads the image data for a saved image").method_27694(s -> s.method_10977(class_124.field_1080))), false);
        source.method_9226(() -> class_2561.method_43470("/canvas convert <n>").method_27694(s -> s.method_10977(class_124.field_1054))
                .method_10852(class_2561.method_43470(" - Converts individual maps in inventory into 1 poster map").method_27694(s -> s.method_10977(class_124.field_1080))), false);
        source.method_9226(() -> class_2561.method_43470("/canvas delete <n>").method_27694(s -> s.method_10977(class_124.field_1054))
                .method_10852(class_2561.method_43470(" - Deletes a saved image").method_27694(s -> s.method_10977(class_124.field_1080))), false);
        source.method_9226(() -> class_2561.method_43470("/canvas give <player> <n>").method_27694(s -> s.method_10977(class_124.field_1054))
                .method_10852(class_2561.method_43470(" - Gives your saved image to another player").method_27694(s -> s.method_10977(class_124.field_1080))), false);
        source.method_9226(() -> class_2561.method_43470("/canvas cost <enable|disable>").method_27694(s -> s.method_10977(class_124.field_1054))
                        .method_10852(class_2561.method_43470(" - Enable or disable the map cost (ops only)").method_27694(s -> s.method_10977(class_124.field_1080))),
                false);
        // States the cost rule applied in addImage: a 3x2 canvas needs 6 empty maps. The line is
        // shown even when the cost flag is currently off.
        source.method_9226(() -> class_2561.method_43470("Cost: width x height empty maps per /canvas add").method_27694(s -> s.method_10977(class_124.field_1063).method_10978(true)), false);
        return 1;
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    private static int countEmptyMaps(class_1657 player) {
        // Adds up stack sizes, so several partial stacks count together. For example, stacks of 4
        // and 5 give 9.
        int count = 0;
        // Scans every inventory slot index from 0 up to method_5439, with no early exit, because
        // all matching stacks must be counted.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            // Only stacks matching class_1802.field_8895 count. This is the item the cost messages
            // call empty maps.
            if (stack.method_31574(class_1802.field_8895)) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    /**
     * Callers must check countEmptyMaps first. This method removes what it finds and silently
     * stops when the slots run out, so it never reports a shortfall.
     */
    private static void consumeEmptyMaps(class_1657 player, int amount) {
        int remaining = amount;
        // Stops as soon as remaining hits 0, so later stacks are left untouched.
        for (int i = 0; i < player.method_31548().method_5439() && remaining > 0; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(class_1802.field_8895)) {
                // Takes from each stack in slot order. For amount 6 with stacks of 4 then 5, it
                // takes 4 (remaining 2), then 2, leaving 3 in the second stack.
                int take = Math.min(stack.method_7947(), remaining);
                stack.method_7934(take);
                remaining -= take;
            }
        }
    }

    /**
     * Makes a plain map of each tile and hands the player the maps, or for a poster entry one poster
     * map of them. Returns the new map ids.
     */
    private static int[] giveMaps(class_3222 player, CanvasDataStore.CanvasEntry entry, BufferedImage[] grid, class_3218 world) {
        // mapIds lines up with grid by index, so tile i of the split image gets mapIds[i].
        int[] mapIds = new int[grid.length];
        for (int i = 0; i < grid.length; i++) {
            // Always passes false as the last argument. Reload and give therefore build tiles the
            // same way whichever add variant first made the entry; the entry record stores no such
            // flag.
            class_1799 map = MapCreator.createMapFromImage(grid[i], world, false);
            // Reads the id from the class_9334.field_49646 component of the created stack.
            // convertImage matches inventory stacks by this same component.
            mapIds[i] = map.method_58694(class_9334.field_49646).comp_2315();
            // Plain entries hand out each tile as it is made. Poster entries still create every
            // tile map, because the poster needs their ids, but keep the stacks. When method_7394
            // returns false, the stack goes through method_7328 instead.
            if (!entry.poster() && !player.method_31548().method_7394(map)) {
                player.method_7328(map, false);
            }
        }
        // Built only after the loop so that every tile id is known before the poster is assembled.
        if (entry.poster()) {
            class_1799 posterMap = MapCreator.createPosterMap(mapIds, entry.width(), entry.height(), world, false);
            if (!player.method_31548().method_7394(posterMap)) {
                player.method_7328(posterMap, false);
            }
        }
        // Returns the fresh ids so reloadImage can store them. giveImage ignores the result, so
        // the giver's saved ids stay unchanged.
        return mapIds;
    }

    // ─── /canvas add ─────────────────────────────────────────────────────────

    private static int addImage(CommandContext<class_2168> ctx, boolean poster, boolean hd) {
        // Reads the arguments by the names declared in register; those names must match exactly.
        String url = StringArgumentType.getString(ctx, "url");
        int width  = IntegerArgumentType.getInteger(ctx, "width");
        int height = IntegerArgumentType.getInteger(ctx, "height");

        class_2168 source = ctx.getSource();
        class_3222 player = source.method_44023();
        // A source with no player, where method_44023 returns null, ends with 0 and no message,
        // before any cost is charged.
        if (player == null) return 0;

        // Check map cost
        int cost = width * height;
        // Captured before the thread starts, so the refund check later uses the same creative
        // state and cost flag values as this charge.
        boolean isCreative = player.method_68878();
        // The cost is skipped when the flag is off or when method_68878 reports true for the
        // player.
        if (costEnabled && !isCreative) {
            int available = countEmptyMaps(player);
            if (available < cost) {
                source.method_9226(() -> class_2561.method_43470("You need " + cost + " empty map(s) to create a " + width + "x" + height + " canvas. You only have " + available + "."), false);
                return 0;
            }
            // Maps are removed up front, before any download, so the work that follows runs
            // already paid for.
            consumeEmptyMaps(player, cost);
            source.method_9226(() -> class_2561.method_43470(cost + " empty map(s) consumed."), false);
        }

        // Downloading and resizing run on this new thread so the command returns at once. The 1
        // returned at the end means only that work started, not that maps were made.
        new Thread(() -> {
            try {
                String resolvedUrl;
                try {
                    // A resolver failure gets its own two messages (a fixed line plus the
                    // exception text) and returns early. This inner catch returns directly rather
                    // than throwing to the outer catch, so the refund code in the outer catch is
                    // not reached from here.
                    resolvedUrl = UrlResolver.resolve(url);
                } catch (Exception urlEx) {
                    source.method_9226(() -> class_2561.method_43470("Could not load URL.").method_27694(s -> s.method_10977(class_124.field_1061)), false);
                    source.method_9226(() -> class_2561.method_43470(urlEx.getMessage()).method_27694(s -> s.method_10977(class_124.field_1075)), false);
                    return;
                }

                // The extra notice appears only when resolution changed the string.
                if (!resolvedUrl.equals(url)) {
                    source.method_9226(() -> class_2561.method_43470("Resolved URL from page..."), false);
                }

                // ── GIF path ──
                if (GifProcessor.isGifUrl(resolvedUrl)) {
                    // A GIF always takes the poster-style path whatever variant was typed; the
                    // notice is shown only when a single variant was asked for. The hd flag is not
                    // used on this path.
                    if (!poster) {
                        source.method_9226(() -> class_2561.method_43470("GIF detected — using poster mode automatically."), false);
                    }

                    source.method_9226(() -> class_2561.method_43470("Processing GIF..."), false);
                    // Processing happens off the server thread at width by height tiles. The
                    // frames are later read as 128*128 bytes per tile.
                    GifProcessor.GifData gifData = GifProcessor.processGif(resolvedUrl, width, height);

                    // Save GIF frame data server-side
                    String gifKey = GifDataStore.save(source.method_9211(), gifData);

                    // Everything touching the world, map data and inventory is queued with execute
                    // on the server, not run on the download thread.
                    source.method_9211().execute(() -> {
                        try {
                            class_3218 world = source.method_9225();
                            // One id slot per tile. A 3x2 GIF gives 6 ids.
                            int[] mapIds = new int[width * height];

                            // One map per tile, filled with its part of the first frame
                            byte[] firstFrame = new byte[128 * 128];
                            for (int i = 0; i < mapIds.length; i++) {
                                // Copy first frame so map isn't blank
                                System.arraycopy(gifData.frames()[0], i * 128 * 128, firstFrame, 0, 128 * 128);
                                // Each tile gets new map state created here, and the world assigns
                                // it an id through method_17889 before it is registered with
                                // method_17890.
                                class_22 mapState = class_22.method_32362((byte)0, true, world.method_27983());
                                class_9209 mapId = world.method_17889();
                                world.method_17890(mapId, mapState);
                                // Copies the tile's first-frame bytes straight into the state's
                                // field_122 array, so the placed map shows the first frame before
                                // any animation.
                                System.arraycopy(firstFrame, 0, mapState.field_122, 0, firstFrame.length);
                                mapIds[i] = mapId.comp_2315();
                            }

                            // Create special GIF poster map
                            class_1799 gifPoster = MapCreator.createGifPosterMap(mapIds, width, height, gifData, gifKey);
                            if (!player.method_31548().method_7394(gifPoster)) {
                                player.method_7328(gifPoster, false);
                            }

                            // Loads fresh stored data on the server thread and overwrites __last__
                            // with poster set to true, so /canvas name can save the GIF like any
                            // poster.
                            Map<String, Map<String, CanvasDataStore.CanvasEntry>> data = CanvasDataStore.load(source.method_9211());
                            String uuid = player.method_5845();
                            // computeIfAbsent creates the inner map for a player with no records
                            // yet, so the put never meets a null.
                            data.computeIfAbsent(uuid, k -> new HashMap<>())
                                    .put("__last__", new CanvasDataStore.CanvasEntry("__last__", url, true, width, height, mapIds));
                            CanvasDataStore.save(source.method_9211(), data);

                            source.method_9226(() -> class_2561.method_43470("Animated poster ready! Right click any corner of a " + width + "x" + height + " item frame grid."), false);
                        } catch (Exception e) {
                            // Failures here report the exception text; this catch has no refund
                            // step.
                            source.method_9226(() -> class_2561.method_43470("Failed: " + e.getMessage()), false);
                        }
                    });
                    return;
                }

                // ── Static image path ──
                source.method_9226(() -> class_2561.method_43470("Downloading image..."), false);
                // Downloads, then resizes to exactly 128 pixels per tile. A 3x2 request becomes
                // 384x256 before splitting.
                BufferedImage original = ImageProcessor.downloadImage(resolvedUrl);
                BufferedImage resized  = ImageProcessor.resizeImage(original, width * 128, height * 128);
                // Splits into width*height tiles of 128x128. Their order fixes which map id
                // matches which grid cell.
                BufferedImage[] grid   = ImageProcessor.splitIntoMaps(resized, width, height);

                // The finished tiles are captured in the lambda and used on the server once
                // execute runs the task.
                source.method_9211().execute(() -> {
                    try {
                        class_3218 world = source.method_9225();
                        // The poster and single branches both create every tile map and store
                        // __last__; they differ in what the player receives and in the stored
                        // poster flag.
                        if (poster) {
                            int[] mapIds = new int[grid.length];
                            for (int i = 0; i < grid.length; i++) {
                                class_1799 map = MapCreator.createMapFromImage(grid[i], world, hd);
                                mapIds[i] = map.method_58694(class_9334.field_49646).comp_2315();
                            }

                            // Unlike giveMaps, this passes the hd flag through to the poster as
                            // well as to each tile.
                            class_1799 posterMap = MapCreator.createPosterMap(mapIds, width, height, world, hd);
                            if (!player.method_31548().method_7394(posterMap)) {
                                player.method_7328(posterMap, false);
                            }

                            // Recorded with poster true, so a later reload or give of a name saved
                            // from this result hands out a poster.
                            Map<String, Map<String, CanvasDataStore.CanvasEntry>> data = CanvasDataStore.load(source.method_9211());
                            String uuid = player.method_5845();
                            data.computeIfAbsent(uuid, k -> new HashMap<>())
                                    .put("__last__", new CanvasDataStore.CanvasEntry("__last__", url, true, width, height, mapIds));
                            CanvasDataStore.save(source.method_9211(), data);

                            source.method_9226(() -> class_2561.method_43470("Poster ready! Right click any corner of a " + width + "x" + height + " item frame grid. Use /canvas name <n> to save it."), false);
                        } else {
                            // Each tile stack is given to the player individually, in grid order.
                            int[] mapIds = new int[grid.length];
                            for (int i = 0; i < grid.length; i++) {
                                class_1799 map = MapCreator.createMapFromImage(grid[i], world, hd);
                                mapIds[i] = map.method_58694(class_9334.field_49646).comp_2315();
                                // Adds three lore lines to each tile: size, type and position. The
                                // third tile of a 3x2 grid reads Map: 3/6. The lore exists only on
                                // these stacks, not on maps produced later by giveMaps.
                                map.method_57379(class_9334.field_49632, new class_9290(List.of(
                                        class_2561.method_43470("Size: " + width + "x" + height).method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false)),
                                        class_2561.method_43470("Type: " + (hd ? "Single HD" : "Single")).method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false)),
                                        class_2561.method_43470("Map: " + (i+1) + "/" + grid.length).method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false))
                                )));
                                // A tile that does not fit in the inventory is passed to
                                // method_7328 rather than discarded.
                                if (!player.method_31548().method_7394(map)) {
                                    player.method_7328(map, false);
                                }
                            }

                            // Stored with poster false, so reload and give later hand out separate
                            // maps for names saved from this result.
                            Map<String, Map<String, CanvasDataStore.CanvasEntry>> data = CanvasDataStore.load(source.method_9211());
                            String uuid = player.method_5845();
                            data.computeIfAbsent(uuid, k -> new HashMap<>())
                                    .put("__last__", new CanvasDataStore.CanvasEntry("__last__", url, false, width, height, mapIds));
                            CanvasDataStore.save(source.method_9211(), data);

                            source.method_9226(() -> class_2561.method_43470("Got " + grid.length + " maps! Place them in a " + width + "x" + height + " grid. Use /canvas name <n> to save it."), false);
                        }
                    } catch (Exception e) {
                        source.method_9226(() -> class_2561.method_43470("Failed: " + e.getMessage()), false);
                    }
                });

            } catch (Exception e) {
                // Refund maps on failure
                if (costEnabled && !isCreative) {
                    // The refund is a fresh stack of cost empty maps, built here and added to the
                    // inventory on the server through execute.
                    class_1799 refund = new class_1799(class_1802.field_8895, cost);
                    // Reached only when the download or processing threw before the server task
                    // was queued. It uses the flags captured when the maps were charged.
                    source.method_9211().execute(() -> {
                        if (!player.method_31548().method_7394(refund)) {
                            player.method_7328(refund, false);
                        }
                    });
                    source.method_9226(() -> class_2561.method_43470("Failed to download image: " + e.getMessage() + " Your maps have been refunded."), false);
                } else {
                    source.method_9226(() -> class_2561.method_43470("Failed to download image: " + e.getMessage()), false);
                }
            }
        }).start();

        // Returned before the thread finishes, so success here does not mean the image loaded.
        return 1;
    }

    // ─── /canvas name ────────────────────────────────────────────────────────

    private static int nameImage(CommandContext<class_2168> ctx) {
        // The name argument uses StringArgumentType.string(), so a name with spaces must be
        // quoted.
        String name = StringArgumentType.getString(ctx, "name");
        class_2168 source = ctx.getSource();
        class_3222 player = source.method_44023();
        if (player == null) return 0;

        // Loads stored data, copies the entry, then saves the whole structure back. Other players'
        // records are written back unchanged.
        Map<String, Map<String, CanvasDataStore.CanvasEntry>> data = CanvasDataStore.load(source.method_9211());
        String uuid = player.method_5845();
        Map<String, CanvasDataStore.CanvasEntry> canvases = data.get(uuid);
        // Fails with a message when the player has no records or none under __last__, for example
        // before any add.
        if (canvases != null && canvases.containsKey("__last__")) {
            CanvasDataStore.CanvasEntry last = canvases.get("__last__");
            // Copies every field from __last__ under the new name. __last__ itself stays, so
            // naming twice makes two entries with the same map ids.
            CanvasDataStore.CanvasEntry named = new CanvasDataStore.CanvasEntry(name, last.url(), last.poster(), last.width(), last.height(), last.mapIds());
            // put replaces any existing entry with the same name without warning.
            canvases.put(name, named);
            CanvasDataStore.save(source.method_9211(), data);
            source.method_9226(() -> class_2561.method_43470("Image saved as \"" + name + "\"!"), false);
            return 1;
        }

        source.method_9226(() -> class_2561.method_43470("No recent image to name! Use /canvas add first."), false);
        return 0;
    }

    // ─── /canvas delete ──────────────────────────────────────────────────────

    private static int deleteImage(CommandContext<class_2168> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        class_2168 source = ctx.getSource();
        class_3222 player = source.method_44023();
        if (player == null) return 0;

        // Works only on the caller's own records, keyed by the string from method_5845.
        Map<String, Map<String, CanvasDataStore.CanvasEntry>> data = CanvasDataStore.load(source.method_9211());
        String uuid = player.method_5845();
        Map<String, CanvasDataStore.CanvasEntry> canvases = data.get(uuid);
        // Removes only the stored record; maps already handed out stay valid.
        if (canvases != null && canvases.containsKey(name)) {
            canvases.remove(name);
            CanvasDataStore.save(source.method_9211(), data);
            source.method_9226(() -> class_2561.method_43470("Deleted image \"" + name + "\"."), false);
            return 1;
        }

        source.method_9226(() -> class_2561.method_43470("No image found with name \"" + name + "\"."), false);
        return 0;
    }

    // ─── /canvas list ────────────────────────────────────────────────────────

    private static int listImages(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        class_3222 player = source.method_44023();
        if (player == null) return 0;

        Map<String, Map<String, CanvasDataStore.CanvasEntry>> data = CanvasDataStore.load(source.method_9211());
        String uuid = player.method_5845();
        // Uses an empty map when the player has no records, so the empty check below covers both
        // cases.
        Map<String, CanvasDataStore.CanvasEntry> canvases = data.getOrDefault(uuid, new HashMap<>());

        // The check counts __last__ too. A player holding only __last__ sees the header with no
        // entries beneath it.
        if (canvases.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("You have no saved images."), false);
            return 1;
        }

        source.method_9226(() -> class_2561.method_43470("--- Your Images ---"), false);

        // Uses a one-element array because the forEach lambda cannot reassign a local int.
        // Numbering starts at 1 and skips __last__.
        int[] index = {1};
        canvases.forEach((name, entry) -> {
            // A return inside forEach skips only this entry.
            if (name.equals("__last__")) return;
            // Prints the name stored inside the entry, which nameImage sets equal to the key.
            class_5250 line = class_2561.method_43470(index[0]++ + ". \"" + entry.name() + "\" - " + (entry.poster() ? "poster" : "single") + " " + entry.width() + "x" + entry.height() + " ");
            // Makes the url clickable: URI.create builds the open-url event, and a hover line
            // explains the click.
            class_5250 url = class_2561.method_43470(entry.url()).method_27694(style -> style
                    .method_10977(class_124.field_1075)
                    .method_30938(true)
                    .method_10958(new class_2558.class_10608(URI.create(entry.url())))
                    .method_10949(new class_2568.class_10613(class_2561.method_43470("Click to open image URL")))
            );
            // Each entry is its own message: the plain line with the styled url appended.
            source.method_9226(() -> line.method_10852(url), false);
        });

        return 1;
    }

    // ─── /canvas reload ──────────────────────────────────────────────────────

    private static int reloadImage(CommandContext<class_2168> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        class_2168 source = ctx.getSource();
        class_3222 player = source.method_44023();
        if (player == null) return 0;

        // Validates the name on the command thread; only the download is sent to the background.
        Map<String, Map<String, CanvasDataStore.CanvasEntry>> data = CanvasDataStore.load(source.method_9211());
        String uuid = player.method_5845();
        Map<String, CanvasDataStore.CanvasEntry> canvases = data.get(uuid);
        if (canvases == null || !canvases.containsKey(name)) {
            source.method_9226(() -> class_2561.method_43470("No image found with name \"" + name + "\"."), false);
            return 0;
        }

        // The entry is read here and captured by the thread; the later save uses its fields with
        // the new ids.
        CanvasDataStore.CanvasEntry entry = canvases.get(name);

        new Thread(() -> {
            try {
                source.method_9226(() -> class_2561.method_43470("Reloading \"" + name + "\"..."), false);
                // Resolves the stored url again before downloading, since the original link may
                // have pointed at a page.
                BufferedImage original = ImageProcessor.downloadImage(UrlResolver.resolve(entry.url()));
                BufferedImage resized  = ImageProcessor.resizeImage(original, entry.width() * 128, entry.height() * 128);
                BufferedImage[] grid   = ImageProcessor.splitIntoMaps(resized, entry.width(), entry.height());

                source.method_9211().execute(() -> {
                    try {
                        // Reload hands the player a new set of maps with new ids rather than
                        // redrawing the old map data.
                        int[] newMapIds = giveMaps(player, entry, grid, source.method_9225());

                        // Update saved data with new map IDs
                        Map<String, Map<String, CanvasDataStore.CanvasEntry>> latestData = CanvasDataStore.load(source.method_9211());
                        // Reloads the stored data on the server thread before writing, so changes
                        // made during the download are kept. Only this name's ids are replaced.
                        latestData.get(player.method_5845()).put(name, new CanvasDataStore.CanvasEntry(entry.name(), entry.url(), entry.poster(), entry.width(), entry.height(), newMapIds));
                        CanvasDataStore.save(source.method_9211(), latestData);

                        source.method_9226(() -> class_2561.method_43470("\"" + name + "\" reloaded successfully!"), false);
                    } catch (Exception e) {
                        source.method_9226(() -> class_2561.method_43470("Failed: " + e.getMessage()), false);
                    }
                });

            } catch (Exception e) {
                // A failure before the server task is queued reports the exception; nothing was
                // charged, so nothing is refunded.
                source.method_9226(() -> class_2561.method_43470("Failed to reload: " + e.getMessage()), false);
            }
        }).start();

        return 1;
    }

    // ─── /canvas convert ─────────────────────────────────────────────────────

    private static int convertImage(CommandContext<class_2168> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        class_2168 source = ctx.getSource();
        class_3222 player = source.method_44023();
        if (player == null) return 0;

        Map<String, Map<String, CanvasDataStore.CanvasEntry>> data = CanvasDataStore.load(source.method_9211());
        String uuid = player.method_5845();
        Map<String, CanvasDataStore.CanvasEntry> canvases = data.get(uuid);

        if (canvases == null || !canvases.containsKey(name)) {
            source.method_9226(() -> class_2561.method_43470("No image found with name \"" + name + "\"."), false);
            return 0;
        }

        CanvasDataStore.CanvasEntry entry = canvases.get(name);
        // The stored ids give the order tiles take in the poster, matching the grid order from the
        // add.
        int[] mapIds = entry.mapIds();

        // Find maps in player inventory that match these IDs
        Map<Integer, Integer> mapIdToSlot = new HashMap<>();
        // Scans all slots for stacks matching class_1802.field_8204 that carry the id component,
        // and records the first slot holding each wanted id.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(class_1802.field_8204)) {
                class_9209 mapIdComp = stack.method_58694(class_9334.field_49646);
                if (mapIdComp != null) {
                    for (int targetId : mapIds) {
                        // containsKey keeps the first slot found for an id. The break stops after
                        // one match because a stack carries one id.
                        if (mapIdComp.comp_2315() == targetId && !mapIdToSlot.containsKey(targetId)) {
                            mapIdToSlot.put(targetId, i);
                            break;
                        }
                    }
                }
            }
        }

        // Check all maps are present
        int missing = 0;
        // Every stored id must be found. With ids 10, 11, 12 and 13 and only 10, 11 and 13 held,
        // missing is 1 and nothing is taken.
        for (int id : mapIds) {
            if (!mapIdToSlot.containsKey(id)) missing++;
        }
        if (missing > 0) {
            // Copied to a final local because the message lambda cannot capture the changing
            // counter.
            int finalMissing = missing;
            source.method_9226(() -> class_2561.method_43470("Missing " + finalMissing + " map(s) from \"" + name + "\". Make sure all maps are in your inventory."), false);
            return 0;
        }

        // Remove individual maps and create poster
        for (int slot : mapIdToSlot.values()) {
            player.method_31548().method_5438(slot).method_7934(1);
        }

        // The poster reuses the existing ids, so it shows the same map data the removed maps
        // showed, with no download.
        class_1799 poster = MapCreator.createPosterMap(mapIds, entry.width(), entry.height(), source.method_9225(), false);
        if (!player.method_31548().method_7394(poster)) {
            player.method_7328(poster, false);
        }

        source.method_9226(() -> class_2561.method_43470("Converted \"" + name + "\" into a poster map!"), false);
        return 1;
    }

    // ─── /canvas give ────────────────────────────────────────────────────────

    private static int giveImage(CommandContext<class_2168> ctx) {
        String targetName = StringArgumentType.getString(ctx, "player");
        String name       = StringArgumentType.getString(ctx, "name");
        class_2168 source = ctx.getSource();
        class_3222 player = source.method_44023();
        if (player == null) return 0;

        // The target is looked up by exact name among online players, and a miss stops before any
        // download.
        class_3324 pm = source.method_9211().method_3760();
        class_3222 target = pm.method_14566(targetName);
        if (target == null) {
            source.method_9226(() -> class_2561.method_43470("Player \"" + targetName + "\" not found."), false);
            return 0;
        }

        // Names are looked up in the giver's records, not the target's, so the target needs no
        // saved images.
        Map<String, Map<String, CanvasDataStore.CanvasEntry>> data = CanvasDataStore.load(source.method_9211());
        String uuid = player.method_5845();
        Map<String, CanvasDataStore.CanvasEntry> canvases = data.get(uuid);

        if (canvases == null || !canvases.containsKey(name)) {
            source.method_9226(() -> class_2561.method_43470("No image found with name \"" + name + "\"."), false);
            return 0;
        }

        CanvasDataStore.CanvasEntry entry = canvases.get(name);

        // Like reload, this downloads the image again rather than copying map items, so the target
        // gets maps with new ids.
        new Thread(() -> {
            try {
                BufferedImage original = ImageProcessor.downloadImage(UrlResolver.resolve(entry.url()));
                BufferedImage resized  = ImageProcessor.resizeImage(original, entry.width() * 128, entry.height() * 128);
                BufferedImage[] grid   = ImageProcessor.splitIntoMaps(resized, entry.width(), entry.height());

                source.method_9211().execute(() -> {
                    try {
                        // The ids returned by giveMaps are dropped here, so the giver's saved
                        // entry keeps its old ids.
                        giveMaps(target, entry, grid, source.method_9225());
                        source.method_9226(() -> class_2561.method_43470("Gave \"" + name + "\" to " + targetName + "!"), false);
                    } catch (Exception e) {
                        source.method_9226(() -> class_2561.method_43470("Failed: " + e.getMessage()), false);
                    }
                });
            } catch (Exception e) {
                source.method_9226(() -> class_2561.method_43470("Failed to give image: " + e.getMessage()), false);
            }
        }).start();

        // Returned as soon as the thread starts; success or failure arrives later as a message.
        return 1;
    }
}
