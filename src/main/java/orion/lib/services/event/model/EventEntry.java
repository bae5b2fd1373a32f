/*
 * Passes an event through a Parcel as date, location and picture URL after the entry's shared
 * fields; the Parcel constructor reads the same fields in the same order, and CREATOR calls it.
 */
package orion.lib.services.event.model;

import android.os.Parcel;
import android.os.Parcelable;

import ads.mediation.MediaItem;

import java.util.Date;

/**
 * An artist's event: when (date) and where (location) it takes place.
 */
public class EventEntry extends MediaItem implements Parcelable {

    public Date date;
    public String location;
    public String pictureUrl;

    public EventEntry() {
    }

    @Override
    public String getTypeName() {
        return "Event";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeEntryFields(dest);
        // The date goes through the helper pair writeDate and readDate, at the same position on
        // both sides, so that location and pictureUrl are read from where they were written.
        writeDate(dest, date);
        dest.writeString(location);
        dest.writeString(pictureUrl);
    }

    protected EventEntry(Parcel in) {
        readEntryFields(in);
        date = readDate(in);
        location = in.readString();
        pictureUrl = in.readString();
    }

    public static final Parcelable.Creator<EventEntry> CREATOR = new Parcelable.Creator<EventEntry>() {
        @Override
        public EventEntry createFromParcel(Parcel in) {
            return new EventEntry(in);
        }

        @Override
        public EventEntry[] newArray(int size) {
            return new EventEntry[size];
        }
    };
}
