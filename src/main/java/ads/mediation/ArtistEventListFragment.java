/*
 * Lists an artist's events page by page in two steps. loadPage sends a summary query, filtered by
 * the artist's objectId, to loadCallback. loadCallback either passes an empty result straight to
 * onItemsLoaded or calls loadUpcomingEvents. That method fetches the full entries for the
 * summaries' ids, limited by start date relative to now, shows them, and then looks up liked
 * entries. Taps on a row's more button come back through onItemClick(Object, int) and open the
 * like menu.
 */
package ads.mediation;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import orion.app.R;
import orion.app.ui.common.HeaderArrayAdapter;
import orion.app.ui.common.PagedListFragment;
import orion.lib.services.event.model.EventEntry;
import orion.lib.services.event.model.EventSummary;

public class ArtistEventListFragment extends PagedListFragment<EventEntry>
        implements HeaderArrayAdapter.ItemClickListener {

    /**
     * Query for full event entries, built on first use by getEventRequest and reused afterwards,
     * as dataProvider is in createDataProvider.
     */
    private ServiceQuery eventRequest;

    @Override
    protected ServiceQuery createDataProvider() {
        if (dataProvider == null) {
            dataProvider = new EventListQueryBuilder(AppComponents.getInstance().getApiClient()).build();
        }
        return dataProvider;
    }

    protected ServiceQuery getEventRequest() {
        if (eventRequest == null) {
            eventRequest = new ArtistEventQueryBuilder(AppComponents.getInstance().getApiClient()).build();
        }
        return eventRequest;
    }

    @Override
    protected boolean shouldDelayRefresh() {
        return true;
    }

    @Override
    protected boolean isHeaderSeparatorHidden() {
        return false;
    }

    @Override
    protected int getHeaderLayout() {
        return R.layout.artist_event_list_view_header;
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.MainTabFragment_Event);
    }

    @Override
    protected String getEntryType() {
        return "ArtistEvent";
    }

    @Override
    protected ArrayAdapter createAdapter() {
        ArrayAdapter result;
        if (adapter != null) {
            result = adapter;
        } else {
            adapter = new EventListAdapter(activity);
            ((EventListAdapter) adapter).itemClickListener = this;
            result = adapter;
        }
        return result;
    }

    @Override
    protected void loadPage(int pageNumber) {
        if (!loading) {
            loading = true;
            // The incoming page number is treated as 1-based and skip as 0-based: with pageSize
            // 20, page 3 gives skip 40, and pages 0 and 1 both give skip 0.
            pageNumber = Math.max(0, pageNumber - 1);
            int skip = pageNumber * pageSize;

            JSONObject whereJson = null;
            // Without an objectId, no where filter is sent and the query is not limited to an
            // artist.
            if (!TextUtils.isEmpty(objectId)) {
                JSONObject rootRef = JsonHelper.create("Artist", "rootObjectType");
                whereJson = JsonHelper.put(rootRef, JsonValueUtils.encode(objectId), "rootObjectId");
            }
            createDataProvider().load(skip, pageSize, "order ASC,created DESC", whereJson, null, loadCallback);
        }
    }

    protected ListCallback loadCallback = new ListCallback<EventSummary>() {
        @Override
        public void onLoaded(List<EventSummary> eventSummaries) {
            // if event summaries available
            if (!CollectionUtils.isEmpty(eventSummaries)) {
                loadUpcomingEvents(eventSummaries);
            } else {
                // An empty result ends the page without a second query.
                ArtistEventListFragment.this.onItemsLoaded(eventSummaries);
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            ArtistEventListFragment.this.onError(throwable);
        }
    };

    private void loadUpcomingEvents(List<EventSummary> eventSummaries) {
        // get ids from summaries
        JSONArray idsJson = new JSONArray();
        for (EventSummary summary : eventSummaries) {
            idsJson.put(JsonValueUtils.encode(summary.id));
        }
        // The ids form an inq condition, so the second query matches only events whose id is among
        // the summaries' ids.
        JSONObject idsInq = JsonHelper.create(idsJson, "inq");

        String dateNow = DateFormatter.formatForQuery(new Date());
        JSONObject dateObj;
        // A filterOrder of 1 keeps events that start before now (lt); any other value keeps events
        // that start after now (gt).
        if (filterOrder == 1) {
            dateObj = JsonHelper.create(dateNow, "lt");
        } else {
            dateObj = JsonHelper.create(dateNow, "gt");
        }
        dateObj = JsonHelper.create(dateObj, "start");
        JsonHelper.put(dateObj, idsInq, "id");

        // The query starts at offset 0 with a limit equal to the number of summaries; events
        // removed by the date filter just shorten the page.
        getEventRequest().load(0, eventSummaries.size(), null, dateObj, new ListCallback<EventEntry>() {
            @Override
            public void onLoaded(List<EventEntry> result) {
                ArtistEventListFragment.this.onItemsLoaded(result);
                loadLikedEntries(result, getEntryType());
            }

            @Override
            public void onFailure(Throwable throwable) {
                ArtistEventListFragment.this.onError(throwable);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public void onItemClick(Object item, int position) {
        if (item instanceof MediaItem) {
            DialogUtils.showLikeMenu(activity, (MediaItem) item, new DialogUtils.ItemSelectListener() {
                @Override
                public void onItemSelected(String option) {
                    // Only the like and unlike options act, compared case-insensitively with the
                    // localized menu strings.
                    if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_Like))
                            || option.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_Unlike))) {
                        toggleLike((MediaItem) item);
                    }
                }
            });
        }
    }
}
