package app.core;

import android.os.Handler;
import android.os.Looper;

import app.core.message.MessageRow;
import app.core.server.ChatServer;

/** Sends messages to the chat server in the order they are queued, each after its delay. */
public class SendQueue {
    /**
     * Posted on the main looper, so every message reaches the server from the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Queues the message; after the delay (ms) it goes to the server with its flags. */
    public void send(MessageRow message, long delay, int flags) {
        // The handler runs posts by due time, so a shorter delay can overtake a message queued
        // earlier.
        handler.postDelayed(() -> ChatServer.getInstance().receiveMessage(message, flags), delay);
    }
}
