/*
 * Grid of videos for one genre. The genre id and title come from the arguments, pages are queried
 * from the genre service for that id and sorted by "order ASC", and a tapped video opens the
 * player. Creating the view inflates the grid, attaches the empty view and swaps the activity's
 * toolbar from the category spinner back to the title. On the first creation the first load is
 * delayed by one second behind a progress display. Later creations reuse the kept adapter and show
 * the empty message if it holds nothing.
 */
package orion.app.ui.appbongda;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ads.mediation.EventBus;
import ads.mediation.AppComponents;
import ads.mediation.OpenVideoPlayerEvent;
import ads.mediation.ServiceQuery;
import ads.mediation.ListCallback;
import ads.mediation.JsonHelper;
import ads.mediation.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import orion.app.R;
import orion.app.ui.main.MainPlayerFragmentActivity;
import orion.lib.services.genre.GenreServiceBuilder;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

public class BongdaVideoGridFragment extends orion.app.ui.common.PagedContentFragment {

    /**
     * BongdaBaseFragment.onGenreSelected fills the arguments with these keys.
     */
    public static final String CONTENT_TITLE = "ContentTitle";
    public static final String CONTENT_ID = "ContentId";


    protected String contentTitle;
    protected String contentId;


    private ServiceQuery genreService;

    @Override
    public String getTitle() {
        return (!TextUtils.isEmpty(contentTitle)) ? contentTitle : getResources().getString(R.string.MainTabFragment_Video);
    }

    @Override
    public String getEmptyMessage() {
        return getResources().getString(R.string.Commons_No_Update);
    }


    protected GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout from getLayoutId must contain a GridView with the id gridView. The cast and
        // the later setAdapter calls depend on it.
        View output = inflateView(inflater, container, getLayoutId(), false);

        View view = inflater.inflate(R.layout.cc_list_view_loading_more_item, null, false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        toolbarView.addView(view, params);

        gridView = (GridView) output.findViewById(R.id.gridView);



        // The grid shows emptyViewContainer only while its adapter is empty. It is hidden here
        // until a load, or the check in onActivityCreated, decides otherwise.
        gridView.setEmptyView(emptyViewContainer);
        setEmptyShown(false);

        // This is the same cast as in BongdaCategoryFragment, so only MainPlayerFragmentActivity
        // can host this screen. Hiding the spinner gives the toolbar back to the title while the
        // grid is open.
        MainPlayerFragmentActivity activity = (MainPlayerFragmentActivity) this.activity;
        Spinner categorySpinner = activity.navSpinner;
        if (categorySpinner != null) {
            categorySpinner.setVisibility(View.GONE);
        }
        TextView titleView = activity.titleView;
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }


        return output;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The arguments are read before super.onActivityCreated, so contentId is set before the
        // parent's setup or any load can use it.
        if (getActivity() != null) {

            contentId = getArguments().getString(CONTENT_ID);
            contentTitle = getArguments().getString(CONTENT_TITLE);
            // The title view onCreateView shows: the activity names only its active screen.
            updateTitle();
        }

        super.onActivityCreated(savedInstanceState);

        // There are three cases. With no adapter yet, one is created and attached. An adapter kept
        // from before but not attached to this new grid is attached. An adapter that is already
        // attached is only refreshed.
        if (adapter == null) {
            adapter = createAdapter();
            gridView.setAdapter(adapter);
        } else {
            if (gridView.getAdapter() == null) {
                gridView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }



        resetList();

        // Only the first creation starts a load. It runs 1000 ms later through a Handler on the
        // thread running onActivityCreated. A later creation starts no load and shows the empty
        // message when the adapter holds nothing.
        if (isFirstCreation()) {
            showProgressAnimated(true);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            }, 1000);
        } else if (adapter != null && adapter.getCount() == 0) {
            setEmptyShown(true);
        }

        adapter.notifyDataSetChanged();

        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter != null) {
            return adapter;
        }

        adapter = new BongdaGridAdapter(activity);

        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bongda_gridview_fragment;
    }


    protected ServiceQuery getGenreService() {
        if (genreService == null) {
            genreService = new GenreServiceBuilder(AppComponents.getInstance().getApiClient()).build();
        }
        return genreService;
    }


    @Override
    protected void loadPage(int page) {

        if (loading) return;

        loading = true;

        // Pages count from 1, so page 0 and page 1 both give offset 0. For example, with a
        // pageSize of 20, page 3 gives offset 40.
        page = Math.max(page - 1, 0);
        int offset = this.pageSize * page;
        JSONObject filter = JsonHelper.create(contentId, "genreId");
        getGenreService().query(offset, pageSize, getSortOrders(), filter, loadCallback);

    }

    protected ArrayList<String> getSortOrders() {
        ArrayList<String> sorting = new ArrayList<>();
        sorting.add("order ASC");
        return sorting;
    }

    /**
     * Unlike genreCallback in BongdaCategoryFragment, this callback never sets reachedEnd, so
     * paging stays with the parent class.
     */
    protected ListCallback loadCallback = new ListCallback<MusicVideoEntry>() {
        @Override
        public void onLoaded(List<MusicVideoEntry> response) {
            onItemsLoaded(response);
        }

        @Override
        public void onFailure(Throwable error) {
            onError(error);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same playlist-or-single-entry rule as BongdaBaseFragment.onVideoSelected, but
        // this path does not count a view.
        MusicVideoEntry item = (MusicVideoEntry) adapter.getItem(position);
        if (!CollectionUtils.isEmpty(item.playlist)) {

            EventBus.getInstance().post(new OpenVideoPlayerEvent(activity, item.playlist, 0, true));
        } else {
            List<MusicVideoEntry> musicVideoEntries = new ArrayList<>();
            musicVideoEntries.add(item);

            EventBus.getInstance().post(new OpenVideoPlayerEvent(activity, musicVideoEntries, 0, true));
        }
    }


}
