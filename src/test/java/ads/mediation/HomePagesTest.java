/*
 * Opens home-tab pages in SimpleFragmentActivity, taps a row once the rows served by BackendRule
 * are shown, and checks the detail screen the tap opens. open puts the fragment class under
 * "frmtClzz", adds optional string extras and settles the new activity. tap builds the next
 * activity from the started intent: SimpleFragmentActivity when the intent targets it,
 * PhotoAlbumViewActivity otherwise. Because tap returns an activity that can be tapped again, the
 * photo chain walks from the more menu to an album to the viewer.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import orion.app.R;
import orion.app.testing.BackendRule;
import orion.app.ui.main.MainTabFragmentTest;
import orion.app.ui.photo.PhotoAlbumViewActivity;
import orion.lib.core.SimpleFragmentActivity;

/**
 * The home tabs' pages: a row opens the detail the page names.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** Opens a screen as the pages do: in a SimpleFragmentActivity, the fragment class in "frmtClzz". */
    private static FragmentActivity open(Intent intent) {
        FragmentActivity activity = Robolectric.buildActivity(SimpleFragmentActivity.class, intent).setup().get();
        MainTabFragmentTest.settle();
        return activity;
    }

    private static FragmentActivity open(Class<?> clazz, String... keyAndValue) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleFragmentActivity.class).putExtra("frmtClzz", clazz);
        // keyAndValue holds keys at even indexes and each key's value at the next index, so its
        // length must be even.
        for (int i = 0; i < keyAndValue.length; i += 2) {
            intent.putExtra(keyAndValue[i], keyAndValue[i + 1]);
        }
        return open(intent);
    }

    /**
     * The fragment SimpleFragmentActivity placed in its container.
     */
    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits for the rows, taps the one at index and opens the screen it starts. */
    private static FragmentActivity tap(FragmentActivity activity, int index, String... rows) {
        BackendRule.await(() -> MainTabFragmentTest.rows(shown(activity)).equals(Arrays.asList(rows)));
        ListView list = (ListView) shown(activity).getView().findViewById(R.id.ListViewFragment_ListView);
        // Pages use one of two list layouts; a menu-style page keeps its list under
        // MenuFragment_ListView.
        if (list == null) {
            list = (ListView) shown(activity).getView().findViewById(R.id.MenuFragment_ListView);
        }
        // Header views take the first adapter positions: with one header, row 0 is position 1.
        int position = index + list.getHeaderViewsCount();
        // A real row view is built and passed, so a click handler that reads the view gets one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Any intent that does not target SimpleFragmentActivity is built as the photo viewer.
        return SimpleFragmentActivity.class.getName().equals(next.getComponent().getClassName()) ? open(next)
                : Robolectric.buildActivity(PhotoAlbumViewActivity.class, next).setup().get();
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aRowOpensTheDetailItsPageNames() {
        FragmentActivity post = tap(open(FeedFragment.class), 0,
                "See you in Hanoi!", "Welcome to the fan group", "Listening to River Song");
        assertTrue(shown(post) instanceof PostDetailFragment);
        assertEquals("See you in Hanoi!", text(post, R.id.EntryDetail_Title));

        FragmentActivity group = tap(open(GroupsFragment.class), 0, "Mai Linh fans");
        // The group page lists its members once they have loaded.
        BackendRule.await(() -> MainTabFragmentTest.rows(shown(group)).equals(Arrays.asList("Mai Linh", "Tuan Nguyen")));

        // Index 2 of the more menu is "Photos"; the next tap picks index 1 in the album, its
        // second photo.
        FragmentActivity photos = tap(open(MoreFragment.class), 2, "Playlists", "Event", "Photos", "Share", "Downloads");
        FragmentActivity viewer = tap(photos, 1, "Backstage", "Sound check");
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.PhotoView_Pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The viewer opens at the tapped photo: item 1 of 2.
        assertEquals(1, pager.getCurrentItem());

        // A push opens a news item by its id alone.
        FragmentActivity news = open(NewsDetailFragment.class, "newsId", "n1");
        BackendRule.await(() -> text(news, R.id.EntryDetail_Title).equals("New album announced"));
        assertEquals("https://news.example.com/n1", text(news, R.id.EntryDetail_Text));
    }
}
