// Stand-in for Fabric (the mod host, not served here): Fabric Loader's ModInitializer.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
