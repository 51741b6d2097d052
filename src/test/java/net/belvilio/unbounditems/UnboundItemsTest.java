/*
 * Drives the mod end to end in a fresh game directory: each test may write unbound_items.json,
 * then inGame boots the loader and hands a MinecraftServer built from the same arguments to a
 * named static check. The test then asserts on the captured System.err text or on the config file.
 * Checks call start and stop themselves because several rules are expected to change with the
 * server's state.
 */
package net.belvilio.unbounditems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.belvilio.unbounditems.rule.GrandfatheredStackAccess;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.startup.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test boots the loader as the start command does and runs a check, a static method of this class, inside the
 * game's class loader, so every call goes through the mod's mixins. The log is read after the check returns.
 */
class UnboundItemsTest {

    /**
     * JUnit makes a new empty directory for each test method; the calls inside one test share it,
     * so each call rewrites the config file.
     */
    @TempDir
    Path gameDir;

    /**
     * Returns everything written to System.err during boot and the check. A null config writes
     * nothing, so any file an earlier call in the same test made is left in place; only dist[0] is
     * used.
     */
    private String inGame(final String config, final String check, final String... dist) throws Throwable {
        if (config != null) {
            // gameDir starts empty, and writeString fails if the config folder is missing.
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/unbound_items.json"), config);
        }
        // The launcher and the server constructor get the same array, so they agree on the
        // directory and the dist.
        final String[] args = dist.length == 0 ? new String[] {"--gameDir", gameDir.toString()} : new String[] {"--gameDir", gameDir.toString(), "--dist", dist[0]};
        final PrintStream console = System.err;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            final ClassLoader loader = Launcher.boot(args);
            // Looked up by name in the booted loader, since MinecraftServer.class here comes from
            // the test's loader and would not match the parameter type of the check's booted copy.
            final Class<?> server = loader.loadClass(MinecraftServer.class.getName());
            final Method method = loader.loadClass(UnboundItemsTest.class.getName()).getDeclaredMethod(check, server);
            // The booted class sits in another runtime package, so its package-private checks need
            // setAccessible.
            method.setAccessible(true);
            // The Object cast passes args as one String[] argument instead of spreading it over
            // the varargs of newInstance.
            method.invoke(null, server.getConstructor(String[].class).newInstance((Object) args));
        } catch (final InvocationTargetException exception) {
            // Unwrapped so that an assertion failing inside the check fails the test with its own
            // message.
            throw exception.getCause();
        } finally {
            System.setErr(console);
        }
        return log.toString();
    }

    private static int maximum(final Item item) {
        return new ItemStack(item).getMaxStackSize();
    }

    private static boolean flagged(final ItemStack stack) {
        // The cast via Object compiles even though ItemStack does not declare
        // GrandfatheredStackAccess; at run time the stack must implement it.
        return ((GrandfatheredStackAccess) (Object) stack).unboundItems$isGrandfathered();
    }

    /** Without a config file the defaults are written, and a dedicated server keeps its rules on after stopping. */
    @Test
    void dedicatedServerWritesDefaultsAndStaysActive() throws Throwable {
        inGame(null, "activeThroughStop");
        assertTrue(Files.readString(gameDir.resolve("config/unbound_items.json")).contains("\"preset\": \"quadruple\""));
    }

    static void activeThroughStop(final MinecraftServer server) {
        assertEquals(256, maximum(Items.STONE));
        server.start();
        server.stop();
        assertEquals(256, maximum(Items.STONE));
    }

    /** Broken files give the defaults and stay untouched; bad values are logged and fall back. */
    @Test
    void configurationFallsBack() throws Throwable {
        // A truncated JSON object and an empty file; the 256 for stone that activeThroughStop
        // expects shows the defaults apply.
        for (final String broken : List.of("{\"preset\": ", "")) {
            inGame(broken, "activeThroughStop");
            assertEquals(broken, Files.readString(gameDir.resolve("config/unbound_items.json")));
        }
        // vanillaLimits expects 64, 16 and 1, so the padded, mixed-case preset name must still
        // select vanilla.
        final String log = inGame("{\"preset\": \" Vanilla \", \"equipment_multiplier\": 9,"
                + " \"item_overrides\": {\"minecraft:stone\": 300, \"Not An Id\": 5}}", "vanillaLimits");
        // 9 lies outside 1 to 4, so the multiplier falls back to 1 and the sword stays at 1.
        assertTrue(log.contains("equipment_multiplier must be between 1 and 4; using 1 instead of 9."), log);
        // 300 exceeds 256, so the override is dropped and stone keeps the vanilla 64.
        assertTrue(log.contains("item override 'minecraft:stone' must be between 1 and 256; ignoring value 300."), log);
        assertTrue(log.contains("Invalid item identifier 'Not An Id' in configuration."), log);
    }

    static void vanillaLimits(final MinecraftServer server) {
        assertEquals(List.of(64, 16, 1), List.of(maximum(Items.STONE), maximum(Items.ENDER_PEARL), maximum(Items.DIAMOND_SWORD)));
    }

    /** Item override, then tag rule, then preset; tag rules wait for tags; disagreeing tags are ignored. */
    @Test
    void stackRulesResolveInOrder() throws Throwable {
        final String log = inGame("{\"preset\": \"double\", \"item_overrides\": {\"minecraft:oak_log\": 5},"
                + " \"tag_overrides\": {\"#minecraft:logs\": 32}}", "rulesInOrder");
        // With 'double' unknown, quadruple supplies rulesInOrder's 256 for stone and 64 for ender
        // pearl.
        assertTrue(log.contains("Unknown preset 'double'; using 'quadruple'."), log);
        // start binds both tags to oak and spruce logs, so every log matches both 32 and 16 at
        // once.
        final String conflict = inGame("{\"preset\": \"custom\", \"tag_overrides\": {\"minecraft:logs\": 32, \"minecraft:logs_that_burn\": 16}}",
                "conflictingTagsIgnored");
        // Two parts mean the message appears exactly once, even though the check reads the spruce
        // limit twice.
        assertEquals(2, conflict.split("Conflicting tag overrides match minecraft:spruce_log").length, conflict);
    }

    static void rulesInOrder(final MinecraftServer server) {
        // Stone is still 64 before start under this config, while with no config it is already 256
        // before start.
        assertEquals(64, maximum(Items.STONE));
        server.start();
        // Oak gets 5 from its item override, which beats the tag's 32; spruce gets 32 from the
        // tag; stone gets 256 and pearl 64 (4 times 16) from the preset.
        assertEquals(List.of(5, 32, 256, 64),
                List.of(maximum(Items.OAK_LOG), maximum(Items.SPRUCE_LOG), maximum(Items.STONE), maximum(Items.ENDER_PEARL)));
    }

    static void conflictingTagsIgnored(final MinecraftServer server) {
        server.start();
        // With both tag rules dropped, spruce keeps the vanilla 64, and the custom preset leaves
        // pearl at 16.
        assertEquals(List.of(64, 64, 16), List.of(maximum(Items.SPRUCE_LOG), maximum(Items.SPRUCE_LOG), maximum(Items.ENDER_PEARL)));
    }

    /** A slot, the item codec with its max-stack-size component, and /item all take 256. */
    @Test
    void hardLimitsRaisedTo256() throws Throwable {
        inGame(null, "raisedLimits");
    }

    static void raisedLimits(final MinecraftServer server) {
        server.start();
        final SimpleContainer container = new SimpleContainer(1);
        container.setItem(0, new ItemStack(Items.STONE, 256));
        assertEquals(256, container.getItem(0).getCount());
        // The saved max_stack_size of 256 is above the 1 to 99 range that DataComponents gives
        // that component's codec, yet encoding must succeed.
        final Tag saved = ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, new ItemStack(Items.STONE, 256)).result().orElseThrow();
        assertEquals(Map.of("max_stack_size", 256), ((Map<?, ?>) saved.value()).get("components"));
        assertEquals(256, ItemStack.CODEC.parse(NbtOps.INSTANCE, saved).result().orElseThrow().getCount());
        server.commands.execute("item replace block 1 with minecraft:stone 256", server);
        server.commands.execute("item replace entity 2 with minecraft:stone 256", server);
        assertEquals(List.of(256, 256), List.of(server.block.getItem(1).getCount(), server.player.getInventory().getItem(2).getCount()));
        // The count argument accepts 1 to 256, so both 257 and 0 throw.
        for (final String count : List.of("257", "0")) {
            assertThrows(IllegalArgumentException.class, () -> server.commands.execute("item replace block 3 with minecraft:stone " + count, server));
        }
    }

    /** With equipment_multiplier 4 swords stack to 4 and still pass component validation. */
    @Test
    void equipmentStacksWithMultiplier() throws Throwable {
        inGame("{\"equipment_multiplier\": 4}", "swordsStackToFour");
    }

    static void swordsStackToFour(final MinecraftServer server) {
        // Four swords fit only because the multiplier raises the sword limit from 1 to 4.
        final ItemStack swords = new ItemStack(Items.DIAMOND_SWORD, 4);
        assertEquals(4, swords.getMaxStackSize());
        assertFalse(ItemStack.validateStrict(swords).isError());
    }

    /** A stack saved at 256 and loaded under a limit of 64 is flagged and kept whole. */
    @Test
    void grandfatheredStacksStayWhole() throws Throwable {
        inGame("{\"item_overrides\": {\"minecraft:stone\": 64}}", "grandfathered");
    }

    static void grandfathered(final MinecraftServer server) {
        server.start();
        final Tag saved = ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, new ItemStack(Items.STONE, 256)).result().orElseThrow();
        // Parses anew on every get, so each use starts from a fresh stack of 256 stone.
        final Supplier<ItemStack> load = () -> ItemStack.CODEC.parse(NbtOps.INSTANCE, saved).result().orElseThrow();
        final ItemStack stack = load.get();
        assertTrue(flagged(stack));
        // limitSize(64) leaves the flagged stack whole at 256.
        stack.limitSize(64);
        // Asked for 100, split gives only the limit of 64; 256 minus 64 leaves 192.
        assertEquals(64, stack.split(100).getCount());
        assertEquals(192, stack.getCount());
        assertTrue(flagged(stack.copy()));
        stack.setCount(64);
        assertFalse(flagged(stack));
        // Asking for the whole count takes all 256, while the partial split above was capped at
        // 64.
        assertEquals(256, load.get().split(256).getCount());

        final SimpleContainer container = new SimpleContainer(5);
        assertTrue(new Slot(container, 0, 0, 0).safeInsert(load.get(), 256).isEmpty());
        assertEquals(256, container.getItem(0).getCount());
        container.setItem(0, new ItemStack(Items.STONE, 32));
        final ItemStack refused = load.get();
        // The one slot holds 32 and has room for 32 more under the limit of 64, yet nothing moves
        // and move returns false.
        assertFalse(new Menu(new Slot(container, 0, 0, 0)).move(refused));
        assertEquals(List.of(256, 32), List.of(refused.getCount(), container.getItem(0).getCount()));
        final Menu menu = new Menu(new Slot(container, 0, 0, 0), new Slot(container, 1, 0, 0), new Slot(container, 2, 0, 0),
                new Slot(container, 3, 0, 0), new Slot(container, 4, 0, 0));
        // Slot 0 fills from 32 to 64, slots 1 to 3 take 64 each and slot 4 takes the last 32: 32 +
        // 192 + 32 = 256.
        assertTrue(menu.move(load.get()));
        assertEquals(List.of(64, 64, 64, 64, 32), List.of(container.getItem(0).getCount(), container.getItem(1).getCount(),
                container.getItem(2).getCount(), container.getItem(3).getCount(), container.getItem(4).getCount()));

        final SimpleContainer chest = new SimpleContainer(2);
        final Menu swapMenu = new Menu(new Slot(chest, 0, 0, 0), new Slot(chest, 1, 0, 0) {
            @Override
            public int getMaxStackSize() {
                return 16;
            }
        });
        server.player.getInventory().setItem(0, load.get());
        // SWAP with button 0 exchanges hotbar slot 0 with menu slot 1, which is capped at 16; the
        // 256 stack stays with the player.
        swapMenu.doClick(1, 0, ClickType.SWAP, server.player);
        assertEquals(List.of(256, 0), List.of(server.player.getInventory().getItem(0).getCount(), chest.getItem(1).getCount()));
        // Slot 0 has no cap of its own, so all 256 move.
        swapMenu.doClick(0, 0, ClickType.SWAP, server.player);
        assertEquals(List.of(0, 256), List.of(server.player.getInventory().getItem(0).getCount(), chest.getItem(0).getCount()));
    }

    /**
     * A bare menu with a null type and id 0, used only to reach moveItemStackTo and doClick over
     * the given slots.
     */
    private static final class Menu extends AbstractContainerMenu {
        Menu(final Slot... slots) {
            super(null, 0);
            for (final Slot slot : slots) {
                addSlot(slot);
            }
        }

        boolean move(final ItemStack stack) {
            // With reverse set to false, slots fill from index 0 upward, which gives the 64, 64,
            // 64, 64, 32 order checked in grandfathered.
            return moveItemStackTo(stack, 0, slots.size(), false);
        }

        @Override
        public ItemStack quickMoveStack(final Player player, final int slot) {
            return ItemStack.EMPTY;
        }

        @Override
        public boolean stillValid(final Player player) {
            return true;
        }
    }

    /** The self-test passes by default and, with its grandfathered checks, under vanilla; unknown ids are logged. */
    @Test
    void serverStartedRunsSelfTest() throws Throwable {
        // Quadruple defaults: stone goes from 64 to 256, pearl from 16 to 64, the sword stays at 1
        // and both logs reach 256.
        assertTrue(inGame(null, "start").contains("(stone max=256, ender pearl max=64, diamond sword max=1, oak log max=256, spruce log max=256)"));
        // Neither configured id exists, yet start completes and the log names each one.
        final String log = inGame("{\"preset\": \"vanilla\", \"item_overrides\": {\"minecraft:ruby\": 5}, \"tag_overrides\": {\"minecraft:gems\": 3}}", "start");
        assertTrue(log.contains("(stone max=64, ender pearl max=16,"), log);
        assertTrue(log.contains("Configured item 'minecraft:ruby' does not exist."), log);
        assertTrue(log.contains("Configured item tag 'minecraft:gems' does not exist."), log);
    }

    static void start(final MinecraftServer server) {
        server.start();
    }

    /** On a physical client the rules are on only while its integrated server runs. */
    @Test
    void clientRulesOnlyWhileServerRuns() throws Throwable {
        inGame(null, "clientLifecycle", "client");
    }

    /**
     * 64 before start and again after stop, where the dedicated-server check sees 256 throughout.
     */
    static void clientLifecycle(final MinecraftServer server) {
        assertEquals(64, maximum(Items.STONE));
        server.start();
        assertEquals(256, maximum(Items.STONE));
        server.stop();
        assertEquals(64, maximum(Items.STONE));
    }

    /** The required-client payload is registered for configuration, both ways, under "1:" and the mod version. */
    @Test
    void requiredClientPayloadRegistered() throws Throwable {
        inGame(null, "payloadRegistered");
    }

    static void payloadRegistered(final MinecraftServer server) {
        // A one-element list: exactly one payload is registered, with the version string 1:1.0.0.
        assertEquals(List.of("unbound_items:required_client version 1:1.0.0, configuration phase, clientbound and serverbound"),
                server.payloads.registered);
    }
}
