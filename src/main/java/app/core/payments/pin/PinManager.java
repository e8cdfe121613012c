/*
 * One eagerly created instance that owns its own PinCryptoHelper and keeps the shared
 * ConnectionContext. Every getInstance call returns that same object.
 */
package app.core.payments.pin;

import app.core.ConnectionContext;
import app.core.payments.pin.crypto.PinCryptoHelper;

/** The payment PIN's requests. */
public class PinManager {
    private static final PinManager instance = new PinManager();
    public final PinCryptoHelper pinCrypto = new PinCryptoHelper();
    public final ConnectionContext connectionContext = ConnectionContext.getInstance();

    public static PinManager getInstance() {
        return instance;
    }
}
