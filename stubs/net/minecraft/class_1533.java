// Stand-in for Minecraft 1.21.11 (the host game, not served here): ItemFrameEntity, with the game's plain interact and damage, which ItemFrameMixin hooks.
package net.minecraft;

public class class_1533 extends class_1297 {
    private final class_2350 facing;
    private class_1799 held = class_1799.field_8037;

    public class_1533(class_1937 world, class_2338 pos, class_2350 facing) {
        super(world, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
        this.facing = facing;
    }

    public class_2350 method_5735() {
        return facing;
    }

    public class_1799 method_6940() {
        return held;
    }

    public void method_6935(class_1799 stack) {
        held = stack;
    }

    public boolean method_43273() {
        return held.method_31574(class_1802.field_8204) && held.method_58694(class_9334.field_49646) != null;
    }

    /** An empty frame takes one of the item in that hand; otherwise nothing changes. */
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (!held.method_7960() || stack.method_7960()) return class_1269.field_5811;
        held = stack.copyWithCount(1);
        stack.method_7934(1);
        return class_1269.field_5812;
    }

    /** A hit drops the held item and empties the frame. */
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (held.method_7960()) return false;
        world.method_8649(new class_1542(world, x, y, z, held));
        held = class_1799.field_8037;
        return true;
    }

    public boolean method_5643(class_1282 source) {
        return true;
    }
}
