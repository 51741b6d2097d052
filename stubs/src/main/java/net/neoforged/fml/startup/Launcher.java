// Stand-in for NeoForge's launcher: sets Mixin up with the mod's mixin configs, then starts the game in a class loader
// that transforms every class it defines. Mixin is set up once a JVM; each loader starts the game with fresh statics.
package net.neoforged.fml.startup;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.asm.", "net.neoforged.fml.startup.", "org.junit.", "org.opentest4j.");
    private static IMixinTransformer transformer;

    public static void main(final String[] args) throws Exception {
        final ClassLoader loader = boot(args);
        loader.loadClass("net.minecraft.server.MinecraftServer").getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** Returns a new game class loader, also made the thread's context loader, where Mixin finds classes. */
    public static synchronized ClassLoader boot(final String... args) throws Exception {
        if (transformer == null) {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(List.of(args).contains("client") ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
            final URL toml = Launcher.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
            for (final Config mixin : TomlFormat.instance().createParser().parse(toml).<List<Config>>get("mixins")) {
                Mixins.addConfiguration(mixin.get("config"));
            }
            final Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            transformer = ((MixinHost) MixinService.getService()).createTransformer();
        }
        final String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
        final URL[] urls = new URL[path.length];
        for (int index = 0; index < path.length; index++) {
            urls[index] = new File(path[index]).toURI().toURL();
        }
        final ClassLoader loader = new GameClassLoader(urls);
        Thread.currentThread().setContextClassLoader(loader);
        return loader;
    }

    /** Child-first for the game, the mod and their libraries; parent-first for the JDK, Mixin, ASM and this package. */
    private static final class GameClassLoader extends URLClassLoader {
        GameClassLoader(final URL[] urls) {
            super(urls, Launcher.class.getClassLoader());
        }

        @Override
        protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
            final URL resource = findResource(name.replace('.', '/') + ".class");
            if (resource == null || PARENT_FIRST.stream().anyMatch(name::startsWith)) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                final Class<?> loaded = findLoadedClass(name);
                if (loaded != null) {
                    return loaded;
                }
                try (InputStream input = resource.openStream()) {
                    final byte[] bytes = transformer.transformClassBytes(name, name, input.readAllBytes());
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (final IOException exception) {
                    throw new ClassNotFoundException(name, exception);
                }
            }
        }
    }
}
