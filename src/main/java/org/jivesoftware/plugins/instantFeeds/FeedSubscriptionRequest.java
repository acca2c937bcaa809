/*
 * Carries one feed subscription request: the subscriber's JID, the feed URL, an optional
 * confirmation URL and a verified flag, all set by the constructors and read through getters.
 */
package org.jivesoftware.plugins.instantFeeds;

/**
 * Holds a request to subscribe to a feed.
 */
public class FeedSubscriptionRequest {

    private String jid;

    private String url;

    private String confirmationURL;

    private boolean verified;

    public FeedSubscriptionRequest() {
    }

    public FeedSubscriptionRequest(String jid, String url) {
        this.jid = jid;
        this.url = url;
        // Only this constructor sets verified to true; the three-argument one leaves it false and
        // stores the confirmation URL instead.
        this.verified = true;
    }

    public FeedSubscriptionRequest(String jid, String url, String confirmationURL) {
        this.jid = jid;
        this.url = url;
        this.confirmationURL = confirmationURL;
    }

    public String getJid() {
        return jid;
    }

    public String getUrl() {
        return url;
    }

    public String getConfirmationURL() {
        return confirmationURL;
    }

    public boolean isVerified() {
        return verified;
    }
}
