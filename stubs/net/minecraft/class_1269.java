// Stand-in for Minecraft 1.21.11 (the host game, not served here): ActionResult: SUCCESS, FAIL, PASS.
package net.minecraft;

public enum class_1269 { field_5812, field_5814, field_5811 }
