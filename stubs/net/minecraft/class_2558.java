// Stand-in for Minecraft 1.21.11 (the host game, not served here): ClickEvent and its OpenUrl record.
package net.minecraft;

public interface class_2558 extends java.io.Serializable {
    record class_10608(java.net.URI comp_3505) implements class_2558 {}
}
