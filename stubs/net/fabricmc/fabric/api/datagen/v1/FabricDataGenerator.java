// Stand-in for Fabric (the mod host, not served here): Fabric API's FabricDataGenerator; a pack with
// no providers generates nothing.
package net.fabricmc.fabric.api.datagen.v1;

public class FabricDataGenerator {
    public Pack createPack() {
        return new Pack();
    }

    public static class Pack {}
}
