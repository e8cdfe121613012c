package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens a link in the app that takes it. */
public class LinkLauncher {
    private static final LinkLauncher instance = new LinkLauncher();

    public static LinkLauncher getInstance() {
        return instance;
    }

    public void open(Context context, String url) {
        // startActivity throws ActivityNotFoundException when no installed app handles the URL.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
