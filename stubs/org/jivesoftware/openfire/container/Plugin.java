package org.jivesoftware.openfire.container;

import java.io.File;

/**
 * Stand-in for the host's plugin interface.
 */
public interface Plugin {

    void initializePlugin(PluginManager manager, File pluginDirectory);

    void destroyPlugin();
}
