package org.jivesoftware.openfire;

/**
 * Stand-in for the host server's information.
 */
public class XMPPServerInfo {

    public String getName() {
        return "localhost";
    }
}
