package org.xmpp.packet;

/**
 * Stand-in for an XMPP address, node@domain/resource: rejects a malformed one.
 */
public class JID {

    public JID(String jid) {
        if (!jid.matches("([^\\s\"&'/:<>@]+@)?[^\\s\"&'/:<>@]+(/.+)?")) {
            throw new IllegalArgumentException("Malformed JID: " + jid);
        }
    }
}
