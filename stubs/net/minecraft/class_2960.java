// Stand-in for Minecraft 1.21.11 (the host game, not served here): Identifier.
package net.minecraft;

public record class_2960(String namespace, String path) {
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
