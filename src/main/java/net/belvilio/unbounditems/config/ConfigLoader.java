/*
 * Loads the configuration from a JSON file with Gson and falls back to a fresh UnboundItemsConfig
 * whenever the file cannot be used. A missing file gets the defaults written to it,
 * pretty-printed, and those defaults are returned. For an existing file, a read error, malformed
 * JSON or a null root yields in-memory defaults and leaves the file as it is. Write failures are
 * only logged, so load never returns null.
 */
package net.belvilio.unbounditems.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.belvilio.unbounditems.UnboundItems;

public final class ConfigLoader {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ConfigLoader() {
    }

    public static UnboundItemsConfig load(final Path path) {
        if (Files.notExists(path)) {
            final UnboundItemsConfig defaults = new UnboundItemsConfig();
            writeDefaults(path, defaults);
            return defaults;
        }

        try (var reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            final UnboundItemsConfig config = GSON.fromJson(reader, UnboundItemsConfig.class);
            // Gson yields null for an empty file, so that case becomes a parse error and takes the
            // same fallback as malformed JSON below.
            if (config == null) {
                throw new JsonParseException("configuration root is null");
            }
            return config;
        } catch (final IOException | JsonParseException exception) {
            UnboundItems.LOGGER.error(
                    "Could not read {}. Using safe built-in defaults; the invalid file was not overwritten.",
                    path, exception);
            return new UnboundItemsConfig();
        }
    }

    private static void writeDefaults(final Path path, final UnboundItemsConfig defaults) {
        try {
            Files.createDirectories(path.getParent());
            try (var writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(defaults, writer);
            }
        } catch (final IOException exception) {
            UnboundItems.LOGGER.error("Could not create default configuration at {}. Using built-in defaults.", path, exception);
        }
    }
}
