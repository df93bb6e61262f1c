// Stand-in for Minecraft 1.21.11 (the host game, not served here): Entity: id, UUID, position and world.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private static int nextId;

    /**
     * Ids here come from a plain static counter, unlike Minecraft, which uses an atomic one.
     */
    private final int id = ++nextId;
    protected UUID uuid = UUID.randomUUID();
    protected final class_1937 world;
    public double x, y, z;

    protected class_1297(class_1937 world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public String method_5845() {
        return uuid.toString();
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public class_1937 method_73183() {
        return world;
    }
}
