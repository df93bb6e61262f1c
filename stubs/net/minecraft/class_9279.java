// Stand-in for Minecraft 1.21.11 (the host game, not served here): NbtComponent, an unchangeable copy of a compound.
package net.minecraft;

public final class class_9279 implements java.io.Serializable {
    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.copy());
    }

    public class_2487 method_57461() {
        return nbt.copy();
    }

    @Override
    public String toString() {
        return nbt.toString();
    }
}
