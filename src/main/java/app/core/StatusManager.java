package app.core;

import app.core.data.MessageStore;
import app.core.message.MessageRow;
import app.core.messages.factory.MessageFactory;
import app.core.system.Clock;

/** Posts the user's status updates: makes each, stores it and queues it for the chat server. */
public class StatusManager {
    /**
     * A single instance, built when the class loads.
     */
    private static final StatusManager instance = new StatusManager();
    public final MessageFactory messageFactory = new MessageFactory();
    public final Clock clock = Clock.getInstance();
    public final MessageStore messageStore = MessageStore.getInstance();
    public final SendQueue sendQueue = new SendQueue();

    public static StatusManager getInstance() {
        return instance;
    }

    /** A status is written by the own account, which the server names as its sender. */
    public void prepare(MessageRow message) {
        // A sender already set on the message is always replaced with the own jid.
        message.sender = ContactManager.getInstance().selfJid;
    }
}
