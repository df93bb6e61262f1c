// Stand-in for Minecraft 1.21.11 (the host game, not served here): DataComponentTypes that mapcanvas uses.
package net.minecraft;

public class class_9334 {
    public static final class_9331<class_9279> field_49628 = new class_9331<>("custom_data");
    public static final class_9331<class_2561> field_49631 = new class_9331<>("custom_name");
    public static final class_9331<class_9290> field_49632 = new class_9331<>("lore");
    public static final class_9331<class_9209> field_49646 = new class_9331<>("map_id");
}
