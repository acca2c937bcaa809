package org.jivesoftware.database;

/**
 * Stand-in for the host's id type annotation.
 */
public @interface JiveID {

    int value();
}
