package org.jivesoftware.openfire.container;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's plugin manager.
 */
public class PluginManager {

    private final Map<String, Plugin> plugins = new ConcurrentHashMap<String, Plugin>();

    /**
     * Takes a ready plugin object and initializes it, loading no plugin files.
     */
    public void loadPlugin(String name, Plugin plugin, File pluginDirectory) {
        plugin.initializePlugin(this, pluginDirectory);
        plugins.put(name, plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }
}
