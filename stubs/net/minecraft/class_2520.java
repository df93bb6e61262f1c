// Stand-in for Minecraft 1.21.11 (the host game, not served here): NbtElement.
package net.minecraft;

public interface class_2520 extends java.io.Serializable {}
