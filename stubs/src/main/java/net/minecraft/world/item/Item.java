// Stand-in for Minecraft's Item: its prototype components.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;

public class Item {
    private final DataComponentMap components;

    /**
     * Takes the component map directly, where Minecraft builds an Item from Item.Properties.
     */
    public Item(final DataComponentMap components) {
        this.components = components;
    }

    public DataComponentMap components() {
        return components;
    }
}
