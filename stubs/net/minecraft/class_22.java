// Stand-in for Minecraft 1.21.11 (the host game, not served here): MapState: its 128x128 colours, index x + z * 128.
package net.minecraft;

public class class_22 implements java.io.Serializable {
    public final byte[] field_122 = new byte[128 * 128];

    public static class_22 method_32362(byte scale, boolean locked, class_5321<class_1937> dimension) {
        return new class_22();
    }

    public void method_32370(int x, int z, byte color) {
        field_122[x + z * 128] = color;
    }

    public record class_5637(int startX, int startZ, int width, int height, byte[] colors) {}
}
