/*
 * Handles a click on the log-clearing preference by clearing the logs through yo, rewriting the
 * preference summary with the size reported by the owning Assem_Clear screen, and showing a short
 * toast. The activity is kept as an Object and cast back on each click.
 */
package com.torvarix.youbasha.ui.YoSettings;

import android.preference.Preference;
import android.widget.Toast;

import com.torvarix.yo.yo;

public final class A_Clear implements Preference.OnPreferenceClickListener {
    public final int index;

    private static String decodeString(String str) {
        StringBuilder resultBuilder = new StringBuilder();
        char[] strArray = str.toCharArray();
        for (int i = 0; i < strArray.length; ++i) {
            switch ((i % 4)) {
                case 0:
                    resultBuilder.append((char) (strArray[i] ^ 0x2d7d9));
                    break;
                case 1:
                    resultBuilder.append((char) (strArray[i] ^ 0x56cbec6b));
                    break;
                case 2:
                    resultBuilder.append((char) (strArray[i] ^ 0xe233338e));
                    break;
                default:
                    resultBuilder.append((char) (strArray[i] ^ 0xFFFFFFFF));
                    break;
            }
        }
        return resultBuilder.toString();
    }

    public A_Clear(BasePreferenceActivity basePreferenceActivity, int i) {
        this.index = i;
        this.activity = basePreferenceActivity;
    }

    public final Object activity;

    public final boolean onPreferenceClick(Preference preference) {
        String str = decodeString("").intern();
        // Throws ClassCastException if the activity given to the constructor is not an
        // Assem_Clear.
        Assem_Clear assem_Clear = (Assem_Clear) this.activity;
        yo.clearWALogs();
        // The size is measured again after clearing, so the summary shows what remains.
        preference.setSummary(assem_Clear.getCacheSize() + decodeString("").intern());
        Toast.makeText(assem_Clear, yo.getString(str), Toast.LENGTH_SHORT).show();
        // Returning false leaves the click unconsumed, so the preference's default click handling
        // still runs.
        return false;
    }
}
