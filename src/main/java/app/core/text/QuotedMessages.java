package app.core.text;

/** Messages quoted in replies; a status quotes none. */
public class QuotedMessages {
    /**
     * Created once with the class; it holds no state.
     */
    private static final QuotedMessages instance = new QuotedMessages();

    public static QuotedMessages getInstance() {
        return instance;
    }
}
