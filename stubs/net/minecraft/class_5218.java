// Stand-in for Minecraft 1.21.11 (the host game, not served here): WorldSavePath.
package net.minecraft;

public record class_5218(String relativePath) {
    public static final class_5218 field_24188 = new class_5218(".");
}
