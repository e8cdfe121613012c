package app.core.security;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * STAND-IN for the device's key store (Android's "AndroidKeyStore" provider, which a device holds
 * and Robolectric lacks): it keeps the keys it made, by alias.
 */
public final class DeviceKeyStore {
    private static final Map<String, SecretKey> keys = new HashMap<>();

    private DeviceKeyStore() {
    }

    public static synchronized boolean containsAlias(String alias) {
        return keys.containsKey(alias);
    }

    /** Makes a new AES key under the alias. */
    public static synchronized void generateKey(String alias) throws GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        keys.put(alias, generator.generateKey());
    }
}
