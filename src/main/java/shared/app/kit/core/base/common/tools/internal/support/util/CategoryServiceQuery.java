package shared.app.kit.core.base.common.tools.internal.support.util;

import ads.mediation.ApiClient;
import ads.mediation.ListCallback;
import ads.mediation.ServiceQuery;

import org.json.JSONException;
import org.json.JSONObject;

import orion.lib.services.genre.GenreEntry;

/**
 * The genres of the football section's categories (collection "genres").
 */
public class CategoryServiceQuery extends ServiceQuery<GenreEntry> {

    public CategoryServiceQuery(ApiClient client) {
        super(client, "genres", GenreEntry.class);
    }

    /**
     * Every genre of one category type ("movie", "serie", "sport", ...), banners included, in the
     * server's order, in one response.
     */
    public void loadByType(String type, ListCallback callback) {
        JSONObject where = new JSONObject();
        try {
            where.put("type", type);
        } catch (JSONException ignored) {
            // the key is never null
        }
        load(0, 0, "order ASC", where, null, callback);
    }
}
