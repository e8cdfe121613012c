package app.core.text;

import android.text.BidiFormatter;

import app.core.jid.ChatJid;
import app.core.jid.InvalidJidException;
import app.core.jid.Jid;
import app.core.jid.StatusBroadcast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Checks on jids. */
public final class EmptyChecker {
    private EmptyChecker() {
    }

    public static boolean isEmpty(Jid jid) {
        // A null jid counts as empty, and so does one whose raw string is empty.
        return jid == null || jid.getRawJid().isEmpty();
    }

    /** Pseudo jids stand for no real chat: the server's own and the status broadcast. */
    public static boolean isPseudoJid(Jid jid) {
        // A null jid is never a pseudo jid.
        return jid != null && (jid.isSystemJid() || "status@broadcast".equals(jid.getRawJid()));
    }

    public static boolean areEqual(Object a, Object b) {
        // Two nulls are equal; a null and a non-null are not.
        return a == null ? b == null : a.equals(b);
    }

    /** @return the raw strings of the jids, in order. */
    public static ArrayList<String> toRawStrings(Collection<? extends Jid> jids) {
        // Sized to the collection up front. A null jid in the collection throws.
        ArrayList<String> raw = new ArrayList<>(jids.size());
        for (Jid jid : jids) {
            raw.add(jid.getRawJid());
        }
        return raw;
    }

    /** @return the raw jids parsed as that type, in order, leaving out the others; empty for null. */
    public static <T extends Jid> List<T> fromStrings(Class<T> type, List<String> raw) {
        List<T> jids = new ArrayList<>();
        // A null list reads as empty, so the result is never null.
        for (String string : raw == null ? new ArrayList<String>() : raw) {
            try {
                Jid jid = Jid.fromString(string);
                // A jid that parses but is of another type is dropped, just as an unparsable
                // string is.
                if (type.isInstance(jid)) {
                    jids.add(type.cast(jid));
                }
            } catch (InvalidJidException e) {
                // not a jid: left out
            }
        }
        return jids;
    }

    /** A status holds videos of a limited length only. */
    public static boolean isDurationLimited(ChatJid jid) {
        // equals is called on the constant, so a null jid gives false.
        return StatusBroadcast.jid.equals(jid);
    }

    /** A file name as shown: kept in its own direction inside text of either direction. */
    public static CharSequence formatFileName(String fileName) {
        // Uses the default locale's direction, where SettingsStore.adjustDirection uses the app's
        // layout direction.
        return BidiFormatter.getInstance().unicodeWrap(fileName);
    }

    /** @return the file name's extension without the dot, or "" when it has none. */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Only the last dot counts: "a.tar.gz" gives "gz", "name." gives "" and ".bashrc" gives
        // "bashrc".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
