// Stand-in for Minecraft 1.21.11 (the host game, not served here): ItemStack: an item, a count and its data components.
package net.minecraft;

import java.util.HashMap;

public final class class_1799 implements java.io.Serializable {
    public static final class_1799 field_8037 = new class_1799(new class_1792("minecraft:air"), 0);

    public final class_1792 item;
    int count;
    private final HashMap<String, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_31574(class_1792 item) {
        return !method_7960() && this.item.equals(item);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        return (T) components.get(type.id());
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) {
        return (T) components.put(type.id(), value);
    }

    public int method_7947() {
        return count;
    }

    public void method_7934(int amount) {
        count -= amount;
    }

    public boolean method_7960() {
        return count <= 0 || this == field_8037;
    }

    public class_1799 copyWithCount(int count) {
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** Whether the two can share a slot: the same item with the same components. */
    public boolean canStackWith(class_1799 other) {
        return !method_7960() && item.equals(other.item) && components.equals(other.components);
    }
}
