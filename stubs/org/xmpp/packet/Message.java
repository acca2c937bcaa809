package org.xmpp.packet;

/**
 * Stand-in for an XMPP message: its recipient and body.
 */
public class Message {

    private String to;

    private String body;

    /**
     * A string here; Tinder returns a JID.
     */
    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
