package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Stand-in for Bukkit's ConfigurationSection: a view on one map of a YAML tree, read and written
 * by dotted paths such as "Players.alice.world". A missing value reads as 0, 0.0, false, null or
 * an empty list.
 */
public class ConfigurationSection {

	protected final Map<String, Object> map;

	public ConfigurationSection(Map<String, Object> map) {
		this.map = map;
	}

	private Object get(String path) {
		Object value = map;
		for (String part : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(part);
		}
		return value;
	}

	/**
	 * Makes the sections on the way to the value.
	 */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] parts = path.split("\\.");
		Map<String, Object> section = map;
		for (int i = 0; i < parts.length - 1; i++) {
			if (!(section.get(parts[i]) instanceof Map)) {
				section.put(parts[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(parts[i]);
		}
		section.put(parts[parts.length - 1], value);
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}

	/**
	 * The keys of this section in file order; deep keys are not asked for.
	 */
	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<>(map.keySet());
	}

	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public double getDouble(String path) {
		return get(path) instanceof Number number ? number.doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean value && value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (get(path) instanceof List<?> values) {
			for (Object value : values) {
				list.add(String.valueOf(value));
			}
		}
		return list;
	}
}
