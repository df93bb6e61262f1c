// Stand-in for Minecraft 1.21.11 (the host game, not served here): MapUpdateS2CPacket; printed as its map id and a digest of its colours.
package net.minecraft;

public record class_2683(class_9209 mapId, byte scale, boolean locked, java.util.Collection<?> decorations, class_22.class_5637 colors) implements class_2596 {
    @Override
    public String toString() {
        return "map " + mapId.comp_2315() + " update " + Integer.toHexString(java.util.Arrays.hashCode(colors.colors()));
    }
}
