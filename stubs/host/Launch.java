// Stand-in for Fabric Loader (the mod host, not served here): it boots the real Mixin, loads the
// game stand-in and the mod through a class loader that weaves the mixins that fabric.mod.json
// names, creates and calls the `main` entrypoints, then starts the server stand-in host.Server.
package host;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launch {
    /** Packages loaded through the transformer: the game, Fabric API, the mod and the server. */
    private static final String[] WOVEN = {"net.minecraft.", "net.fabricmc.fabric.", "com.dordevan.", "host.Server"};

    public static void main(String[] args) throws Exception {
        JsonObject mod;
        try (var in = new InputStreamReader(Launch.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(in).getAsJsonObject();
        }
        MixinBootstrap.init();
        for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
        MixinService.phases.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinService.instance.transformerFactory().createTransformer();

        ClassLoader loader = new ClassLoader(Launch.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                boolean woven = false;
                for (String prefix : WOVEN) woven |= name.startsWith(prefix);
                if (!woven) return super.loadClass(name, resolve);
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) return loaded;
                    try {
                        byte[] bytes = MixinService.classBytes(name);
                        if (bytes == null) throw new ClassNotFoundException(name);
                        bytes = transformer.transformClassBytes(name, name, bytes);
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (java.io.IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        };
        Thread.currentThread().setContextClassLoader(loader);

        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            ((ModInitializer) loader.loadClass(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        loader.loadClass("host.Server").getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
