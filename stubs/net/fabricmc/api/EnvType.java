// Stand-in for Fabric (the mod host, not served here): Fabric Loader's EnvType.
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
