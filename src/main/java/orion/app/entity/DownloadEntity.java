/*
 * Defines the SQLite table downloadEntities as a SquiDB TableModel, with one static Property per
 * column and typed getters and chainable setters that read and write those columns on a model
 * instance. Class initialization runs top to bottom. The properties array is created and handed to
 * the table, _id is built and registered as the row id, the 41 data columns are built, the array
 * slots are filled in declaration order, and the shared defaultValues map is populated. A column
 * that was never set or loaded is read from getDefaultValues(), so a fresh instance reads "", 0,
 * 0L or false. copy() and clone() both go through the superclass clone.
 */
package orion.app.entity;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;

import ads.mediation.EntityTable;
import ads.mediation.Property;

public class DownloadEntity extends TableModel {

    /**
     * The length 42 is one slot for _id plus the 41 data columns, and the static block below
     * writes slots 0 to 41. Adding a column without raising this length makes class initialization
     * fail with an ArrayIndexOutOfBoundsException wrapped in ExceptionInInitializerError. This
     * field must stay above table, whose initializer reads it, because Java runs static
     * initializers top to bottom.
     */
    public static final Property<?>[] properties = new Property<?>[42];
    /**
     * The table receives the properties array while every slot is still null; the slots are
     * written only after all Property fields below exist.
     */
    public static final EntityTable table = new EntityTable(DownloadEntity.class, properties, "downloadEntities", null);

    /**
     * With AUTOINCREMENT, SQLite assigns the id on insert when none is given, and it does not
     * reuse ids of deleted rows.
     */
    public static final Property.LongProperty idProperty = new Property.LongProperty(table, "_id", "PRIMARY KEY AUTOINCREMENT");

    // The row id property is registered before the other columns are created.
    static {
        table.setRowIdProperty(idProperty);
    }

    /**
     * Each column passes its SQL default as its definition text: '' for strings, and 0 for numbers
     * and booleans. These must agree with the entries in defaultValues, which supply the same
     * values to a model that has not been loaded from a row.
     */
    public static final Property.StringProperty songIdProperty = new Property.StringProperty(table, "songId", "DEFAULT ''");
    public static final Property.StringProperty titleProperty = new Property.StringProperty(table, "title", "DEFAULT ''");
    public static final Property.StringProperty thumbnailProperty = new Property.StringProperty(table, "thumbnail", "DEFAULT ''");
    public static final Property.StringProperty rootObjectTypeProperty = new Property.StringProperty(table, "rootObjectType", "DEFAULT ''");
    public static final Property.StringProperty rootObjectIdProperty = new Property.StringProperty(table, "rootObjectId", "DEFAULT ''");
    public static final Property.StringProperty userIdProperty = new Property.StringProperty(table, "userId", "DEFAULT ''");
    public static final Property.StringProperty groupIdProperty = new Property.StringProperty(table, "groupId", "DEFAULT ''");
    public static final Property.StringProperty albumIdProperty = new Property.StringProperty(table, "albumId", "DEFAULT ''");
    public static final Property.StringProperty albumTitleProperty = new Property.StringProperty(table, "albumTitle", "DEFAULT ''");
    /**
     * orderIndex and the other LongProperty columns hold 64-bit values, so their defaults are put
     * as 0L and their getters return Long.
     */
    public static final Property.LongProperty orderIndexProperty = new Property.LongProperty(table, "orderIndex", "DEFAULT 0");
    public static final Property.IntegerProperty durationProperty = new Property.IntegerProperty(table, "duration", "DEFAULT 0");
    public static final Property.StringProperty lyricProperty = new Property.StringProperty(table, "lyric", "DEFAULT ''");
    /**
     * SQLite has no boolean type, so boolean columns store 0 or 1, and DEFAULT 0 reads back as
     * false.
     */
    public static final Property.BooleanProperty gotLyricProperty = new Property.BooleanProperty(table, "gotLyric", "DEFAULT 0");
    public static final Property.StringProperty beatUrlProperty = new Property.StringProperty(table, "beatUrl", "DEFAULT ''");
    public static final Property.BooleanProperty gotBeatProperty = new Property.BooleanProperty(table, "gotBeat", "DEFAULT 0");
    public static final Property.BooleanProperty enabledYoutubeProperty = new Property.BooleanProperty(table, "enabledYoutube", "DEFAULT 0");
    public static final Property.StringProperty youtubeIdProperty = new Property.StringProperty(table, "youtubeId", "DEFAULT ''");
    public static final Property.BooleanProperty enabledSoundCloudProperty = new Property.BooleanProperty(table, "enabledSoundCloud", "DEFAULT 0");
    public static final Property.StringProperty soundCloudIdProperty = new Property.StringProperty(table, "soundCloudId", "DEFAULT ''");
    public static final Property.StringProperty streamUrlProperty = new Property.StringProperty(table, "streamUrl", "DEFAULT ''");
    public static final Property.StringProperty music128UrlProperty = new Property.StringProperty(table, "music128Url", "DEFAULT ''");
    public static final Property.StringProperty music320UrlProperty = new Property.StringProperty(table, "music320Url", "DEFAULT ''");
    public static final Property.StringProperty musicLosslessUrlProperty = new Property.StringProperty(table, "musicLosslessUrl", "DEFAULT ''");
    public static final Property.StringProperty downloadPathProperty = new Property.StringProperty(table, "downloadPath", "DEFAULT ''");
    public static final Property.StringProperty filePathProperty = new Property.StringProperty(table, "filePath", "DEFAULT ''");
    public static final Property.StringProperty artistNameProperty = new Property.StringProperty(table, "artistName", "DEFAULT ''");
    public static final Property.StringProperty updatedDateStringProperty = new Property.StringProperty(table, "updatedDateString", "DEFAULT ''");
    public static final Property.IntegerProperty likeCountProperty = new Property.IntegerProperty(table, "likeCount", "DEFAULT 0");
    public static final Property.IntegerProperty commentCountProperty = new Property.IntegerProperty(table, "commentCount", "DEFAULT 0");
    public static final Property.IntegerProperty viewsCountProperty = new Property.IntegerProperty(table, "viewsCount", "DEFAULT 0");
    public static final Property.BooleanProperty isLikedProperty = new Property.BooleanProperty(table, "isLiked", "DEFAULT 0");
    public static final Property.StringProperty ogImageUrlProperty = new Property.StringProperty(table, "ogImageUrl", "DEFAULT ''");
    public static final Property.BooleanProperty externalLinkEnabledProperty = new Property.BooleanProperty(table, "externalLinkEnabled", "DEFAULT 0");
    public static final Property.StringProperty externalLinkProperty = new Property.StringProperty(table, "externalLink", "DEFAULT ''");
    public static final Property.IntegerProperty percentCompletedProperty = new Property.IntegerProperty(table, "percentCompleted", "DEFAULT 0");
    public static final Property.BooleanProperty isCompletedProperty = new Property.BooleanProperty(table, "isCompleted", "DEFAULT 0");
    public static final Property.BooleanProperty isErrorProperty = new Property.BooleanProperty(table, "isError", "DEFAULT 0");
    public static final Property.StringProperty errorMsgProperty = new Property.StringProperty(table, "errorMsg", "DEFAULT ''");
    public static final Property.LongProperty fileSizeProperty = new Property.LongProperty(table, "fileSize", "DEFAULT 0");
    public static final Property.LongProperty createdAtProperty = new Property.LongProperty(table, "createdAt", "DEFAULT 0");
    public static final Property.LongProperty updatedAtProperty = new Property.LongProperty(table, "updatedAt", "DEFAULT 0");

    /**
     * Returns the same object that was registered through table.setRowIdProperty, so both refer to
     * the _id column.
     */
    @Override
    public Property.LongProperty getIdProperty() {
        return idProperty;
    }

    static {
        // The slot order follows declaration order: _id at 0, then the columns as declared above,
        // ending with updatedAt at 41. This block reads every Property field by its simple name,
        // so it must stay below all of them, because Java runs static fields and blocks in textual
        // order.
        properties[0] = idProperty;

        properties[1] = songIdProperty;
        properties[2] = titleProperty;
        properties[3] = thumbnailProperty;
        properties[4] = rootObjectTypeProperty;
        properties[5] = rootObjectIdProperty;
        properties[6] = userIdProperty;
        properties[7] = groupIdProperty;
        properties[8] = albumIdProperty;
        properties[9] = albumTitleProperty;
        properties[10] = orderIndexProperty;
        properties[11] = durationProperty;
        properties[12] = lyricProperty;
        properties[13] = gotLyricProperty;
        properties[14] = beatUrlProperty;
        properties[15] = gotBeatProperty;
        properties[16] = enabledYoutubeProperty;
        properties[17] = youtubeIdProperty;
        properties[18] = enabledSoundCloudProperty;
        properties[19] = soundCloudIdProperty;
        properties[20] = streamUrlProperty;
        properties[21] = music128UrlProperty;
        properties[22] = music320UrlProperty;
        properties[23] = musicLosslessUrlProperty;
        properties[24] = downloadPathProperty;
        properties[25] = filePathProperty;
        properties[26] = artistNameProperty;
        properties[27] = updatedDateStringProperty;
        properties[28] = likeCountProperty;
        properties[29] = commentCountProperty;
        properties[30] = viewsCountProperty;
        properties[31] = isLikedProperty;
        properties[32] = ogImageUrlProperty;
        properties[33] = externalLinkEnabledProperty;
        properties[34] = externalLinkProperty;
        properties[35] = percentCompletedProperty;
        properties[36] = isCompletedProperty;
        properties[37] = isErrorProperty;
        properties[38] = errorMsgProperty;
        properties[39] = fileSizeProperty;
        properties[40] = createdAtProperty;
        properties[41] = updatedAtProperty;
    }

    /**
     * Calls super.clone() explicitly. clone() below is overridden to call copy(), so calling
     * clone() here would recurse until StackOverflowError.
     */
    public DownloadEntity copy() {
        return (DownloadEntity) super.clone();
    }

    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public DownloadEntity clone() {
        // Delegates to copy(), so callers of clone() and of copy() get the same result, typed as
        // DownloadEntity.
        return copy();
    }

    /**
     * Shared by every DownloadEntity. getDefaultValues() returns it without copying, so writing to
     * the returned ContentValues changes the defaults for all instances.
     */
    protected static final ContentValues defaultValues;

    static {
        // Keys come from each property's getName(). Each value's type follows its column: String
        // "" for text, Integer 0 for IntegerProperty, Long 0L for LongProperty and Boolean false
        // for BooleanProperty. The _id column gets no entry.
        defaultValues = new ContentValues();
        defaultValues.put(songIdProperty.getName(), "");
        defaultValues.put(titleProperty.getName(), "");
        defaultValues.put(thumbnailProperty.getName(), "");
        defaultValues.put(rootObjectTypeProperty.getName(), "");
        defaultValues.put(rootObjectIdProperty.getName(), "");
        defaultValues.put(userIdProperty.getName(), "");
        defaultValues.put(groupIdProperty.getName(), "");
        defaultValues.put(albumIdProperty.getName(), "");
        defaultValues.put(albumTitleProperty.getName(), "");
        // The value is 0L, not 0, because orderIndex is a LongProperty and getOrderIndex() returns
        // Long.
        defaultValues.put(orderIndexProperty.getName(), 0L);
        // duration is an IntegerProperty, so a plain 0 boxes to Integer, matching getDuration().
        defaultValues.put(durationProperty.getName(), 0);
        defaultValues.put(lyricProperty.getName(), "");
        // Stored as Boolean false; the SQL side of this column is DEFAULT 0.
        defaultValues.put(gotLyricProperty.getName(), false);
        defaultValues.put(beatUrlProperty.getName(), "");
        defaultValues.put(gotBeatProperty.getName(), false);
        defaultValues.put(enabledYoutubeProperty.getName(), false);
        defaultValues.put(youtubeIdProperty.getName(), "");
        defaultValues.put(enabledSoundCloudProperty.getName(), false);
        defaultValues.put(soundCloudIdProperty.getName(), "");
        defaultValues.put(streamUrlProperty.getName(), "");
        defaultValues.put(music128UrlProperty.getName(), "");
        defaultValues.put(music320UrlProperty.getName(), "");
        defaultValues.put(musicLosslessUrlProperty.getName(), "");
        defaultValues.put(downloadPathProperty.getName(), "");
        defaultValues.put(filePathProperty.getName(), "");
        defaultValues.put(artistNameProperty.getName(), "");
        defaultValues.put(updatedDateStringProperty.getName(), "");
        defaultValues.put(likeCountProperty.getName(), 0);
        defaultValues.put(commentCountProperty.getName(), 0);
        defaultValues.put(viewsCountProperty.getName(), 0);
        defaultValues.put(isLikedProperty.getName(), false);
        defaultValues.put(ogImageUrlProperty.getName(), "");
        defaultValues.put(externalLinkEnabledProperty.getName(), false);
        defaultValues.put(externalLinkProperty.getName(), "");
        // A fresh instance reads percentCompleted as 0, with isCompleted and isError both false,
        // until a setter changes them.
        defaultValues.put(percentCompletedProperty.getName(), 0);
        defaultValues.put(isCompletedProperty.getName(), false);
        defaultValues.put(isErrorProperty.getName(), false);
        defaultValues.put(errorMsgProperty.getName(), "");
        // fileSize, createdAt and updatedAt are long columns, so each default is 0L.
        defaultValues.put(fileSizeProperty.getName(), 0L);
        defaultValues.put(createdAtProperty.getName(), 0L);
        defaultValues.put(updatedAtProperty.getName(), 0L);
    }

    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    /**
     * Android's Parcel finds this creator through the public static field named CREATOR when
     * unparceling, so renaming the field breaks unparceling. No code here references it directly,
     * which is why the unused warning is suppressed.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<DownloadEntity> CREATOR = new AbstractModel.ModelCreator<>(DownloadEntity.class);

    /**
     * Reads songId from this model; an instance that never set or loaded it returns the default ""
     * rather than null.
     */
    public String getSongId() {
        return get(songIdProperty);
    }

    /**
     * Records songId on this model and returns this, so setters chain, e.g. new
     * DownloadEntity().setSongId(id).setTitle(t).
     */
    public DownloadEntity setSongId(String songId) {
        set(songIdProperty, songId);
        return this;
    }

    public String getTitle() {
        return get(titleProperty);
    }

    public DownloadEntity setTitle(String title) {
        set(titleProperty, title);
        return this;
    }

    public String getThumbnail() {
        return get(thumbnailProperty);
    }

    public DownloadEntity setThumbnail(String thumbnail) {
        set(thumbnailProperty, thumbnail);
        return this;
    }

    /**
     * rootObjectType and rootObjectId are separate string columns, and this class does not check
     * one against the other.
     */
    public String getRootObjectType() {
        return get(rootObjectTypeProperty);
    }

    public DownloadEntity setRootObjectType(String rootObjectType) {
        set(rootObjectTypeProperty, rootObjectType);
        return this;
    }

    public String getRootObjectId() {
        return get(rootObjectIdProperty);
    }

    public DownloadEntity setRootObjectId(String rootObjectId) {
        set(rootObjectIdProperty, rootObjectId);
        return this;
    }

    public String getUserId() {
        return get(userIdProperty);
    }

    public DownloadEntity setUserId(String userId) {
        set(userIdProperty, userId);
        return this;
    }

    public String getGroupId() {
        return get(groupIdProperty);
    }

    public DownloadEntity setGroupId(String groupId) {
        set(groupIdProperty, groupId);
        return this;
    }

    public String getAlbumId() {
        return get(albumIdProperty);
    }

    public DownloadEntity setAlbumId(String albumId) {
        set(albumIdProperty, albumId);
        return this;
    }

    public String getAlbumTitle() {
        return get(albumTitleProperty);
    }

    public DownloadEntity setAlbumTitle(String albumTitle) {
        set(albumTitleProperty, albumTitle);
        return this;
    }

    /**
     * Returns a boxed Long, and assigning it to a primitive long unboxes it, which throws
     * NullPointerException if the stored value is null.
     */
    public Long getOrderIndex() {
        return get(orderIndexProperty);
    }

    public DownloadEntity setOrderIndex(Long orderIndex) {
        set(orderIndexProperty, orderIndex);
        return this;
    }

    /**
     * Read through durationProperty; it returns 0 on a fresh instance, from the Integer default.
     */
    public Integer getDuration() {
        return get(durationProperty);
    }

    public DownloadEntity setDuration(Integer duration) {
        set(durationProperty, duration);
        return this;
    }

    /**
     * The lyric text and the gotLyric flag are separate columns; setLyric does not change
     * gotLyric.
     */
    public String getLyric() {
        return get(lyricProperty);
    }

    public DownloadEntity setLyric(String lyric) {
        set(lyricProperty, lyric);
        return this;
    }

    /**
     * Returns a Boolean, so if (getGotLyric()) unboxes it and throws NullPointerException when the
     * stored value is null.
     */
    public Boolean getGotLyric() {
        return get(gotLyricProperty);
    }

    public DownloadEntity setGotLyric(Boolean gotLyric) {
        set(gotLyricProperty, gotLyric);
        return this;
    }

    /**
     * beatUrl and gotBeat are independent, and setting the URL leaves the flag at its stored or
     * default value.
     */
    public String getBeatUrl() {
        return get(beatUrlProperty);
    }

    public DownloadEntity setBeatUrl(String beatUrl) {
        set(beatUrlProperty, beatUrl);
        return this;
    }

    public Boolean getGotBeat() {
        return get(gotBeatProperty);
    }

    public DownloadEntity setGotBeat(Boolean gotBeat) {
        set(gotBeatProperty, gotBeat);
        return this;
    }

    /**
     * The enabledYoutube flag and youtubeId are separate columns; setting one does not change the
     * other.
     */
    public Boolean getEnabledYoutube() {
        return get(enabledYoutubeProperty);
    }

    public DownloadEntity setEnabledYoutube(Boolean enabledYoutube) {
        set(enabledYoutubeProperty, enabledYoutube);
        return this;
    }

    public String getYoutubeId() {
        return get(youtubeIdProperty);
    }

    public DownloadEntity setYoutubeId(String youtubeId) {
        set(youtubeIdProperty, youtubeId);
        return this;
    }

    /**
     * Like the pair above, enabledSoundCloud and soundCloudId are set independently.
     */
    public Boolean getEnabledSoundCloud() {
        return get(enabledSoundCloudProperty);
    }

    public DownloadEntity setEnabledSoundCloud(Boolean enabledSoundCloud) {
        set(enabledSoundCloudProperty, enabledSoundCloud);
        return this;
    }

    public String getSoundCloudId() {
        return get(soundCloudIdProperty);
    }

    public DownloadEntity setSoundCloudId(String soundCloudId) {
        set(soundCloudIdProperty, soundCloudId);
        return this;
    }

    /**
     * streamUrl, music128Url, music320Url and musicLosslessUrl are four independent string
     * columns, each defaulting to "", and this class does not choose among them.
     */
    public String getStreamUrl() {
        return get(streamUrlProperty);
    }

    public DownloadEntity setStreamUrl(String streamUrl) {
        set(streamUrlProperty, streamUrl);
        return this;
    }

    public String getMusic128Url() {
        return get(music128UrlProperty);
    }

    public DownloadEntity setMusic128Url(String music128Url) {
        set(music128UrlProperty, music128Url);
        return this;
    }

    public String getMusic320Url() {
        return get(music320UrlProperty);
    }

    public DownloadEntity setMusic320Url(String music320Url) {
        set(music320UrlProperty, music320Url);
        return this;
    }

    public String getMusicLosslessUrl() {
        return get(musicLosslessUrlProperty);
    }

    public DownloadEntity setMusicLosslessUrl(String musicLosslessUrl) {
        set(musicLosslessUrlProperty, musicLosslessUrl);
        return this;
    }

    /**
     * downloadPath and filePath are separate columns with no link enforced here; setting one
     * leaves the other unchanged.
     */
    public String getDownloadPath() {
        return get(downloadPathProperty);
    }

    public DownloadEntity setDownloadPath(String downloadPath) {
        set(downloadPathProperty, downloadPath);
        return this;
    }

    public String getFilePath() {
        return get(filePathProperty);
    }

    public DownloadEntity setFilePath(String filePath) {
        set(filePathProperty, filePath);
        return this;
    }

    public String getArtistName() {
        return get(artistNameProperty);
    }

    public DownloadEntity setArtistName(String artistName) {
        set(artistNameProperty, artistName);
        return this;
    }

    /**
     * updatedDateString is a String column distinct from the Long updatedAt, and nothing in this
     * class keeps the two in step.
     */
    public String getUpdatedDateString() {
        return get(updatedDateStringProperty);
    }

    public DownloadEntity setUpdatedDateString(String updatedDateString) {
        set(updatedDateStringProperty, updatedDateString);
        return this;
    }

    /**
     * likeCount, commentCount and viewsCount are Integer columns, so values above
     * Integer.MAX_VALUE do not fit.
     */
    public Integer getLikeCount() {
        return get(likeCountProperty);
    }

    public DownloadEntity setLikeCount(Integer likeCount) {
        set(likeCountProperty, likeCount);
        return this;
    }

    public Integer getCommentCount() {
        return get(commentCountProperty);
    }

    public DownloadEntity setCommentCount(Integer commentCount) {
        set(commentCountProperty, commentCount);
        return this;
    }

    public Integer getViewsCount() {
        return get(viewsCountProperty);
    }

    public DownloadEntity setViewsCount(Integer viewsCount) {
        set(viewsCountProperty, viewsCount);
        return this;
    }

    public Boolean getIsLiked() {
        return get(isLikedProperty);
    }

    public DownloadEntity setIsLiked(Boolean isLiked) {
        set(isLikedProperty, isLiked);
        return this;
    }

    /**
     * ogImageUrl is its own column, separate from thumbnail, and both default to "".
     */
    public String getOgImageUrl() {
        return get(ogImageUrlProperty);
    }

    public DownloadEntity setOgImageUrl(String ogImageUrl) {
        set(ogImageUrlProperty, ogImageUrl);
        return this;
    }

    /**
     * externalLinkEnabled and externalLink are independent columns; enabling the flag does not
     * require a non-empty link.
     */
    public Boolean getExternalLinkEnabled() {
        return get(externalLinkEnabledProperty);
    }

    public DownloadEntity setExternalLinkEnabled(Boolean externalLinkEnabled) {
        set(externalLinkEnabledProperty, externalLinkEnabled);
        return this;
    }

    public String getExternalLink() {
        return get(externalLinkProperty);
    }

    public DownloadEntity setExternalLink(String externalLink) {
        set(externalLinkProperty, externalLink);
        return this;
    }

    /**
     * Stored as given; this class does not clamp the value to any range.
     */
    public Integer getPercentCompleted() {
        return get(percentCompletedProperty);
    }

    public DownloadEntity setPercentCompleted(Integer percentCompleted) {
        set(percentCompletedProperty, percentCompleted);
        return this;
    }

    /**
     * isCompleted and isError are independent booleans, so nothing here stops both from being true
     * at once.
     */
    public Boolean getIsCompleted() {
        return get(isCompletedProperty);
    }

    public DownloadEntity setIsCompleted(Boolean isCompleted) {
        set(isCompletedProperty, isCompleted);
        return this;
    }

    public Boolean getIsError() {
        return get(isErrorProperty);
    }

    public DownloadEntity setIsError(Boolean isError) {
        set(isErrorProperty, isError);
        return this;
    }

    /**
     * errorMsg defaults to "" and is not cleared when isError is set back to false; each must be
     * set separately.
     */
    public String getErrorMsg() {
        return get(errorMsgProperty);
    }

    public DownloadEntity setErrorMsg(String errorMsg) {
        set(errorMsgProperty, errorMsg);
        return this;
    }

    /**
     * A Long column, so values beyond Integer.MAX_VALUE fit.
     */
    public Long getFileSize() {
        return get(fileSizeProperty);
    }

    public DownloadEntity setFileSize(Long fileSize) {
        set(fileSizeProperty, fileSize);
        return this;
    }

    /**
     * createdAt and updatedAt are plain Long columns that callers set; this class does not stamp
     * them, so unset ones read 0L.
     */
    public Long getCreatedAt() {
        return get(createdAtProperty);
    }

    public DownloadEntity setCreatedAt(Long createdAt) {
        set(createdAtProperty, createdAt);
        return this;
    }

    public Long getUpdatedAt() {
        return get(updatedAtProperty);
    }

    public DownloadEntity setUpdatedAt(Long updatedAt) {
        set(updatedAtProperty, updatedAt);
        return this;
    }

    /**
     * Calls super.setId(id), not setId(id): this override would otherwise call itself
     * forever.
     */
    @Override
    public DownloadEntity setId(long id) {
        super.setId(id);
        // The covariant return keeps the DownloadEntity type, so a chain such as
        // entity.setId(5).setTitle(t) compiles.
        return this;
    }
}
