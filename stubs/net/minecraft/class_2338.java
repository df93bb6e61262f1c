// Stand-in for Minecraft 1.21.11 (the host game, not served here): BlockPos, equal by value.
package net.minecraft;

public record class_2338(int x, int y, int z) implements java.io.Serializable {
    public class_2338 method_10079(class_2350 direction, int n) {
        return new class_2338(x + direction.dx * n, y + direction.dy * n, z + direction.dz * n);
    }

    public int method_10263() {
        return x;
    }

    public int method_10264() {
        return y;
    }

    public int method_10260() {
        return z;
    }
}
