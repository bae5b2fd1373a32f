/*
 * Declares the YouTube Data API v3 calls that YoutubeService uses: a chart by category, a chart
 * without category, details by id, playlist items and search. Each call takes the API key as a
 * query parameter.
 */
package orion.lib.services.youtube;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit 1 interface. Paths are relative to the YouTube base URL of the settings (API_URL is the
 * public one), and replies arrive on the callback as raw JSON strings.
 */
public interface YoutubeApiService {
	public static final String API_URL = "https://www.googleapis.com";
    /**
     * With chart "mostPopular" the category narrows the chart; a null pageToken leaves the
     * parameter out of the query, which asks for the first page.
     */
    @GET("/youtube/v3/videos")
    void getVideoForCategoryId(
    	@Query("part") String part,
        @Query("chart") String chart,
        @Query("regionCode") String regionCode,
        @Query("pageToken") String pageToken,
        @Query("videoCategoryId") String categoryId,
    	@Query("maxResults") int maxResults,
        @Query("key") String key,
        Callback<String> cb
    );

    /**
     * ids is a comma-separated list of video ids; fields limits which parts of each item the reply
     * contains.
     */
    @GET("/youtube/v3/videos")
    void getVideoDetails(
    		@Query("part") String part,
    		@Query("id") String ids,
    		@Query("fields") String fields,
    		@Query("key") String key,
    		Callback<String> cb
    );
    
    @GET("/youtube/v3/playlistItems")
    void getVideosForPlaylist(
    	@Query("part") String part,
        @Query("playlistId") String playlistId,
        @Query("fields") String fields,
        @Query("pageToken") String pageToken,
        @Query("maxResults") int maxResults,
        @Query("key") String key,
        Callback<String> cb
    );
    
    @GET("/youtube/v3/videos")
    void getPopularVideos(
    	@Query("part") String part,
        @Query("chart") String chart,
        @Query("regionCode") String regionCode,
        @Query("pageToken") String pageToken,
    	@Query("maxResults") int maxResults,
        @Query("key") String key,
        Callback<String> cb
    );
    
    /**
     * maxResults is an Integer here, so null leaves it out of the query.
     */
    @GET("/youtube/v3/search")
    void searchYoutubeVideos(
    		@Query("part") String part,
    		@Query("pageToken") String pageToken,
    		@Query("q") String query,
    		@Query("type") String type,
    		@Query("maxResults") Integer maxResults,
    		@Query("key") String key,
    		Callback<String> cb
    	);
}
