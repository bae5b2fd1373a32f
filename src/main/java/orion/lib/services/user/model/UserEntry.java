/*
 * A user record that Android can pass between components as a Parcelable. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them: id, slug, six strings, two
 * flags, the join time, then three flags. Any change to one side must be mirrored on the other, or
 * later fields are read as the wrong values. fullName and alias are not written, so they come back
 * null after a round trip.
 */
package orion.lib.services.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import ads.mediation.BaseEntry;

import java.util.Date;

public class UserEntry extends BaseEntry implements Parcelable {

    public String displayName;
    public String avatarUrl;
    public String bio;
    public String locale;
    public String timezone;
    public String country;
    public boolean verified;
    public boolean active;
    public Date joinedAt;
    public boolean publicProfile;
    public boolean notificationsEnabled;
    public boolean admin;
    public String fullName;
    public String alias;

    public UserEntry() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public UserEntry(Parcel in) {
        id = in.readString();
        slug = in.readString();
        displayName = in.readString();
        avatarUrl = in.readString();
        bio = in.readString();
        locale = in.readString();
        timezone = in.readString();
        country = in.readString();
        verified = in.readInt() == 1;
        active = in.readInt() == 1;
        long joinedTime = in.readLong();
        if (joinedTime > 0) {
            joinedAt = new Date(joinedTime);
        }
        publicProfile = in.readInt() == 1;
        notificationsEnabled = in.readInt() == 1;
        admin = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as "", so after a round trip they come back as empty strings,
        // not null.
        dest.writeString(id != null ? id : "");
        dest.writeString(slug != null ? slug : "");
        dest.writeString(displayName != null ? displayName : "");
        dest.writeString(avatarUrl != null ? avatarUrl : "");
        dest.writeString(bio != null ? bio : "");
        dest.writeString(locale != null ? locale : "");
        dest.writeString(timezone != null ? timezone : "");
        dest.writeString(country != null ? country : "");
        dest.writeInt(verified ? 1 : 0);
        dest.writeInt(active ? 1 : 0);
        // A missing date is written as 0; on reading, 0 or any earlier time leaves joinedAt null.
        dest.writeLong(joinedAt != null ? joinedAt.getTime() : 0);
        dest.writeInt(publicProfile ? 1 : 0);
        dest.writeInt(notificationsEnabled ? 1 : 0);
        dest.writeInt(admin ? 1 : 0);
    }

    /**
     * Android uses this creator to rebuild entries, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<UserEntry> CREATOR = new Parcelable.Creator<UserEntry>() {
        @Override
        public UserEntry createFromParcel(Parcel in) {
            return new UserEntry(in);
        }

        @Override
        public UserEntry[] newArray(int size) {
            return new UserEntry[size];
        }
    };

    @Override
    public String getEntityType() {
        return "User";
    }

    @Override
    public String getTableName() {
        return "users";
    }
}
