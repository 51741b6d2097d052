/*
 * Defines an empty payload type exchanged in the configuration phase. Its registration under the
 * mod's identifier matters, not its content, and one shared instance serves as both the value sent
 * and the value decoded.
 */
package net.belvilio.unbounditems.neoforge;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.belvilio.unbounditems.UnboundItems;

/** Empty payload exchanged during configuration; it carries no data. */
record RequiredClientPayload() implements CustomPacketPayload {
    static final RequiredClientPayload INSTANCE = new RequiredClientPayload();
    static final Type<RequiredClientPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(UnboundItems.MOD_ID, "required_client"));
    /**
     * StreamCodec.unit writes no bytes and decodes to INSTANCE, so every received payload is that
     * same object.
     */
    static final StreamCodec<FriendlyByteBuf, RequiredClientPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
