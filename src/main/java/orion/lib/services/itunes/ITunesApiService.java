/*
 * Declares the iTunes endpoints as a Retrofit interface whose methods return nothing and deliver
 * their result through a Callback, so each call runs asynchronously; ITunesService builds the
 * proxy and supplies the country codes and entity filters.
 */
package orion.lib.services.itunes;

import orion.lib.services.itunes.model.ITunesAlbumsForArtistResponse;
import orion.lib.services.itunes.model.ITunesArtistsForNameResponse;
import orion.lib.services.itunes.model.ITunesSongResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * iTunes service RESTful interface.
 */
public interface ITunesApiService {

    /**
     * Top-100 songs feed for one country, with the limit of 100 fixed in the path; the body comes
     * back as a raw String instead of a mapped model.
     */
    @GET("/{countrycode}/rss/topsongs/limit=100/json")
    void getTop100(@Path("countrycode") String countryCode, Callback<String> callback);

    @GET("/lookup")
    void getTrackListForAlbumId(@Query("id") String albumId, @Query("entity") String songQueryStr, @Query("country") String country, Callback<ITunesSongResponse> callback);

    @GET("/lookup")
    void searchAlbumsForArtist(@Query("id") int artistId, @Query("entity") String albumQueryStr, @Query("country") String country, Callback<ITunesAlbumsForArtistResponse> callback);

    @GET("/search")
    void searchArtistsForName(@Query("term") String artistName, @Query("entity") String artistQueryStr, @Query("country") String country, @Query("limit") int limit, Callback<ITunesArtistsForNameResponse> callback);
}
