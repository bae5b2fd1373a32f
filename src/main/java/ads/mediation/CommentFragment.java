/*
 * Shows a paged list of comments on one object, newest first, with an input bar to add a comment
 * and a long-press menu to edit or delete one. Pages come from a single cached ServiceQuery over
 * the "comments" collection. Each query is filtered by objectId and, when the "objectType"
 * argument is set, by that type as well. Sending, editing and deleting go through the same query.
 * A send or an edit reloads the list with refresh(), while a delete removes the row from the
 * adapter in place. Sends and deletes post a CommentCountEvent marking one comment added or
 * removed.
 */
package ads.mediation;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import orion.app.R;
import orion.app.ui.common.PagedListFragment;
import orion.lib.core.DialogCallback;
import orion.lib.services.likecomment.model.CommentEntry;

/**
 * The comments (collection "comments") on the object of the "toObjectId" argument, and of the
 * "objectType" argument when there is one, newest first, with a field and a send button below.
 * "showKeyboard" focuses the field. A long press opens the comment's menu: delete or edit.
 */
public class CommentFragment extends PagedListFragment<CommentEntry> implements AdapterView.OnItemLongClickListener {
    /**
     * The comment text field, found in the input bar that onCreateView inflates into bottomView.
     * send's success callback clears it.
     */
    private EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The bar is attached to the superclass' bottomView, so it sits below the list, not among
        // its rows.
        inflater.inflate(R.layout.comment_input_bar, bottomView, true);
        input = (EditText) bottomView.findViewById(R.id.Comment_Input);
        bottomView.findViewById(R.id.Comment_Send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so a field holding only spaces sends nothing.
                send(input.getText().toString().trim());
            }
        });
        // Arguments may be absent, and a missing "showKeyboard" reads as false. Focus is therefore
        // requested only when the flag was set.
        if (getArguments() != null && getArguments().getBoolean("showKeyboard")) {
            input.requestFocus();
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Long presses on rows are routed to this fragment's onItemLongClick.
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected ServiceQuery createDataProvider() {
        // Built once and kept in dataProvider, so loading, creating, updating and deleting all use
        // the same query object.
        if (dataProvider == null) {
            dataProvider = new ServiceQuery<CommentEntry>(AppComponents.getInstance().getApiClient(), "comments", CommentEntry.class);
        }
        return dataProvider;
    }

    @Override
    protected boolean hasSearchHeader() {
        return false;
    }

    @Override
    protected void loadPage(int page) {
        // While loading is set, a further call does nothing, so overlapping page requests are not
        // sent.
        if (!loading) {
            loading = true;
            // Pages count from 1. With pageSize 20, page 1 and page 0 both give offset 0, and page
            // 3 gives offset 40.
            int offset = Math.max(page - 1, 0) * pageSize;
            JSONObject where = JsonHelper.create(objectId, "objectId");
            // The type filter is added only when the argument is non-empty; otherwise comments are
            // matched by objectId alone.
            if (!TextUtils.isEmpty(getObjectType())) {
                JsonHelper.put(where, getObjectType(), "objectType");
            }
            // Rows are sorted by creation time, descending. The "author" relation is requested
            // with them, and the adapter's subtitle reads it.
            createDataProvider().load(offset, pageSize, "createdAt DESC", where, new JSONArray().put("author"), listCallback);
        }
    }

    private String getObjectType() {
        // Null when the fragment has no arguments or no "objectType" entry.
        return getArguments() != null ? getArguments().getString("objectType") : null;
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.Menu_Option_Action_Comment);
    }

    @Override
    protected String getEntryType() {
        return "Comment";
    }

    @Override
    protected boolean applyListPadding() {
        // Comments carry no like state to load.
        return false;
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter == null) {
            adapter = new CommentListAdapter(activity);
        }
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = getListItem(position);
        // When the position holds no CommentEntry, the press is not consumed and no menu opens.
        if (!(item instanceof CommentEntry)) {
            return false;
        }
        final CommentEntry comment = (CommentEntry) item;
        DialogUtils.showCommentMenu(activity, comment, new DialogUtils.ItemSelectListener() {
            @Override
            public void onItemSelected(String menu) {
                // The picked label is matched against the localized Delete and Edit strings,
                // ignoring case. Any other label does nothing.
                if (menu.equalsIgnoreCase(getString(R.string.Delete))) {
                    delete(comment);
                } else if (menu.equalsIgnoreCase(getString(R.string.Menu_Option_Action_Edit))) {
                    edit(comment);
                }
            }
        });
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    /**
     * Stores the text as the session user's comment; an empty text sends nothing.
     */
    private void send(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        ParamMapHelper.put(params, "objectId", objectId);
        ParamMapHelper.put(params, "objectType", getObjectType());
        ParamMapHelper.put(params, "text", text);
        ParamMapHelper.put(params, "authorId", UserSession.getInstance().getUserId());
        createDataProvider().create(params, new EntryCallback<CommentEntry>() {
            @Override
            public void onSuccess(CommentEntry entry) {
                // The field is cleared and the list reloaded only on success. On error the text
                // stays in the field and the failure is only logged.
                input.setText(null);
                refresh();
                // true marks one comment added for this object id and type.
                EventBus.getInstance().post(new CommentCountEvent(objectId, getObjectType(), true));
            }

            @Override
            public void onError(Throwable e) {
                AppLog.error("Cannot send comment: " + e);
            }
        });
    }

    private void delete(final CommentEntry comment) {
        createDataProvider().delete(comment.id, new EntryCallback() {
            @Override
            public void onSuccess(BaseEntry obj) {
                // The row is removed from the adapter directly instead of reloading the list. The
                // count event then carries false, for one comment removed.
                adapter.remove(comment);
                EventBus.getInstance().post(new CommentCountEvent(objectId, getObjectType(), false));
            }

            @Override
            public void onError(Throwable e) {
                AppLog.error("Cannot delete comment: " + e);
            }
        });
    }

    private void edit(final CommentEntry comment) {
        DialogHelper.showEditDialog(activity, R.string.Menu_Option_Action_Edit, comment.text, new DialogCallback() {
            @Override
            public void onTextSubmitted(DialogInterface dialogInterface, String text) {
                // A text that is empty or only whitespace leaves the comment unchanged. Otherwise
                // the trimmed text is sent together with the comment's id.
                if (TextUtils.getTrimmedLength(text) == 0) {
                    return;
                }
                HashMap<String, Object> params = new HashMap<>();
                ParamMapHelper.put(params, "id", comment.id);
                ParamMapHelper.put(params, "text", text.trim());
                createDataProvider().update(params, new EntryCallback<CommentEntry>() {
                    @Override
                    public void onSuccess(CommentEntry entry) {
                        // Reloads the list so the edited text shows.
                        refresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.error("Cannot edit comment: " + e);
                    }
                });
            }
        });
    }

    /**
     * A comment row: its text, its author's name and its date.
     */
    static class CommentListAdapter extends EntryListAdapter<CommentEntry> {

        CommentListAdapter(Context context) {
            super(context);
        }

        @Override
        protected String getTitle(CommentEntry item) {
            return item.text;
        }

        @Override
        protected String getSubtitle(CommentEntry item) {
            // A missing createdAt gives an empty date. With an author the subtitle is "name ·
            // date", or "name · " when there is no date; without an author it is the date alone.
            String date = item.createdAt != null ? DateFormatter.format(item.createdAt) : "";
            return item.author != null ? item.author.displayName + " · " + date : date;
        }

        @Override
        protected String getImageUrl(CommentEntry item) {
            // Rows carry no picture.
            return null;
        }
    }
}
