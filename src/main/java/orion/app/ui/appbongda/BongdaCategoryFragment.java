/*
 * Genre list whose category comes from the activity's navigation spinner rather than from the
 * arguments. Creating the fragment fills the spinner with eight category labels and shows it in
 * place of the toolbar title. Each selection stores a numeric content type and uses the label as
 * the title, then restarts the list. loadPage turns that type into a category string and fetches
 * every genre of that type in one call, guarding against late answers with a counter. The spinner
 * and the title swap visibility as the fragment becomes visible or is destroyed.
 */
package orion.app.ui.appbongda;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import ads.mediation.ServiceQuery;
import ads.mediation.AppComponents;
import ads.mediation.ListCallback;
import shared.app.kit.core.base.common.tools.internal.support.util.CategoryQueryBuilder;
import shared.app.kit.core.base.common.tools.internal.support.util.CategoryServiceQuery;

import java.util.ArrayList;
import java.util.List;

import orion.app.R;
import orion.app.ui.main.MainPlayerFragmentActivity;
import orion.lib.services.genre.GenreEntry;

public class BongdaCategoryFragment extends BongdaBaseFragment {

    protected Spinner categorySpinner;
    protected TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This cast ties the fragment to MainPlayerFragmentActivity and throws a
        // ClassCastException in any other host. The shared spinner and title view are kept in
        // fields for the later visibility changes.
        MainPlayerFragmentActivity activity = (MainPlayerFragmentActivity) this.activity;
        this.categorySpinner = activity.navSpinner;
        categorySpinner.setVisibility(View.VISIBLE);

        titleView = activity.titleView;
        titleView.setVisibility(View.GONE);

        // The listener is attached before the adapter, so the spinner's initial selection already
        // reaches this fragment.
        categorySpinner.setOnItemSelectedListener(spinnerListener);

        // The label order must match the positions in spinnerListener. For example, the first
        // label is position 0, which maps to type 33, and loadPage sends type 33 as "movie".
        List<String> categories = new ArrayList<>();
            categories.add(getResources().getString(R.string.MainTabFragment_Movie));
            categories.add(getResources().getString(R.string.MainTabFragment_Movie_Seri));
            categories.add(getResources().getString(R.string.MainTabFragment_TV_Show));
            categories.add(getResources().getString(R.string.MainTabFragment_Anime));
            categories.add(getResources().getString(R.string.MainTabFragment_Sport));
            categories.add(getResources().getString(R.string.MainTabFragment_Esport));
            categories.add(getResources().getString(R.string.MainTabFragment_Kid));
            categories.add(getResources().getString(R.string.MainTabFragment_General));

        ArrayAdapter adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, categories);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        categorySpinner.setAdapter(adapter);


    }

    // Maps the spinner position to the content type code.
    AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Example: picking the fifth label (position 4) sets type 32, which loadPage sends as
            // "sport". Any position outside 0 to 7 falls back to 33, the same as position 0.
            String categoryName = parent.getItemAtPosition(position).toString();

            switch (position) {
                case 0:
                    contentType = 33;
                    break;
                case 1:
                    contentType = 34;
                    break;
                case 2:
                    contentType = 35;
                    break;
                case 3:
                    contentType = 37;
                    break;
                case 4:
                    contentType = 32;
                    break;
                case 5:
                    contentType = 38;
                    break;
                case 6:
                    contentType = 36;
                    break;
                case 7:
                    contentType = 39;
                    break;
                default:
                    contentType = 33;
                    break;
            }
            // The title follows the spinner label from here on, replacing any title argument.
            contentTitle = categoryName;

            // The restart comes after contentType and contentTitle are updated, so the next
            // loadPage reads the new category.
            resetList();

            onEmptyRefresh();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    // The spinner's first selection loads the list; a deferred load of the default type would
    // replace it with another category's genres.
    @Override
    protected boolean shouldLoadData() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back from a genre's grid, which hid the spinner: it takes the title's place again.
        onBecameVisible();
    }

    @Override
    public void onBecameVisible() {
        super.onBecameVisible();
        // Both views are checked for null, because this method is reached through the parent as
        // well as from onActivityCreated.
        if (categorySpinner != null) {
            categorySpinner.setVisibility(View.VISIBLE);
        }
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Hands the toolbar back to the title once this fragment is gone, and drops its listener
        // from the spinner unless a newer category page has set its own.
        super.onDestroy();
        if (categorySpinner != null) {
            categorySpinner.setVisibility(View.GONE);
            if (categorySpinner.getOnItemSelectedListener() == spinnerListener)
                categorySpinner.setOnItemSelectedListener(null);
        }
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected ArrayAdapter createAdapter() {
        // The existing adapter is returned so that repeated calls keep the loaded genres. The
        // adapter receives this fragment as its ItemListener, so its item views report to
        // onVideoSelected and onGenreSelected in the base class.
        if (adapter != null) {
            return adapter;
        }

        adapter = new BongdaGenreAdapter(activity, this);

        return adapter;
    }



    @Override
    protected ServiceQuery createDataProvider() {
        // The query is built once and reused. loadPage casts it to CategoryServiceQuery, so the
        // builder has to keep producing that type or the cast throws.
        if (dataProvider == null) {
            dataProvider = new CategoryQueryBuilder(AppComponents.getInstance().getApiClient()).build();
        }
        return dataProvider;
    }



    /**
     * Results reach this callback only through the wrapper in loadPage. loadByType takes no page
     * or offset, so the first response is treated as the whole category and reachedEnd is set
     * right after listing it.
     */
    protected ListCallback genreCallback = new ListCallback<GenreEntry>() {
        @Override
        public void onLoaded(List<GenreEntry> response) {
            onItemsLoaded(response);
            reachedEnd = true;
        }

        @Override
        public void onFailure(Throwable error) {
            onError(error);
        }
    };



    /**
     * Counts the requests that loadPage sends. Each request remembers its own number.
     */
    private int lastLoad;

    @Override
    protected void loadPage(int page) {
        if (loading) return;

        loading = true;

        // Type 33, and any code without a branch below, is sent as "movie".
        String contentTypeStr = "movie";
        if (contentType == 34) {
            contentTypeStr = "serie";
        }
        else if (contentType == 35) {
            contentTypeStr = "tvshow";
        }
        else if (contentType == 37) {
            contentTypeStr = "anime";
        }
        else if (contentType == 38) {
            contentTypeStr = "esport";
        }
        else if (contentType == 36) {
            contentTypeStr = "kid";
        }
        else if (contentType == 39) {
            contentTypeStr = "general";
        }
        else if (contentType == 32) {
            contentTypeStr = "sport";
        }

        // A category picked while another loads: only the last one's answer is listed.
        final int load = ++lastLoad;
        ((CategoryServiceQuery) createDataProvider()).loadByType(contentTypeStr, new ListCallback<GenreEntry>() {
            @Override
            public void onLoaded(List<GenreEntry> response) {
                // Example: selecting "serie" (34) and then "tvshow" (35) before either answer
                // gives the requests the numbers 1 and 2. Only the "tvshow" response, whose number
                // equals lastLoad, reaches genreCallback. The "serie" response is dropped, and so
                // is a failure from that request.
                if (load == lastLoad) genreCallback.onLoaded(response);
            }

            @Override
            public void onFailure(Throwable error) {
                if (load == lastLoad) genreCallback.onFailure(error);
            }
        });
    }


}
