/*
 * Turns a MusicVideoEntry into a playable stream URL and hands it to the VideoPlaybackService
 * singleton. resolve picks one route: fetch the entry's detail record from the API, play or
 * resolve its stored URL, extract formats for a known YouTube id, or search YouTube by title first
 * and then extract. The routes finish in playUrl on success or showError on failure, and both of
 * these do nothing when the service instance is null. The API query object is built lazily and
 * shared by every detail lookup.
 */
package orion.app.player.video.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import ads.mediation.AppComponents;
import ads.mediation.AppLog;
import ads.mediation.CollectionUtils;
import ads.mediation.JsonValueUtils;
import ads.mediation.JsonHelper;
import ads.mediation.ListCallback;
import ads.mediation.ServiceQuery;
import ads.mediation.ListLoaderBuilder;
import ads.mediation.SoundcloudResolveTask;
import ads.mediation.TaskCallback;
import ads.mediation.AsyncRunner;
import ads.mediation.YoutubeFormat;
import ads.mediation.YoutubeFormatTask;
import ads.mediation.YoutubeLinkItem;
import ads.mediation.YoutubeLiveTask;

import java.net.URI;
import java.util.List;

import org.json.JSONObject;

import orion.lib.services.musicvideo.model.MusicVideoEntry;
import orion.lib.services.youtube.ResultCallback;
import orion.lib.services.youtube.YoutubeService;

public class MusicVideoPlayer implements VideoPlaybackService.VideoResolver {
	private ServiceQuery apiService;

	private Context context;

	public MusicVideoPlayer(Context context) {
		this.context = context;
	}

	@Override
	public void resolve(final MusicVideoEntry entry) {
		String url = entry.getVideoUrl();
		// A detail lookup wins whenever both detailKey and refId are set, even if a direct URL is
		// also present; only refId is used in the query.
		if (!TextUtils.isEmpty(entry.detailKey) && !TextUtils.isEmpty(entry.refId)) {
			// Load detail to get link
			loadVideoDetail(entry);
		} else if (!TextUtils.isEmpty(url)) {
			// Only http(s) URLs whose type is set and is not "mv" get the host check; everything
			// else, including non-http URLs, is played as is.
			if (url.toLowerCase().startsWith("http") && !TextUtils.isEmpty(entry.type)
					&& !"mv".equalsIgnoreCase(entry.type)) {
				// URLs containing either host fragment are first resolved by
				// SoundcloudResolveTask, and its streamUrl is played through parseListener.
				if (url.contains("media-cdn.example") || url.contains("parseapp.co")) {
					parseUrl(url);
				} else {
					playUrl(url);
				}
			} else {
				// Play directly
				playUrl(url);
			}
		} else if (!TextUtils.isEmpty(entry.youtubeId)){
			// Search youtube stream url
			extractStreamUrl(entry);
		} else {
			// Search youtube
			searchYoutube(entry);
		}
	}

	/**
	 * Built on the first call and reused afterwards, so every detail load goes through the same
	 * ServiceQuery.
	 */
	protected ServiceQuery getApiService() {
		if (apiService == null) {
			apiService = new ListLoaderBuilder(AppComponents.getInstance().getApiClient()).build();
		}

		return apiService;
	}

	private void loadVideoDetail(final MusicVideoEntry entry) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Builds a query that matches records by id against the entry's refId.
				JSONObject jsonQuery = JsonHelper.create(JsonValueUtils.toIdArray(entry.refId), "id");
				getApiService().load(0, 1, null, jsonQuery, null, new ListCallback<MusicVideoEntry>() {
					@Override
					public void onLoaded( List<MusicVideoEntry> objs ) {
						boolean success = false;
						if ( !CollectionUtils.isEmpty( objs )) {
							MusicVideoEntry entry = objs.get( 0 );
							int index = 0;
							VideoPlaybackService service = VideoPlaybackService.getInstance();

							if ( service != null ){
								// The service chooses which of the entry's links to play, which
								// lets a caller switch to another link of the same video.
								index = service.getLinkIndex();
							}

							// An out-of-range choice falls back to the first link: for example,
							// index 3 with two links becomes 0.
							if ( index <0 || entry.links == null || index >= entry.links.size() ) {
								index = 0;
							}

							if ( entry.links != null && entry.links.size() > 0 ) {
								String videoUrl = entry.links.get(index).url;
								if ( !TextUtils.isEmpty( videoUrl )) {
									// Live YouTube watch links are not played directly; the video
									// id is pulled from the query string and resolved by
									// YoutubeLiveTask.
									if (videoUrl.contains("youtube.com/watch?v=") && "live".equalsIgnoreCase(entry.type)) {
										// Live video: resolve the stream from the video id
										String query = URI.create(videoUrl).getQuery();
										if (query != null) {
											// This needs exactly one '=' in the query. "v=abc"
											// gives the id "abc", while "v=abc&t=5" splits into
											// three parts and drops to the fallback below.
											String[] queryParams = query.split("=");
											if (queryParams.length == 2) {
												String videoId = queryParams[1];
												new YoutubeLiveTask(videoId, youtubeListener).execute();
												success = true;
											}
										}
									} else {
										playUrl(videoUrl);
										success = true;
									}
								}
							}

							// Here entry is the loaded record, not the method parameter, so the
							// fallback uses the fetched record's own video URL.
							if ( !success ){
								if ( !TextUtils.isEmpty( entry.getVideoUrl())) {
									playUrl(entry.getVideoUrl());
								} else {
									showError("Can not play video");
								}
							}
						} else {
							showError("Can not play video");
						}
					}

					@Override
					public void onFailure( Throwable e ) {
						AppLog.debug( "Load music video detail has error:" + e );
						showError("Can not play video");
					}
				});
			}
		};

		// Posting to the main looper means the API load always starts on the main thread, whatever
		// thread resolve was called from.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private void showError(String errMsg) {
		VideoPlaybackService service = VideoPlaybackService.getInstance();
		if (service != null) {
			service.onPlaybackError(new RuntimeException(errMsg));
		}
	}

	private void parseUrl(String url) {
		SoundcloudResolveTask parseTask = new SoundcloudResolveTask(url, parseListener);
		AsyncRunner.execute(parseTask, new Void[0]);
	}

	private TaskCallback parseListener = new TaskCallback<SoundcloudResolveTask>() {
		@Override
		public void onSuccess(SoundcloudResolveTask mRequest) {
			String videoUrl = mRequest.streamUrl;
			playUrl(videoUrl);
		}

		@Override
		public void onFailure(SoundcloudResolveTask mRequest) {
			showError("Video not found");
		}
	};

	private void searchYoutube(final MusicVideoEntry entry) {
		String keyword = entry.title;
		YoutubeService.INSTANCE.searchVideos(keyword, null, new ResultCallback<YoutubeLinkItem>() {
			@Override
			public void onResult(List<YoutubeLinkItem> objs, String nextPage) {
				if (!CollectionUtils.isEmpty(objs)) {
					YoutubeLinkItem item = objs.get(0);
					// The first search hit's id is written back into the caller's entry. A later
					// resolve of the same entry then takes the YouTube id route, provided it has
					// no detail keys or URL.
					entry.youtubeId = item.videoId;
					extractStreamUrl(entry);
				} else {
					AppLog.info("YouTube link: NOT FOUND");
					showError("Video not found");
				}
			}

			@Override
			public void onError(Throwable e) {
				AppLog.info("YouTube link: NOT FOUND");
				showError("Video not found");
			}
		});
	}

	private void extractStreamUrl(MusicVideoEntry entry) {
		final String videoId = entry.youtubeId;
		YoutubeFormatTask youtubeFormatTask = new YoutubeFormatTask(context) {
			@Override
			public void onFormatsLoaded(String videoId, SparseArray<YoutubeFormat> sparseArray) {
				AppLog.info("YouTube link for videoId:" + videoId);
				if (sparseArray == null || sparseArray.size() == 0) {
					AppLog.info("YouTube link: NOT FOUND");
					showError("Video not found");
					return;
				}
				String videoUrl = null;
				YoutubeFormat youtubeFormat;
				// Takes the first format, in key order, whose height is unknown (-1) or at least
				// 360 and whose URL is non-empty. A matching format with an empty URL does not
				// stop the loop.
				for (int i = 0; i < sparseArray.size(); i++) {
					youtubeFormat = sparseArray.get(sparseArray.keyAt(i));
					// Accept formats of unknown height (-1) or at least 360p
					if (youtubeFormat.getFormatInfo().getHeight() == -1 || youtubeFormat.getFormatInfo().getHeight() >= 360) {
						videoUrl = youtubeFormat.getUrl();
						if (!TextUtils.isEmpty(videoUrl)) {
							break;
						}
					}
				}
				if (!TextUtils.isEmpty(videoUrl)) {
					playUrl(videoUrl);
				} else {
					AppLog.info("YouTube link: NOT FOUND");
					showError("Video not found");
				}
			}
		};
		youtubeFormatTask.setExtraFormats(false);
		youtubeFormatTask.setFallbackEnabled(true);
		youtubeFormatTask.execute(videoId);
	}

	TaskCallback<YoutubeLiveTask> youtubeListener = new TaskCallback<YoutubeLiveTask>() {

		@Override
		public void onSuccess(YoutubeLiveTask mRequest) {
			String videoUrl = mRequest.streamUrl;
			playUrl(videoUrl);
		}

		@Override
		public void onFailure(YoutubeLiveTask mRequest) {
			showError("Video not found");
		}
	};

	/**
	 * When no service instance exists, the URL is dropped and no error is reported.
	 */
	private void playUrl(String videoUrl) {
		VideoPlaybackService service = VideoPlaybackService.getInstance();
		if (service != null) {
			service.play(videoUrl);
		}
	}
}
