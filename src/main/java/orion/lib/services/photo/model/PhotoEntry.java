/*
 * Carries a photo through a Parcel, with link and share text after the entry's shared fields,
 * rebuilt in the same order by the Parcel constructor through CREATOR. hasShareMessage lets
 * callers use the photo's own text when it is set.
 */
package orion.lib.services.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import ads.mediation.BaseEntry;

/**
 * A photo; link is where the image is. A photo may carry its own text to share it with.
 */
public class PhotoEntry extends BaseEntry implements Parcelable {

    public String link;
    public String shareMessage;

    public PhotoEntry() {
    }

    /**
     * True for any non-null text, so an empty string still counts as a share message; a null
     * message written to the Parcel reads back as null.
     */
    public boolean hasShareMessage() {
        return shareMessage != null;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    @Override
    public String getTypeName() {
        return "Photo";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeEntryFields(dest);
        dest.writeString(link);
        dest.writeString(shareMessage);
    }

    protected PhotoEntry(Parcel in) {
        readEntryFields(in);
        link = in.readString();
        shareMessage = in.readString();
    }

    public static final Parcelable.Creator<PhotoEntry> CREATOR = new Parcelable.Creator<PhotoEntry>() {
        @Override
        public PhotoEntry createFromParcel(Parcel in) {
            return new PhotoEntry(in);
        }

        @Override
        public PhotoEntry[] newArray(int size) {
            return new PhotoEntry[size];
        }
    };
}
