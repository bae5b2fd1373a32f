/*
 * Wraps the two Retrofit SoundCloud interfaces and turns their replies into SongEntry or Category
 * lists for an ITunesServiceCallback. A static block builds one RestAdapter per Endpoint and
 * creates each service proxy once, and all callers share them. Every public method forwards its
 * arguments to a proxy. On success it maps the reply and calls loadedItems, even with an empty
 * list, and on failure it passes the RetrofitError to onFailed. The Endpoints ask AppSettings for
 * the base URL rather than holding a fixed string.
 */
package orion.lib.services.soundcloud;

import ads.mediation.AppSettings;
import ads.mediation.CollectionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import orion.lib.services.itunes.ITunesServiceCallback;
import orion.lib.services.song.model.SongEntry;
import orion.lib.services.soundcloud.model.Category;
import orion.lib.services.soundcloud.model.CategoryResponse;
import orion.lib.services.soundcloud.model.SoundCloudTrack;
import orion.lib.services.soundcloud.model.TrackExploreResponse;

import retrofit.Callback;
import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SoundcloudService {

	/**
	 * The base URLs are read from the settings on each request.
	 */
	private static final Endpoint API_URL = new Endpoint() {
		@Override
		public String getUrl() {
			return AppSettings.getInstance().getSoundCloudApiUrl();
		}

		@Override
		public String getName() {
			return "soundcloud";
		}
	};
	/**
	 * Same pattern as API_URL, but for the explore host used by SoundcloudApi2Service.
	 */
	private static final Endpoint API2_URL = new Endpoint() {
		@Override
		public String getUrl() {
			return AppSettings.getInstance().getSoundCloudApi2Url();
		}

		@Override
		public String getName() {
			return "soundcloud-v2";
		}
	};
	private static final RestAdapter restAdapter;
	private static final RestAdapter restAdapter2;

	/**
	 * The instance holds no state of its own. The proxies it uses are static, so every caller
	 * shares them.
	 */
	public static final SoundcloudService singleton = new SoundcloudService();
	public static final SoundcloudApiService service;
	public static final SoundcloudApi2Service service2;

	static {
		// Each adapter is bound to its own Endpoint, so the two interfaces can sit on different
		// hosts.
		restAdapter = new RestAdapter.Builder().setEndpoint(API_URL).build();
		restAdapter2 = new RestAdapter.Builder().setEndpoint(API2_URL).build();

		service = restAdapter.create(SoundcloudApiService.class);
		service2 = restAdapter2.create(SoundcloudApi2Service.class);

	}

	/**
	 * Free-text search, where the key is sent as the q parameter.
	 */
	public void getTrackListByQuery(Integer limit, Integer offset, String filter, String key,
			String clientId, final ITunesServiceCallback<SongEntry> callback) {
		service.getTrackListByQuery(limit, offset, filter, key, clientId,
				new Callback<List<SoundCloudTrack>>() {

					@Override
					public void success(List<SoundCloudTrack> tracks,
							Response response) {
						List<SongEntry> songEntryList = new ArrayList<SongEntry>();
						SongEntry songEntry;
						// An empty reply skips the loop, so the callback still gets an empty list
						// rather than a failure.
						if (!CollectionUtils.isEmpty(tracks)) {
							for (SoundCloudTrack track : tracks) {
								songEntry = new SongEntry();
								songEntry.id = track.id;
								songEntry.playable = true;
								// The SoundCloud id is the track id; the entry stores no separate
								// stream URL.
								songEntry.soundCloudId = track.id;
								songEntry.artist = track.artist;
								songEntry.title = track.title;
								// SoundCloud gives durations in milliseconds, and integer division
								// truncates to whole seconds: 215999 ms becomes 215.
								songEntry.duration = (int) (track.duration / 1000);
								songEntry.artworkUrl = track.artwork_url;
								songEntryList.add(songEntry);
							}
						}
						// Called on every success, whether or not any tracks came back.
						callback.loadedItems(songEntryList);

					}

					// Network, HTTP and conversion errors all arrive as a RetrofitError and are
					// forwarded unchanged.
					@Override
					public void failure(RetrofitError err) {
						callback.onFailed(err);
					}
				});
	}

	/**
	 * Same mapping as getTrackListByQuery, but the key is sent as the genres filter.
	 */
	public void getTrackListByGenre(Integer limit, Integer offset, String filter,
			String key, String clientId, final ITunesServiceCallback<SongEntry> callback) {
		service.getTrackListByGenre(limit, offset, filter, key, clientId,
				new Callback<List<SoundCloudTrack>>() {

					@Override
					public void success(List<SoundCloudTrack> tracks,
							Response response) {
						List<SongEntry> songEntryList = new ArrayList<SongEntry>();
						SongEntry songEntry;
						if (!CollectionUtils.isEmpty(tracks)) {
							for (SoundCloudTrack track : tracks) {
								songEntry = new SongEntry();
								songEntry.id = track.id;
								songEntry.playable = true;
								songEntry.soundCloudId = track.id;
								songEntry.artist = track.artist;
								songEntry.title = track.title;
								songEntry.duration = (int) (track.duration / 1000);
								songEntry.artworkUrl = track.artwork_url;
								songEntryList.add(songEntry);
							}
						}
						callback.loadedItems(songEntryList);

					}

					@Override
					public void failure(RetrofitError err) {
						callback.onFailed(err);
					}
				});
	}

	/**
	 * Each Category keeps the raw, still URL-encoded string as key and the decoded text as name.
	 * For example, Hip-hop+%26+Rap becomes the name Hip-hop & Rap with the key left as received.
	 */
	public void getCategories(String clientId, final ITunesServiceCallback<Category> callback){
		service2.getCategories(clientId, new Callback<CategoryResponse>() {
			@Override
			public void success(CategoryResponse categoryResponse, Response response) {
				// Only the music list is read and audio is ignored. A missing reply or missing
				// list yields an empty category list.
				if(categoryResponse != null && categoryResponse.music != null){
					List<String> categoryNameToDecode = categoryResponse.music;
					List<Category> categories = new ArrayList<Category>();
					for(String name : categoryNameToDecode){
						Category category = new Category();
						String decodeName;
						try {
							decodeName = URLDecoder.decode(name, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							decodeName = name;
						}
						category.name = decodeName;
						category.key = name;
						categories.add(category);
					}
					callback.loadedItems(categories);
				}else{
					List<Category> categories = new ArrayList<Category>();
					callback.loadedItems(categories);
				}
			}
			
			@Override
			public void failure(RetrofitError err) {
				callback.onFailed(err);
			}
		});
	}
	
	/**
	 * Pages the tracks of one explore category on the second host. linked_partitioning is fixed at
	 * 1, and the tracks come from the reply's tracks field rather than a bare array.
	 */
	public void getTrackListByCategory(Integer limit, Integer offset, String key, String clientId,
			final ITunesServiceCallback<SongEntry> callback){
		service2.getTrackListByCategory(limit, offset, key, 1, clientId, new Callback<TrackExploreResponse>() {
			
			@Override
			public void success(TrackExploreResponse trackExploreResponse, Response response) {
				List<SongEntry> songEntryList = new ArrayList<SongEntry>();
				SongEntry songEntry;
				// Both a null reply and an empty tracks list lead to an empty result.
				if (trackExploreResponse != null && !CollectionUtils.isEmpty(trackExploreResponse.tracks)) {
					for (SoundCloudTrack track : trackExploreResponse.tracks) {
						songEntry = new SongEntry();
						songEntry.id = track.id;
						songEntry.playable = true;
						songEntry.soundCloudId = track.id;
						songEntry.artist = track.artist;
						songEntry.title = track.title;
						songEntry.duration = (int) (track.duration / 1000);
						songEntry.artworkUrl = track.artwork_url;
						songEntryList.add(songEntry);
					}
				}
				callback.loadedItems(songEntryList);
			}
			
			@Override
			public void failure(RetrofitError err) {
				callback.onFailed(err);
			}
		});
	}

}
