/*
 * Connects the shared mod logic to NeoForge. The constructor first initializes UnboundItems with
 * the config directory and whether the game runs as a client, then hooks up three listeners.
 * Payload registration is attached to the mod event bus. Server start and stop are attached to the
 * game event bus, and each is forwarded unchanged to UnboundItems.
 */
package net.belvilio.unbounditems.neoforge;

import net.belvilio.unbounditems.UnboundItems;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod(UnboundItems.MOD_ID)
public final class UnboundItemsNeoForge {
    public UnboundItemsNeoForge(IEventBus modBus) {
        // The client flag comes from the physical distribution, so it is true for a game client
        // even while it hosts an integrated server.
        UnboundItems.initialize(FMLPaths.CONFIGDIR.get(), FMLEnvironment.getDist().isClient());
        modBus.addListener(this::registerPayloads);
        NeoForge.EVENT_BUS.addListener(this::onServerStarted);
        NeoForge.EVENT_BUS.addListener(this::onServerStopped);
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // orElseThrow fails registration outright if no container with the mod id is found.
        String modVersion = ModList.get().getModContainerById(UnboundItems.MOD_ID)
                .orElseThrow().getModInfo().getVersion().toString();

        // The payload handlers do nothing; registering the payload is all that is needed.
        event.registrar(UnboundItems.NETWORK_PROTOCOL + ":" + modVersion)
                .configurationBidirectional(
                        RequiredClientPayload.TYPE, RequiredClientPayload.STREAM_CODEC,
                        (payload, context) -> {},
                        (payload, context) -> {}
                );
    }

    private void onServerStarted(ServerStartedEvent event) {
        UnboundItems.onServerStarted();
    }

    private void onServerStopped(ServerStoppedEvent event) {
        UnboundItems.onServerStopped();
    }
}
