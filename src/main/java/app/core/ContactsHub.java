package app.core;

/** Entry to the contact services. */
public class ContactsHub {
    private static final ContactsHub instance = new ContactsHub();

    public static ContactsHub getInstance() {
        // The one shared instance, made when the class loads.
        return instance;
    }
}
