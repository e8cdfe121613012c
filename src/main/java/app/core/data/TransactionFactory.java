package app.core.data;

/** Payment transactions in chats; the emoji popup is handed it, a status carries none. */
public class TransactionFactory {
    private static final TransactionFactory instance = new TransactionFactory();

    public static TransactionFactory getInstance() {
        return instance;
    }
}
