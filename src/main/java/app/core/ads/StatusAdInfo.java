package app.core.ads;

import android.os.Parcel;
import android.os.Parcelable;

/** A status ad as the ad server gives it: its id, its advertiser and its content (an image, a video or a text). */
public abstract class StatusAdInfo implements Parcelable {
    /**
     * Each kind tag goes first in the parcel. Reading maps IMAGE and VIDEO back, and every other
     * tag becomes a text ad.
     */
    private static final int IMAGE = 0, VIDEO = 1, TEXT = 2;
    public final String id;
    public final Advertiser advertiser;

    protected StatusAdInfo(String id, Advertiser advertiser) {
        this.id = id;
        this.advertiser = advertiser;
    }

    /** Who pays for the ad: its name and the address of its picture. */
    public static class Advertiser {
        public final String name;
        public final String profilePicture;

        public Advertiser(String name, String profilePicture) {
            this.name = name;
            this.profilePicture = profilePicture;
        }
    }

    /** The ad's content: the image's or video's address, or the text. */
    protected abstract String getContent();

    @Override
    public String toString() {
        // The content is left out; only the class, the id and the advertiser's name appear.
        return getClass().getSimpleName() + "{id=" + id + ", advertiser=" + advertiser.name + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order is kind, id, name, picture, then content. CREATOR reads in that same order, so
        // the two must change together. A subclass other than image or video is written as TEXT.
        parcel.writeInt(this instanceof ImageAdInfo ? IMAGE : this instanceof VideoAdInfo ? VIDEO : TEXT);
        parcel.writeString(id);
        parcel.writeString(advertiser.name);
        parcel.writeString(advertiser.profilePicture);
        parcel.writeString(getContent());
    }

    /** Reads any kind of ad back as its own kind. */
    public static final Creator<StatusAdInfo> CREATOR = new Creator<StatusAdInfo>() {
        @Override
        public StatusAdInfo createFromParcel(Parcel parcel) {
            int kind = parcel.readInt();
            String id = parcel.readString();
            // Java evaluates arguments left to right, so the name is read before the picture,
            // matching the write order.
            Advertiser advertiser = new Advertiser(parcel.readString(), parcel.readString());
            String content = parcel.readString();
            return kind == IMAGE ? new ImageAdInfo(id, advertiser, content)
                    : kind == VIDEO ? new VideoAdInfo(id, advertiser, content) : new TextAdInfo(id, advertiser, content);
        }

        @Override
        public StatusAdInfo[] newArray(int size) {
            return new StatusAdInfo[size];
        }
    };
}
