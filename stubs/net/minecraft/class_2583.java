// Stand-in for Minecraft 1.21.11 (the host game, not served here): Style, unchangeable: each with-method returns a copy.
package net.minecraft;

public record class_2583(class_124 color, Boolean bold, Boolean italic, Boolean underlined, class_2558 click, class_2568 hover) implements java.io.Serializable {
    public static final class_2583 EMPTY = new class_2583(null, null, null, null, null, null);

    public class_2583 method_10977(class_124 color) {
        return new class_2583(color, bold, italic, underlined, click, hover);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, italic, underlined, click, hover);
    }

    public class_2583 method_10978(Boolean italic) {
        return new class_2583(color, bold, italic, underlined, click, hover);
    }

    public class_2583 method_30938(Boolean underlined) {
        return new class_2583(color, bold, italic, underlined, click, hover);
    }

    public class_2583 method_10958(class_2558 click) {
        return new class_2583(color, bold, italic, underlined, click, hover);
    }

    public class_2583 method_10949(class_2568 hover) {
        return new class_2583(color, bold, italic, underlined, click, hover);
    }
}
