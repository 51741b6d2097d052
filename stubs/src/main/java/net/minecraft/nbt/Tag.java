// Stand-in for Minecraft's NBT tag: holds an Integer, a String or a Map of tags' values.
package net.minecraft.nbt;

public record Tag(Object value) {
}
