/*
 * Shows the locally stored downloads newest first and starts new song and video downloads in
 * response to bus events. loadPage reads every download from LibraryDatabase. The DownloadEvent
 * and StartDownloadEvent handlers get a URL (by SoundCloud resolve, SoundCloud search, or a
 * YouTube quality choice), save the entity, insert it at the top of the adapter and hand it to
 * DownloadHelper. DownloadHelper reports back through downloadListener, which is installed in
 * onCreate and cleared in onDestroy; it finds the row by song id, updates and persists it, and
 * redraws on the UI thread. pendingDownloadCount counts started minus finished or failed downloads
 * and is broadcast as a DownloadCountEvent.
 */
package ads.mediation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import orion.app.R;
import orion.app.entity.DownloadEntity;
import orion.app.ui.common.PagedListFragment;
import orion.lib.core.BaseActivity;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.itunes.ITunesServiceCallback;
import orion.lib.services.musicvideo.model.MusicVideoEntry;
import orion.lib.services.song.model.SongEntry;
import orion.lib.services.soundcloud.SoundcloudService;

public class DownloadsFragment extends PagedListFragment {

	private String downloadDir;
	/**
	 * The download rows. Hides PagedListFragment's search data source, which this screen does not
	 * use.
	 */
	protected ArrayAdapter dataSource;
    /**
     * Rises in startDownloadNamed and falls in onFinished and onError. It is a plain field, so it
     * counts only downloads started through this fragment instance.
     */
    private int pendingDownloadCount = 0;

	@Override
	public boolean onCreateMenu(Menu menu) {
		super.onCreateMenu(menu);
		// Sets the activity's title view or toolbar to the downloads text each time the menu is
		// built.
		updateTitle();
		return true;
	}
    
	@Override
	protected boolean shouldDelayRefresh() {
		return true;
	}

	@Override
	protected boolean hasSearchHeader() {
		return false;
	}

	/**
	 * No remote provider: rows come only from loadPage reading LibraryDatabase and from inserts
	 * made by download events.
	 */
	@Override
	protected ServiceQuery createDataProvider() {
		return null;
	}

	@Override
	protected String getDefaultTitle() {
		String pageTitle = getResources().getString(
				 R.string.MainTabFragment_Downloads);
		return pageTitle;
	}

    @Override
    public String getEmptyMessage() {
        String title = getResources().getString(R.string.MainTabFragment_Downloads);
        return title;
    }

	@Override
	protected void updateTitle() {
		// The title view takes precedence, and the toolbar is used only when there is none.
		// Outside a BaseActivity nothing changes.
		if (hasParentActivity()) {
			FragmentActivity activity = getActivity();
			if (activity != null && activity instanceof BaseActivity) {
				if (((BaseActivity) activity).titleView != null) {
					((BaseActivity) activity).titleView
							.setText(getEmptyMessage());
				} else if (((BaseActivity) activity).toolbar != null) {
					((BaseActivity) activity).toolbar.setTitle(getEmptyMessage());
				}
			}
		}
	}

	@Override
	protected String getEntryType() {
		return null;
	}

	@Override
	protected ArrayAdapter createAdapter() {
		// Created once and then reused, so repeated createAdapter calls keep the rows inserted by
		// download events. The fragment itself becomes the listener for the more button.
		if (dataSource == null) {
			dataSource = new DownloadAdapter(activity);
			((DownloadAdapter) dataSource).itemClickListener = this;
		}
		return dataSource;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
		// The position is shifted by one, for the header row the adapter places above the data,
		// and counts the list's ad rows.
		DownloadEntity entity = (DownloadEntity) getItemAt(position - 1);
		// Only an entity whose file path names an existing file is opened. Rows that are still
		// downloading or have failed do nothing on tap.
		if(entity != null){
			String path = entity.getFilePath();
			if(!TextUtils.isEmpty(path)){
				File input = new File(path);
				if(input.exists()){
					// The path suffix alone picks the player. "a.mp3" goes to the music player,
					// while anything else, such as "a.mp4", goes to the video player.
					if(path.endsWith("mp3")){ //play as music
						ArrayList<SongEntry> items = new ArrayList<SongEntry>();
						items.add(EntityConverter.toSongFromDownload(entity));
						EventBus.getInstance().post(new OpenMusicPlayerEvent(activity, items, 0, false, getDefaultTitle()));
					}else{ //play as video
						ArrayList<MusicVideoEntry> videos = new ArrayList<MusicVideoEntry>();
						videos.add(EntityConverter.toVideoFromDownload(entity));
						EventBus.getInstance().post(new OpenVideoPlayerEvent(activity, videos, 0, true));
					}
				}
			}
		}
	}
	
    @Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The download folder is read once and passed as the folder to every
		// DownloadHelper.startDownload.
		downloadDir = AppSettings.getInstance().getDownloadDir();
		// Registering here and unregistering in onDestroy ties the subscriber methods to the
		// fragment's lifetime. DownloadHelper's callback is a single field, so the most recently
		// created fragment receives the reports.
		EventBus.getInstance().register(this);
		DownloadHelper.INSTANCE.callback = downloadListener;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().unregister(this);
		// Cleared so that DownloadHelper stops calling into this destroyed fragment.
		DownloadHelper.INSTANCE.callback = null;
	}

	@Override
	public void onItemButtonClick(Object item, int position) {
		if(item instanceof DownloadEntity){
			final DownloadEntity entity = (DownloadEntity)item;
			DialogUtils.showDownloadEntityMenu(DownloadsFragment.this.activity, entity,
					new DialogUtils.ItemSelectListener() {
				@Override
			    public void onItemSelected(String which) {
					// Menu choices are matched by their displayed text, compared
					// case-insensitively with the string resources.
					if (which.equalsIgnoreCase(DownloadsFragment.this.activity.getResources().getString(R.string.Delete)))
            		{
						 // Delete asks for confirmation first. Then the row is removed, the
						 // download is cancelled by its download path, and the database record is
						 // deleted by song id.
						 DialogUtils.showRequireConfirmDeleteMenu(DownloadsFragment.this.activity,new DialogUtils.ConfirmListener() {
							@Override
							public void onConfirm() {
								dataSource.remove(item);

								DownloadHelper.INSTANCE.cancelDownload(activity, entity.getDownloadPath());

								LibraryDatabase.deleteDownload(entity.getSongId());
								refreshEmptyState();
							}
						  });
            		}else if (which.equalsIgnoreCase(DownloadsFragment.this.activity.getResources().getString(R.string.add_to_playlist)))
            		{
            			if(DownloadsFragment.this.activity != null)
            		    {
            		        SongEntry startSong = EntityConverter.toSongFromDownload(entity);
            		        Intent intent = new Intent(DownloadsFragment.this.activity, SimpleFragmentActivity.class);
                    	    // SimpleFragmentActivity receives the fragment class and the converted
                    	    // song as extras under these keys.
                    	    intent.putExtra("frmtClzz", AddToPlaylistFragment.class);
                    	    intent.putExtra("baseEntry", startSong);
            		    
            	            DownloadsFragment.this.activity.startActivity(intent);
            		    }
            		}else if (which.equalsIgnoreCase(DownloadsFragment.this.activity.getResources().getString(R.string.Menu_Option_Action_Remove)))
            		{
            			// Remove acts at once, without confirmation. Besides the Delete steps, it
            			// also cancels the path through DownloadController.
            			dataSource.remove(item);

						DownloadHelper.INSTANCE.cancelDownload(activity, entity.getDownloadPath());

                        LibraryDatabase.deleteDownload(entity.getSongId());
                        DownloadController.getInstance(activity).cancel(entity.getDownloadPath());
                        refreshEmptyState();
            		}
			    }

          });
		}
	}
	
	/**
	 * Posted to the UI thread because download callbacks also call it. The empty view is shown
	 * exactly when the adapter's getDataCount is zero.
	 */
	private void refreshEmptyState(){
		if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dataSource != null && ((DownloadAdapter) dataSource).getDataCount() == 0) {
                        setEmptyShown(true);
                    } else {
                        setEmptyShown(false);
                    }
                }
            });
        }
	}
	
	@Override
	protected void loadPage(int pageToLoad) {
		// The loading flag guards against re-entry. pageToLoad is not used, because every download
		// is read in one call.
		if(!loading){
			loading = true;
			ArrayList<DownloadEntity> result = LibraryDatabase.getAllDownloads();
			   	
			//sort in descending order
			Collections.sort(result, new Comparator<Object>() {
	    		@Override
				public int compare(Object left, Object right) {
					return compareDownloads((DownloadEntity)left, (DownloadEntity)right);
				}
		
				public int compareDownloads(DownloadEntity p1, DownloadEntity p2) {
					long f1 = p1.getCreatedAt();
					long f2 = p2.getCreatedAt();
					// Newest first, with a larger createdAt sorting earlier: times 200, 100, 300
					// become 300, 200, 100. Comparing rather than subtracting keeps the int result
					// correct for large long values.
					return f1 > f2 ? -1 : f1 < f2 ? 1 : 0;
				}
			});
			
			onItemsLoaded(result);
			refreshEmptyState();
		}
	}
	
	/**
	 * download file
	 */
	@Subscribe
	public void addToDownloadEvent(DownloadEvent event) {
        // When an event carries both, the song takes precedence over the video. The refresh runs
        // whichever branch was taken.
        if (event.song != null) {
            downloadSong(event.song);
        } else if (event.video != null) {
            queueVideoDownload(event);
        }
        if (activity != null) {
            UiHelper.refresh(activity);
        }
	}

    @Subscribe
    public void handleStartDownloadEvent(StartDownloadEvent event) {
        // A video with a URL is saved, shown at the top and downloaded at once. A video with only
        // an error message marks its row failed, if the adapter has one. An event with neither
        // does nothing.
        if (event.musicVideo != null && !TextUtils.isEmpty(event.url)) {
			final DownloadEntity entity = EntityConverter.toDownloadFromVideo(event.musicVideo);
			LibraryDatabase.saveDownload(entity);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dataSource.insert(entity, 0);
					dataSource.notifyDataSetChanged();
				}
			});

			startDownload(entity, event.url);
        } else {
			if (event.musicVideo != null && !TextUtils.isEmpty(event.errorMessage)) {
				markDownloadFailed(EntityConverter.toDownloadFromVideo(event.musicVideo).getSongId(), event.errorMessage);
			}
		}
    }

	/**
	 * Both outcomes queue the download: success uses the resolved stream URL, failure uses the
	 * task's fallback URL. Either way, the loading indicator shown by downloadSong is hidden.
	 */
	private void resolveAndDownload(String soundcloudTrackUrl, final SongEntry song) {
		AsyncRunner.execute(
				new SoundcloudResolveTask(soundcloudTrackUrl,
						new TaskCallback<SoundcloudResolveTask>() {

							@Override
							public void onSuccess(SoundcloudResolveTask caller) {
								song.streamUrl = caller.streamUrl;
								queueSongDownload(song);
								hideLoading();
							}

							@Override
							public void onFailure(SoundcloudResolveTask caller) {
								song.streamUrl = caller.fallbackUrl;
								queueSongDownload(song);
								hideLoading();
							}
						}), new Void[0]);
	}

	public void downloadSong(final SongEntry song) {
		// Each path below ends in hideLoading once its callback runs: through the resolve
		// callbacks, or through the search callback when there are no results, no permalink or an
		// error.
		showLoading();
		final String url = song.getPermalink();
		if (url != null) {
			resolveAndDownload(url, song);
		} else {
            searchAndDownload(song);
        }
    }

    private void searchAndDownload(final SongEntry song) {
        // The query is the title, plus a space and the artist when one is set. Title "Song" and
        // artist "Band" give "Song Band".
        String query = song.title;
        if (!TextUtils.isEmpty(song.artist)) {
            query += " " + song.artist;
        }
        ITunesServiceCallback<SongEntry> serviceCallback = new ITunesServiceCallback<SongEntry>() {
            @Override
            public void loadedItems(List<SongEntry> results) {
                if (!CollectionUtils.isEmpty(results)) {
                    // Only the first search result is used, and only if it has a permalink. That
                    // result, not the original song, is what gets downloaded.
                    SongEntry suitableSong = results.get(0);
                    String url = suitableSong.getPermalink();
                    if (url != null) {
                        resolveAndDownload(url, suitableSong);
                        return; // keep loading
                    }
                }
                hideLoading();
            }

            @Override
            public void onFailed(Throwable error) {
                hideLoading();
            }
        };
        SoundcloudService.singleton.getTrackListByQuery(pageSize,
                0, "all", query, AppSettings.getInstance()
                        .getSoundCloudApiKey(), serviceCallback);
    }

    private void queueSongDownload(SongEntry song) {
		final DownloadEntity entity = EntityConverter.toDownloadFromSong(song);
		// A false result is logged as already queued, and then no download starts and no row is
		// added.
		boolean success = LibraryDatabase.saveDownload(entity);
		if(success){
			// For songs, the entity's download path is itself the URL handed to DownloadHelper.
			startDownload(entity, entity.getDownloadPath());

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dataSource.insert(entity, 0);
					dataSource.notifyDataSetChanged();
					refreshEmptyState();
				}
			});
		}else{
			AppLog.log("Already exited a song in queue:[id:"+song.id+"] - [title:"+song.title+"]");
		}
	}
	
	public void queueVideoDownload(DownloadEvent event) {
		final MusicVideoEntry video = event.video;
		final DownloadEntity entity = EntityConverter.toDownloadFromVideo(video);
		// A YouTube id sends the video through format selection. Other videos download from the
		// entity's download path.
		if (!TextUtils.isEmpty(entity.getYoutubeId())) { //youtube video
			
			if (event.format != null) { //quality selected
				YoutubeFormat selectedFormat = event.format;
					
				// Each quality of a video becomes its own download. Id "abc" at height 720 with
				// mp4 gives "abc720p.mp4", which is looked up to skip duplicates, becomes the song
				// id, and adds "_720p.mp4" to the title.
				String downloadPath = entity.getSongId() + selectedFormat.getStreamInfo().getHeight()
						+ "p." + selectedFormat.getStreamInfo().getExtension();
				if (LibraryDatabase.findDownload(downloadPath) == null) {
					entity.setSongId(downloadPath);
					entity.setTitle(entity.getTitle() + "_" + selectedFormat.getStreamInfo().getHeight()
							+ "p." + selectedFormat.getStreamInfo().getExtension());
					AppLog.log("File size: " + selectedFormat.getStreamInfo().size);
					entity.setFileSize(selectedFormat.getStreamInfo().size);
					entity.setDownloadPath(selectedFormat.getUrl());
					
					// Every character other than a letter, digit, '.' or '-' becomes '_'. Time
					// 1000, title "My Clip", height 720 and mp4 give ".1000_My_Clip_720p_mp4".
					String fileName = "." + System.currentTimeMillis() 
							+ "_" + video.title
							+ "_" + selectedFormat.getStreamInfo().getHeight()
							+ "p_" + selectedFormat.getStreamInfo().getExtension();
					fileName = fileName.replaceAll("[^a-zA-Z0-9.-]", "_");
					startDownloadNamed(entity, selectedFormat.getUrl(), fileName);
				}else{
					AppLog.log("Already exited a song in queue:[id:"+downloadPath+"] - [title:"+video.title+"]");
					return;
				}
				
				LibraryDatabase.saveDownload(entity);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dataSource.insert(entity, 0);
						dataSource.notifyDataSetChanged();
						refreshEmptyState();
					}
				});
			} else {
				// With no chosen format, the links are fetched and a quality dialog follows.
				// Nothing is saved or inserted until a choice is made.
				fetchYoutubeLinks(video, entity);
			}
										
		} else { //not youtube video
			// A non-YouTube video is skipped when its song id is already in the database, and also
			// when it has no download path.
			if(LibraryDatabase.findDownload(entity.getSongId()) != null){
				AppLog.log("Already exited a song in queue:[id:"+video.id+"] - [title:"+video.title+"]");
			}else{
				if(!TextUtils.isEmpty(entity.getDownloadPath())){
					startDownload(entity, entity.getDownloadPath());
					
					LibraryDatabase.saveDownload(entity);
					
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dataSource.insert(entity, 0);
							dataSource.notifyDataSetChanged();
							refreshEmptyState();
						}
					});
				}else{
					AppLog.log("There is no url to download for video with title :"+ video.title);	
				}
			}
		}
	}
	
	public void fetchYoutubeLinks(final MusicVideoEntry musicVideo,
                                   final DownloadEntity entity) {
		YoutubeFormatTask youtubeTask = new YoutubeFormatTask(activity){
			@Override
			public void onFormatsLoaded(String videoId, SparseArray<YoutubeFormat> allFormats) {
				AppLog.log("YouTube link for videoId:"+ videoId);
				// A null or empty format map marks the download failed. Only formats with stream
				// info, an extension and a positive height are offered.
				if (allFormats == null || allFormats.size() == 0) {
					AppLog.log("YouTube link: NOT FOUND");
                    markDownloadFailed(videoId, "Could not found url for video");
				} else {
					ArrayList<YoutubeFormat> formats = new ArrayList<YoutubeFormat>();
				    for (int i = 0; i < allFormats.size(); i++) {
						YoutubeFormat yf = allFormats.valueAt(i);
						if (yf.getStreamInfo() == null) {
							continue;
						}
						if (TextUtils.isEmpty(yf.getStreamInfo().getExtension())) {
							continue;
						}
						if (yf.getStreamInfo().getHeight() <= 0) {
							continue;
						}
						formats.add(yf);
					}
					Collections.sort(formats, new Comparator<Object>() {
						@Override
						public int compare(Object left, Object right) {
							return compareByHeight((YoutubeFormat) left, (YoutubeFormat) right);
						}

						public int compareByHeight(YoutubeFormat p1, YoutubeFormat p2) {
							int f1 = p1.getStreamInfo().getHeight();
							int f2 = p2.getStreamInfo().getHeight();
							// Highest resolution first: heights 360, 1080 and 720 are listed as
							// 1080, 720, 360.
							return f1 > f2 ? -1 : f1 < f2 ? 1 : 0;
						}
					});
					if (formats.size() > 0) {
						showQualityDialog(musicVideo, entity, formats);
					} else {
						AppLog.log("YouTube link: NOT FOUND");
						// Formats existed but none passed the filter, so this is handled like an
						// empty result.
						markDownloadFailed(videoId, "Could not found url for video");
					}
				}
			}
		};
		// Cache is off so fresh links are fetched, and audio is requested with them; the
		// video-only streams are left out, as the player leaves them.
		youtubeTask.setUseCache(false);
		youtubeTask.setIncludeAudio(true);
		youtubeTask.setExtraFormats(false);

		youtubeTask.execute(musicVideo.youtubeId);
	}
	
	private void showQualityDialog(final MusicVideoEntry musicVideo,
                                   final DownloadEntity entity, final ArrayList<YoutubeFormat> formats) {

		// The labels follow the sorted list, so the tapped index maps straight back into formats.
		// An mp4 at 720 shows as "MP4 - 720p".
		CharSequence[] items = new CharSequence[formats.size()];
		for (int i = 0; i < formats.size(); i++) {
			YoutubeFormat selectedFormat = formats.get(i);
			String extension = selectedFormat.getStreamInfo().getExtension();
			int height = selectedFormat.getStreamInfo().getHeight();
			items[i] = extension.toUpperCase() + " - " + height + "p";
		}
		com.afollestad.materialdialogs.AlertDialogWrapper.Builder dialogBuilder = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(activity);
		dialogBuilder.setTitle(getString(R.string.Download_SelectVideoQuality));
    	dialogBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {          
    		@Override
    		public void onClick( DialogInterface dialog, int item ) {
    			// user clicked cancel
    		}
    	});
		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The tapped index is checked against the list before it is used.
				if (item >= 0 && item < formats.size()) {
					YoutubeFormat selectedFormat = formats.get(item);
					
					// Remove cancels the download by this URL.
					entity.setDownloadPath(selectedFormat.getUrl());
					LibraryDatabase.saveDownload(entity);
					
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dataSource.insert(entity, 0);
							dataSource.notifyDataSetChanged();
							refreshEmptyState();
						}
					});
					
					// The file name comes from startDownload and is based on the title. The song
					// id is the converted one, with no quality suffix.
					startDownload(entity, selectedFormat.getUrl());
				}
			}
		});
		Dialog dialog = dialogBuilder.create();
        dialog.setCancelable(true);
		dialog.show();
	}
	
	public void startDownload(final DownloadEntity entity, final String downloadPath){
		// The current time in milliseconds is placed before the title, so repeated downloads of
		// one title usually get different names. A '/' or '\' of the title becomes '_', so the
		// file stays in the download folder.
		String fileName = "." + System.currentTimeMillis() + "_" + entity.getTitle().replaceAll("[/\\\\]", "_");
		startDownloadNamed(entity, downloadPath, fileName);
	}

	public void startDownloadNamed(final DownloadEntity entity, final String downloadPath, final String fileName){
        // The snackbar needs the fragment's view, so it is skipped when the view is gone. The
        // count still rises and the download still starts.
        if (getView() != null) {
            Snackbar.make(getView(), "Added to download queue",
                    Snackbar.LENGTH_SHORT).show();
        }
		String songId = entity.getSongId();
        pendingDownloadCount++;
        updateDownloadCount();
        // DownloadHelper reports back with this song id, and the listener uses it to find the row
        // through findBySongId.
        DownloadHelper.INSTANCE.startDownload(activity, songId, downloadPath, fileName, downloadDir);
	}

	DownloadHelper.DownloadCallback downloadListener = new DownloadHelper.DownloadCallback() {

		@Override
		public void onProgress(final String songId, final int fileSize, final int percent) {
			AppLog.log("onProgress: " + percent);
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The lookup and the updates run on the UI thread, where the adapter's
						// list is read and changed. Every progress report also saves the entity.
						DownloadEntity entity = ((DownloadAdapter) dataSource).findBySongId(songId);
                        if (entity != null) {
                            entity.setPercentCompleted(percent);
                            entity.setFileSize((long) fileSize);
                            LibraryDatabase.saveDownload(entity);
                            dataSource.notifyDataSetChanged();
							refreshEmptyState();
                        }
					}
				});
			}
		}

		@Override
		public void onFinished(final String videoId, final File file) {
            // The counter drops before the row lookup, so it falls even when no row matches the
            // id.
            pendingDownloadCount--;
            updateDownloadCount();
			final DownloadEntity entity = ((DownloadAdapter) dataSource).findBySongId(videoId);
			// Finishing clears any earlier error flag and message.
			if (entity != null) {
				entity.setIsCompleted(true);
                entity.setIsError(false);
                entity.setErrorMsg("");
				String is = entity.getTitle();
				String path = file.getPath();
				File parent = file.getParentFile();
				// The file is renamed after the title with every non-alphanumeric character
				// replaced by "_". An extension is added unless the title already ends in the one
				// it would get: .mp3 when a SoundCloud id is set, otherwise .mp4. The split uses
				// the title before replacement. "My Song" and "Dr. B" become "My_Song.mp4" and
				// "Dr__B.mp4", while a SoundCloud "a.mp3" becomes "a_mp3" with nothing added.
				// If the rename fails, the original path is kept.
				if (parent != null) {
					String[] names = is.split("\\.");
					is = is.replaceAll("[^a-zA-Z0-9]", "_");
					if (names.length > 1) {
						String suffix = names[names.length - 1];
						if (!suffix.equals(TextUtils.isEmpty(entity.getSoundCloudId()) ? "mp4" : "mp3")) {
							if (!TextUtils.isEmpty(entity.getSoundCloudId())) {
								is += ".mp3";
							} else {
								is += ".mp4";
							}
						}
					} else {
						if (!TextUtils.isEmpty(entity.getSoundCloudId())) {
							is += ".mp3";
						} else {
							is += ".mp4";
						}
					}
					File f = new File(parent.getPath(), is);
					if (file.renameTo(f)) {
						path = f.getAbsolutePath();
					}
				}
				entity.setFilePath(path);
				AppLog.log("File has been downloaded to path: " + path);
								
				// The entity is saved on the UI thread, after the redraw, together with the
				// empty-state refresh.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dataSource.notifyDataSetChanged();
						LibraryDatabase.saveDownload(entity);
						refreshEmptyState();
					}
				});
			}
		}

		@Override
		public void onError(final String videoId, String message) {
            // The row is marked failed before the counter drops.
            markDownloadFailed(videoId, message);
            pendingDownloadCount--;
            updateDownloadCount();
		}
	};

    public void markDownloadFailed(final String videoId, final String errorMessage) {
        final DownloadEntity entity = ((DownloadAdapter) dataSource).findBySongId(videoId);
        // An id with no row in the adapter is ignored, so nothing is saved or shown for it.
        if (entity != null) {
            entity.setIsCompleted(false);
            entity.setIsError(true);
            entity.setErrorMsg(errorMessage);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dataSource.notifyDataSetChanged();
                    AppLog.log(String.format("Download file [songId:%s] has been failed with error: %s", entity.getSongId(), errorMessage));
                    LibraryDatabase.saveDownload(entity);
                    Toast.makeText(activity, getString(R.string.Download_CouldNotFindVideoUrlToDownload), Toast.LENGTH_SHORT).show();
					refreshEmptyState();
                }
            });
        }
    }

    /**
     * The runnable reads the field when it runs, not when it is posted. Two quick changes may
     * therefore both post the later value.
     */
    private void updateDownloadCount() {
        if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EventBus.getInstance().post(new DownloadCountEvent(pendingDownloadCount));
				}
			});
        }
    }
}
