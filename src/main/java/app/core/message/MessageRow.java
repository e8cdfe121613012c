package app.core.message;

import app.core.jid.Jid;
import app.core.jid.UserJid;

import java.util.List;

/** One message of a chat. */
public class MessageRow {
    /** Media types: what a message holds. */
    public static final byte TEXT = 0, IMAGE = 1, AUDIO = 2, VIDEO = 3, CONTACT = 4, LOCATION = 5, DOCUMENT = 9, GIF = 13, REVOKED = 15, STICKER = 20;
    public final Key key;
    public final long timestamp;
    public byte mediaType;
    public boolean starred;
    /** The preview image of the message's media or link; null for none. */
    public byte[] thumbnail;
    /** Who wrote it; null when the chat's partner did. */
    public UserJid sender;
    /** For a system message, what happened (SystemMessageFactory's codes); 0 for a written one. */
    public int action;
    /** For a system message, the users it is about. */
    public List<UserJid> participants;
    /** What it says; null for a system message. */
    public String text;

    public MessageRow(Key key, long timestamp) {
        this.key = key;
        this.timestamp = timestamp;
    }

    public String getText() {
        return text;
    }

    /** @return who wrote it: the sender, or the chat's partner. */
    public Jid getSender() {
        return sender != null ? sender : key.remoteJid;
    }

    /** A message's identity: its chat, its direction and its id. */
    public static class Key {
        public final Jid remoteJid;
        public final boolean fromMe;
        public final String id;

        public Key(Jid remoteJid, boolean fromMe, String id) {
            this.remoteJid = remoteJid;
            this.fromMe = fromMe;
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && ((Key) o).remoteJid.equals(remoteJid) && ((Key) o).fromMe == fromMe && ((Key) o).id.equals(id);
        }

        @Override
        public int hashCode() {
            return (remoteJid.hashCode() * 31 + id.hashCode()) * 2 + (fromMe ? 1 : 0);
        }
    }
}
