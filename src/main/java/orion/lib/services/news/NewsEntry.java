/*
 * Moves a news article through a Parcel: writeToParcel writes the entry's shared fields and then
 * link, and the Parcel constructor, called by CREATOR, reads them in that order.
 */
package orion.lib.services.news;

import android.os.Parcel;
import android.os.Parcelable;

import ads.mediation.BaseEntry;

/**
 * A news article; link is its page.
 */
public class NewsEntry extends BaseEntry implements Parcelable {

    public String link;

    public NewsEntry() {
    }

    @Override
    public String getTypeName() {
        return "News";
    }

    @Override
    public int describeContents() {
        // Zero marks no special contents, such as file descriptors, in the written Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeEntryFields(dest);
        dest.writeString(link);
    }

    protected NewsEntry(Parcel in) {
        readEntryFields(in);
        link = in.readString();
    }

    public static final Parcelable.Creator<NewsEntry> CREATOR = new Parcelable.Creator<NewsEntry>() {
        @Override
        public NewsEntry createFromParcel(Parcel in) {
            return new NewsEntry(in);
        }

        @Override
        public NewsEntry[] newArray(int size) {
            return new NewsEntry[size];
        }
    };
}
