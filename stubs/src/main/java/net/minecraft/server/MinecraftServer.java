// Stand-in for the game's server with NeoForge's start-up around it: loads the mod, posts its events, binds the item
// tags and runs console commands on one block container and one player.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.commands.ItemCommands;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("server");
    public final CommandDispatcher<MinecraftServer> commands = new CommandDispatcher<>();
    public final RegisterPayloadHandlersEvent payloads = new RegisterPayloadHandlersEvent();
    public final SimpleContainer block = new SimpleContainer(27);
    public final Player player = new Player();

    /** Takes --dist client|dedicated_server and --gameDir DIR, then constructs the mod and registers its payloads. */
    public MinecraftServer(final String... args) throws Exception {
        for (int index = 0; index + 1 < args.length; index += 2) {
            switch (args[index]) {
                case "--dist" -> FMLEnvironment.dist = Dist.valueOf(args[index + 1].toUpperCase(Locale.ROOT));
                case "--gameDir" -> FMLPaths.gameDir = Path.of(args[index + 1]);
                default -> throw new IllegalArgumentException("Unknown option " + args[index]);
            }
        }
        final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        // Loads mods inside the server constructor, whereas NeoForge loads them before any server
        // object exists.
        ModList.get().load(modBus);
        modBus.post(payloads);
        payloads.registered.forEach(payload -> LOGGER.info("Registered payload {}", payload));
        ItemCommands.register(commands);
    }

    public void start() {
        // Binds two fixed item tags, each holding oak and spruce logs; Minecraft loads its tags
        // from data packs instead.
        BuiltInRegistries.ITEM.bindTags(Map.of(
                TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("minecraft", "logs")), List.of(Items.OAK_LOG, Items.SPRUCE_LOG),
                TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("minecraft", "logs_that_burn")), List.of(Items.OAK_LOG, Items.SPRUCE_LOG)));
        // Posts ServerStartedEvent as soon as the tags are bound; Minecraft posts it only after
        // the server has loaded its worlds.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent());
        LOGGER.info("Server started; type /item replace block|entity <slot> with <item> [count], or stop");
    }

    public void stop() {
        // Only posts the event; Minecraft saves and closes its worlds before ServerStoppedEvent.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        LOGGER.info("Server stopped");
    }

    /** Runs console commands until "stop" or the end of input. */
    public static void main(final String[] args) throws Exception {
        final MinecraftServer server = new MinecraftServer(args);
        server.start();
        final BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null && !line.strip().equals("stop"); ) {
            try {
                LOGGER.info(server.commands.execute(line.strip().replaceFirst("^/", ""), server));
            } catch (final RuntimeException exception) {
                LOGGER.error("{}", exception.getMessage());
            }
        }
        server.stop();
    }
}
