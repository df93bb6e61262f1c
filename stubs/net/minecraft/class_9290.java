// Stand-in for Minecraft 1.21.11 (the host game, not served here): LoreComponent, its lines.
package net.minecraft;

public record class_9290(java.util.List<class_2561> comp_2400) implements java.io.Serializable {}
