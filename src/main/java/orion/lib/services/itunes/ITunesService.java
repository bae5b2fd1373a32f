/*
 * Wraps the callback-style iTunes proxy and turns its JSON models into the app's AlbumEntry and
 * SongEntry objects. Each public method reads the device country, makes one or two requests
 * through the shared proxy, maps the matching results, and reports to an ITunesServiceCallback
 * with one of loadedItems or onFailed. Retrofit errors are forwarded unchanged, while null or
 * empty responses produce a list rather than a failure.
 */
package orion.lib.services.itunes;

import android.text.TextUtils;

import ads.mediation.AppSettings;
import ads.mediation.BaseEntry;
import ads.mediation.CollectionUtils;
import ads.mediation.DeviceCountry;

import java.util.ArrayList;
import java.util.List;

import orion.lib.services.album.AlbumEntry;
import orion.lib.services.itunes.model.ITunesAlbum;
import orion.lib.services.itunes.model.ITunesAlbumsForArtistResponse;
import orion.lib.services.itunes.model.ITunesArtist;
import orion.lib.services.itunes.model.ITunesArtistsForNameResponse;
import orion.lib.services.itunes.model.ITunesSong;
import orion.lib.services.itunes.model.ITunesSongResponse;
import orion.lib.services.song.model.SongEntry;

import retrofit.Callback;
import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * iTunes RESTful service.
 */
public class ITunesService {

    /**
     * Shared instance.
     */
    public static final ITunesService singleton = new ITunesService();

    /**
     * A single adapter and a single service proxy are built at class load and shared by every
     * caller. The base URL is read from the settings on each request.
     */
    private static final Endpoint API_URL = new Endpoint() {
        @Override
        public String getUrl() {
            return AppSettings.getInstance().getITunesApiUrl();
        }

        @Override
        public String getName() {
            return "itunes";
        }
    };

    private static final RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint(API_URL)
            .build();

    /**
     * Public, so other code can call endpoints directly, such as getTop100, which this class does
     * not wrap.
     */
    public static final ITunesApiService service = restAdapter.create(ITunesApiService.class);

    /**
     * Creates a new instance of the class.
     */

    public ITunesService() {
    }

    /**
     * Gets an {@link List} instance for the specified collection id.
     *
     * @param album    An {@link AlbumEntry} instance.
     * @param callback An {@link ITunesServiceCallback} instance.
     */
    public void getTrackListForAlbum(final AlbumEntry album, final ITunesServiceCallback<BaseEntry> callback) {
        final String countryCode = DeviceCountry.getDeviceCountry(AppSettings.getInstance().getContext());
        // The album id is sent as the lookup id, and the entity value song asks the lookup to
        // include tracks; results are filtered by the device's country.
        service.getTrackListForAlbumId(album.id, "song", countryCode, new Callback<ITunesSongResponse>() {
            @Override
            public void success(ITunesSongResponse response, final Response r) {
                final List<BaseEntry> result = new ArrayList<>();
                // The album itself is always the first element, so callers get it even when no
                // tracks are found; the list is typed BaseEntry to hold both kinds.
                result.add(album);

                if (response != null) {
                    final List<ITunesSong> songs = response.results;
                    // Tracks are mapped only when the count is positive and more than one result
                    // came back; with a single result the list holds just the album.
                    if (response.resultCount > 0 && songs.size() > 1) {
                        for (final ITunesSong item : songs) {
                            // Results whose kind is not song, in any letter case, are skipped, so
                            // only tracks become SongEntry objects.
                            if ("song".equalsIgnoreCase(item.kind)) {
                                final SongEntry song = new SongEntry();
                                song.id = String.valueOf(item.trackId);
                                song.artist = item.artistName;
                                song.title = item.trackName;
                                song.collectionId = String.valueOf(item.collectionId);
                                song.albumName = item.collectionName;
                                song.trackNumber = item.trackNumber;
                                // Integer division truncates to whole seconds: 215999 ms becomes
                                // 215.
                                song.duration = (int) (item.trackTimeMillis / 1000);
                                // Prefers artworkUrl100, then artworkUrl60, then artworkUrl30;
                                // when all are empty, artworkUrl keeps the SongEntry default.
                                if (!TextUtils.isEmpty(item.artworkUrl100)) {
                                    song.artworkUrl = item.artworkUrl100;
                                } else if (!TextUtils.isEmpty(item.artworkUrl60)) {
                                    song.artworkUrl = item.artworkUrl60;
                                } else if (!TextUtils.isEmpty(item.artworkUrl30)) {
                                    song.artworkUrl = item.artworkUrl30;
                                }
                                result.add(song);
                            }
                        }
                    }
                }

                // Reached even when the response is null, so a successful request always yields at
                // least the album.
                callback.loadedItems(result); // fire back the callback
            }

            @Override
            public void failure(RetrofitError error) {
                // The RetrofitError is passed as the Throwable, and no partial list is delivered.
                callback.onFailed(error); // fire back the callback
            }
        });
    }

    /**
     * Finds albums for an artist in two requests: an artist search by name capped at 5 matches,
     * then an album lookup for the first match only. Every path ends in one callback call, with an
     * empty list when nothing matches.
     */
    public void searchArtistsForName(final String name, final ITunesServiceCallback<AlbumEntry> callback) {
        // Captured by both nested requests, so the artist search and the album lookup use the same
        // country.
        final String countryCode = DeviceCountry.getDeviceCountry(AppSettings.getInstance().getContext());

        service.searchArtistsForName(name, "musicArtist", countryCode, 5, new Callback<ITunesArtistsForNameResponse>() {
            @Override
            public void success(final ITunesArtistsForNameResponse response, final Response r) {
                final List<AlbumEntry> result = new ArrayList<>();
                if (response != null) {
                    final List<ITunesArtist> artists = response.results;
                    if (response.resultCount > 0 && !CollectionUtils.isEmpty(artists)) {
                        // Only the first artist is used and any other matches are ignored, so the
                        // order the search returns decides the result.
                        final ITunesArtist selArtist = artists.get(0);
                        // Issued from inside the first request's success callback, so it starts
                        // only after the artist search has succeeded.
                        service.searchAlbumsForArtist(selArtist.artistId, "album", countryCode, new Callback<ITunesAlbumsForArtistResponse>() {
                            @Override
                            public void success(ITunesAlbumsForArtistResponse resp, Response r) {
                                final List<ITunesAlbum> albums = resp.results;
                                // A zero count or an empty list skips mapping and reports an empty
                                // result.
                                if (resp.resultCount > 0 && !CollectionUtils.isEmpty(albums)) {
                                    for (final ITunesAlbum alb : albums) {
                                        // Keeps entries typed album in any case, e.g. Album; other
                                        // collection types are dropped.
                                        if (!TextUtils.isEmpty(alb.collectionType) && "album".equalsIgnoreCase(alb.collectionType)) {
                                            final AlbumEntry album = new AlbumEntry();
                                            album.id = String.valueOf(alb.collectionId);
                                            album.title = alb.collectionName;
                                            album.artistName = alb.artistName;
                                            album.trackCount = alb.trackCount;
                                            // Uses artworkUrl100, else artworkUrl60; unlike tracks
                                            // there is no third fallback, so artworkUrl can stay
                                            // unset.
                                            if (!TextUtils.isEmpty(alb.artworkUrl100)) {
                                                album.artworkUrl = alb.artworkUrl100;
                                            } else if (!TextUtils.isEmpty(alb.artworkUrl60)) {
                                                album.artworkUrl = alb.artworkUrl60;
                                            }

                                            result.add(album);
                                        }
                                    }
                                }

                                callback.loadedItems(result); // fire back the callback
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A failed album lookup reports failure even though the artist
                                // search succeeded.
                                callback.onFailed(error); // fire back the callback
                            }
                        });
                    } else {
                        // No artist matched, which is reported as an empty list rather than as a
                        // failure.
                        callback.loadedItems(result); // fire back the callback
                    }
                } else {
                    callback.loadedItems(result); // fire back the callback
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // When the artist search fails, the album lookup is never issued.
                callback.onFailed(error); // fire back the callback
            }
        });
    }

}
