// Stand-in for Minecraft 1.21.11 (the host game, not served here): Item, known by its id.
package net.minecraft;

public record class_1792(String id) implements java.io.Serializable {}
