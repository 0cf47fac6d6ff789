package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for Fabric Loader: the system class loader, which loads the game's, Fabric's and the
 * mod's classes itself through Mixin's transformer, and calls the entrypoints of fabric.mod.json.
 */
public class Knot extends ClassLoader {
    private static final String[] OWN = {"net.minecraft.", "com.mojang.", "net.fabricmc.api.", "net.fabricmc.fabric.", "com.selvara."};
    static IMixinTransformer transformer;
    private static boolean launched;

    public Knot(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        boolean own = false;
        for (String prefix : OWN) own |= name.startsWith(prefix);
        if (!own) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = mixins().transformClassBytes(name, name, bytes(name));
                if (bytes == null) throw new ClassNotFoundException(name);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    /** The class file's bytes from the class path, or null where there is none. */
    static byte[] bytes(String name) {
        try (InputStream in = Knot.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private static JsonObject mod() {
        InputStream in = Knot.class.getClassLoader().getResourceAsStream("fabric.mod.json");
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static synchronized IMixinTransformer mixins() {
        if (transformer == null) {
            try {
                System.setProperty("mixin.service", MixinServiceKnot.class.getName());
                MixinBootstrap.init();
                // The side is always client here, while Fabric Loader sets it to client or server
                // from the environment it runs in.
                MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
                for (JsonElement config : mod().getAsJsonArray("mixins")) {
                    // Only the config name of an object entry is read, so its environment field is
                    // ignored, where Fabric Loader skips configs meant for the other side.
                    Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                }
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return transformer;
    }

    /** The host starts: the mod's main, then client, entrypoints run, once. */
    public static synchronized void launch() throws ReflectiveOperationException {
        if (launched) return;
        launched = true;
        JsonObject entrypoints = mod().getAsJsonObject("entrypoints");
        for (String[] kind : new String[][] {{"main", "onInitialize"}, {"client", "onInitializeClient"}}) {
            for (JsonElement entry : entrypoints.getAsJsonArray(kind[0])) {
                // Each entry must be a plain class-name string here. Fabric Loader also accepts
                // objects with a value field and method references.
                Class<?> type = Class.forName(entry.getAsString(), true, ClassLoader.getSystemClassLoader());
                type.getMethod(kind[1]).invoke(type.getConstructor().newInstance());
            }
        }
    }
}
