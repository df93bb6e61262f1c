// Stand-in for Minecraft 1.21.11 (the host game, not served here): PlayerEntity: inventory, hands, game mode, operator level and chat.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class class_1657 extends class_1297 {
    public final String name;
    public boolean creative;
    public int level;
    private final class_1661 inventory = new class_1661();

    protected class_1657(class_1937 world, String name) {
        super(world, 0, 64, 0);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_5438(inventory.selected) : class_1799.field_8037;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public boolean method_68878() {
        return creative;
    }

    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        class_1542 item = new class_1542(world, x, y, z, stack);
        world.method_8649(item);
        return item;
    }

    /** Every message a player receives is printed with the player's name before it. */
    public void method_7353(class_2561 text, boolean overlay) {
        System.out.println(name + ": " + text.getString());
    }
}
