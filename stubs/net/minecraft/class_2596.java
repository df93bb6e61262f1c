// Stand-in for Minecraft 1.21.11 (the host game, not served here): Packet.
package net.minecraft;

public interface class_2596 {}
