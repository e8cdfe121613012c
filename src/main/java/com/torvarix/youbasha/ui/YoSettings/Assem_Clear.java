/*
 * Preference screen that shows how much space the cache files take and lets the user clear them.
 * onCreate loads the layout and preference resources, writes the size in megabytes into one
 * preference's summary, and attaches an A_Clear listener. That listener calls getCacheSize again
 * after clearing.
 */
package com.torvarix.youbasha.ui.YoSettings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.Preference;

import com.torvarix.yo.yo;
import com.torvarix.youbasha.backuprestore.CacheFileFilter;

import java.io.File;

public class Assem_Clear extends BasePreferenceActivity {
    public static final int baseline = 0;

    private static String decodeString(String str) {
        StringBuilder resultBuilder = new StringBuilder();
        char[] strArray = str.toCharArray();
        for (int i = 0; i < strArray.length; ++i) {
            switch ((i % 4)) {
                case 0:
                    resultBuilder.append((char) (strArray[i] ^ 0x409e5));
                    break;
                case 1:
                    resultBuilder.append((char) (strArray[i] ^ 0x5863b926));
                    break;
                case 2:
                    resultBuilder.append((char) (strArray[i] ^ 0x52581c94));
                    break;
                default:
                    resultBuilder.append((char) (strArray[i] ^ 0xFFFFFFFF));
                    break;
            }
        }
        return resultBuilder.toString();
    }

    /**
     * This calls onCreatePrivate instead of super.onCreate, so the missing-super-call lint warning
     * is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle bundle) {
        super.onCreatePrivate(bundle);
        setContentView(yo.getID(decodeString("").intern(), decodeString("").intern()));
        addPreferencesFromResource(yo.getID(decodeString("").intern(), decodeString("").intern()));
        Preference clearWALogs = findPreference(decodeString("").intern());
        clearWALogs.setSummary(getCacheSize() + decodeString("").intern());
        clearWALogs.setOnPreferenceClickListener(new A_Clear(this, 1));
    }

    public final long getCacheSize() {
        long cacheSize = 0;
        // Any exception inside, such as a null listFiles result when the folder is missing, is
        // swallowed and the sum so far is returned.
        try {
            // Only files accepted by CacheFileFilter(10) in the folder under yo.datafolder are
            // counted.
            File[] listFiles = new File(yo.datafolder + decodeString("").intern()).listFiles(new CacheFileFilter(10));
            int i = 0;
            int length = listFiles.length;
            String str = decodeString("").intern();
            // This state loop acts as a for loop: one state checks i < length, another adds the
            // size of listFiles[i] and advances i, and the exit state breaks out of l1.
            l1:
            while (true) {
                switch (str.hashCode() ^ 0xf28ed7b9) {
                    case -319672638:
                        str = i < length ? decodeString("").intern() : decodeString("").intern();
                        break;
                    case -449360004:
                        break l1;
                    case -328988740:
                        str = decodeString("").intern();
                        break;
                    case -1095077060:
                        cacheSize += listFiles[i].length();
                        i++;
                        str = decodeString("").intern();
                        break;
                }
            }
        } catch (Exception ignored) {
        }
        // Integer division gives whole mebibytes, rounded down, so 1,572,864 bytes gives 1 and
        // anything under 1,048,576 bytes gives 0.
        return cacheSize / 1048576;
    }
}
