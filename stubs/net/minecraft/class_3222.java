// Stand-in for Minecraft 1.21.11 (the host game, not served here): ServerPlayerEntity, with its network handler.
package net.minecraft;

public class class_3222 extends class_1657 {
    public final class_3244 field_13987 = new class_3244(this);

    public class_3222(class_1937 world, String name) {
        super(world, name);
    }
}
