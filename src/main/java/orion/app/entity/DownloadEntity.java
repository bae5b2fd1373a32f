package orion.app.entity;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;

import ads.mediation.EntityTable;
import ads.mediation.Property;

/**
 * Model for one row of the downloadEntities table: the _id row id plus 41 data columns. Each
 * column appears in four places that must agree: its property field, its slot in properties, its
 * entry in defaultValues and its getter and setter.
 */
public class DownloadEntity extends TableModel {

    /**
     * Sized to exactly 42 slots: _id at 0 and the 41 columns at 1..41. To add a column, raise this
     * size and fill the new index in the static block below. Otherwise the assignment throws
     * ArrayIndexOutOfBoundsException, or the slot stays null.
     */
    public static final Property<?>[] properties = new Property<?>[42];
    /**
     * Declared before every property because each property constructor receives table. Java runs
     * static initializers in text order, so moving this lower would hand the constructors a null
     * table.
     */
    public static final EntityTable table = new EntityTable(DownloadEntity.class, properties, "downloadEntities", null);

    /**
     * _id has no entry in defaultValues. SQLite assigns its value on insert through the
     * AUTOINCREMENT key.
     */
    public static final Property.LongProperty idProperty = new Property.LongProperty(table, "_id", "PRIMARY KEY AUTOINCREMENT");

    // The row id property is registered before the other columns are created.
    static {
        table.setRowIdProperty(idProperty);
    }

    /**
     * Every text column defaults to '' and every number or flag to 0 in SQL. defaultValues repeats
     * these values, so a DEFAULT changed here needs the same change there.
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
     * orderIndex is a long column, while duration and the counts are integer columns. The accessor
     * types follow this split, Long against Integer.
     */
    public static final Property.LongProperty orderIndexProperty = new Property.LongProperty(table, "orderIndex", "DEFAULT 0");
    public static final Property.IntegerProperty durationProperty = new Property.IntegerProperty(table, "duration", "DEFAULT 0");
    public static final Property.StringProperty lyricProperty = new Property.StringProperty(table, "lyric", "DEFAULT ''");
    /**
     * SQLite has no boolean type, so flags are declared DEFAULT 0. The matching defaultValues
     * entries store false.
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
    /**
     * Stored as given. This class places no bound on the value and does not change isCompleted or
     * isError when it is set.
     */
    public static final Property.IntegerProperty percentCompletedProperty = new Property.IntegerProperty(table, "percentCompleted", "DEFAULT 0");
    public static final Property.BooleanProperty isCompletedProperty = new Property.BooleanProperty(table, "isCompleted", "DEFAULT 0");
    public static final Property.BooleanProperty isErrorProperty = new Property.BooleanProperty(table, "isError", "DEFAULT 0");
    public static final Property.StringProperty errorMsgProperty = new Property.StringProperty(table, "errorMsg", "DEFAULT ''");
    /**
     * fileSize, createdAt and updatedAt are long columns, so their defaults below are written as
     * 0L.
     */
    public static final Property.LongProperty fileSizeProperty = new Property.LongProperty(table, "fileSize", "DEFAULT 0");
    public static final Property.LongProperty createdAtProperty = new Property.LongProperty(table, "createdAt", "DEFAULT 0");
    public static final Property.LongProperty updatedAtProperty = new Property.LongProperty(table, "updatedAt", "DEFAULT 0");

    /**
     * Returns idProperty, the same object registered with setRowIdProperty above.
     */
    @Override
    public Property.LongProperty i() {
        return idProperty;
    }

    /**
     * Goes through setId, which calls super.a(id). Calling a(id) here instead would call this
     * method again without end.
     */
    @Override
    public TableModel a(long id) {
        setId(id);
        return this;
    }

    static {
        // This block must come after all property declarations. Placed earlier, it would read the
        // fields before they are set and store nulls. Indices follow declaration order.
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
     * Calls super.e() explicitly. e() below is overridden to call copy(), so calling e() here
     * would recurse until StackOverflowError.
     */
    public DownloadEntity copy() {
        return (DownloadEntity) super.e();
    }

    /**
     * Returns copy() instead of Object.clone, so clone() and copy() give the same kind of result.
     * The lint warning for skipping super.clone() is suppressed for that reason.
     */
    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Routes the base method to copy() so its callers get a DownloadEntity. copy() must keep
     * calling super.e() to avoid mutual recursion.
     */
    @Override
    public AbstractModel e() {
        return copy();
    }

    /**
     * One instance shared by every DownloadEntity. a() returns it without copying, so writing to
     * the returned ContentValues changes the defaults for all instances.
     */
    protected static final ContentValues defaultValues;

    static {
        // Keys are the column names, and values match the SQL DEFAULT clauses: "" for text, 0 for
        // integer columns, 0L for long columns and false for flags. _id is left out.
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
        // 0L rather than 0, so ContentValues keeps a Long for this long column. ContentValues
        // stores the boxed type that is passed to put.
        defaultValues.put(orderIndexProperty.getName(), 0L);
        defaultValues.put(durationProperty.getName(), 0);
        defaultValues.put(lyricProperty.getName(), "");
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
        defaultValues.put(percentCompletedProperty.getName(), 0);
        defaultValues.put(isCompletedProperty.getName(), false);
        defaultValues.put(isErrorProperty.getName(), false);
        defaultValues.put(errorMsgProperty.getName(), "");
        defaultValues.put(fileSizeProperty.getName(), 0L);
        defaultValues.put(createdAtProperty.getName(), 0L);
        defaultValues.put(updatedAtProperty.getName(), 0L);
    }

    /**
     * Returns the shared defaultValues itself, not a copy.
     */
    @Override
    public ContentValues a() {
        return defaultValues;
    }

    /**
     * Android's Parcel looks this field up by the name CREATOR through reflection. That is why no
     * code here refers to it and the unused warning is suppressed. The name and the public static
     * modifiers must stay.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<DownloadEntity> CREATOR = new AbstractModel.b<>(DownloadEntity.class);

    /**
     * Each setter returns this so calls chain, for example new
     * DownloadEntity().setTitle(t).setDuration(d).
     */
    public String getSongId() {
        return a(songIdProperty);
    }

    public DownloadEntity setSongId(String songId) {
        b(songIdProperty, songId);
        return this;
    }

    public String getTitle() {
        return a(titleProperty);
    }

    public DownloadEntity setTitle(String title) {
        b(titleProperty, title);
        return this;
    }

    public String getThumbnail() {
        return a(thumbnailProperty);
    }

    public DownloadEntity setThumbnail(String thumbnail) {
        b(thumbnailProperty, thumbnail);
        return this;
    }

    public String getRootObjectType() {
        return a(rootObjectTypeProperty);
    }

    public DownloadEntity setRootObjectType(String rootObjectType) {
        b(rootObjectTypeProperty, rootObjectType);
        return this;
    }

    public String getRootObjectId() {
        return a(rootObjectIdProperty);
    }

    public DownloadEntity setRootObjectId(String rootObjectId) {
        b(rootObjectIdProperty, rootObjectId);
        return this;
    }

    public String getUserId() {
        return a(userIdProperty);
    }

    public DownloadEntity setUserId(String userId) {
        b(userIdProperty, userId);
        return this;
    }

    public String getGroupId() {
        return a(groupIdProperty);
    }

    public DownloadEntity setGroupId(String groupId) {
        b(groupIdProperty, groupId);
        return this;
    }

    public String getAlbumId() {
        return a(albumIdProperty);
    }

    public DownloadEntity setAlbumId(String albumId) {
        b(albumIdProperty, albumId);
        return this;
    }

    public String getAlbumTitle() {
        return a(albumTitleProperty);
    }

    public DownloadEntity setAlbumTitle(String albumTitle) {
        b(albumTitleProperty, albumTitle);
        return this;
    }

    public Long getOrderIndex() {
        return a(orderIndexProperty);
    }

    public DownloadEntity setOrderIndex(Long orderIndex) {
        b(orderIndexProperty, orderIndex);
        return this;
    }

    public Integer getDuration() {
        return a(durationProperty);
    }

    public DownloadEntity setDuration(Integer duration) {
        b(durationProperty, duration);
        return this;
    }

    public String getLyric() {
        return a(lyricProperty);
    }

    public DownloadEntity setLyric(String lyric) {
        b(lyricProperty, lyric);
        return this;
    }

    public Boolean getGotLyric() {
        return a(gotLyricProperty);
    }

    public DownloadEntity setGotLyric(Boolean gotLyric) {
        b(gotLyricProperty, gotLyric);
        return this;
    }

    public String getBeatUrl() {
        return a(beatUrlProperty);
    }

    public DownloadEntity setBeatUrl(String beatUrl) {
        b(beatUrlProperty, beatUrl);
        return this;
    }

    public Boolean getGotBeat() {
        return a(gotBeatProperty);
    }

    public DownloadEntity setGotBeat(Boolean gotBeat) {
        b(gotBeatProperty, gotBeat);
        return this;
    }

    public Boolean getEnabledYoutube() {
        return a(enabledYoutubeProperty);
    }

    public DownloadEntity setEnabledYoutube(Boolean enabledYoutube) {
        b(enabledYoutubeProperty, enabledYoutube);
        return this;
    }

    public String getYoutubeId() {
        return a(youtubeIdProperty);
    }

    public DownloadEntity setYoutubeId(String youtubeId) {
        b(youtubeIdProperty, youtubeId);
        return this;
    }

    public Boolean getEnabledSoundCloud() {
        return a(enabledSoundCloudProperty);
    }

    public DownloadEntity setEnabledSoundCloud(Boolean enabledSoundCloud) {
        b(enabledSoundCloudProperty, enabledSoundCloud);
        return this;
    }

    public String getSoundCloudId() {
        return a(soundCloudIdProperty);
    }

    public DownloadEntity setSoundCloudId(String soundCloudId) {
        b(soundCloudIdProperty, soundCloudId);
        return this;
    }

    public String getStreamUrl() {
        return a(streamUrlProperty);
    }

    public DownloadEntity setStreamUrl(String streamUrl) {
        b(streamUrlProperty, streamUrl);
        return this;
    }

    public String getMusic128Url() {
        return a(music128UrlProperty);
    }

    public DownloadEntity setMusic128Url(String music128Url) {
        b(music128UrlProperty, music128Url);
        return this;
    }

    public String getMusic320Url() {
        return a(music320UrlProperty);
    }

    public DownloadEntity setMusic320Url(String music320Url) {
        b(music320UrlProperty, music320Url);
        return this;
    }

    public String getMusicLosslessUrl() {
        return a(musicLosslessUrlProperty);
    }

    public DownloadEntity setMusicLosslessUrl(String musicLosslessUrl) {
        b(musicLosslessUrlProperty, musicLosslessUrl);
        return this;
    }

    public String getDownloadPath() {
        return a(downloadPathProperty);
    }

    public DownloadEntity setDownloadPath(String downloadPath) {
        b(downloadPathProperty, downloadPath);
        return this;
    }

    public String getFilePath() {
        return a(filePathProperty);
    }

    public DownloadEntity setFilePath(String filePath) {
        b(filePathProperty, filePath);
        return this;
    }

    public String getArtistName() {
        return a(artistNameProperty);
    }

    public DownloadEntity setArtistName(String artistName) {
        b(artistNameProperty, artistName);
        return this;
    }

    public String getUpdatedDateString() {
        return a(updatedDateStringProperty);
    }

    public DownloadEntity setUpdatedDateString(String updatedDateString) {
        b(updatedDateStringProperty, updatedDateString);
        return this;
    }

    public Integer getLikeCount() {
        return a(likeCountProperty);
    }

    public DownloadEntity setLikeCount(Integer likeCount) {
        b(likeCountProperty, likeCount);
        return this;
    }

    public Integer getCommentCount() {
        return a(commentCountProperty);
    }

    public DownloadEntity setCommentCount(Integer commentCount) {
        b(commentCountProperty, commentCount);
        return this;
    }

    public Integer getViewsCount() {
        return a(viewsCountProperty);
    }

    public DownloadEntity setViewsCount(Integer viewsCount) {
        b(viewsCountProperty, viewsCount);
        return this;
    }

    public Boolean getIsLiked() {
        return a(isLikedProperty);
    }

    public DownloadEntity setIsLiked(Boolean isLiked) {
        b(isLikedProperty, isLiked);
        return this;
    }

    public String getOgImageUrl() {
        return a(ogImageUrlProperty);
    }

    public DownloadEntity setOgImageUrl(String ogImageUrl) {
        b(ogImageUrlProperty, ogImageUrl);
        return this;
    }

    public Boolean getExternalLinkEnabled() {
        return a(externalLinkEnabledProperty);
    }

    public DownloadEntity setExternalLinkEnabled(Boolean externalLinkEnabled) {
        b(externalLinkEnabledProperty, externalLinkEnabled);
        return this;
    }

    public String getExternalLink() {
        return a(externalLinkProperty);
    }

    public DownloadEntity setExternalLink(String externalLink) {
        b(externalLinkProperty, externalLink);
        return this;
    }

    public Integer getPercentCompleted() {
        return a(percentCompletedProperty);
    }

    public DownloadEntity setPercentCompleted(Integer percentCompleted) {
        b(percentCompletedProperty, percentCompleted);
        return this;
    }

    public Boolean getIsCompleted() {
        return a(isCompletedProperty);
    }

    public DownloadEntity setIsCompleted(Boolean isCompleted) {
        b(isCompletedProperty, isCompleted);
        return this;
    }

    public Boolean getIsError() {
        return a(isErrorProperty);
    }

    public DownloadEntity setIsError(Boolean isError) {
        b(isErrorProperty, isError);
        return this;
    }

    public String getErrorMsg() {
        return a(errorMsgProperty);
    }

    public DownloadEntity setErrorMsg(String errorMsg) {
        b(errorMsgProperty, errorMsg);
        return this;
    }

    public Long getFileSize() {
        return a(fileSizeProperty);
    }

    public DownloadEntity setFileSize(Long fileSize) {
        b(fileSizeProperty, fileSize);
        return this;
    }

    public Long getCreatedAt() {
        return a(createdAtProperty);
    }

    public DownloadEntity setCreatedAt(Long createdAt) {
        b(createdAtProperty, createdAt);
        return this;
    }

    public Long getUpdatedAt() {
        return a(updatedAtProperty);
    }

    public DownloadEntity setUpdatedAt(Long updatedAt) {
        b(updatedAtProperty, updatedAt);
        return this;
    }

    /**
     * Calls super.a(id), not a(id), because the override of a(long) above calls setId. The two
     * would otherwise call each other forever.
     */
    public DownloadEntity setId(long id) {
        super.a(id);
        return this;
    }
}
