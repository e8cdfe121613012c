package com.torvarix;

import android.net.Uri;

import java.util.List;

/** Group invite links; the screen that joins a group by one is not in this build, only its link check. */
public final class AcceptInviteLinkActivity {
    /** The host of the app's group invite links: https://chat.torvarix.net/CODE. */
    public static final String INVITE_HOST = "chat.torvarix.net";

    private AcceptInviteLinkActivity() {
    }

    /** @return the invite code of a group invite link, or null for any other link. */
    public static String getInviteCode(Uri uri) {
        List<String> path = uri.getPathSegments();
        // The host check ignores case, and a link with no host gives null. Only one path segment
        // is read: ".../AbC123" gives "AbC123", ".../a/b" gives null.
        return INVITE_HOST.equalsIgnoreCase(uri.getHost()) && path.size() == 1 ? path.get(0) : null;
    }
}
