// Stand-in for Minecraft's stream codec: only decoding, enough for a unit payload.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    static <B, V> StreamCodec<B, V> unit(final V value) {
        return buffer -> value;
    }
}
