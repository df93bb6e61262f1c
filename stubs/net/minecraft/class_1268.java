// Stand-in for Minecraft 1.21.11 (the host game, not served here): Hand: MAIN_HAND, OFF_HAND.
package net.minecraft;

public enum class_1268 { field_5808, field_5810 }
