package org.jivesoftware.plugins.instantFeeds;

import com.rometools.rome.feed.synd.SyndFeed;

/**
 * Holds a downloaded feed: its URL and its parsed content.
 */
public class Feed {

    private String url;

    /**
     * Never checked here; a null value fails later in addFeedUpdate.
     */
    private SyndFeed syndFeed;

    public Feed(String url, SyndFeed syndFeed) {
        this.url = url;
        this.syndFeed = syndFeed;
    }

    public String getUrl() {
        return url;
    }

    public SyndFeed getSyndFeed() {
        return syndFeed;
    }
}
