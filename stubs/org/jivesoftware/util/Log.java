package org.jivesoftware.util;

/**
 * Stand-in for the host's log.
 */
public class Log {

    public static void debug(String message) {
        System.err.println("DEBUG " + message);
    }
}
