/*
 * Writes a group to a Parcel and rebuilds it: after the entry's shared fields come ownerId,
 * isAdmin and isOwner, read back in the same order by the Parcel constructor that CREATOR calls.
 */
package orion.lib.services.group.model;

import android.os.Parcel;
import android.os.Parcelable;

import ads.mediation.BaseEntry;

/**
 * A group of users; isAdmin and isOwner tell the current user's standing in it.
 */
public class GroupEntry extends BaseEntry implements Parcelable {

    public String ownerId;
    public boolean isAdmin;
    public boolean isOwner;

    public GroupEntry() {
    }

    @Override
    public String getTypeName() {
        return "Group";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeEntryFields(dest);
        dest.writeString(ownerId);
        // Each flag is one int, 1 for true and 0 otherwise, and reading compares it with 1;
        // isAdmin and isOwner must keep this order on both sides, or each reads the other's value.
        dest.writeInt(isAdmin ? 1 : 0);
        dest.writeInt(isOwner ? 1 : 0);
    }

    protected GroupEntry(Parcel in) {
        readEntryFields(in);
        ownerId = in.readString();
        isAdmin = in.readInt() == 1;
        isOwner = in.readInt() == 1;
    }

    public static final Parcelable.Creator<GroupEntry> CREATOR = new Parcelable.Creator<GroupEntry>() {
        @Override
        public GroupEntry createFromParcel(Parcel in) {
            return new GroupEntry(in);
        }

        @Override
        public GroupEntry[] newArray(int size) {
            return new GroupEntry[size];
        }
    };
}
