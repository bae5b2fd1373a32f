/*
 * Declares the Retrofit calls made against the second SoundCloud base URL. One call lists the
 * explore categories and the other pages the tracks of one category. Each call hands its result to
 * a Callback without blocking.
 */
package orion.lib.services.soundcloud;

import orion.lib.services.soundcloud.model.CategoryResponse;
import orion.lib.services.soundcloud.model.TrackExploreResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SoundcloudApi2Service {
	
	@GET("/explore/categories")
	public void getCategories(@Query("client_id") String clientId, Callback<CategoryResponse> cb);
	
	/**
	 * The category argument fills the {category} path segment. SoundcloudService always passes 1
	 * for linked_partitioning.
	 */
	@GET("/explore/{category}")
	public void getTrackListByCategory(
			@Query("limit") Integer _limit,
			@Query("offset") Integer _offset,
			@Path("category") String category, 
			@Query("linked_partitioning") Integer linked_partitioning, 
			@Query("client_id") String clientId, 
			Callback<TrackExploreResponse> cb);
}
