// Stand-in for Minecraft 1.21.11 (the host game, not served here): Formatting, the colours mapcanvas uses.
package net.minecraft;

public enum class_124 { field_1054, field_1060, field_1061, field_1063, field_1065, field_1075, field_1080 }
