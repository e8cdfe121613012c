/*
 * Contract for screens with a preview that also listen for shared preference changes; implementors
 * provide initPreview and updatePreview alongside the inherited change callback.
 */
package com.torvarix.youbasha.ui.YoSettings;

import android.content.SharedPreferences;
import android.os.Handler;

public interface IPreviewScreen extends SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Interface fields are implicitly public static final, so every implementor shares this one
     * Handler. The no-argument constructor binds it to the Looper of the thread that first
     * initializes the interface and fails on a thread without one.
     */
    Handler mHandler = new Handler();

    private static String decodeString(String str) {
        StringBuilder resultBuilder = new StringBuilder();
        char[] strArray = str.toCharArray();
        for (int i = 0; i < strArray.length; ++i) {
            switch ((i % 4)) {
                case 0:
                    resultBuilder.append((char) (strArray[i] ^ 0x23870));
                    break;
                case 1:
                    resultBuilder.append((char) (strArray[i] ^ 0x56932181));
                    break;
                case 2:
                    resultBuilder.append((char) (strArray[i] ^ 0x1273cb8c));
                    break;
                default:
                    resultBuilder.append((char) (strArray[i] ^ 0xFFFFFFFF));
                    break;
            }
        }
        return resultBuilder.toString();
    }

    void initPreview();

    void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str);

    void updatePreview();
}
