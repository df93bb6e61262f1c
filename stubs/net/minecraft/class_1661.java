// Stand-in for Minecraft 1.21.11 (the host game, not served here): PlayerInventory: 36 slots and the selected one.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    private final class_1799[] slots = new class_1799[36];
    public int selected;

    public class_1661() {
        Arrays.fill(slots, class_1799.field_8037);
    }

    public int method_5439() {
        return slots.length;
    }

    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    /** Merges into like stacks up to 64, then fills empty slots; false if some is left over. */
    public boolean method_7394(class_1799 stack) {
        for (int i = 0; i < slots.length && !stack.method_7960(); i++) {
            if (slots[i].canStackWith(stack)) {
                int moved = Math.min(stack.count, 64 - slots[i].count);
                slots[i].count += moved;
                stack.count -= moved;
            }
        }
        for (int i = 0; i < slots.length && !stack.method_7960(); i++) {
            if (slots[i].method_7960()) {
                slots[i] = stack.copyWithCount(stack.count);
                stack.count = 0;
            }
        }
        return stack.method_7960();
    }
}
