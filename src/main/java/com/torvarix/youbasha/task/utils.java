package com.torvarix.youbasha.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Settings helpers. */
public final class utils {
    private utils() {
    }

    /** Opens the link in the app that views it (the browser). */
    public static void openLink(Context context, String url) {
        // Throws ActivityNotFoundException when no installed app handles the link.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The settings' string decoder. Hidden strings stay hidden: returns its input unchanged. */
    public static String dbsf(String s, int n) {
        // n is not read.
        return s;
    }
}
