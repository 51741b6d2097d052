// Stand-in for Minecraft's /item command: "item replace block|entity <slot> with <item> [count]", count 1 to 99.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class ItemCommands {

    public static void register(final CommandDispatcher<MinecraftServer> dispatcher) {
        final IntegerArgumentType blockCount = IntegerArgumentType.integer(1, 99);
        dispatcher.register("item replace block", (server, words) -> replace(server.block, words, blockCount));
        final IntegerArgumentType entityCount = IntegerArgumentType.integer(1, 99);
        // The entity form always writes into the server's player inventory, where Minecraft's
        // command first resolves an entity selector.
        dispatcher.register("item replace entity", (server, words) -> replace(server.player.getInventory(), words, entityCount));
    }

    private static String replace(final Container target, final String[] words, final IntegerArgumentType count) {
        final Identifier id = words.length > 2 && words[1].equals("with") ? Identifier.tryParse(words[2]) : null;
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalArgumentException("Expected: <slot> with <item> [count]");
        }
        // The slot is read as a bare container index, unlike Minecraft's /item, which takes slot
        // names such as container.0 or hotbar.0.
        final int slot = Integer.parseInt(words[0]);
        target.setItem(slot, new ItemStack(BuiltInRegistries.ITEM.getValue(id), words.length > 3 ? count.parse(words[3]) : 1));
        return "Replaced slot " + slot + " with " + target.getItem(slot).getCount() + " " + id;
    }
}
