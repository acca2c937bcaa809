/*
 * Holds one user subscribed to a feed: a numeric ID, the user's JID and a hibernating flag, all
 * fixed by the constructor and exposed only through getters.
 */
package org.jivesoftware.plugins.instantFeeds;

import org.jivesoftware.database.JiveID;

/**
 * Holds information about a Openfire user subscribed to a feed.
 */
@JiveID(128)
public class FeedUser {

    private long ID;

    private String jid;

    private boolean hibernating;

    public FeedUser(long userID, String jid, boolean hibernating) {
        this.ID = userID;
        this.jid = jid;
        this.hibernating = hibernating;
    }

    public long getID() {
        return ID;
    }

    public String getJid() {
        return jid;
    }

    public boolean isHibernating() {
        return hibernating;
    }
}
