// Stand-in for Bukkit's PluginDescriptionFile: what plugin.yml declares. Not the real API.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {

    private final String name;
    private final String main;
    private final String version;
    private final Set<String> commands;

    public PluginDescriptionFile(InputStream pluginYml) {
        Map<String, Object> yml = new Yaml().load(pluginYml);
        // A missing name, main or version becomes the text "null" here, whereas Bukkit's own class
        // rejects such a plugin.yml with an InvalidDescriptionException.
        name = String.valueOf(yml.get("name"));
        main = String.valueOf(yml.get("main"));
        version = String.valueOf(yml.get("version"));
        Object declared = yml.get("commands");
        commands = declared instanceof Map<?, ?> map
                ? map.keySet().stream().map(String::valueOf).collect(Collectors.toSet()) : Set.of();
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    /** Stand-in only: the names of the declared commands. */
    public Set<String> getCommands() {
        return commands;
    }
}
