package org.jivesoftware.openfire;

import org.jivesoftware.openfire.container.PluginManager;

/**
 * Stand-in for the host server.
 */
public class XMPPServer {

    private static final XMPPServer instance = new XMPPServer();

    private PluginManager pluginManager = new PluginManager();

    private MessageRouter messageRouter = new MessageRouter();

    public static XMPPServer getInstance() {
        return instance;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public XMPPServerInfo getServerInfo() {
        return new XMPPServerInfo();
    }

    /**
     * This stub's router only prints and keeps messages, delivering none, unlike Openfire.
     */
    public MessageRouter getMessageRouter() {
        return messageRouter;
    }
}
