/*
 * Runs backend screens in a SimpleFragmentActivity, with the fragment class passed under
 * "frmtClzz" as the app passes it, against the in-memory server of BackendRule. Each test drives a
 * screen through its views, action sheets and text dialogs, waits with MainLooper.runUntil for the
 * list to show the expected titles, and then reads the server rows the screen wrote. login runs
 * before each test, and every screen opened is recorded in screens so that closeScreens destroys
 * it. System properties set the page size and turn off ad rows; closeScreens clears both.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import orion.app.MainActivity;
import orion.app.R;
import orion.app.testing.BackendRule;
import orion.app.testing.MainLooper;
import orion.app.ui.common.HeaderArrayAdapter;
import orion.lib.core.BaseFragment;
import orion.lib.core.ContainerFragment;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.artist.ArtistEntry;
import orion.lib.services.group.model.GroupEntry;
import orion.lib.services.likecomment.model.CommentEntry;
import orion.lib.services.playlist.model.PlaylistEntry;
import orion.lib.services.song.model.SongEntry;
import orion.lib.services.timeline.model.PostEntry;
import orion.lib.services.user.model.GroupMembership;
import orion.lib.services.user.model.UserEntry;

/**
 * The screens on the own backend, hosted as the app hosts them, against the replacement
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendScreensTest {
    /**
     * backend.server.rows(collection) and find(collection, id) return the stored row maps
     * themselves, so an assertion made after a request sees what the screen saved.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Filled by open and by the MainActivity setup, so closeScreens destroys every activity a test
     * built.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The logged-in user's id: fixtures are handed to this user to make them the user's own, and
     * likesOf only counts this user's likes.
     */
    private String me;

    @Before
    public void login() {
        // Plain lists: the ad rows are another job's.
        System.setProperty("orion.nativeAdEnabled", "false");
        // An array, because the callback lambda cannot assign to a local variable.
        boolean[] loggedIn = {false};
        LoginManager.getInstance().init((ok, th) -> loggedIn[0] = ok);
        // Blocks until the login callback reports success.
        BackendRule.await(() -> loggedIn[0]);
        me = UserSession.getInstance().getUserId();
    }

    @After
    public void closeScreens() {
        // Destroying each controller takes its activity to the end of its lifecycle before the
        // next test starts.
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        // Cleared after every test, even though only one test sets it.
        System.clearProperty("orion.maxLimit");
        System.clearProperty("orion.nativeAdEnabled");
    }

    @Test
    public void artistsPageSearchFollowAndShowTheLiked() {
        // A page size of 2 makes the first load show two artists, so the test can reach a second
        // page.
        System.setProperty("orion.maxLimit", "2");
        SimpleFragmentActivity screen = open(ArtistHostFragment.class, new Bundle());
        ListView list = listOf(screen);
        waitForTitles(list, "Mai Linh", "The Night Owls");
        // Scrolled to the end, the list asks for the next page.
        AbsListView.OnScrollListener pager = (AbsListView.OnScrollListener) dataAdapter(list).itemClickListener;
        // First visible row 0 with 4 of 4 rows visible puts the last row in view; going idle
        // afterwards makes the listener load the next page.
        pager.onScroll(list, 0, 4, 4);
        pager.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The next page is appended after the first two artists, keeping their order.
        waitForTitles(list, "Mai Linh", "The Night Owls", "Saigon Strings");

        EditText search = screen.findViewById(R.id.searchEditText);
        // The search text "owl" matches "Owls", so the filter ignores case.
        search.setText("owl");
        waitForTitles(list, "The Night Owls");
        // On an artist not yet followed, the row button follows at once without a sheet; the
        // server then holds one like by this user and the artist row's likesCount is 6.
        rowButton(list, 0).performClick();
        MainLooper.runUntil(() -> likesOf("a2").size() == 1);
        assertEquals(6L, backend.server.find("artists", "a2").get("likesCount"));

        search.setText("");
        waitForTitles(list, "Mai Linh", "The Night Owls");
        ((RadioButton) screen.findViewById(R.id.button2)).setChecked(true);
        waitForTitles(list, "The Night Owls");
        rowButton(list, 0).performClick();
        // On a followed artist, the row button opens a sheet that offers Unfollow.
        pick(getString(R.string.Unfollow));
        MainLooper.runUntil(() -> likesOf("a2").isEmpty());
        // Once the like row is deleted, the followed tab is empty.
        assertEquals(new ArrayList<String>(), titles(list));

        // An artist opens its timeline in the artists tab.
        ((RadioButton) screen.findViewById(R.id.button1)).setChecked(true);
        waitForTitles(list, "Mai Linh", "The Night Owls");
        // performItemClick takes a list position, which counts the list's header rows.
        list.performItemClick(null, 2, 0);
        idle();
        // The artists screen is a container; after the click its current child is the artist's
        // timeline.
        BaseFragment timeline = ((ContainerFragment) screen.getActiveFragment()).getCurrentChild();
        assertTrue(timeline instanceof ArtistTimelineFragment);
        waitForTitles((ListView) timeline.getView().findViewById(R.id.ListViewFragment_ListView), "See you in Hanoi!");
        // Opening the timeline stores a view row whose objectType is "Artist".
        MainLooper.runUntil(() -> !backend.server.rows("views").isEmpty());
        assertEquals("Artist", backend.server.rows("views").get(0).get("objectType"));
    }

    @Test
    public void anArtistsScreenTitlesEachTabByItsPage() {
        ArtistEntry artist = new ArtistEntry();
        artist.id = "a1";
        artist.title = "Mai Linh";
        Bundle args = new Bundle();
        args.putParcelable("artistEntry", artist);
        // createAdapter builds the pager adapter, whose three tabs are titled Albums, Event and
        // Timelines.
        PageAdapter tabs = ((ArtistDetailFragment) open(ArtistDetailFragment.class, args).getCurrentFragment()).createAdapter();
        assertEquals(Arrays.asList("Albums", "Event", "Timelines"), Arrays.asList(tabs.getPageTitle(0), tabs.getPageTitle(1), tabs.getPageTitle(2)));
    }

    @Test
    public void anArtistsEventsSplitUpcomingAndPastAndALikeSticks() {
        Bundle args = new Bundle();
        args.putString("toObjectId", "a1");
        SimpleFragmentActivity screen = open(ArtistEventListFragment.class, args);
        ListView list = listOf(screen);
        // The first tab lists upcoming events and the second tab past ones.
        waitForTitles(list, "Mai Linh live in Hanoi");
        ((RadioButton) screen.findViewById(R.id.button2)).setChecked(true);
        waitForTitles(list, "Summer acoustic night");
        rowButton(list, 0).performClick();
        pick(getString(R.string.Menu_Option_Action_Like));
        MainLooper.runUntil(() -> likesOf("e2").size() == 1);
        // Liking the event stores a like by this user and sets the event's likesCount to 9.
        assertEquals(9L, backend.server.find("events", "e2").get("likesCount"));

        // Opened again, the event is liked: its menu offers to unlike it.
        SimpleFragmentActivity again = open(ArtistEventListFragment.class, args);
        ListView past = listOf(again);
        ((RadioButton) again.findViewById(R.id.button2)).setChecked(true);
        // Waits for the liked flag as well as the row, since the sheet only offers Unlike once the
        // entry is marked liked.
        MainLooper.runUntil(() -> titles(past).size() == 1 && ((BaseEntry) dataAdapter(past).getItem(0)).liked);
        rowButton(past, 0).performClick();
        pick(getString(R.string.Menu_Option_Action_Unlike));
        MainLooper.runUntil(() -> likesOf("e2").isEmpty());
    }

    @Test
    public void serverPlaylistsAreCreatedRenamedAndDeleted() {
        // Making this user the owner of p1 lets the playlists screen list it.
        backend.server.find("playlists", "p1").put("userId", me);
        SimpleFragmentActivity screen = open(PlaylistFragment.class, new Bundle());
        ListView list = listOf(screen);
        waitForTitles(list, "Morning");
        // Clicking this position opens the name dialog that submit fills in, which creates a
        // playlist.
        list.performItemClick(null, 1, 0);
        submit("Road trip");
        // The new playlist is listed before the older one.
        waitForTitles(list, "Road trip", "Morning");
        // The new row is stored after the two fixture playlists, at index 2; the same map is
        // checked again after the rename.
        Map<String, Object> row = backend.server.rows("playlists").get(2);
        assertEquals(Arrays.asList("Road trip", me, "Song"), Arrays.asList(row.get("title"), row.get("userId"), row.get("type")));

        rowButton(list, 0).performClick();
        pick(getString(R.string.Menu_Option_Action_Rename));
        submit("Night drive");
        waitForTitles(list, "Night drive", "Morning");
        // The rename updates the stored map in place.
        assertEquals("Night drive", row.get("title"));

        rowButton(list, 0).performClick();
        // The first pick taps Delete in the sheet and the second taps Delete in the confirmation
        // that follows, since pick uses any open dialog that holds a list.
        pick(getString(R.string.Delete));
        pick(getString(R.string.Delete));
        waitForTitles(list, "Morning");
        assertNull(backend.server.find("playlists", row.get("id")));
    }

    @Test
    public void anEntryIsAddedToAServerPlaylist() {
        backend.server.find("playlists", "p1").put("userId", me);
        SimpleFragmentActivity playlists = open(PlaylistFragment.class, new Bundle());
        ListView list = listOf(playlists);
        waitForTitles(list, "Morning");

        // A song with only an id and a title is enough to add it to a playlist.
        SongEntry song = new SongEntry();
        song.id = "s3";
        song.title = "Owl Light";
        Bundle args = new Bundle();
        args.putParcelable("baseEntry", song);
        SimpleFragmentActivity picker = open(PlaylistInviteFragment.class, args);
        ListView choices = listOf(picker);
        waitForTitles(choices, "Morning");
        // A row not yet selected keeps the check mark's space, with no menu button.
        assertEquals(View.INVISIBLE, rowButton(choices, 0).getVisibility());
        dataAdapter(choices).getView(1, null, choices).performClick();
        // The Invite menu item adds the selected rows and closes the picker.
        shadowOf(picker).clickMenuItem(R.id.GroupMember_Invite);
        MainLooper.runUntil(picker::isFinishing);
        // The playlist held two items, at orders 0 and 1, so the new item gets order 2 and is
        // listed last; it is stored at index 3 of playlistItems.
        Map<String, Object> item = backend.server.rows("playlistItems").get(3);
        assertEquals(Arrays.asList("p1", "Song", "s3", 2L),
                Arrays.asList(item.get("playlistId"), item.get("objectType"), item.get("objectId"), item.get("order")));
        // The open list hears of it and shows the new count; the playlist lists the song last.
        MainLooper.runUntil(() -> ((PlaylistEntry) dataAdapter(list).getItem(0)).itemCount == 3);
        list.performItemClick(null, 2, 0);
        idle();
        // Robolectric only records the activity start, so the detail screen is opened here from
        // the recorded intent.
        SimpleFragmentActivity detail = open(shadowOf(playlists).getNextStartedActivity());
        waitForTitles(listOf(detail), "River Song", "Quiet Streets", "Owl Light");
    }

    @Test
    public void aServerErrorShowsInTheList() {
        // A broken row makes every query of the collection fail with 500.
        backend.server.rows("playlists").add(null);
        SimpleFragmentActivity screen = open(PlaylistFragment.class, new Bundle());
        TextView empty = screen.findViewById(R.id.BaseFragment_EmptyView);
        // Error_Server filled in with the status 500 is the text the empty view must show.
        String message = RuntimeEnvironment.getApplication().getString(R.string.Error_Server, 500);
        MainLooper.runUntil(() -> message.equals(empty.getText().toString()));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void groupMembersListByStatusAndTheirMembershipsChange() {
        // Making this user the group owner makes the member menus offer the admin actions.
        backend.server.find("groups", "gr1").put("ownerId", me);
        Bundle args = new Bundle();
        args.putString("groupId", "gr1");
        SimpleFragmentActivity screen = open(GroupMemberFragment.class, args);
        ListView list = listOf(screen);
        waitForTitles(list, "Mai Linh", "Tuan Nguyen");
        EditText search = screen.findViewById(R.id.searchEditText);
        search.setText("tuan");
        waitForTitles(list, "Tuan Nguyen");
        search.setText("");
        waitForTitles(list, "Mai Linh", "Tuan Nguyen");
        Map<String, Object> tuan = backend.server.find("groupMemberships", "m2");

        // Promote gives the membership roleId r1 and records the action "promote"; demoting sets
        // roleId back to r2.
        memberMenu(list, 1, R.string.Menu_Option_Action_Promote_Group_Admin);
        MainLooper.runUntil(() -> "r1".equals(((GroupMembership) dataAdapter(list).getItem(1)).roleId));
        assertEquals("promote", tuan.get("action"));
        memberMenu(list, 1, R.string.Menu_Option_Action_Demote_To_User);
        MainLooper.runUntil(() -> "r2".equals(((GroupMembership) dataAdapter(list).getItem(1)).roleId));
        assertEquals("r2", tuan.get("roleId"));
        // A blocked member leaves the joined list; the row gets status "blocked" and action
        // "block".
        memberMenu(list, 1, R.string.Menu_Option_Action_Block);
        waitForTitles(list, "Mai Linh");
        assertEquals(Arrays.asList("blocked", "block"), Arrays.asList(tuan.get("status"), tuan.get("action")));

        ((RadioButton) screen.findViewById(R.id.button4)).setChecked(true);
        waitForTitles(list, "Tuan Nguyen");
        memberMenu(list, 0, R.string.Menu_Option_Action_Unblock);
        waitForTitles(list);
        assertEquals(Arrays.asList("joined", "unblock"), Arrays.asList(tuan.get("status"), tuan.get("action")));

        ((RadioButton) screen.findViewById(R.id.button3)).setChecked(true);
        waitForTitles(list, "Lan Tran");
        memberMenu(list, 0, R.string.Menu_Option_Action_Approve);
        waitForTitles(list);
        assertEquals("joined", backend.server.find("groupMemberships", "m3").get("status"));

        ((RadioButton) screen.findViewById(R.id.button1)).setChecked(true);
        waitForTitles(list, "Mai Linh", "Tuan Nguyen", "Lan Tran");
        // Delete opens a confirmation, so Delete is picked a second time before the membership is
        // removed.
        memberMenu(list, 2, R.string.Delete);
        pick(getString(R.string.Delete));
        waitForTitles(list, "Mai Linh", "Tuan Nguyen");
        assertNull(backend.server.find("groupMemberships", "m3"));
    }

    @Test
    public void anInvitedMemberIsListedAndUninvited() {
        backend.server.find("groups", "gr1").put("ownerId", me);
        Bundle args = new Bundle();
        args.putString("groupId", "gr1");
        SimpleFragmentActivity screen = open(GroupMemberFragment.class, args);
        ListView list = listOf(screen);
        waitForTitles(list, "Mai Linh", "Tuan Nguyen");
        // Clicking this row of the member list starts the add-member screen.
        dataAdapter(list).getView(0, null, list).performClick();
        SimpleFragmentActivity add = open(shadowOf(screen).getNextStartedActivity());
        ListView users = listOf(add);
        // The add screen may list other users too, so only the presence of this one is awaited.
        MainLooper.runUntil(() -> titles(users).contains("Lan Tran"));
        dataAdapter(users).getView(titles(users).indexOf("Lan Tran"), null, users).performClick();
        shadowOf(add).clickMenuItem(R.id.GroupMember_Invite);
        MainLooper.runUntil(add::isFinishing);

        // The member list turns to its invited members.
        waitForTitles(list, "Lan Tran");
        // The invite is stored after the three fixture memberships, at index 3.
        Map<String, Object> invited = backend.server.rows("groupMemberships").get(3);
        assertEquals(Arrays.asList("gr1", "u3", "invited"), Arrays.asList(invited.get("groupId"), invited.get("userId"), invited.get("status")));
        memberMenu(list, 0, R.string.Menu_Option_Action_UnInvite);
        waitForTitles(list);
        assertNull(backend.server.find("groupMemberships", invited.get("id")));
    }

    @Test
    public void aGroupGivenAloneListsItsOwnMembersAndReloadsOnAnInvite() {
        // A copy of m2 under another group; it must not show up, so the list is filtered by the
        // given group.
        Map<String, Object> elsewhere = new HashMap<>(backend.server.find("groupMemberships", "m2"));
        elsewhere.put("id", "m4");
        elsewhere.put("groupId", "gr2");
        backend.server.rows("groupMemberships").add(elsewhere);
        GroupEntry group = new GroupEntry();
        group.id = "gr1";
        Bundle args = new Bundle();
        args.putParcelable("groupEntry", group);
        ListView list = listOf(open(GroupMemberFragment.class, args));
        waitForTitles(list, "Mai Linh", "Tuan Nguyen");

        // Neither its owner nor an admin, the user has no status header: an invite reloads the list.
        backend.server.find("groupMemberships", "m3").put("status", "joined");
        EventBus.getInstance().post(new InvitedMemberEvent());
        waitForTitles(list, "Mai Linh", "Tuan Nguyen", "Lan Tran");
    }

    @Test
    public void sharedTextIsStoredAsAPostOnTheTimelineAndInAGroup() {
        // An event pushed from its menu, with a text.
        Bundle args = new Bundle();
        args.putString("toObjectId", "a1");
        SimpleFragmentActivity events = open(ArtistEventListFragment.class, args);
        ListView list = listOf(events);
        waitForTitles(list, "Mai Linh live in Hanoi");
        rowButton(list, 0).performClick();
        pick(getString(R.string.Menu_Option_Action_Push));
        share(shadowOf(events).getNextStartedActivity(), "Listen to this");
        // An intent with no target; share points it at SimpleFragmentActivity, and groupId makes
        // the share a post in that group.
        Intent toGroup = new Intent();
        toGroup.putExtra("frmtClzz", SharePushFragment.class);
        toGroup.putExtra("groupId", "gr1");
        share(toGroup, "For the fans");
        // There were three posts before, so the two shares are stored at indexes 3 and 4: the
        // first is rooted at this user's timeline and the second at the group.
        List<Map<String, Object>> posts = backend.server.rows("posts");
        assertEquals(Arrays.asList("Listen to this", "User", me, me, "Event", "e1"), Arrays.asList(posts.get(3).get("caption"),
                posts.get(3).get("rootObjectType"), posts.get(3).get("rootObjectId"), posts.get(3).get("userId"),
                posts.get(3).get("objectType"), posts.get(3).get("objectId")));
        assertEquals(Arrays.asList("For the fans", "Group", "gr1"), Arrays.asList(posts.get(4).get("caption"),
                posts.get(4).get("rootObjectType"), posts.get(4).get("rootObjectId")));
    }

    @Test
    public void aPostsMenuOpensItsCommentsWhichAreSentEditedAndDeleted() {
        // A MainActivity is running during this test; its controller goes into screens so that
        // closeScreens destroys it as well.
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        List<String> counted = new ArrayList<>();
        // A subscriber that records each CommentCountEvent as its id and increment, to check how
        // many count changes the comments screen reports.
        Object counter = new Object() {
            @Subscribe
            public void on(CommentCountEvent event) {
                counted.add(event.id + " " + event.increment);
            }
        };
        EventBus.getInstance().register(counter);
        Bundle args = new Bundle();
        args.putString("toObjectId", "a1");
        SimpleFragmentActivity timeline = open(ArtistTimelineFragment.class, args);
        waitForTitles(listOf(timeline), "See you in Hanoi!");
        rowButton(listOf(timeline), 0).performClick();
        pick(getString(R.string.Menu_Option_Action_Comment));
        SimpleFragmentActivity screen = open(shadowOf(timeline).getNextStartedActivity());
        ListView list = listOf(screen);
        waitForTitles(list, "Can't wait!");
        assertTrue(((TextView) rowView(list, 0).findViewById(R.id.ListItem_Subtitle)).getText().toString().startsWith("Tuan Nguyen"));

        EditText input = screen.findViewById(R.id.Comment_Input);
        View send = screen.findViewById(R.id.Comment_Send);
        // A text of only spaces sends nothing, which the two true entries in the recorded counts
        // bear out.
        input.setText("  ");
        send.performClick();
        input.setText("Great show");
        send.performClick();
        waitForTitles(list, "Great show", "Can't wait!");
        input.setText("See you there");
        send.performClick();
        waitForTitles(list, "See you there", "Great show", "Can't wait!");
        // The third stored comment, after the fixture comment and the first one sent.
        Map<String, Object> row = backend.server.rows("comments").get(2);
        assertEquals(Arrays.asList("po1", "See you there", me), Arrays.asList(row.get("objectId"), row.get("text"), row.get("authorId")));

        // A long press on a comment opens its sheet; the newest comment is at position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        pick(getString(R.string.Menu_Option_Action_Edit));
        submit("See you at the show");
        waitForTitles(list, "See you at the show", "Great show", "Can't wait!");
        assertEquals("See you at the show", row.get("text"));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        pick(getString(R.string.Delete));
        waitForTitles(list, "See you at the show", "Can't wait!");
        // After the delete two comments remain, the post's commentsCount is 2, and the events
        // recorded are two increments and one decrement.
        assertEquals(2, backend.server.rows("comments").size());
        assertEquals(2L, backend.server.find("posts", "po1").get("commentsCount"));
        assertEquals(Arrays.asList("po1 true", "po1 true", "po1 false"), counted);
        // Unregistered so the counter does not record events from later tests.
        EventBus.getInstance().unregister(counter);
    }

    // ///////////////////////////////////////
    // Helpers

    private void share(Intent intent, String text) {
        // setClass keeps the extras already on the intent and only sets the activity that hosts
        // them.
        SimpleFragmentActivity screen = open(intent.setClass(RuntimeEnvironment.getApplication(), SimpleFragmentActivity.class));
        ((EditText) screen.findViewById(R.id.ShareToTimeline_Input)).setText(text);
        // The push menu item posts the typed text.
        shadowOf(screen).clickMenuItem(R.id.ShareToTimeline_Menu_Push);
        // Once posted, the share screen closes.
        MainLooper.runUntil(screen::isFinishing);
    }

    /**
     * Taps the menu button of a member row and picks the option from the sheet that opens.
     */
    private static void memberMenu(ListView list, int index, int option) {
        rowView(list, index).findViewById(R.id.MemberItem_Menu).performClick();
        pick(getString(option));
    }

    /** Types the text in the shown edit dialog and presses OK. */
    private static void submit(String text) {
        // The edit dialog is told apart from other dialogs by its Commons_TextField.
        AlertDialog dialog = (AlertDialog) shown(d -> d.findViewById(R.id.Commons_TextField) != null);
        ((EditText) dialog.findViewById(R.id.Commons_TextField)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the OK click posted, such as the request and the dialog closing.
        idle();
    }

    /** The last shown dialog that is still open and fits (other tests' screens may show theirs). */
    private static Dialog shown(Predicate<Dialog> fits) {
        // Runs pending main-looper work first, so a dialog whose showing was posted is already
        // open.
        idle();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searched from the newest dialog back, because dialogs opened by earlier screens stay in
        // the shown list.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && fits.test(dialogs.get(i))) {
                return dialogs.get(i);
            }
        }
        throw new AssertionError("No such dialog open");
    }

    /**
     * The like rows for this object that belong to the logged-in user; likes by other users are
     * left out.
     */
    private List<Object> likesOf(String objectId) {
        List<Object> likes = new ArrayList<>();
        for (Map<String, Object> like : backend.server.rows("likes")) {
            if (objectId.equals(like.get("objectId")) && me.equals(like.get("userId"))) {
                likes.add(like);
            }
        }
        return likes;
    }

    /**
     * The extras go on the intent first, then the fragment class under "frmtClzz", which names the
     * fragment the activity hosts.
     */
    private SimpleFragmentActivity open(Class<?> fragment, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleFragmentActivity.class);
        intent.putExtras(extras);
        intent.putExtra("frmtClzz", fragment);
        return open(intent);
    }

    private SimpleFragmentActivity open(Intent intent) {
        // setup takes the activity through create, start and resume, so the fragment has loaded
        // its view before the test touches it.
        ActivityController<SimpleFragmentActivity> screen = Robolectric.buildActivity(SimpleFragmentActivity.class, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    private static ListView listOf(SimpleFragmentActivity screen) {
        return screen.findViewById(R.id.ListViewFragment_ListView);
    }

    /**
     * A list with header or footer views wraps its adapter in a HeaderViewListAdapter; that is
     * unwrapped to reach the data adapter.
     */
    private static HeaderArrayAdapter<?> dataAdapter(ListView list) {
        Adapter adapter = list.getAdapter();
        return (HeaderArrayAdapter<?>) (adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    /**
     * Reads the text each row type shows as its title; a list with no adapter yet gives an empty
     * list.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (Object item : dataAdapter(list).getAllItems()) {
                titles.add(item instanceof GroupMembership ? ((GroupMembership) item).user.displayName
                        : item instanceof PostEntry ? ((PostEntry) item).caption
                        : item instanceof UserEntry ? ((UserEntry) item).displayName
                        : item instanceof CommentEntry ? ((CommentEntry) item).text : ((BaseEntry) item).getTitle());
            }
        }
        return titles;
    }

    /**
     * Waits for an exact match in order; with no titles given it waits for an empty list.
     */
    private static void waitForTitles(ListView list, String... expected) {
        MainLooper.runUntil(() -> titles(list).equals(Arrays.asList(expected)));
    }

    /** The more button of a data row, built by the list's adapter as the list builds it. */
    private static View rowButton(ListView list, int index) {
        return rowView(list, index).findViewById(R.id.ListItem_MoreImageView);
    }

    /**
     * getCount minus getDataCount is the number of rows before the data; with 3 rows and 2 data
     * items, index 0 becomes position 1.
     */
    private static View rowView(ListView list, int index) {
        HeaderArrayAdapter<?> adapter = dataAdapter(list);
        return adapter.getView(index + adapter.getCount() - adapter.getDataCount(), null, list);
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps the item with this title in the shown action sheet. */
    private static void pick(String title) {
        // An action sheet is an open dialog whose window holds a list view.
        Dialog sheet = shown(d -> findList(d.getWindow().getDecorView()) != null);
        AbsListView items = findList(sheet.getWindow().getDecorView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            Object item = items.getAdapter().getItem(i);
            // Only MenuItem entries are matched, by their title text.
            if (item instanceof MenuItem && title.equals(((MenuItem) item).getTitle().toString())) {
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("No " + title + " in the sheet");
    }

    /**
     * Depth-first search of the view tree, returning the first list view found or null.
     */
    private static AbsListView findList(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs every task queued on the main looper now, such as posted clicks and callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
