package org.jivesoftware.openfire;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmpp.packet.Message;

/**
 * Stand-in for the host's message router: prints and keeps each message.
 */
public class MessageRouter {

    private final List<Message> routed = new CopyOnWriteArrayList<Message>();

    /**
     * Keeps the message; Openfire delivers it.
     */
    public void route(Message message) {
        System.out.println("Message to " + message.getTo() + ": " + message.getBody());
        routed.add(message);
    }

    public List<Message> getRoutedMessages() {
        return routed;
    }
}
