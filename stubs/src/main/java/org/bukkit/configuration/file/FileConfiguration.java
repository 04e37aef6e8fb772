// Stand-in for the Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.Yaml;

/** A YAML file read with SnakeYAML; a missing file reads as empty. */
public class FileConfiguration extends MemorySection {

    public FileConfiguration(java.io.File file) {
        super(read(file));
    }

    private static Map<?, ?> read(java.io.File file) {
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new Yaml().load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
