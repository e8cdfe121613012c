package com.app.util;

import android.text.TextUtils;

import app.core.system.locale.SettingsStore;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/** Calling codes, regions and country names. */
public class PhoneUtils {
    private static final PhoneUtils instance = new PhoneUtils();

    public static PhoneUtils getInstance() {
        return instance;
    }

    /** @return whether the digits are a calling code that has a region. */
    public static boolean isValidCountryCode(String callingCode) {
        // Calling codes have at most three digits. The pattern also means parseInt cannot throw
        // here.
        return callingCode != null && callingCode.matches("[0-9]{1,3}")
                && !"ZZ".equals(PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(callingCode)));
    }

    /** @return the region when it is known, else the main region of the calling code, else "ZZ". */
    public static String getIsoCode(String callingCode, String region) {
        if (region != null && !"ZZ".equals(region)) {
            return region;
        }
        // "ZZ" is the library's unknown region. A code shared by several regions gives its main
        // one, so "1" gives "US".
        return isValidCountryCode(callingCode) ? PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(callingCode)) : "ZZ";
    }

    /** @return the region's name in the app's locale, or "". */
    public String getCountryName(SettingsStore strings, String iso) {
        // "ZZ" and no region both show no name, not a code.
        if (TextUtils.isEmpty(iso) || "ZZ".equals(iso)) {
            return "";
        }
        // The name is given in the app's language, so "DE" shows "Germany" in English.
        return new Locale("", iso).getDisplayCountry(strings.getLocale());
    }
}
