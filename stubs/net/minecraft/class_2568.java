// Stand-in for Minecraft 1.21.11 (the host game, not served here): HoverEvent and its ShowText record.
package net.minecraft;

public interface class_2568 extends java.io.Serializable {
    record class_10613(class_2561 comp_3510) implements class_2568 {}
}
