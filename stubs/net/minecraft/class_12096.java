// Stand-in for Minecraft 1.21.11 (the host game, not served here): PermissionPredicate, a source's permission set.
package net.minecraft;

public interface class_12096 {
    boolean hasPermission(class_12087 permission);
}
