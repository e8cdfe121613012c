package app.core.data;

/** Tells the screens that show chats when they change. */
public class ChatObserver {
    public static final ChatObserver INSTANCE = new ChatObserver();
}
