// Stand-in for Minecraft 1.21.11 (the host game, not served here): ComponentType, known by its id.
package net.minecraft;

public record class_9331<T>(String id) {}
