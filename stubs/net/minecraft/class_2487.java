// Stand-in for Minecraft 1.21.11 (the host game, not served here): NbtCompound, a string-keyed map whose getters return Optional.
package net.minecraft;

import java.util.Optional;
import java.util.TreeMap;

public class class_2487 implements class_2520 {
    private final TreeMap<String, Object> values = new TreeMap<>();

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public Optional<Integer> method_10550(String key) {
        return values.get(key) instanceof Number n ? Optional.of(n.intValue()) : Optional.empty();
    }

    public Optional<String> method_10558(String key) {
        return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public Optional<int[]> method_10561(String key) {
        return values.get(key) instanceof class_2495 a ? Optional.of(a.values().clone()) : Optional.empty();
    }

    public void method_10556(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    public class_2520 method_10566(String key, class_2520 element) {
        return values.put(key, element) instanceof class_2520 old ? old : null;
    }

    public void method_10539(String key, int[] value) {
        method_10566(key, new class_2495(value.clone()));
    }

    /**
     * Copies are shallow here, so nested elements are shared, unlike Minecraft, which copies each
     * element.
     */
    public class_2487 copy() {
        class_2487 copy = new class_2487();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
