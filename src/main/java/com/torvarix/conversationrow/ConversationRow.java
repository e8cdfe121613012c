package com.torvarix.conversationrow;

import android.net.Uri;

import app.core.ContactManager;
import app.core.contacts.ContactNameProvider;
import app.core.jid.Jid;
import app.core.system.locale.SettingsStore;

import java.util.HashSet;
import java.util.Set;

/** What the rows of a chat's messages share. */
public class ConversationRow {
    /** @return the places in the link of its host's non-ASCII characters (look-alike letters), or null for none. */
    public static Set<Integer> getSuspiciousCharacters(SettingsStore strings, ContactManager contacts, ContactNameProvider names, String link, Jid sender) {
        String host = Uri.parse(link.contains("://") ? link : "http://" + link).getHost();
        Set<Integer> found = new HashSet<>();
        // Positions count in the link as given: the host's first occurrence in it. With no host,
        // start is -1, the loop never runs and null comes back.
        int start = host == null ? -1 : link.indexOf(host);
        for (int i = 0; start >= 0 && i < host.length(); i++) {
            // 0x7f is the last ASCII code. For "xé.com", start is 0 and 'é' is at 1, so the result
            // is {1}.
            if (host.charAt(i) > 0x7f) {
                found.add(start + i);
            }
        }
        return found.isEmpty() ? null : found;
    }
}
