package org.jivesoftware.plugins.instantFeeds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.util.Log;

/**
 * <p>This class provides an implementation for the XML-RPC ping interface.
 * Basically, anybody may tell us that some RSS/Atom feed has changed. We will immediately download it.</p>
 * <p>The caller is identified as "name" and "url". This information is used to discover the Atom/RSS feed. The
 * location of the feed can also be given as an argument.</p>
 */
public class InstantFeedsXMLRPC {

    /**
     * The url is first loaded as a feed itself. Only if that fails is the page searched for feeds,
     * and then just the first one found is loaded.
     */
    public Map ping(String name, String url) {
        // The name is only logged and plays no part in locating the feed.
        Log.debug("name=" + name + ",url=" + url);

        Map results = new HashMap();

        InstantFeedsPlugin plugin = (InstantFeedsPlugin) XMPPServer.getInstance().getPluginManager().getPlugin("instantfeeds");

        Feed f = plugin.loadFeed(url);
        if (f != null) {
            // We were able to load the URL. Add to list to notify users
            plugin.addFeedUpdate(f);
        } else {
            // Try do discover the feed
            List<String> feeds = plugin.discoverFeeds(url);
            if (feeds != null && feeds.size() > 0) {
                // Load the first feed
                f = plugin.loadFeed(feeds.get(0));
                if (f != null) {
                    plugin.addFeedUpdate(f);
                }
            }
        }

        // We always reply with a success.
        results.put("flerror", false);
        results.put("message", "Thanks for the ping.");

        return results;
    }

    /**
     * The shorter forms pass null for changes and category, which are only logged.
     */
    public Map extendedPing(String name, String url, String feed) {
        return extendedPing(name, url, null, feed, null);
    }

    public Map extendedPing(String name, String url, String changes, String feed) {
        return extendedPing(name, url, changes, feed, null);
    }

    public Map extendedPing(String name, String url, String changes, String feed, String category) {
        Log.debug("name=" + name + ",url=" + url + ",changes=" + changes + ",feed=" + feed + ",category=" + category);

        Map results = new HashMap();

        InstantFeedsPlugin plugin = (InstantFeedsPlugin) XMPPServer.getInstance().getPluginManager().getPlugin("instantfeeds");

        // Unlike ping, no discovery is tried here. If the feed argument does not load, nothing is
        // queued.
        Feed f = plugin.loadFeed(feed);
        if (f != null) {
            // We were able to load the URL. Add to list to notify users
            plugin.addFeedUpdate(f);
        }

        // We always reply with success.
        results.put("flerror", false);
        results.put("message", "Thanks for the ping.");

        return results;
    }
}
