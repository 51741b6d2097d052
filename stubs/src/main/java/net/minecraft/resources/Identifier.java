// Stand-in for Minecraft's Identifier: a namespace and a path; the namespace defaults to minecraft.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {

    public static Identifier fromNamespaceAndPath(final String namespace, final String path) {
        final Identifier id = tryParse(namespace + ":" + path);
        if (id == null) {
            throw new IllegalArgumentException("Invalid identifier " + namespace + ":" + path);
        }
        return id;
    }

    /** Returns null when the namespace or the path holds a character that an identifier may not. */
    public static Identifier tryParse(final String id) {
        final int colon = id.indexOf(':');
        // ":stone" gives null here; Minecraft reads an empty namespace as minecraft.
        final String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        final String path = id.substring(colon + 1);
        return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]+") ? new Identifier(namespace, path) : null;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
