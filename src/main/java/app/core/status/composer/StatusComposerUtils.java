package app.core.status.composer;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageButton;

import com.torvarix.R;

import app.core.TextFormatter;
import app.core.data.PrivacyManager;
import app.core.system.locale.SettingsStore;

/** The status composer's helpers. */
public final class StatusComposerUtils {
    private StatusComposerUtils() {
    }

    /** Shows the send button (full size) or hides it (shrunk to nothing), growing or shrinking it when animated. */
    public static void animateSendButton(ImageButton button, boolean shown, boolean animate) {
        float scale = shown ? 1f : 0f;
        if (animate) {
            // Animates from whatever scale the button has now, so a reversal mid-way starts where
            // it stands.
            button.animate().scaleX(scale).scaleY(scale).setDuration(160);
        } else {
            // Cancels a running animation first; otherwise it would finish later and undo the
            // scale set below.
            button.animate().cancel();
            button.setScaleX(scale);
            button.setScaleY(scale);
        }
    }

    /** Speaks the text to accessibility services (a colour's or font's name). */
    public static void announce(Activity activity, TextFormatter formatter, String text) {
        activity.getWindow().getDecorView().announceForAccessibility(text);
    }

    /** Who sees the status: the user's contacts (the only audience this build has). */
    public static CharSequence getPrivacyText(PrivacyManager privacy, SettingsStore strings) {
        return strings.getString(R.string.status_privacy_contacts);
    }

    /** @return whether the (trimmed) text can go as a status: it is not empty. */
    public static boolean isSendable(Activity activity, TextFormatter formatter, String text) {
        // Only emptiness is checked: text of only spaces passes unless the caller has trimmed it.
        return !TextUtils.isEmpty(text);
    }
}
