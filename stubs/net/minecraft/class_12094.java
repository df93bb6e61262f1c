// Stand-in for Minecraft 1.21.11 (the host game, not served here): PermissionLevel: ALL, MODERATORS, GAMEMASTERS, ADMINS, OWNERS; the ordinal is the level.
package net.minecraft;

public enum class_12094 { field_63196, field_63197, field_63198, field_63199, field_63200 }
