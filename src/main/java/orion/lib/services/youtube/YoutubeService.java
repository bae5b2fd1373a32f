/*
 * Wraps the YouTube Data API calls of YoutubeApiService into four loaders that turn raw JSON
 * replies into lists of YoutubeLinkItem and hand them, with the next page token, to a
 * ResultCallback. One RestAdapter built with StringConverter serves all calls, and its base URL is
 * read from AppSettings on each request. searchVideos parses search items itself;
 * loadMostPopularVideos and loadVideoDetails share parseVideos; loadPlaylistVideos first collects
 * video ids from playlist items and then chains into loadVideoDetails, passing the playlist's page
 * token through. Request failures and exceptions thrown while parsing a reply both reach the
 * caller's onError, and every callback is null-checked.
 */
package orion.lib.services.youtube;

import android.text.TextUtils;

import ads.mediation.AppLog;
import ads.mediation.AppSettings;
import ads.mediation.YoutubeLinkItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import orion.lib.services.upload.StringConverter;

import retrofit.Callback;
import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class YoutubeService {
	/**
	 * Single shared instance; the private constructor keeps others from being made.
	 */
	public static final YoutubeService INSTANCE = new YoutubeService();
	/**
	 * Matches ISO 8601 durations built only from hours, minutes and seconds, e.g. "PT1H2M3S"; a
	 * form with days such as "P1DT2H" does not match, and parseDuration returns null for it.
	 */
	private static final Pattern DURATION_PATTERN = Pattern.compile(
            "^PT" + // "PT"
            "(?:([0-9]+)H)?" + // 1 = hours
            "(?:([0-9]+)M)?" + // 2 = minutes
            "(?:([0-9]+)S)?" + // 3 = seconds
            "$", Pattern.CASE_INSENSITIVE);
	/**
	 * Sent as the key query parameter with every request this class makes.
	 */
	static final String YOUTUBE_KEY = "YOUR_YOUTUBE_API_KEY";
	/**
	 * The base URL is read from the settings on each request.
	 */
	private static final Endpoint API_URL = new Endpoint() {
		@Override
		public String getUrl() {
			return AppSettings.getInstance().getYoutubeApiUrl();
		}

		@Override
		public String getName() {
			return "youtube";
		}
	};
	/**
	 * Shared by all four loaders; StringConverter hands each reply to them as raw JSON text.
	 */
	private static final RestAdapter restAdapter = new RestAdapter
			.Builder()
			.setEndpoint(API_URL)
			.setConverter(new StringConverter())
			.build();	
	/**
	 * Exposed publicly; calls made on it share this endpoint and converter and also receive raw
	 * JSON strings.
	 */
	public static final YoutubeApiService api = restAdapter.create(
	            YoutubeApiService.class);	

	private YoutubeService() {
	}

	/**
	 * Searches for videos only (type "video"), 20 per page, requesting just the snippet part, so
	 * items carry no duration. Search items hold their id as an object with a videoId key, which
	 * is why this reply is parsed here rather than by parseVideos.
	 */
	public void searchVideos(String query, String pageToken, final ResultCallback<YoutubeLinkItem> callback) {    
		api.searchYoutubeVideos("snippet", pageToken, query, "video", 20, YOUTUBE_KEY, new Callback<String>() {

			// Transport and HTTP errors go straight to onError.
			@Override
			public void failure(RetrofitError error) {			
				AppLog.error("Search videos failed:" + error);
				if (callback != null) {
		            callback.onError(error);
		        }
				
			}

			@Override
			public void success(String result, Response response) {
				AppLog.info("Search videos success");
				try {
					JSONObject obj = new JSONObject(result);
					AppLog.info("obj " + obj);
					// Stays null when the reply has no nextPageToken, telling the caller there is
					// no further page.
					String nextPageToken = null;
					List<YoutubeLinkItem> videos = new ArrayList<YoutubeLinkItem>();				
					if (obj.has("nextPageToken")) {
						nextPageToken = obj.getString("nextPageToken");					
					} 
					// A reply without items yields an empty list, which is still passed to
					// onResult.
					if (obj.has("items")) {
						JSONArray jVideos = obj.getJSONArray("items");
						for (int i = 0; i < jVideos.length(); i++) {
							JSONObject vObj = jVideos.getJSONObject(i);
							YoutubeLinkItem item = new YoutubeLinkItem();
							// getJSONObject and getString throw when the key is missing, so one
							// item without an id object, videoId or snippet ends the whole page in
							// onError.
							JSONObject idObj = vObj.getJSONObject("id");						
							if (idObj != null) {	
								item.videoId = idObj.getString("videoId");
								JSONObject snippet = vObj.getJSONObject("snippet");
								if (snippet != null) {
									item.title = snippet.getString("title");					
									item.thumbnailUrl = parseThumbnailUrl(snippet);						
									// channelTitle is optional and left unset when absent.
									if (snippet.has("channelTitle")) {
										item.channelTitle = snippet.getString("channelTitle");
									}
									videos.add(item);
								}
							}
						}
					}  
					if (callback != null) {
			            callback.onResult(videos, nextPageToken);           
					}
				} catch (Exception e) {
					AppLog.error("Exception:" + e);
					if (callback != null) {
			            callback.onError(e);
			        }
				} 
			}
		});
    }

    /**
     * Loads the US most-popular chart for one category, 20 per page, with snippet, statistics and
     * contentDetails, so parseVideos can fill in durations.
     */
    public void loadMostPopularVideos(String categoryId, String pageToken, final ResultCallback<YoutubeLinkItem> callback) {
        api.getVideoForCategoryId("snippet,statistics,contentDetails", "mostPopular", "US", pageToken, categoryId, 20, YOUTUBE_KEY, new Callback<String>() {

            @Override
            public void failure(RetrofitError error) {
                AppLog.error("Search videos failed:" + error);
                if (callback != null) {
                    callback.onError(error);
                }

            }

            @Override
            public void success(String result, Response response) {
                AppLog.info("Load videos success");
                try {
                    JSONObject obj = new JSONObject(result);
                    AppLog.info("obj " + obj);
                    String nextPageToken = null;
                    List<YoutubeLinkItem> videos = new ArrayList<YoutubeLinkItem>();
                    if (obj.has("nextPageToken")) {
                        nextPageToken = obj.getString("nextPageToken");
                    }
                    if (obj.has("items")) {
                        JSONArray jVideos = obj.getJSONArray("items");
                        // Items from the videos endpoint carry id as a plain string, the shape
                        // parseVideos expects.
                        videos = parseVideos(jVideos);
                    }
                    if (callback != null) {
                        callback.onResult(videos, nextPageToken);
                    }
                } catch (Exception e) {
                    AppLog.error("Exception:" + e);
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Converts an ISO 8601 duration to seconds: "PT1H2M30S" gives 3600 + 120 + 30 = 3750, "PT45S"
     * gives 45, and a bare "PT" gives 0. Null input, a non-matching string, or digits too large
     * for a long (a NumberFormatException, which is logged) give null.
     */
    private Long parseDuration(String s) {
        if (s != null) {
            try {
                Matcher m = DURATION_PATTERN.matcher(s);
                if (m.matches()) {
                    String hours = m.group(1);
                    String minutes = m.group(2);
                    String seconds = m.group(3);
                    long durationInSec = 0;
                    if (hours != null) {
                        durationInSec += Long.parseLong(hours) * 60 * 60;
                    }
                    if (minutes != null) {
                        durationInSec += Long.parseLong(minutes) * 60;
                    }
                    if (seconds != null) {
                        durationInSec += Long.parseLong(seconds);
                    }
                    return durationInSec;
                }
            } catch (Exception e) {
                AppLog.error("Exception:" + e.getMessage());
            }
        }
        return null;
    }
    
    /**
     * Playlist items are fetched with a fields filter that keeps only contentDetails and
     * nextPageToken, so they carry no titles or thumbnails. Their video ids are joined as
     * "id1,id2,id3" and passed to loadVideoDetails, whose parsed videos are then forwarded with
     * the playlist's own page token.
     */
    public void loadPlaylistVideos(String playlistId, String pageToken, final ResultCallback<YoutubeLinkItem> callback) {
        api.getVideosForPlaylist("snippet,contentDetails", playlistId, "items/contentDetails,nextPageToken", pageToken, 20, YOUTUBE_KEY, new Callback<String>() {

            @Override
            public void failure(RetrofitError error) {
                AppLog.error("Search videos failed:" + error);
                if (callback != null) {
                    callback.onError(error);
                }

            }

            @Override
            public void success(String result, Response response) {
                AppLog.info("Load popular videos success");
                try {
                   JSONObject obj = new JSONObject(result);
                    AppLog.info("obj " + obj);
                    String nextPageToken = null;
                    List<YoutubeLinkItem> videos = new ArrayList<YoutubeLinkItem>();
                    StringBuilder sb = new StringBuilder();
                    if (obj.has("nextPageToken")) {
                        nextPageToken = obj.getString("nextPageToken");
                    }
                    if (obj.has("items")) {
                        JSONArray jVideos = obj.getJSONArray("items");                        
                        for (int i = 0; i < jVideos.length(); i++) {
                            JSONObject vObj = jVideos.getJSONObject(i);
                            JSONObject cObj = vObj.getJSONObject("contentDetails");
                            if (cObj != null) {
                                String vId = cObj.getString("videoId");
                                // Empty ids are skipped, and a comma goes only before ids after
                                // the first, so the joined list never holds an empty entry.
                                if (!TextUtils.isEmpty(vId)) {
                                    if (sb.length() > 0) {
                                        sb.append(",");
                                    }                            
                                    sb.append(vId);
                                }
                            }
                        }
                    }  
                    if (sb.length() > 0) {
                        // The playlist's token is captured here because the details reply has its
                        // own nextPageToken, which the wrapper below ignores in favour of this
                        // one.
                        final String token = nextPageToken;
                        ResultCallback<YoutubeLinkItem> snippetCallback = new ResultCallback<YoutubeLinkItem>() {

                            @Override
                            public void onResult(List<YoutubeLinkItem> videos, String nextPageToken) {
                                if (callback != null) {
                                    callback.onResult(videos, token);
                                }                           
                            }

                            @Override
                            public void onError(Throwable t) {
                                if (callback != null) {
                                    callback.onError(t);
                                }                            
                            }                    
                        };
                        YoutubeService.this.loadVideoDetails(sb.toString(), snippetCallback);
                    } else {
                        if (callback != null) {
                            callback.onResult(videos, nextPageToken);
                        }
                    }                    
                } catch (Exception e) {
                    AppLog.error("Exception:" + e);
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }
        });
    }
    
	/**
	 * Fetches snippet, statistics and contentDetails for a comma-separated list of ids in one
	 * request, limited by fields to those item parts and nextPageToken, and parses the items with
	 * parseVideos.
	 */
	public void loadVideoDetails(String videoIds, final ResultCallback<YoutubeLinkItem> callback) {
		api.getVideoDetails("snippet,statistics,contentDetails", videoIds, "items(contentDetails,id,snippet,statistics),nextPageToken", YOUTUBE_KEY, new Callback<String>() {
	        
			@Override
			public void failure(RetrofitError error) {
				AppLog.error("Load video detail failed:" + error);
				if (callback != null) {
		            callback.onError(error);
		        }
			}

			@Override
			public void success(String result, Response response) {
				AppLog.info("Load video detail success");
				try {
					JSONObject obj = new JSONObject(result);
					AppLog.info("obj " + obj);
					String nextPageToken = null;
					List<YoutubeLinkItem> videos = new ArrayList<YoutubeLinkItem>();			
					if (obj.has("nextPageToken")) {
						nextPageToken = obj.getString("nextPageToken");
					}
					if (obj.has("items")) {
						JSONArray jVideos = obj.getJSONArray("items");
						videos = parseVideos(jVideos);
					} 
					if (callback != null) {
			            callback.onResult(videos, nextPageToken);
					}
				} catch (Exception e) {
					AppLog.error("Exception:" + e);
					if (callback != null) {
			            callback.onError(e);
			        }
				}
			}
		});
	}
    	
    /**
     * Builds one YoutubeLinkItem per item, taking the id as a string, the duration in seconds from
     * contentDetails when present, and the title and thumbnail from snippet. A missing id, snippet
     * or title throws out of this method, and the calling loader reports it through onError.
     */
    public List<YoutubeLinkItem> parseVideos(JSONArray jVideos) throws Exception {
        List<YoutubeLinkItem> videos = new ArrayList<YoutubeLinkItem>();
        for (int i = 0; i < jVideos.length(); i++) {
            JSONObject vObj = jVideos.getJSONObject(i);
            YoutubeLinkItem item = new YoutubeLinkItem();
            String videoId = vObj.getString("id");
            if (videoId != null) {
                item.videoId = videoId;
                if (vObj.has("contentDetails")) {
                    JSONObject contentDetails = vObj.getJSONObject("contentDetails");
                    if (contentDetails.has("duration")) {
                        Long duration = parseDuration(contentDetails.getString("duration"));
                        // An unparseable duration leaves item.duration at its default; a parsed
                        // value is narrowed to int.
                        if (duration != null)
                        item.duration = duration.intValue();
                    }
                }
                JSONObject snippet = vObj.getJSONObject("snippet");
                if (snippet != null) {
                    item.title = snippet.getString("title");                    
                    item.thumbnailUrl = parseThumbnailUrl(snippet);
                    videos.add(item);
                 }
            }
        }
        return videos;
    }
    
    /**
     * Reads the url of the high thumbnail from a snippet. A JSONException from a missing
     * thumbnails object, entry or url is caught and gives null, so a missing thumbnail never fails
     * the item that holds it.
     */
    public String parseThumbnailUrl(JSONObject snippet) {
    	try {
    		JSONObject thumbnails = snippet.getJSONObject("thumbnails");
            String thumbnailUrl = null;
            if (thumbnails != null) {
                JSONObject thumbnail = thumbnails.getJSONObject("high");
                if (thumbnail != null) {
                    thumbnailUrl = thumbnail.getString("url");
                }
                if (thumbnailUrl == null) {
                    thumbnail = thumbnails.getJSONObject("default");
                    if (thumbnail != null) {
                        thumbnailUrl = thumbnail.getString("url");
                    }
                }
                if (thumbnailUrl == null) {
                    thumbnail = thumbnails.getJSONObject("medium");
                    if (thumbnail != null) {
                        thumbnailUrl = thumbnail.getString("url");
                    }
                }
            }
            return thumbnailUrl;
    	} catch (JSONException e) {
    		return null;
    	}
    	
    }
}
