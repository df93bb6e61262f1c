// Stand-in for Minecraft 1.21.11 (the host game, not served here): Text.
package net.minecraft;

public interface class_2561 extends java.io.Serializable {
    String getString();

    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }
}
