/*
 * Sets up the mod once and drives the stack rule engine through the server lifecycle. initialize
 * resolves the JSON config in the given directory, loads it and passes it to StackRuleEngine along
 * with the negated physicalClient flag, which it also keeps. onServerStarted activates the engine,
 * validates the bound configuration, then runs the persistence self-test; onServerStopped
 * deactivates the engine only on a physical client.
 */
package net.belvilio.unbounditems;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import net.belvilio.unbounditems.config.ConfigLoader;
import net.belvilio.unbounditems.rule.StackCodecSelfTest;
import net.belvilio.unbounditems.rule.StackRuleEngine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UnboundItems {

    public static final String MOD_ID = "unbound_items";
    public static final String NETWORK_PROTOCOL = "1";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static final AtomicBoolean INITIALIZED = new AtomicBoolean();
    private static volatile boolean clientEnvironment;

    private UnboundItems() {
    }

    public static void initialize(final Path configDirectory, final boolean physicalClient) {
        // compareAndSet lets exactly one call proceed; later or concurrent calls return at once,
        // so their directory and client flag are ignored.
        if (!INITIALIZED.compareAndSet(false, true)) {
            return;
        }
        clientEnvironment = physicalClient;
        final Path path = configDirectory.resolve(MOD_ID + ".json");
        StackRuleEngine.initialize(ConfigLoader.load(path), !physicalClient);
        LOGGER.warn("Back up the complete world before first use. Worlds saved with Unbound Items require the mod permanently.");
        LOGGER.info("Loaded Unbound Items configuration from {}", path.toAbsolutePath());
        if (physicalClient) {
            LOGGER.info("Client installation detected. Local configuration applies only to a singleplayer integrated server; "
                        + "multiplayer uses the server's rules.");
        }
    }

    public static void onServerStarted() {
        StackRuleEngine.setActive(true);
        StackRuleEngine.validateBoundConfiguration();
        StackCodecSelfTest.verifyExtendedPersistence();
    }

    public static void onServerStopped() {
        if (clientEnvironment) {
            StackRuleEngine.setActive(false);
        }
    }
}
