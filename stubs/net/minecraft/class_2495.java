// Stand-in for Minecraft 1.21.11 (the host game, not served here): NbtIntArray.
package net.minecraft;

public record class_2495(int[] values) implements class_2520 {
    @Override
    public String toString() {
        return java.util.Arrays.toString(values);
    }
}
