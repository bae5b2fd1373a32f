/*
 * Shows the current user's playlists of one kind, songs or music videos as selected by
 * filterOrder, in pages from a lazily built playlist service. Paging, creating, renaming and
 * deleting all go through the same cached dataProvider. Queries and creates carry the app id, user
 * id and current item type. List taps open the create dialog or the chosen playlist, and the more
 * button opens a rename/delete menu. The fragment stays registered on the event bus from onCreate
 * to onDestroy and reloads on each PlaylistChangedEvent.
 */
package ads.mediation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import java.util.HashMap;

import org.json.JSONObject;

import orion.app.R;
import orion.app.library.segmentcontrol.SegmentedGroup;
import orion.app.ui.common.PagedListFragment;
import orion.lib.core.DialogCallback;
import orion.lib.services.playlist.model.PlaylistEntry;

public class PlaylistFragment extends PagedListFragment<PlaylistEntry> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the unregister in onDestroy, so the bus stops
        // delivering events once the fragment is destroyed.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }


    @Override
    protected ServiceQuery createDataProvider() {
        // Built once and cached, so every query, create, update and delete shares one provider.
        if (dataProvider == null) {
            dataProvider = new PlaylistQueryBuilder(AppComponents.getInstance().getApiClient())
                    .build();
        }
        return dataProvider;
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.MainTabFragment_Playlists);
    }

    @Override
    protected String getEntryType() {
        return ("Playlist");
    }

    @Override
    protected boolean hasSegmentControl() {
        return true;
    }

    @Override
    protected boolean isSwipeRefreshEnabled() {
        return false;
    }

    @Override
    protected int getHeaderLayout() {
        return R.layout.artist_event_list_view_header;
    }

    @Override
    protected void onSegmentAttached(SegmentedGroup segment) {
        RadioButton button1 = (RadioButton) segment.findViewById(R.id.button1);
        RadioButton button2 = (RadioButton) segment.findViewById(R.id.button2);
        button1.setText(getString(R.string.MainTabFragment_Songs));
        button2.setText(getString(R.string.MainTabFragment_Video));
    }

    @Override
    protected ArrayAdapter createAdapter() {
        // The adapter is created once and later calls return it, so the listener wiring below runs
        // only the first time.
        if (adapter != null) {
            return adapter;
        }

        adapter = new OnlinePlaylistAdapter(activity);
        if (hasItemListener()) {
            ((OnlinePlaylistAdapter) adapter).itemClickListener = this;
        }
        return adapter;
    }

    /**
     * A subclass returning false leaves the adapter without an item listener, which also hides
     * each row's more button.
     */
    protected boolean hasItemListener() {
        return true;
    }

    @Override
    protected void loadPage(int pageNo) {
        // A call made while a load is marked in progress is dropped; the flag is set here and is
        // not cleared in this class.
        if (loading) {
            return;
        }
        loading = true;

        String userId = UserSession.getInstance().getUserId();
        JSONObject query = new JSONObject();

        JsonHelper.put(query, AppSettings.getInstance().getAppId(), "appId");
        JsonHelper.put(query, userId, "userId");
        JsonHelper.put(query, getItemType(), "type");

        // Page numbers are taken as 1-based: page 1 and page 0 both give skip 0, and page 3 with a
        // pageSize of 20 gives skip 40.
        pageNo = Math.max(pageNo - 1, 0);
        int skip = pageSize * pageNo;

        ServiceQuery qb = createDataProvider();
        // Results come newest first by creation time and are delivered to the inherited
        // listCallback.
        qb.query(skip, pageSize, "created desc", query, null, listCallback);
    }

    protected String getItemType() {
        String type = "Song";
        // Any filterOrder other than 1 counts as songs; this value drives the query, new playlists
        // and the invite type check.
        if (filterOrder == 1) {
            type = "MusicVideo";
        }
        return type;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Position 1 is the create row and data items start at position 2, so position 2 maps to
        // item 0 and position 5 to item 3.
        if ((position - 1) == 0) {
            showCreateDialog();
        } else {
            PlaylistEntry entry = (PlaylistEntry) getItemAt(position-2);
            openEntry(entry);
        }
    }

    protected void openEntry(PlaylistEntry entry) {
        openFragment(PlaylistDetailFactory.create(entry));
    }

    @Override
    public void onItemAction(Object obj, final int position) {
        if (obj instanceof PlaylistEntry) {
            final PlaylistEntry entry = (PlaylistEntry) obj;
            DialogUtils.showRenameMenu(activity, entry, new DialogUtils.ItemSelectListener() {
                @Override
                public void onItemSelected(String menu) {
                    // The chosen menu text is compared, ignoring case, with localized strings, so
                    // the labels the rename menu shows must match these resources.
                    if (menu.equalsIgnoreCase(activity.getResources().getString(R.string.Delete))) {
                        DialogUtils.showRequireConfirmDeleteMenu(activity, new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                deletePlaylist(entry);
                            }
                        });

                    } else if (menu.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_Rename))) {
                        renamePlaylist(entry);
                    }

                }
            });

        }
    }


    private void showCreateDialog() {

        DialogHelper.showEditDialog(activity, R.string.create_playlist, null, new DialogCallback() {
            @Override
            public void onTextSubmitted(DialogInterface dialogInterface, String text) {
                if (!TextUtils.isEmpty(text)) {
                    createPlaylist(text);
                }
            }

            @Override
            public boolean isValid(String text, boolean isCancel) {
                // Rejecting cancel and empty text keeps the dialog from submitting a blank title;
                // onTextSubmitted checks again before creating.
                if (isCancel || TextUtils.isEmpty(text)) {
                    return false;
                }
                return true;
            }
        });
    }


    private void createPlaylist(String title) {
        String userId = UserSession.getInstance().getUserId();
        HashMap<String, Object> params = new HashMap<>();
        ParamMapHelper.put(params, "title", title);
        ParamMapHelper.put(params, "userId", userId);
        ParamMapHelper.put(params, "appId", AppSettings.getInstance().getAppId());
        ParamMapHelper.put(params, "type", getItemType());
        createDataProvider().create(params, new EntryCallback<PlaylistEntry>() {
            @Override
            public void onSuccess(PlaylistEntry entry) {
                // The whole list is reloaded so the new playlist appears in its server-sorted
                // place.
                refresh();
            }

            @Override
            public void onError(Throwable e) {
                AppLog.error("Cannot create playlist: " + e);
            }
        });
    }


    private void deletePlaylist(final PlaylistEntry entry) {
        createDataProvider().delete(entry.id, new EntryCallback() {
            @Override
            public void onSuccess(BaseEntry obj) {
                // A delete removes the entry locally instead of reloading, so the list keeps its
                // already loaded pages.
                adapter.remove(entry);
            }

            @Override
            public void onError(Throwable e) {
                AppLog.error("Cannot delete playlist: " + e);
            }
        });
    }


    private void renamePlaylist(final PlaylistEntry entry) {

        DialogHelper.showEditDialog(activity, R.string.Menu_Option_Action_Rename, entry.title, new DialogCallback() {
            @Override
            public void onTextSubmitted(DialogInterface dialogInterface, String text) {
                updatePlaylistTitle(entry, text);
            }

            @Override
            public boolean isValid(String text, boolean isCancel) {
                if (isCancel || TextUtils.isEmpty(text)) {
                    return false;
                } else {
                    return true;
                }
            }
        });
    }

    private void updatePlaylistTitle(final PlaylistEntry entry, String title) {
        HashMap<String, Object> params = new HashMap<>();
        ParamMapHelper.put(params, "title", title);
        ParamMapHelper.put(params, "id", entry.id);
        // The rename sends only the title, id and the entry's current modified value, and the list
        // is reloaded on success rather than the row being edited in place.
        ParamMapHelper.put(params, "modified", entry.modified);

        createDataProvider().update(params, new EntryCallback<PlaylistEntry>() {
            @Override
            public void onSuccess(PlaylistEntry entry) {
                refresh();
            }

            @Override
            public void onError(Throwable e) {
                AppLog.error("Cannot create playlist: " + e);
            }
        });
    }

    /**
     * This event is posted from other screens, such as PlaylistInviteFragment after adding an
     * item, so the counts here stay current.
     */
    @Subscribe
    public void changedPlaylistItemsActionEvent(PlaylistChangedEvent event) {
        refresh();
    }


}
