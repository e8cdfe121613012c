/*
 * Stores a message key as three extras (remote jid, from-me flag and id) and reads it back;
 * writers and readers must use the same extra names.
 */
package app.core.util;

import android.content.Intent;
import android.os.Bundle;

import app.core.jid.InvalidJidException;
import app.core.jid.Jid;
import app.core.message.MessageRow;

/** A message's key in extras. */
public final class MessageKeys {
    private MessageKeys() {
    }

    /** @return the key, or null when the extras hold none. */
    public static MessageRow.Key readFromBundle(Bundle bundle) {
        try {
            // A missing from-me extra reads as false and a missing id as null; only a jid that
            // fails to parse makes the whole key null.
            return new MessageRow.Key(Jid.fromString(bundle.getString("key_remote_jid")), bundle.getBoolean("key_from_me"),
                    bundle.getString("key_id"));
        } catch (InvalidJidException e) {
            return null;
        }
    }

    public static MessageRow.Key readFromIntent(Intent intent) {
        return intent.getExtras() == null ? null : readFromBundle(intent.getExtras());
    }

    public static void writeToBundle(Bundle bundle, MessageRow.Key key) {
        bundle.putString("key_remote_jid", key.remoteJid.getRawJid());
        bundle.putBoolean("key_from_me", key.fromMe);
        bundle.putString("key_id", key.id);
    }

    public static void writeToIntent(Intent intent, MessageRow.Key key) {
        Bundle bundle = new Bundle();
        writeToBundle(bundle, key);
        // putExtras merges the bundle into the intent, so any extras the intent already holds are
        // kept.
        intent.putExtras(bundle);
    }
}
