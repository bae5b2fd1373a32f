/*
 * Lists a fixed set of music genres. loadPage builds 30 Category objects in one synchronous pass,
 * each with a localized display name from string resources and a fixed English key, and passes
 * them to onItemsLoaded for GenreAdapter. No network request is made, and the page number is
 * ignored. Tapping a genre opens CategorySongsFragment with the name under "c1" and the key under
 * "g1".
 */
package ads.mediation;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import orion.app.R;
import orion.app.ui.common.BaseListFragment;
import orion.lib.services.soundcloud.model.Category;

public class GenresFragment extends BaseListFragment {

    @Override
    protected boolean shouldDelayRefresh() {
        return true;
    }

    @Override
    public String getTabTitle() {
        return getResources().getString(R.string.MainTabFragment_Genres);
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter == null) {
            // The adapter is created once and reused on later calls.
            adapter = new GenreAdapter(activity);
        }

        return adapter;
    }

    @Override
    protected void loadPage(int pageNumber) {
        if (!loading) {
            loading = true;

            // A new list is built on each call, so every load delivers the same 30 entries in key
            // order.
            List<Category> categories = new ArrayList<Category>();
            // getString needs an attached fragment. When it is not added, nothing is delivered and
            // loading stays set.
            if (isAdded()) {
                Category category = null;

                // name follows the device language, while key stays the same in every locale. For
                // example, "Hip Hop & Rap" is the key whatever the name is translated to.
                category = new Category();
                category.name = getString(R.string.alternative_rock);
                category.key = "Alternative Rock";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.ambient);
                category.key = "Ambient";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.classical);
                category.key = "Classical";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.country);
                category.key = "Country";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.dance);
                category.key = "Dance & EDM";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.dancehall);
                category.key = "Dancehall";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.deep_house);
                category.key = "Deep House";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.disco);
                category.key = "Disco";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.drum_bass);
                category.key = "Drum & Bass";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.dubstep);
                category.key = "Dubstep";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.electronic);
                category.key = "Electronic";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.folk_singer_songwriter);
                category.key = "Folk & Singer-Songwriter";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.hip_hop_rap);
                category.key = "Hip Hop & Rap";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.house);
                category.key = "House";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.indie);
                category.key = "Indie";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.jazz_blues);
                category.key = "Jazz & Blues";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.latin);
                category.key = "Latin";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.metal);
                category.key = "Metal";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.piano);
                category.key = "Piano";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.pop);
                category.key = "Pop";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.rb_soul);
                category.key = "R&B & Soul";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.reggae);
                category.key = "Reggae";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.reggaeton);
                category.key = "Reggaeton";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.rock);
                category.key = "Rock";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.soundtrack);
                category.key = "Soundtrack";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.techno);
                category.key = "Techno";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.trance);
                category.key = "Trance";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.trap);
                category.key = "Trap";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.trip_hop);
                category.key = "Trip Hop";
                categories.add(category);

                category = new Category();
                category.name = getString(R.string.world);
                category.key = "World";
                categories.add(category);

                // The whole list is delivered at once and isLoaded is set after it.
                onItemsLoaded(categories);
                isLoaded = true;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row in GenreAdapter is a Category, so the cast matches the adapter's contents.
        final Category category = (Category) getListItem(position);
        Bundle bundle = new Bundle();
        // CategorySongsFragment receives both the shown name and the fixed key. The keys "c1" and
        // "g1" must match what it reads.
        bundle.putString("c1", category.name);
        bundle.putString("g1", category.key);
        openFragment(CategorySongsFragment.class, bundle);
    }

}
