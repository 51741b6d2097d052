// Stand-in for Minecraft's player inventory: hotbar slots 0 to 8 and the offhand at 40.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

public class Inventory extends SimpleContainer {
    public static final int SLOT_OFFHAND = 40;

    public Inventory() {
        super(41);
    }
}
