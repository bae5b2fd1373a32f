/*
 * A timeline post model that flattens itself into an Android Parcel and rebuilds itself from one.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order: fourteen
 * strings, three counts, three flags, two timestamps, the photo list, then seven nested entries.
 * Null strings are not kept; they come back as empty text. A missing date is written as -1, and
 * the reader turns it back into null. CREATOR is how Android builds instances from a Parcel.
 */
package orion.lib.services.timeline.model;

import android.os.Parcel;
import android.os.Parcelable;

import ads.mediation.BaseEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import orion.lib.services.album.AlbumEntry;
import orion.lib.services.event.model.EventEntry;
import orion.lib.services.musicvideo.model.MusicVideoEntry;
import orion.lib.services.news.NewsEntry;
import orion.lib.services.photo.model.PhotoEntry;
import orion.lib.services.song.model.SongEntry;
import orion.lib.services.user.model.UserEntry;

public class PostEntry extends BaseEntry implements Parcelable {

	public String caption;
	public List<PhotoEntry> photos;
	public NewsEntry news;
	public boolean pinned;
	public boolean featured;
	public String thumbUrl;
	public String source;
	public String sourceName;
	public String subtitle;
	public String link;


    public String description;

	@Override
	public String getTypeName() {
		return "Post";
	}

	@Override
	public String getTableName() {
		return "posts";
	}

	public PostEntry() {

	}
	
	public SongEntry song;
	public MusicVideoEntry musicVideo;
	public AlbumEntry album;
	public EventEntry event;
	public PostEntry repost;
	public UserEntry user;

	public String videoUrl;


	/**
	 * Nothing such as a file descriptor is written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// A null string is written as empty text, so after a round trip the field reads back as an
		// empty string, not null.
		parcel.writeString(id != null ? id : "");
		parcel.writeString(title != null ? title : "");
		parcel.writeString(caption != null ? caption : "");
		parcel.writeString(description != null ? description : "");
		parcel.writeString(name != null ? name : "");
		parcel.writeString(label != null ? label : "");
		parcel.writeString(link != null ? link : "");
		parcel.writeString(imageUrl != null ? imageUrl : "");
		parcel.writeString(videoUrl != null ? videoUrl : "");
		parcel.writeString(thumbUrl != null ? thumbUrl : "");
		parcel.writeString(source != null ? source : "");
		parcel.writeString(sourceName != null ? sourceName : "");
		parcel.writeString(subtitle != null ? subtitle : "");
		parcel.writeString(url != null ? url : "");
		parcel.writeInt(likesCount);
		parcel.writeInt(commentCount);
		parcel.writeInt(viewCount);
		// Booleans travel as 1 or 0, and the reader decodes them by comparing with 1.
		parcel.writeInt(pinned ? 1 : 0);
		parcel.writeInt(featured ? 1 : 0);
		parcel.writeInt(enabled ? 1 : 0);
		// -1 marks a missing date. A real time is written as its milliseconds and read back as an
		// equal Date.
		parcel.writeLong(createdAt != null ? createdAt.getTime() : -1);
		parcel.writeLong(updatedAt != null ? updatedAt.getTime() : -1);
		// A null photo list is replaced on this object before writing, so the reader always
		// receives a list. Writing therefore changes the instance.
		if (photos == null) {
			photos = new ArrayList<PhotoEntry>();
		}
		parcel.writeList(photos);
		// Any nested entry may be null. writeParcelable records the null and readParcelable
		// returns null for it.
		parcel.writeParcelable(news, flags);
		parcel.writeParcelable(song, flags);
		parcel.writeParcelable(musicVideo, flags);
		parcel.writeParcelable(album, flags);
		parcel.writeParcelable(event, flags);
		// repost is itself a PostEntry, so a chain of reposts is written by recursion.
		parcel.writeParcelable(repost, flags);
		parcel.writeParcelable(user, flags);
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Adding or moving a field on one side only
	 * shifts every later value.
	 */
	public PostEntry(Parcel parcel) {
		id = parcel.readString();
		title = parcel.readString();
		caption = parcel.readString();
		description = parcel.readString();
		name = parcel.readString();
		label = parcel.readString();
		link = parcel.readString();
		imageUrl = parcel.readString();
		videoUrl = parcel.readString();
		thumbUrl = parcel.readString();
		source = parcel.readString();
		sourceName = parcel.readString();
		subtitle = parcel.readString();
		url = parcel.readString();
		likesCount = parcel.readInt();
		commentCount = parcel.readInt();
		viewCount = parcel.readInt();
		pinned = parcel.readInt() == 1;
		featured = parcel.readInt() == 1;
		enabled = parcel.readInt() == 1;
		long createdAtInLong = parcel.readLong();
		long updatedAtInLong = parcel.readLong();
		// Only positive times are restored. -1, and also a time of exactly 0, leave the date null.
		if (createdAtInLong > 0) {
			createdAt = new Date(createdAtInLong);
		}
		if (updatedAtInLong > 0) {
			updatedAt = new Date(updatedAtInLong);
		}
		List<PhotoEntry> photosToRead = new ArrayList<PhotoEntry>();
		// Each list element and each nested entry is read with its own class's loader, so the
		// Parcel can build that type.
		parcel.readList(photosToRead, PhotoEntry.class.getClassLoader());
		photos = photosToRead;
		news = parcel.readParcelable(NewsEntry.class.getClassLoader());
		song = parcel.readParcelable(SongEntry.class.getClassLoader());
		musicVideo = parcel
				.readParcelable(MusicVideoEntry.class.getClassLoader());
		album = parcel.readParcelable(AlbumEntry.class.getClassLoader());
		event = parcel.readParcelable(EventEntry.class.getClassLoader());
		repost = parcel.readParcelable(PostEntry.class.getClassLoader());
		user = parcel.readParcelable(UserEntry.class.getClassLoader());
	}

	/**
	 * Android calls createFromParcel to rebuild a post and newArray to allocate typed arrays of
	 * them.
	 */
	public static final Parcelable.Creator<PostEntry> CREATOR = new Parcelable.Creator<PostEntry>() {
		@Override
		public PostEntry createFromParcel(Parcel source) {
			return new PostEntry(source);
		}

		@Override
		public PostEntry[] newArray(int size) {
			return new PostEntry[size];
		}

	};
}
