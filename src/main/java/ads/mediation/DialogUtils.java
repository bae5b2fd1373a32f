/*
 * Builds bottom-sheet menus with the BottomSheet library for the app's content entries and turns
 * the tapped choice into an action. The list-style menus collect localized labels into an
 * ArrayList and hand them to showListMenu, which adds one menu item per label and passes the
 * tapped label back. Each caller's listener then compares that label, ignoring case, with string
 * resources to choose an action: posting an event on EventBus, calling ShareHelper, sending a
 * report through ErrorReporter, or forwarding the label to the caller's own listener. The
 * fixed-choice menus inflate a menu resource instead and match the clicked item id, then call a
 * ConfirmListener, IndexSelectListener or AcceptRejectListener. Both kinds restyle item titles
 * with styleMenuItem before the sheet is shown. UserSession login state and AppSettings decide
 * which labels appear.
 */
package ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.ArrayList;

import orion.app.R;
import orion.app.entity.DownloadEntity;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.album.AlbumEntry;
import orion.lib.services.artist.ArtistEntry;
import orion.lib.services.likecomment.model.CommentEntry;
import orion.lib.services.musicvideo.model.MusicVideoEntry;
import orion.lib.services.news.NewsEntry;
import orion.lib.services.photo.model.PhotoEntry;
import orion.lib.services.song.model.SongEntry;
import orion.lib.services.timeline.model.PostEntry;

/**
 * Holds only static methods and listener interfaces and keeps no state, so each call builds and
 * shows a new sheet on its own.
 */
public class DialogUtils {

    /**
     * Offers Download when AppSettings allows it, followed by Cancel. For a song, Download posts a
     * DownloadEvent. For a music video, it first sets downloadRequested on that same entry and
     * then posts. Any other entry type does nothing, and Cancel matches no branch, so the sheet
     * simply closes.
     */
    public static void showDownloadMenu(final Activity activity, final BaseEntry item) {
        ArrayList<String> items = new ArrayList<String>();
        if (AppSettings.getInstance().isDownloadAllowed()) {
            items.add(activity.getResources().getString(R.string.download_dialog_download));
        }
        if (item instanceof SongEntry) {
        }
        // Cancel goes last on purpose, because showListMenu makes the final label bold.
        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Cancel));
        showListMenu(activity, items, new ItemSelectListener() {
            @Override
            public void onItemSelected(String option) {
                // Choices are matched by label text rather than by position, so the label order
                // can change freely, but two options that resolve to the same text would take the
                // same branch.
                if (option.equalsIgnoreCase(activity.getResources().getString(R.string.download_dialog_download))) {
                    if (item instanceof SongEntry) {
                        EventBus.getInstance().post(new DownloadEvent(((SongEntry) item)));
                    } else if (item instanceof MusicVideoEntry) {
                        ((MusicVideoEntry) item).downloadRequested = true;
                        // The flag is set on the entry before the event is posted, so whoever
                        // receives the event already sees it marked as requested.
                        EventBus.getInstance().post(new DownloadEvent(((MusicVideoEntry) item)));
                    }
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.add_to_playlist))) {
                    if (item instanceof SongEntry) {
                        // Opens the shared fragment host activity. The fragment class goes in as
                        // an extra, which works because Class is Serializable, and the song itself
                        // goes under baseEntry.
                        Intent intent = new Intent(activity, SimpleFragmentActivity.class);
                        intent.putExtra("frmtClzz", PlaylistInviteFragment.class);
                        intent.putExtra("baseEntry", (SongEntry) item);
                        activity.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * The labels depend on login state and on whether the song is already downloaded. Example: a
     * logged-in user, downloads allowed, and a song with an empty filePath gives Comment, Add to
     * playlist, Share, Push, Download, Cancel. The same song for a logged-out user gives Comment,
     * Add to playlist, Download, Report broken link, Cancel.
     */
    public static void showEntryMenu(final Activity activity, final BaseEntry item) {
        ArrayList<String> items = new ArrayList<String>();
        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Comment));
        items.add(activity.getResources().getString(R.string.add_to_playlist));
        if (UserSession.getInstance().isLoggedIn()) {
            items.add(activity.getResources().getString(R.string.share));
            items.add(activity.getResources().getString(R.string.Menu_Option_Action_Push));
        }
        if (item instanceof SongEntry) {
            SongEntry songEntry = (SongEntry) item;
            // Download is offered only for songs, only when downloads are allowed, and only while
            // the song has no local copy. An empty or null filePath counts as not downloaded.
            if (AppSettings.getInstance().isDownloadAllowed() && TextUtils.isEmpty(songEntry.filePath)) {
                items.add(activity.getResources().getString(R.string.download_dialog_download));
            }
        }
        // Report broken link is offered only to logged-out users, the opposite condition from
        // Share and Push above.
        if (!UserSession.getInstance().isLoggedIn()) {
            items.add(activity.getResources().getString(R.string.Menu_Option_Action_ReportAsBrokenLink));
        }
        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Cancel));
        showListMenu(activity, items, new ItemSelectListener() {
            @Override
            public void onItemSelected(String option) {
                // Push sends the entry directly through ShareHelper.share, while Share opens
                // ShareHelper's own share menu, so the two labels lead to different flows.
                if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_Push))) {
                    ShareHelper.share(activity, item);
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.share))) {
                    ShareHelper.showShareMenu(activity, item);
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_Comment))) {
                    // Comments are requested by posting a CommentRequest on the bus built from the
                    // entry's type and id; this class never opens the comment screen itself.
                    CommentRequest request = new CommentRequest(activity, item.type, item.getId(), false);
                    EventBus.getInstance().post(request);
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.add_to_playlist))) {
                    // Add to playlist here posts an AddToPlaylistRequest for any entry type,
                    // unlike showDownloadMenu, which starts an activity and does so only for
                    // songs.
                    AddToPlaylistRequest request = new AddToPlaylistRequest(activity, item);
                    EventBus.getInstance().post(request);
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_ReportAsBrokenLink))) {
                    // The reported link is resolved in order: a non-empty song link first, then a
                    // music video's link, otherwise null. Example: a SongEntry whose link is ""
                    // leaves link null, and a MusicVideoEntry always sends its own link.
                    String link = null;
                    String songLink = item instanceof SongEntry ? ((SongEntry) item).link : null;
                    if (TextUtils.isEmpty(songLink)) {
                        if (item instanceof MusicVideoEntry) {
                            link = ((MusicVideoEntry) item).link;
                        }
                    } else {
                        link = songLink;
                    }
                    reportBrokenLink(item.type, item.getId(), link);
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.download_dialog_download))) {
                    // Download is acted on only for songs, matching the condition under which the
                    // label was added.
                    if (item instanceof SongEntry) {
                        EventBus.getInstance().post(new DownloadEvent(((SongEntry) item)));
                    }
                }
            }
        });
    }

    /**
     * Logged-in users get Share and Push; logged-out users get only Report broken link. Cancel
     * closes the sheet in both cases. The report carries a link only when the entry is an
     * AlbumEntry, and null for every other type.
     */
    public static void showShareMenu(final Activity activity, final BaseEntry item) {
        ArrayList<String> items = new ArrayList<String>();
        if (UserSession.getInstance().isLoggedIn()) {
            items.add(activity.getResources().getString(R.string.share));
            items.add(activity.getResources().getString(R.string.Menu_Option_Action_Push));
        } else {
            items.add(activity.getResources().getString(R.string.Menu_Option_Action_ReportAsBrokenLink));
        }
        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Cancel));
        showListMenu(activity, items, new ItemSelectListener() {
            @Override
            public void onItemSelected(String option) {
                if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_Push))) {
                    ShareHelper.share(activity, item);
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.share))) {
                    ShareHelper.showShareMenu(activity, item);
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_ReportAsBrokenLink))) {
                    String link = null;
                    if (item instanceof AlbumEntry) {
                        link = ((AlbumEntry) item).link;
                    }
                    reportBrokenLink(item.type, item.getId(), link);
                }
            }
        });
    }

    /**
     * The first label toggles with item.liked, so a liked entry shows Unlike and any other shows
     * Like. This menu never changes the like itself: it hands the exact label to the caller's
     * listener, which must compare it to decide between like and unlike. A broken-link report
     * carries the link only for a NewsEntry.
     */
    public static void showLikeMenu(final Activity activity, final BaseEntry item, final ItemSelectListener listener) {
        ArrayList<String> items = new ArrayList<String>();
        if (item.liked) {
            items.add(activity.getResources().getString(R.string.Menu_Option_Action_Unlike));
        } else {
            items.add(activity.getResources().getString(R.string.Menu_Option_Action_Like));
        }
        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Comment));
        if (UserSession.getInstance().isLoggedIn()) {
            items.add(activity.getResources().getString(R.string.share));
            items.add(activity.getResources().getString(R.string.Menu_Option_Action_Push));
        } else {
            items.add(activity.getResources().getString(R.string.Menu_Option_Action_ReportAsBrokenLink));
        }
        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Cancel));
        showListMenu(activity, items, new ItemSelectListener() {
            @Override
            public void onItemSelected(String option) {
                if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_Comment))) {
                    CommentRequest request = new CommentRequest(activity, item.type, item.getId(), false);
                    EventBus.getInstance().post(request);
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_Like))
                        || option.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_Unlike))) {
                    // With a null listener, choosing Like or Unlike just closes the sheet.
                    if (listener != null) {
                        listener.onItemSelected(option);
                    }
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_Push))) {
                    ShareHelper.share(activity, item);
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.share))) {
                    ShareHelper.showShareMenu(activity, item);
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_ReportAsBrokenLink))) {
                    String link = null;
                    if (item instanceof NewsEntry) {
                        link = ((NewsEntry) item).link;
                    }
                    reportBrokenLink(item.type, item.getId(), link);
                }
            }
        });
    }

    /**
     * Post actions are offered only when logged in. There, mine adds Delete and Edit and pinable
     * adds Pin, and both flags are ignored when logged out. Example: logged in, mine true, pinable
     * false gives Delete, Edit, Share, Push, Cancel. Logged out gives Report as spam and Cancel.
     * The message is only used for Push.
     */
    public static void showPostMenu(final Activity activity, final BaseEntry item, final boolean pinable, final boolean mine, final String message, final ItemSelectListener listener) {
        ArrayList<String> items = new ArrayList<String>();
        if (UserSession.getInstance().isLoggedIn()) {
            if (mine) {
                items.add(activity.getResources().getString(R.string.Delete));
                items.add(activity.getResources().getString(R.string.Menu_Option_Action_Edit));
            }
            if (pinable) {
                items.add(activity.getResources().getString(R.string.Menu_Option_Action_Pin));
            }
            items.add(activity.getResources().getString(R.string.share));
            items.add(activity.getResources().getString(R.string.Menu_Option_Action_Push));
        } else {
            items.add(activity.getResources().getString(R.string.Menu_Option_Action_ReportAsSpam));
        }
        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Cancel));
        showListMenu(activity, items, new ItemSelectListener() {
            @Override
            public void onItemSelected(String option) {
                // Delete, Edit and Pin are all handed to the caller's listener with the label, and
                // this method performs none of them itself. A null listener makes them no-ops.
                if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Delete))) {
                    if (listener != null) {
                        listener.onItemSelected(option);
                    }
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_Edit))) {
                    if (listener != null) {
                        listener.onItemSelected(option);
                    }
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_Pin))) {
                    if (listener != null) {
                        listener.onItemSelected(option);
                    }
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.share))) {
                    ShareHelper.showShareMenu(activity, item);
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_Push))) {
                    // A null or empty message falls back to a plain share, and any other text goes
                    // through shareWithMessage.
                    if (!TextUtils.isEmpty(message)) {
                        ShareHelper.shareWithMessage(activity, item, message);
                    } else {
                        ShareHelper.share(activity, item);
                    }
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_ReportAsSpam))) {
                    // Spam reports travel through the same reporting helper as broken links, with
                    // the post caption as the detail. Non-post entries send null.
                    String link = null;
                    if (item instanceof PostEntry) {
                        link = ((PostEntry) item).caption;
                    }
                    reportBrokenLink(item.type, item.getId(), link);
                }
            }
        });
    }

    /**
     * Delete and Rename are forwarded to the listener by label, and Cancel is dropped here, so the
     * listener never sees it.
     */
    public static void showRenameMenu(final Activity activity, final BaseEntry item, final ItemSelectListener listener) {
        ArrayList<String> items = new ArrayList<String>();
        items.add(activity.getResources().getString(R.string.Delete));
        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Rename));
        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Cancel));

        showListMenu(activity, items, new ItemSelectListener() {
            @Override
            public void onItemSelected(String option) {
                if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Delete))) {
                    if (listener != null) {
                        listener.onItemSelected(option);
                    }
                } else if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_Rename))) {
                    if (listener != null) {
                        listener.onItemSelected(option);
                    }
                }
            }
        });
    }

    /**
     * Only Delete reaches the listener. Cancel and any tap outside the items do nothing.
     */
    public static void showDeleteMenu(final Activity activity, final BaseEntry item, final ItemSelectListener listener) {
        ArrayList<String> items = new ArrayList<String>();
        items.add(activity.getResources().getString(R.string.Delete));
        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Cancel));

        showListMenu(activity, items, new ItemSelectListener() {
            @Override
            public void onItemSelected(String option) {
                if (option.equalsIgnoreCase(activity.getResources().getString(R.string.Delete))) {
                    if (listener != null) {
                        listener.onItemSelected(option);
                    }
                }
            }
        });
    }

    /**
     * Both flags come from CommentPermissions.canEdit on the comment's author. Delete shows for
     * any logged-in user or when editing is allowed, and Edit shows only when editing is allowed.
     * Every tapped label, Cancel included, is forwarded unfiltered, so the listener must ignore
     * Cancel itself. Example: logged out and not editable leaves only Cancel.
     */
    public static void showCommentMenu(final Activity activity, final CommentEntry commentEntry, final ItemSelectListener listener) {
        ArrayList<String> items = new ArrayList<String>();
        boolean canDelete = CommentPermissions.canEdit(commentEntry.authorId);
        if (UserSession.getInstance().isLoggedIn() || canDelete) {
            items.add(activity.getResources().getString(R.string.Delete));
        }
        if (canDelete) {
            items.add(activity.getResources().getString(R.string.Menu_Option_Action_Edit));
        }
        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Cancel));

        if (items.size() > 0) {
            showListMenu(activity, items, new ItemSelectListener() {
                @Override
                public void onItemSelected(String option) {
                    if (listener != null) {
                        listener.onItemSelected(option);
                    }
                }
            });
        }
    }

    /**
     * Only the tapped label reaches the listener, not the entity, so the caller has to keep its
     * own reference to act on it.
     */
    public static void showDownloadEntityMenu(final Activity activity, final DownloadEntity downloadEntity, final ItemSelectListener listener) {
        ArrayList<String> items = new ArrayList<String>();
        // Completed downloads offer Delete and Add to playlist, unfinished ones offer Remove.
        // Whichever label is tapped, Cancel included, goes to the listener.
        if (downloadEntity.getIsCompleted()) {
            items.add(activity.getResources().getString(R.string.Delete));
            items.add(activity.getResources().getString(R.string.add_to_playlist));
        } else {
            items.add(activity.getResources().getString(R.string.Menu_Option_Action_Remove));
        }
        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Cancel));

        if (items.size() > 0) {
            showListMenu(activity, items, new ItemSelectListener() {
                @Override
                public void onItemSelected(String item) {
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }
                }
            });
        }
    }

    /**
     * Logged-in users get Share and Push, and logged-out users get Report broken link, which sends
     * the photo's own link. Cancel closes the sheet.
     */
    public static void showPhotoMenu(final Activity activity, final PhotoEntry photo, final ItemSelectListener listener) {
        ArrayList<String> items = new ArrayList<String>();
        if (UserSession.getInstance().isLoggedIn()) {
            items.add(activity.getResources().getString(R.string.share));
            items.add(activity.getResources().getString(R.string.Menu_Option_Action_Push));
        } else {
            items.add(activity.getResources().getString(R.string.Menu_Option_Action_ReportAsBrokenLink));
        }

        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Cancel));
        showListMenu(activity, items, new ItemSelectListener() {
            @Override
            public void onItemSelected(String item) {
                if (item.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_Push))) {
                    // Both checks must pass: a photo that reports having a share message but
                    // returns an empty one still goes through plain share.
                    if (photo.hasShareMessage() && !TextUtils.isEmpty(photo.getShareMessage())) {
                        ShareHelper.shareWithMessage(activity, photo, photo.getShareMessage());
                    } else {
                        ShareHelper.share(activity, photo);
                    }
                } else if (item.equalsIgnoreCase(activity.getResources().getString(R.string.share))) {
                    ShareHelper.showShareMenu(activity, photo);
                } else if (item.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_ReportAsBrokenLink))) {
                    reportBrokenLink(photo.type, photo.getId(), photo.link);
                }
            }
        });
    }

    /**
     * The choices come from a menu resource titled with the artist's title. Only the menu_unfollow
     * item fires onConfirm, and any other item just dismisses the sheet.
     */
    public static void showUnfollowMenu(final Activity activity, final ArtistEntry artist, final ConfirmListener listener) {
        BottomSheet bottomSheet = new BottomSheet.Builder(activity)
                .sheet(R.menu.unfollow_option_menu)
                .title(artist.title)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == R.id.menu_unfollow) {
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    }
                }).build();

        Menu menu = bottomSheet.getMenu();
        int index = 0;
        // The first item keeps the plain weight and the second becomes bold. index++ steps through
        // the two positions in turn, so the resource must define at least two items.
        styleMenuItem(menu.getItem(index++), activity.getResources().getColor(R.color.ActionSheet_ItemColor), false);
        styleMenuItem(menu.getItem(index++), activity.getResources().getColor(R.color.ActionSheet_ItemColor), true);

        bottomSheet.show();
    }

    /**
     * Uses the same delete menu resource as the confirm-delete sheet, with a caller-chosen title
     * resource. Only menu_delete confirms.
     */
    public static void showDeleteMessageMenu(final Activity activity, int resId, final ConfirmListener listener) {
        BottomSheet bottomSheet = new BottomSheet.Builder(activity)
                .sheet(R.menu.delete_option_menu)
                .title(resId)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == R.id.menu_delete) {
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    }
                }).build();

        Menu menu = bottomSheet.getMenu();
        int index = 0;
        styleMenuItem(menu.getItem(index++), activity.getResources().getColor(R.color.ActionSheet_ItemColor), false);
        styleMenuItem(menu.getItem(index++), activity.getResources().getColor(R.color.ActionSheet_ItemColor), true);

        bottomSheet.show();
    }

    /**
     * Same behaviour as showDeleteMessageMenu, but the title is fixed to the
     * require-confirm-delete string.
     */
    public static void showRequireConfirmDeleteMenu(final Activity activity, final ConfirmListener listener) {
        BottomSheet bottomSheet = new BottomSheet.Builder(activity)
                .sheet(R.menu.delete_option_menu)
                .title(R.string.Commons_RequireConfirmDelete)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == R.id.menu_delete) {
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    }
                }).build();

        Menu menu = bottomSheet.getMenu();
        int index = 0;
        styleMenuItem(menu.getItem(index++), activity.getResources().getColor(R.color.ActionSheet_ItemColor), false);
        styleMenuItem(menu.getItem(index++), activity.getResources().getColor(R.color.ActionSheet_ItemColor), true);

        bottomSheet.show();
    }

    /**
     * Only menu_yes confirms. Choosing no and dismissing the sheet look the same to the caller,
     * because neither calls it.
     */
    public static void showYesNoMenu(final Activity activity, int resId, final ConfirmListener listener) {
        BottomSheet bottomSheet = new BottomSheet.Builder(activity)
                .sheet(R.menu.yes_no_option_menu)
                .title(resId)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == R.id.menu_yes) {
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    }
                }).build();

        Menu menu = bottomSheet.getMenu();
        int index = 0;
        styleMenuItem(menu.getItem(index++), activity.getResources().getColor(R.color.ActionSheet_ItemColor), false);
        styleMenuItem(menu.getItem(index++), activity.getResources().getColor(R.color.ActionSheet_ItemColor), true);

        bottomSheet.show();
    }

    /**
     * The first item is drawn in Color.RED instead of the sheet item color, and the second is bold
     * as in the other two-item sheets. Only menu_logout confirms.
     */
    public static void showLogoutMenu(final Activity activity, final ConfirmListener listener) {
        BottomSheet bottomSheet = new BottomSheet.Builder(activity)
                .sheet(R.menu.logout_option_menu)
                .title(R.string.UserFragment_Logout_Warning)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == R.id.menu_logout) {
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    }
                }).build();

        Menu menu = bottomSheet.getMenu();
        int index = 0;
        styleMenuItem(menu.getItem(index++), Color.RED, false);
        styleMenuItem(menu.getItem(index++), activity.getResources().getColor(R.color.ActionSheet_ItemColor), true);

        bottomSheet.show();
    }

    /**
     * Shows the options as a grid with no title and turns item ids into fixed indices: photo 0,
     * news 1, events 2. Example: tapping menu_news calls onIndexSelected(1). An unmatched id
     * leaves index at -1, and the listener is skipped.
     */
    public static void showMoreTimelineMenu(final Activity activity, final IndexSelectListener listener) {
        BottomSheet bottomSheet = new BottomSheet.Builder(activity)
                .grid()
                .sheet(R.menu.more_timeline_option_menu)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int index = -1;
                        if (which == R.id.menu_photo) {
                            index = 0;
                        } else if (which == R.id.menu_news) {
                            index = 1;
                        } else if (which == R.id.menu_events) {
                            index = 2;
                        }
                        if (listener != null && index >= 0) {
                            listener.onIndexSelected(index);
                        }
                    }
                }).build();

        Menu menu = bottomSheet.getMenu();
        int index = 0;
        // index is incremented only on the third call for each item, so the color, the icon and
        // the restyle all target the same position before moving on.
        styleMenuItem(menu.getItem(index), activity.getResources().getColor(R.color.TimelineListFragment_OptionControlTextColor), false);
        // The icon is tinted through DrawableHelper with the same option-control color resource
        // id, not with a resolved color value.
        setMenuItemIcon(activity, menu.getItem(index), R.drawable.ic_25_photo);
        styleMenuItem(menu.getItem(index++), activity.getResources().getColor(R.color.ActionSheet_ItemColor), false);

        styleMenuItem(menu.getItem(index), activity.getResources().getColor(R.color.TimelineListFragment_OptionControlTextColor), false);
        setMenuItemIcon(activity, menu.getItem(index), R.drawable.ic_25_news);
        styleMenuItem(menu.getItem(index++), activity.getResources().getColor(R.color.ActionSheet_ItemColor), false);

        styleMenuItem(menu.getItem(index), activity.getResources().getColor(R.color.TimelineListFragment_OptionControlTextColor), false);
        setMenuItemIcon(activity, menu.getItem(index), R.drawable.ic_25_event);
        styleMenuItem(menu.getItem(index++), activity.getResources().getColor(R.color.ActionSheet_ItemColor), false);

        bottomSheet.show();
    }

    /**
     * A null listener ignores every click. Otherwise menu_accept and menu_reject map to onAccept
     * and onReject, and any other id does nothing. The styling loop runs over menu.size(), so it
     * works for any number of items and makes none of them bold.
     */
    public static void showAcceptRejectMenu(final Activity activity, int resId, final AcceptRejectListener listener) {
        BottomSheet bottomSheet = new BottomSheet.Builder(activity)
                .sheet(R.menu.accept_reject_option_menu)
                .title(resId)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            if (which == R.id.menu_accept) {
                                listener.onAccept();
                            } else if (which == R.id.menu_reject) {
                                listener.onReject();
                            }
                        }
                    }
                }).build();

        Menu menu = bottomSheet.getMenu();
        for (int index = 0; index < menu.size(); index++) {
            styleMenuItem(menu.getItem(index), activity.getResources().getColor(R.color.ActionSheet_ItemColor), false);
        }

        bottomSheet.show();
    }

    /**
     * Starts from an empty menu resource and adds one item per label at runtime. The click handler
     * reads the captured labels list when the click arrives, so the item id is used as an index
     * into it. Ids outside 0 to size-1 are ignored, which also covers an empty list.
     */
    public static void showListMenu(final Activity activity, final ArrayList<String> labels, final ItemSelectListener listener) {
        BottomSheet bottomSheet = new BottomSheet.Builder(activity)
                .sheet(R.menu.empty_option_menu)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= 0 && which < labels.size()) {
                            if (listener != null) {
                                listener.onItemSelected(labels.get(which));
                            }
                        }
                    }
                }).build();
        Menu menu = bottomSheet.getMenu();
        // Item ids equal their index in the label list
        for (int index = 0; index < labels.size(); index++) {
            // The group id and item id are both the label's index, and the order is 0 for all, so
            // the items keep the order in which they were added.
            menu.add(index, index, 0, labels.get(index));
        }

        // Only the last item is bold. Example: labels Delete and Cancel give a plain Delete and a
        // bold Cancel, which is why callers append Cancel last.
        for (int index = 0; index < menu.size(); index++) {
            styleMenuItem(menu.getItem(index), activity.getResources().getColor(R.color.ActionSheet_ItemColor), index == (menu.size() - 1));
        }

        bottomSheet.show();
    }

    /**
     * Only Delete is forwarded. The listener is called without a null check, so callers must pass
     * a non-null listener.
     */
    public static void showMusicVideoMenu(final Activity activity, final MusicVideoEntry musicVideoEntry, final ItemSelectListener listener) {
        ArrayList<String> items = new ArrayList<String>();
        items.add(activity.getResources().getString(R.string.Delete));
        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Cancel));
        showListMenu(activity, items, new ItemSelectListener() {
            @Override
            public void onItemSelected(String item) {
                if (item.equalsIgnoreCase(activity.getResources().getString(R.string.Delete))) {
                    listener.onItemSelected(item);
                }
            }
        });
    }

    /**
     * Same pattern as the music video menu: only Delete is forwarded, and the listener must be
     * non-null.
     */
    public static void showAlbumMenu(final Activity activity, final AlbumEntry albumEntry, final ItemSelectListener listener) {
        ArrayList<String> items = new ArrayList<String>();
        items.add(activity.getResources().getString(R.string.Delete));
        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Cancel));
        showListMenu(activity, items, new ItemSelectListener() {
            @Override
            public void onItemSelected(String item) {
                if (item.equalsIgnoreCase(activity.getResources().getString(R.string.Delete))) {
                    listener.onItemSelected(item);
                }
            }
        });
    }

    /**
     * Filters the other way round, dropping Cancel and forwarding everything else. With these two
     * labels, the result is the same as forwarding only Delete.
     */
    public static void showSongMenu(final Activity activity, final SongEntry song, final ItemSelectListener listener) {
        ArrayList<String> items = new ArrayList<String>();
        items.add(activity.getResources().getString(R.string.Delete));
        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Cancel));
        showListMenu(activity, items, new ItemSelectListener() {
            @Override
            public void onItemSelected(String item) {
                if (item.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_Cancel))) {
                    return;
                }
                listener.onItemSelected(item);
            }
        });
    }

    /**
     * Only Delete is forwarded, and the listener must be non-null.
     */
    public static void showArtistMenu(final Activity activity, final ArtistEntry artistEntry, final ItemSelectListener listener) {
        ArrayList<String> items = new ArrayList<String>();
        items.add(activity.getResources().getString(R.string.Delete));
        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Cancel));
        showListMenu(activity, items, new ItemSelectListener() {
            @Override
            public void onItemSelected(String item) {
                if (item.equalsIgnoreCase(activity.getResources().getString(R.string.Delete))) {
                    listener.onItemSelected(item);
                }
            }
        });
    }

    /**
     * Lists only Cancel, and the listener is reached only when the tapped label matches the
     * download string.
     */
    public static void showDownloadOnlyMenu(final Activity activity, final ItemSelectListener listener) {
        ArrayList<String> items = new ArrayList<String>();
        items.add(activity.getResources().getString(R.string.Menu_Option_Action_Cancel));
        showListMenu(activity, items, new ItemSelectListener() {
            @Override
            public void onItemSelected(String item) {
                if (item.equalsIgnoreCase(activity.getResources().getString(R.string.download_dialog_download))) {
                    listener.onItemSelected(item);
                }
            }
        });
    }

    /**
     * Shows the caller's labels as given, with no Cancel added. A label that equals Cancel,
     * ignoring case, is swallowed rather than forwarded. The listener must be non-null.
     */
    public static void showListMenuWithoutCancel(Activity activity, ArrayList<String> itemArray, final ItemSelectListener listener) {
        showListMenu(activity, itemArray, new ItemSelectListener() {
            @Override
            public void onItemSelected(String item) {
                if (item.equalsIgnoreCase(activity.getResources().getString(R.string.Menu_Option_Action_Cancel))) {
                    return;
                }
                listener.onItemSelected(item);
            }
        });
    }

    // Used for both broken link and spam reports
    private static void reportBrokenLink(String type, String id, String detail) {
        // Note the argument order: the helper takes type then id, but reportSpam receives id then
        // type.
        ErrorReporter.getInstance().reportSpam(id, type, detail);
    }

    /**
     * Wraps the current title in a SpannableString and colors its full length. When bold is set,
     * it also adds a bold StyleSpan over the same range. An empty title just gets zero-length
     * spans.
     */
    public static void styleMenuItem(MenuItem item, int color, boolean bold) {
        SpannableString spanString = new SpannableString(item.getTitle());
        spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), 0);
        if (bold) {
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
        }
        item.setTitle(spanString);
    }

    public static void setMenuItemIcon(Context context, MenuItem item, int resId) {
        item.setIcon(DrawableHelper.getTintedDrawable(context, resId, R.color.TimelineListFragment_OptionControlTextColor));
    }

    /**
     * Receives the label text, not its position, so implementations compare against the same
     * string resources used to build the menu.
     */
    public interface ItemSelectListener {
        void onItemSelected(String item);
    }

    /**
     * Used by the timeline grid menu, which passes 0, 1 or 2.
     */
    public interface IndexSelectListener {
        void onIndexSelected(int index);
    }

    /**
     * Fired only for the positive item of a fixed-choice sheet; dismissing or choosing the other
     * item does not call it.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * showAcceptRejectMenu calls exactly one of these per matching click, and neither on
     * dismissal.
     */
    public interface AcceptRejectListener {
        void onAccept();

        void onReject();
    }
}
