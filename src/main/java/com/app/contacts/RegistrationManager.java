/*
 * Holds one shared instance, made when the class loads and reached through getInstance; the class
 * keeps no state.
 */
package com.app.contacts;

/** The own registration's lifecycle. */
public class RegistrationManager {
    private static final RegistrationManager instance = new RegistrationManager();

    public static RegistrationManager getInstance() {
        return instance;
    }
}
