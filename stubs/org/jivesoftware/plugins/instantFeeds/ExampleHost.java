/*
 * Registers the plugin, then serves its web app; port 0 takes a free port.
 */
package org.jivesoftware.plugins.instantFeeds;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.jivesoftware.openfire.XMPPServer;

/**
 * Example host: registers the plugin and serves its servlets.
 */
public class ExampleHost {

    public static Server start(int port) throws Exception {
        XMPPServer.getInstance().getPluginManager().loadPlugin("instantfeeds", new InstantFeedsPlugin(), new File("src/main/web"));
        Server server = new Server(port);
        server.setHandler(new WebAppContext("src/main/web", "/plugins/instantfeeds"));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(9090).join();
    }
}
