// Stand-in for Fabric (the mod host, not served here): Fabric Loader's ClientModInitializer.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
