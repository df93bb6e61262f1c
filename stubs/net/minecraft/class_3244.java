// Stand-in for Minecraft 1.21.11 (the host game, not served here): ServerPlayNetworkHandler: each packet is printed with the player's name.
package net.minecraft;

public class class_3244 {
    private final class_3222 player;

    public class_3244(class_3222 player) {
        this.player = player;
    }

    public void method_14364(class_2596 packet) {
        System.out.println(player.name + ": " + packet);
    }
}
