package c.a.f;

import app.core.security.DeviceKeyStore;
import app.core.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.security.GeneralSecurityException;

/** Own helpers. */
public final class p {
    private p() {
    }

    /** @return the number's digits only, or null for null. */
    public static String f(String number) {
        return number == null ? null : PhoneNumberUtil.normalizeDigitsOnly(number);
    }

    /** Makes sure the device's key store holds a key under the alias. */
    public static void d(String alias) {
        try {
            if (!DeviceKeyStore.containsAlias(alias)) DeviceKeyStore.generateKey(alias);
        } catch (GeneralSecurityException e) {
            Log.e("p/d: no key for " + alias, e);
        }
    }
}
