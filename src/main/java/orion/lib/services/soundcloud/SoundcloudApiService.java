/*
 * Declares three Retrofit GET calls on the same /tracks.json path of the first SoundCloud base
 * URL. They differ only in which query parameter carries the search key: genres, tags or q. Each
 * call hands a track list to a Callback without blocking.
 */
package orion.lib.services.soundcloud;

import java.util.List;

import orion.lib.services.soundcloud.model.SoundCloudTrack;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface SoundcloudApiService {
	
	/**
	 * limit and offset page the results. Retrofit leaves out a query parameter whose value is
	 * null.
	 */
	@GET("/tracks.json")
	public void getTrackListByGenre(@Query("limit") Integer _limit,
			@Query("offset") Integer _offset, @Query("filter") String filter,
			@Query("genres") String key, @Query("client_id") String clientId,
			Callback<List<SoundCloudTrack>> cb);

	@GET("/tracks.json")
	public void getTrackListByTag(@Query("limit") Integer _limit,
			@Query("offset") Integer _offset, @Query("filter") String filter,
			@Query("tags") String key, @Query("client_id") String clientId,
			Callback<List<SoundCloudTrack>> cb);
	
	@GET("/tracks.json")
	public void getTrackListByQuery(@Query("limit") Integer _limit,
			@Query("offset") Integer _offset, @Query("filter") String filter,
			@Query("q") String key, @Query("client_id") String clientId,
			Callback<List<SoundCloudTrack>> cb);
	
}
