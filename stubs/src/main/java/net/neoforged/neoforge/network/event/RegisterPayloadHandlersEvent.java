// Stand-in for NeoForge's payload registration event: records each registered payload.
package net.neoforged.neoforge.network.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    public final List<String> registered = new ArrayList<>();

    public Registrar registrar(final String version) {
        return new Registrar(version);
    }

    public final class Registrar {
        private final String version;

        private Registrar(final String version) {
            this.version = version;
        }

        public <T extends CustomPacketPayload> Registrar configurationBidirectional(final CustomPacketPayload.Type<T> type,
                final StreamCodec<? super FriendlyByteBuf, T> codec, final BiConsumer<T, Object> clientHandler, final BiConsumer<T, Object> serverHandler) {
            // The codec and both handlers are ignored and only a description is recorded, whereas
            // NeoForge registers the payload so the handlers receive it.
            registered.add(type.id() + " version " + version + ", configuration phase, clientbound and serverbound");
            return this;
        }
    }
}
