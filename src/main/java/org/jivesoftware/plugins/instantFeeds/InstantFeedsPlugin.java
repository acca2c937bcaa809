/*
 * Keeps feed subscriptions in memory, keyed by feed URL, and pushes update notices to subscribers
 * as XMPP messages. addFeed subscribes a verified request at once; otherwise it parks the request
 * under a random code and messages the user a verify link, and verifyRequest later consumes that
 * code and subscribes. loadFeed and discoverFeeds fetch and parse a feed or an HTML page that
 * links to feeds. addFeedUpdate sends the feed title and first entry to each subscriber of that
 * URL who is not hibernating.
 */
package org.jivesoftware.plugins.instantFeeds;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.container.Plugin;
import org.jivesoftware.openfire.container.PluginManager;
import org.jivesoftware.util.Log;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.xmpp.packet.Message;

import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

/**
 * Keeps in memory which XMPP users subscribe to which feed, and messages them when a feed is updated.
 */
public class InstantFeedsPlugin implements Plugin {

    /**
     * Maps a confirmation code to its waiting request; a code is removed on first use, so each
     * link works once.
     */
    private Map<String, FeedSubscriptionRequest> pendingRequests = new ConcurrentHashMap<String, FeedSubscriptionRequest>();

    /**
     * Maps a feed URL to its subscribers; the lists are copy-on-write, so getFeeds and
     * addFeedUpdate can iterate while subscribe or deleteFeed change them.
     */
    private Map<String, List<FeedUser>> subscriptions = new ConcurrentHashMap<String, List<FeedUser>>();

    /**
     * Changed only inside synchronized subscribe, so each new FeedUser gets a distinct id,
     * counting up from 1.
     */
    private long lastUserID;

    public void initializePlugin(PluginManager manager, File pluginDirectory) {
    }

    public void destroyPlugin() {
    }

    public void addFeed(FeedSubscriptionRequest request) {
        if (request.isVerified()) {
            subscribe(request);
            return;
        }
        String code = UUID.randomUUID().toString();
        pendingRequests.put(code, request);
        sendMessage(request.getJid(), "Confirm your subscription to " + request.getUrl() + ": http://"
                + XMPPServer.getInstance().getServerInfo().getName()
                + ":9090/plugins/instantfeeds/api/http/subscriptions/verify?v=" + code);
    }

    public FeedSubscriptionRequest verifyRequest(String code) {
        // An unknown or already used code gives null here, so nothing is subscribed and the caller
        // gets null.
        FeedSubscriptionRequest request = pendingRequests.remove(code);
        if (request != null) {
            subscribe(request);
        }
        return request;
    }

    /**
     * Synchronized so that two requests for the same JID cannot both pass the duplicate check and
     * both be added.
     */
    private synchronized void subscribe(FeedSubscriptionRequest request) {
        List<FeedUser> users = subscriptions.computeIfAbsent(request.getUrl(), url -> new CopyOnWriteArrayList<FeedUser>());
        for (FeedUser user : users) {
            if (user.getJid().equals(request.getJid())) {
                return;
            }
        }
        users.add(new FeedUser(++lastUserID, request.getJid(), false));
    }

    /**
     * A JID appears at most once per list, so each URL is returned at most once.
     */
    public List<String> getFeeds(String jid) {
        List<String> feeds = new ArrayList<String>();
        for (Map.Entry<String, List<FeedUser>> subscription : subscriptions.entrySet()) {
            for (FeedUser user : subscription.getValue()) {
                if (user.getJid().equals(jid)) {
                    feeds.add(subscription.getKey());
                }
            }
        }
        return feeds;
    }

    public void deleteFeed(String jid, String url) {
        // For an unknown URL the removal runs on a throwaway list and adds no key; a known URL
        // keeps its key even when its list becomes empty.
        subscriptions.getOrDefault(url, new ArrayList<FeedUser>()).removeIf(user -> user.getJid().equals(jid));
    }

    public Feed loadFeed(String url) {
        try {
            // Any failure, such as a malformed URL, a read error or content that does not parse as
            // a feed, yields null.
            return new Feed(url, new SyndFeedInput().build(new XmlReader(new URL(url))));
        } catch (Exception e) {
            Log.debug("No feed at " + url + ": " + e);
            return null;
        }
    }

    public List<String> discoverFeeds(String url) {
        List<String> feeds = new ArrayList<String>();
        try {
            for (Element link : Jsoup.parse(new URL(url).openStream(), null, url).select("link[rel=alternate][type~=application/(rss|atom)\\+xml]")) {
                feeds.add(link.absUrl("href"));
            }
        } catch (Exception e) {
            Log.debug("No page at " + url + ": " + e);
        }
        return feeds;
    }

    public void addFeedUpdate(Feed feed) {
        String body = feed.getSyndFeed().getTitle();
        List<SyndEntry> entries = feed.getSyndFeed().getEntries();
        if (!entries.isEmpty()) {
            body += ": " + entries.get(0).getTitle() + " " + entries.get(0).getLink();
        }
        // A URL nobody subscribes to sends nothing.
        for (FeedUser user : subscriptions.getOrDefault(feed.getUrl(), new ArrayList<FeedUser>())) {
            if (!user.isHibernating()) {
                sendMessage(user.getJid(), body);
            }
        }
    }

    private void sendMessage(String jid, String body) {
        Message message = new Message();
        message.setTo(jid);
        message.setBody(body);
        XMPPServer.getInstance().getMessageRouter().route(message);
    }
}
