// Stand-in for Minecraft 1.21.11 (the host game, not served here): ServerWorld: its entities and map states.
package net.minecraft;

import java.util.HashMap;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    public HashMap<Integer, class_22> maps = new HashMap<>();
    public int nextMapId;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(server, key);
    }

    public class_9209 method_17889() {
        return new class_9209(nextMapId++);
    }

    public void method_17890(class_9209 id, class_22 state) {
        maps.put(id.comp_2315(), state);
    }

    public Iterable<class_1297> method_27909() {
        return entities;
    }
}
