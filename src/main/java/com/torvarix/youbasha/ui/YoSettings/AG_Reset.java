/*
 * Forwards a dialog button click, with the dialog and the pressed button code, to
 * SecPrivacy.ag_reset through one shared listener; the private constructor means callers pass
 * INSTANCE rather than creating their own.
 */
package com.torvarix.youbasha.ui.YoSettings;

import android.content.DialogInterface;

public final class AG_Reset implements DialogInterface.OnClickListener {
    public static final AG_Reset INSTANCE = new AG_Reset();

    private AG_Reset() {
    }

    /**
     * Builds a string by XORing each char with one of four keys chosen by its position modulo 4,
     * so index 5 uses the second key; the char cast keeps only the low 16 bits.
     */
    private static String decodeString(String str) {
        StringBuilder resultBuilder = new StringBuilder();
        char[] strArray = str.toCharArray();
        for (int i = 0; i < strArray.length; ++i) {
            switch ((i % 4)) {
                case 0:
                    resultBuilder.append((char) (strArray[i] ^ 0x3d9ab));
                    break;
                case 1:
                    resultBuilder.append((char) (strArray[i] ^ 0x5854ad22));
                    break;
                case 2:
                    resultBuilder.append((char) (strArray[i] ^ 0x1d81c655));
                    break;
                default:
                    resultBuilder.append((char) (strArray[i] ^ 0xFFFFFFFF));
                    break;
            }
        }
        return resultBuilder.toString();
    }

    public final void onClick(DialogInterface dialog, int which) {
        SecPrivacy.ag_reset(dialog, which);
    }
}
