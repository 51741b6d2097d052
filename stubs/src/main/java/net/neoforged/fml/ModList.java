// Stand-in for NeoForge's mod list: reads the mod's neoforge.mods.toml, finds its @Mod class by reading class files
// (never by loading the mixin package) and constructs it with the mod bus.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.neoforged.bus.api.IEventBus;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new HashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public Optional<ModContainer> getModContainerById(final String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public void load(final IEventBus modBus) throws Exception {
        final URL toml = ModList.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        // Only the first mods entry is registered, while NeoForge loads every mod the file lists.
        final Config mod = TomlFormat.instance().createParser().parse(toml).<List<Config>>get("mods").get(0);
        final DefaultArtifactVersion version = new DefaultArtifactVersion(mod.get("version"));
        mods.put(mod.get("modId"), new ModContainer(() -> version));
        try (Stream<Path> files = Files.walk(Path.of(toml.toURI()).getParent().getParent())) {
            for (final Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                final ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                if (node.visibleAnnotations != null && node.visibleAnnotations.stream().anyMatch(annotation -> annotation.desc.equals("Lnet/neoforged/fml/common/Mod;"))) {
                    // Only a public constructor taking exactly an IEventBus is used, whereas
                    // NeoForge also accepts mod constructors taking the ModContainer or Dist.
                    Class.forName(node.name.replace('/', '.'), true, ModList.class.getClassLoader()).getConstructor(IEventBus.class).newInstance(modBus);
                }
            }
        }
    }
}
