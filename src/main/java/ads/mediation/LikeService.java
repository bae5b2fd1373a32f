/*
 * Reads and writes the current user's likes through the ApiClient on the "likes" collection.
 * loadLiked asks for this user's rows among the given entries and sets each entry's liked flag
 * from the objectIds that come back; like posts one row carrying the liked flag. Results go to the
 * caller's callback, and like skips a null callback.
 */
package ads.mediation;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Likes on the backend (collection "likes"): a row per user and liked object.
 */
public class LikeService extends LikeManager {
    private final ApiClient client;

    public LikeService(ApiClient client) {
        this.client = client;
    }

    @Override
    public <T extends BaseEntry> void loadLiked(final List<T> entries, String type, final ListCallback<T> callback) {
        // Without a user id, or with a null or empty list, nothing is queried and the list goes
        // straight back with its liked flags untouched.
        String userId = UserSession.getInstance().getUserId();
        if (TextUtils.isEmpty(userId) || CollectionUtils.isEmpty(entries)) {
            callback.onLoaded(entries);
            return;
        }
        JSONArray ids = new JSONArray();
        for (T entry : entries) {
            ids.put(entry.id);
        }
        // The filter becomes {"userId": u, "objectId": {"inq": [ids]}}; for entries a and b that
        // is {"userId":"u","objectId":{"inq":["a","b"]}}.
        JSONObject where = JsonHelper.create(userId, "userId");
        JsonHelper.put(where, JsonHelper.create(ids, "inq"), "objectId");
        Map<String, String> query = new HashMap<String, String>();
        // The whole filter travels as one JSON string in the "filter" query parameter.
        query.put("filter", ServiceQuery.buildFilter(0, 0, null, where, null, null).toString());
        client.get("likes", query, ServiceQuery.listReply(BaseEntry.class, new ListCallback<BaseEntry>() {
            @Override
            public void onLoaded(List<BaseEntry> likes) {
                // A set of the liked objectIds gives a constant-time check per entry.
                Set<String> liked = new HashSet<String>();
                for (BaseEntry like : likes) {
                    liked.add(like.objectId);
                }
                // Every entry is assigned, so one missing from the reply becomes false: a reply
                // holding only a marks a true and b false.
                for (T entry : entries) {
                    entry.liked = liked.contains(entry.id);
                }
                callback.onLoaded(entries);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        }));
    }

    /**
     * POST likes {objectId, objectType, userId, appId, liked}: true adds the like, false removes it.
     */
    @Override
    public void like(BaseEntry entry, boolean liked, final LikeActionEvent.LikeCallback callback) {
        Map<String, Object> values = ErrorReporter.base(entry.id, entry.getType());
        values.put("liked", liked);
        client.post("likes", values, new ApiClient.BodyCallback() {
            @Override
            public void onSuccess(String body) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }
}
