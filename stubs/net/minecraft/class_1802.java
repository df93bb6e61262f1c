// Stand-in for Minecraft 1.21.11 (the host game, not served here): Items: the empty and the filled map.
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_8895 = new class_1792("minecraft:map");
    public static final class_1792 field_8204 = new class_1792("minecraft:filled_map");
}
