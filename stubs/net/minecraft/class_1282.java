// Stand-in for Minecraft 1.21.11 (the host game, not served here): DamageSource, with the entity responsible for it.
package net.minecraft;

public record class_1282(class_1297 attacker) {
    public class_1297 method_5529() {
        return attacker;
    }
}
