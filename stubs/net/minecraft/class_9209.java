// Stand-in for Minecraft 1.21.11 (the host game, not served here): MapIdComponent.
package net.minecraft;

public record class_9209(int comp_2315) implements java.io.Serializable {}
