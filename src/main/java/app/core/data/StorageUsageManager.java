package app.core.data;

import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.core.jid.ChatJid;
import app.core.message.MessageRow;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The storage that each chat's messages take, and the deletion of a chat's messages by type. */
public class StorageUsageManager {
    /** The media types of the storage screen's rows, by row. */
    public static final byte[] ROW_MEDIA_TYPES = {MessageRow.GIF, MessageRow.TEXT, MessageRow.AUDIO, MessageRow.IMAGE, MessageRow.VIDEO,
            MessageRow.CONTACT, MessageRow.DOCUMENT, MessageRow.LOCATION, MessageRow.STICKER};
    private static final StorageUsageManager instance = new StorageUsageManager();
    /** Told on the main thread when a chat's usage changed. */
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** Runs the deletions one after another, off the main thread. */
    public final Handler deletionQueue;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Map<ChatJid, ChatMemoryModel> usage = new ConcurrentHashMap<>();

    private StorageUsageManager() {
        // One thread for the whole process; deletions run on it in the order they were posted.
        HandlerThread thread = new HandlerThread("deletions");
        thread.start();
        deletionQueue = new Handler(thread.getLooper());
    }

    public static StorageUsageManager getInstance() {
        return instance;
    }

    public interface Listener {
        void onUsageChanged(ChatJid chat);
    }

    /** The chat's messages by type and the sizes of their media files on this device. */
    public ChatMemoryModel calculateUsage(ChatJid chat) {
        ChatMemoryModel model = new ChatMemoryModel();
        // Runs on the caller's thread and reads each row's file length from disk.
        try (Cursor cursor = MessageDatabase.get().rawQuery("SELECT media_type, file_path FROM messages WHERE chat = ?", new String[] {chat.getRawJid()})) {
            while (cursor.moveToNext()) {
                // A missing file has length 0, so files already deleted add nothing.
                long bytes = cursor.isNull(1) ? 0 : new File(cursor.getString(1)).length();
                model.numberOfMessages++;
                model.overallSize += bytes;
                // Types outside the screen's rows still count in numberOfMessages and overallSize.
                switch (cursor.getInt(0)) {
                    case MessageRow.GIF: model.numberOfGifs++; model.mediaGifBytes += bytes; break;
                    case MessageRow.TEXT: model.numberOfTexts++; break;
                    case MessageRow.AUDIO: model.numberOfAudios++; model.mediaAudioBytes += bytes; break;
                    case MessageRow.IMAGE: model.numberOfImages++; model.mediaImageBytes += bytes; break;
                    case MessageRow.VIDEO: model.numberOfVideos++; model.mediaVideoBytes += bytes; break;
                    case MessageRow.CONTACT: model.numberOfContacts++; break;
                    case MessageRow.DOCUMENT: model.numberOfDocuments++; model.mediaDocumentBytes += bytes; break;
                    case MessageRow.LOCATION: model.numberOfLocations++; break;
                    case MessageRow.STICKER: model.numberOfStickers++; model.mediaStickerBytes += bytes; break;
                    default: break;
                }
            }
        }
        return model;
    }

    /** Keeps the chat's latest figures. */
    public void saveUsage(ChatJid chat, ChatMemoryModel model) {
        usage.put(chat, model);
    }

    /** Deletes the chat's messages of these types and their files on the deletion queue; pending until it ends, then the listeners are told. */
    public void deleteMessages(ChatJid chat, byte[] mediaTypes) {
        MessageStore store = MessageStore.getInstance();
        // Recorded before the task is queued, so the chat reads as pending as soon as this
        // returns; types {1, 3} are stored as "[1, 3]".
        store.setPendingDeletion(chat, Arrays.toString(mediaTypes));
        deletionQueue.post(() -> {
            try {
                store.deleteMessages(chat, mediaTypes);
            } finally {
                // Cleared even when the delete throws; listeners are told only when it ends
                // without throwing.
                store.setPendingDeletion(chat, null);
            }
            // Listeners run on the main thread after the rows and files are gone.
            mainThread.post(() -> {
                for (Listener listener : listeners) {
                    listener.onUsageChanged(chat);
                }
            });
        });
    }
}
