/*
 * Activity that only shows a layout whose resource id is resolved by name through yo.getID, with
 * all other behavior coming from BaseSettingsActivity and that layout.
 */
package com.torvarix.youbasha.ui.YoSettings;

import android.os.Bundle;

import com.torvarix.yo.yo;

public class GoldenApps extends BaseSettingsActivity {
    public static final int defaultValue = 0;

    /**
     * Each char is XORed with a key chosen by its index modulo 4, and the cast cuts the result to
     * 16 bits.
     */
    private static String decodeString(String str) {
        StringBuilder resultBuilder = new StringBuilder();
        char[] strArray = str.toCharArray();
        for (int i = 0; i < strArray.length; ++i) {
            switch ((i % 4)) {
                case 0:
                    resultBuilder.append((char) (strArray[i] ^ 0x44bc6));
                    break;
                case 1:
                    resultBuilder.append((char) (strArray[i] ^ 0x587e86e8));
                    break;
                case 2:
                    resultBuilder.append((char) (strArray[i] ^ 0xb74f9e72));
                    break;
                default:
                    resultBuilder.append((char) (strArray[i] ^ 0xFFFFFFFF));
                    break;
            }
        }
        return resultBuilder.toString();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(yo.getID(decodeString("").intern(), decodeString("").intern()));
    }
}
