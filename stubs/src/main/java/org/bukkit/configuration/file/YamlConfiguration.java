/*
 * Reads and writes the whole tree through SnakeYAML.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/*
 * Stand-in for Bukkit's YamlConfiguration: SnakeYAML reads and writes the file.
 */
public class YamlConfiguration extends FileConfiguration {

	@Override
	public void load(File file) throws IOException {
		try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
			// Malformed YAML escapes as SnakeYAML's unchecked YAMLException. Bukkit's load throws
			// InvalidConfigurationException instead. The map is cleared only after a successful
			// parse.
			Map<String, Object> loaded = new Yaml().load(in);
			map.clear();
			if (loaded != null) {
				map.putAll(loaded);
			}
		}
	}

	@Override
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(map, out);
		}
	}
}
