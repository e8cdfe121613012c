package app.core.data;

import java.io.Serializable;

/** What one chat holds: its messages by type, and the bytes of its media files. */
public class ChatMemoryModel implements Serializable {
    /**
     * Bytes of every message's file, so it can exceed the sum of the media fields below.
     */
    public long overallSize;
    /**
     * Counts every row, including types that no field below counts.
     */
    public int numberOfMessages;
    public int numberOfGifs;
    public int numberOfTexts;
    public int numberOfAudios;
    public int numberOfImages;
    public int numberOfVideos;
    public int numberOfContacts;
    public int numberOfDocuments;
    public int numberOfLocations;
    public int numberOfStickers;
    public long mediaGifBytes;
    public long mediaAudioBytes;
    public long mediaImageBytes;
    public long mediaVideoBytes;
    public long mediaDocumentBytes;
    public long mediaStickerBytes;
}
