// Stand-in for the Minecraft 1.21.11 dedicated server (the host game, not served here): one
// overworld kept in a save folder, players, and a console that reads one action a line from
// standard input. Every message and packet a player receives is printed with the player's name.
package host;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import com.dordevan.mapcanvas.MapColorPalette;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1533;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_22;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2350;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class Server {
    private final MinecraftServer server;
    private final class_3218 world;
    private final Path saveFile;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private class_3222 player;

    private Server(Path saveDir) throws Exception {
        Files.createDirectories(saveDir);
        server = new MinecraftServer(saveDir);
        world = server.overworld;
        saveFile = saveDir.resolve("world.dat");
        if (Files.exists(saveFile)) load();
        player = join("Player");
        // Fabric passes the registry access and the registration environment as the last two
        // arguments; this stub passes null for both, so a callback that reads them gets null.
        for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners()) callback.register(dispatcher, null, null);
    }

    public static void main(String[] args) throws Exception {
        Server host = new Server(Path.of(args.length > 0 ? args[0] : "world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                host.handle(line.trim());
            } catch (CommandSyntaxException e) {
                System.out.println(host.player.name + ": " + e.getMessage());
            } catch (Exception e) {
                System.out.println("error: " + line + ": " + e);
            }
        }
        // World state is written only here, once input ends or a stop line is read, whereas the
        // real server also autosaves while running.
        host.save();
        System.out.println("Stopped");
        System.exit(0);
    }

    private void handle(String line) throws Exception {
        String[] a = line.split(" ");
        switch (a[0]) {
            case "" -> { }
            case "join" -> join(a[1]);
            case "as" -> player = server.method_3760().method_14566(a[1]);
            case "op" -> server.method_3760().method_14566(a[1]).level = 4;
            case "gamemode" -> player.creative = a[1].equals("creative");
            case "tp" -> {
                player.x = Double.parseDouble(a[1]);
                player.y = Double.parseDouble(a[2]);
                player.z = Double.parseDouble(a[3]);
            }
            case "give" -> player.method_31548().method_7394(new class_1799(a[1].equals("map") ? class_1802.field_8895 : class_1802.field_8204, Integer.parseInt(a[2])));
            case "slot" -> player.method_31548().selected = Integer.parseInt(a[1]);
            case "inv" -> {
                class_3222 owner = a.length > 1 ? server.method_3760().method_14566(a[1]) : player;
                for (int i = 0; i < owner.method_31548().method_5439(); i++) {
                    class_1799 stack = owner.method_31548().method_5438(i);
                    if (!stack.method_7960()) System.out.println(owner.name + " slot " + i + ": " + describe(stack));
                }
            }
            case "frames" -> {
                class_2338 topLeft = pos(a);
                class_2350 facing = facing(a[4]);
                for (int x = 0; x < Integer.parseInt(a[5]); x++) {
                    for (int y = 0; y < Integer.parseInt(a[6]); y++) {
                        world.method_8649(new class_1533(world, topLeft.method_10079(facing.method_10160(), x).method_10079(class_2350.field_11033, y), facing));
                    }
                }
            }
            case "use" -> frame(a).method_5688(player, class_1268.field_5808);
            case "attack" -> {
                class_1533 frame = frame(a);
                class_1282 source = new class_1282(player);
                frame.method_5643(source);
                frame.method_64397(world, source, 1);
            }
            case "look" -> System.out.println("frame " + pos(a) + ": " + describe(frame(a).method_6940()));
            // Unlike the game, where a player collects item entities by touching them, this takes
            // every item entity in the world into the current player's inventory whatever the
            // distance. It removes only those whose insert call returns true.
            case "pickup" -> {
                for (class_1297 entity : new ArrayList<>(world.entities)) {
                    if (entity instanceof class_1542 item && player.method_31548().method_7394(item.stack)) world.entities.remove(item);
                }
            }
            // Unlike a real server, which ticks on its own, time advances only through this
            // action. Each tick runs the queued tasks and the end-of-tick listeners, then sleeps
            // out the rest of 50 ms, so a tick lasts at least 50 ms.
            case "tick" -> {
                for (int i = 0; i < Integer.parseInt(a[1]); i++) {
                    long end = System.currentTimeMillis() + 50;
                    server.runTasks();
                    for (ServerTickEvents.EndTick callback : ServerTickEvents.END_SERVER_TICK.listeners()) callback.onEndTick(server);
                    Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
                }
            }
            case "map" -> {
                byte[] colors = world.maps.get(Integer.parseInt(a[1])).field_122;
                BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
                for (int i = 0; i < colors.length; i++) {
                    int c = colors[i] & 0xFF;
                    if (c < 4 || c >> 2 >= MapColorPalette.COLORS.length) continue;
                    int[] rgb = MapColorPalette.COLORS[c >> 2];
                    float m = MapColorPalette.MULTIPLIERS[c & 3];
                    image.setRGB(i % 128, i / 128, 0xFF000000 | (int) (rgb[0] * m) << 16 | (int) (rgb[1] * m) << 8 | (int) (rgb[2] * m));
                }
                ImageIO.write(image, "png", new File(a[2]));
            }
            default -> {
                if (!line.startsWith("/")) throw new IllegalArgumentException("unknown action");
                dispatcher.execute(line.substring(1), new class_2168(server, world, player));
            }
        }
    }

    private class_3222 join(String name) {
        class_3222 joined = new class_3222(world, name);
        server.method_3760().players.add(joined);
        world.method_8649(joined);
        return joined;
    }

    private static class_2338 pos(String[] a) {
        return new class_2338(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private static class_2350 facing(String id) {
        for (class_2350 d : class_2350.values()) if (d.id.equals(id)) return d;
        throw new IllegalArgumentException("no direction " + id);
    }

    private class_1533 frame(String[] a) {
        List<class_1533> frames = world.method_8390(class_1533.class, new class_238(pos(a)), e -> true);
        if (frames.isEmpty()) throw new IllegalArgumentException("no item frame there");
        return frames.get(0);
    }

    private static String describe(class_1799 stack) {
        if (stack.method_7960()) return "empty";
        StringBuilder sb = new StringBuilder(stack.item.id() + " x" + stack.method_7947());
        if (stack.method_58694(class_9334.field_49646) != null) sb.append(" map=").append(stack.method_58694(class_9334.field_49646).comp_2315());
        if (stack.method_58694(class_9334.field_49631) != null) sb.append(" name=\"").append(stack.method_58694(class_9334.field_49631).getString()).append('"');
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore != null) sb.append(" lore=").append(lore.comp_2400());
        if (stack.method_58694(class_9334.field_49628) != null) sb.append(" data=").append(stack.method_58694(class_9334.field_49628));
        return sb.toString();
    }

    /** The frames with what they hold, and the map states. */
    private void save() throws Exception {
        List<Object[]> frames = new ArrayList<>();
        for (class_1297 entity : world.entities) {
            if (entity instanceof class_1533 frame) frames.add(new Object[] {frame.method_24515(), frame.method_5735(), frame.method_6940()});
        }
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(saveFile))) {
            out.writeInt(world.nextMapId);
            out.writeObject(world.maps);
            out.writeObject(frames);
        }
    }

    @SuppressWarnings("unchecked")
    private void load() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(saveFile))) {
            world.nextMapId = in.readInt();
            world.maps = (HashMap<Integer, class_22>) in.readObject();
            for (Object[] f : (List<Object[]>) in.readObject()) {
                class_1533 frame = new class_1533(world, (class_2338) f[0], (class_2350) f[1]);
                frame.method_6935((class_1799) f[2]);
                world.method_8649(frame);
            }
        }
    }
}
