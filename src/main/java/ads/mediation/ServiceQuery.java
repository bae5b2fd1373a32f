/*
 * Wraps one backend collection for reads and writes over ApiClient. Every read funnels into
 * request, which packs skip, limit, order, where, include and fields into a JSON filter and sends
 * it as the "filter" query parameter beside any extra params. get then issues the GET, and
 * listReply parses the array body into entryClass rows for the ListCallback. Writes send the
 * values map and pass the single returned object through entryReply to an EntryCallback. In both
 * reply adapters a parse error takes the same failure path as a transport error, and a null
 * callback is skipped.
 */
package ads.mediation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries and changes one collection of the backend: GET {collection}?filter={where, order, skip,
 * limit, include}, POST {collection}, PUT {collection}/{id} (PUT {collection} without an id
 * creates or replaces), DELETE {collection}/{id}. Rows come back as entryClass.
 * load and query are one call under two names.
 */
public class ServiceQuery<T extends BaseEntry> {
    protected final ApiClient client;
    protected final String collection;
    protected final Class<T> entryClass;

    public ServiceQuery(ApiClient client, String collection, Class<T> entryClass) {
        this.client = client;
        this.collection = collection;
        this.entryClass = entryClass;
    }

    public String getCollection() {
        return collection;
    }

    // ///////////////////////////////////////
    // READ

    public void load(int skip, int limit, List<String> order, JSONObject where, ListCallback callback) {
        // Passes null includes, fields and params, so the GET carries only the filter parameter.
        request(skip, limit, order, where, null, null, null, callback);
    }

    /**
     * Same path as the List form: request takes order as Object, and buildFilter stores a String
     * order unchanged.
     */
    public void load(int skip, int limit, String order, JSONObject where, JSONArray includes, ListCallback callback) {
        request(skip, limit, order, where, includes, null, null, callback);
    }

    public void query(int skip, int limit, List<String> order, JSONObject where, ListCallback callback) {
        load(skip, limit, order, where, callback);
    }

    public void query(int skip, int limit, String order, JSONObject where, JSONArray includes, ListCallback callback) {
        load(skip, limit, order, where, includes, callback);
    }

    /**
     * params go out as extra query parameters beside the filter, e.g. liked=1.
     */
    public void query(int skip, int limit, String order, JSONObject where, JSONArray includes,
                      JSONArray fields, HashMap<String, Object> params, ListCallback callback) {
        request(skip, limit, order, where, includes, fields, params, callback);
    }

    /**
     * order is a String, a List of Strings or null.
     */
    public static JSONObject buildFilter(int skip, int limit, Object order, JSONObject where, JSONArray includes, JSONArray fields) {
        // Keys are added only when their value is present, except skip, which is always sent; e.g.
        // skip 20, limit 10, order "title ASC" and no where give {"order":"title
        // ASC","skip":20,"limit":10}.
        JSONObject filter = new JSONObject();
        try {
            if (where != null) {
                filter.put("where", where);
            }
            // An empty List adds no order key at all, and a non-empty one becomes a JSON array
            // such as ["title ASC","id DESC"]; any other non-null object is stored as is.
            if (order instanceof List) {
                if (!((List<?>) order).isEmpty()) {
                    filter.put("order", new JSONArray((List<?>) order));
                }
            } else if (order != null) {
                filter.put("order", order);
            }
            filter.put("skip", skip);
            // A limit of 0 or less asks for every row.
            if (limit > 0) {
                filter.put("limit", limit);
            }
            if (includes != null) {
                filter.put("include", includes);
            }
            if (fields != null) {
                filter.put("fields", fields);
            }
        } catch (JSONException ignored) {
            // keys are never null
        }
        return filter;
    }

    protected void request(int skip, int limit, Object order, JSONObject where, JSONArray includes,
                           JSONArray fields, Map<String, Object> params, ListCallback callback) {
        // Extra params with null values are dropped, and the rest go out as strings, e.g. Integer
        // 1 becomes "1".
        Map<String, String> query = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) {
                    query.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        // Put after the params, so a caller's own "filter" param is replaced by the built one.
        query.put("filter", buildFilter(skip, limit, order, where, includes, fields).toString());
        get(collection, query, callback);
    }

    /**
     * GETs path and hands the array it returns, as entryClass rows, to the callback.
     */
    protected void get(String path, Map<String, String> query, final ListCallback callback) {
        // Rows are parsed as entryClass, which ties this query's results to the type given at
        // construction.
        client.get(path, query, listReply(entryClass, callback));
    }

    @SuppressWarnings("unchecked")
    public static ApiClient.BodyCallback listReply(final Class<?> cls, final ListCallback callback) {
        return new ApiClient.BodyCallback() {
            @Override
            public void onSuccess(String body) {
                List items;
                try {
                    // A body that parseList cannot turn into cls rows is reported through
                    // onFailure below, so the caller hears of it once, as a failure, and never
                    // gets onLoaded.
                    items = ApiClient.parseList(body, cls);
                } catch (Exception e) {
                    onFailure(e);
                    return;
                }
                if (callback != null) {
                    callback.onLoaded(items);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    public static ApiClient.BodyCallback entryReply(final Class<?> cls, final EntryCallback callback) {
        return new ApiClient.BodyCallback() {
            @Override
            public void onSuccess(String body) {
                Object entry;
                try {
                    // Same routing as listReply: a parse exception ends in callback.onError.
                    entry = ApiClient.parseEntry(body, cls);
                } catch (Exception e) {
                    onFailure(e);
                    return;
                }
                if (callback != null) {
                    // The parsed object is cast to BaseEntry, so cls must name a BaseEntry type.
                    callback.onSuccess((BaseEntry) entry);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };
    }

    // ///////////////////////////////////////
    // WRITE

    public void create(Map<String, Object> values, EntryCallback callback) {
        client.post(collection, values, entryReply(entryClass, callback));
    }

    /**
     * values carry the "id" of the row to change; without one the server creates or replaces by
     * the other values.
     */
    public void update(Map<String, Object> values, EntryCallback callback) {
        // Example: id 42 on collection "songs" gives PUT songs/42, and the id also stays in the
        // body values.
        Object id = values.get("id");
        String path = id != null ? collection + "/" + id : collection;
        client.put(path, values, entryReply(entryClass, callback));
    }

    public void delete(String id, EntryCallback callback) {
        // The id is appended as given, e.g. "7" gives DELETE {collection}/7; the reply is parsed
        // like a single entry.
        client.delete(collection + "/" + id, entryReply(entryClass, callback));
    }
}
