/*
 * Wraps a Retrofit RestAdapter whose four raw methods send and receive plain strings, and whose
 * interceptor adds the X-App-ID header and, when a user token is stored, the Authorization header
 * to every request. Bodies go out as JSON made by toJson from maps, collections or plain objects;
 * replies come back as text for callers to parse with parseEntry or parseList, which fill entry
 * classes field by field by reflection through toEntry and convert. Dates go out as UTC text in
 * DATE_FORMAT, and parseDate also accepts a few looser forms.
 */
package ads.mediation;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import orion.lib.services.upload.StringConverter;
import retrofit.Callback;
import retrofit.Endpoint;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.QueryMap;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedOutput;

/**
 * The one REST client of the app's own backend.
 * Requests run on Retrofit's executor and their callbacks come back on the main thread. The base
 * URL is read from AppSettings on every request. An HTTP error reaches the callback as an
 * HttpResponseException carrying the status code.
 */
public class ApiClient {

    /**
     * Milliseconds and a literal Z; every outgoing Date is written with it, in UTC.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public interface BodyCallback {
        void onSuccess(String body);

        void onFailure(Throwable error);
    }

    /**
     * encode = false keeps slashes in a path such as "users/login" as path separators instead of
     * escaping them.
     */
    interface RestApi {
        @GET("/{path}")
        void get(@Path(value = "path", encode = false) String path, @QueryMap Map<String, String> query, Callback<String> cb);

        @POST("/{path}")
        void post(@Path(value = "path", encode = false) String path, @Body TypedOutput body, Callback<String> cb);

        @PUT("/{path}")
        void put(@Path(value = "path", encode = false) String path, @Body TypedOutput body, Callback<String> cb);

        @DELETE("/{path}")
        void delete(@Path(value = "path", encode = false) String path, Callback<String> cb);
    }

    /**
     * The backend's base URL as the settings give it at each request.
     */
    public static final Endpoint ENDPOINT = new Endpoint() {
        @Override
        public String getUrl() {
            // Read per request, so a changed base URL applies to the next call without rebuilding
            // the client.
            return AppSettings.getInstance().getBaseUrl();
        }

        @Override
        public String getName() {
            return "backend";
        }
    };

    private final RestApi api;

    public ApiClient() {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setConverter(new StringConverter())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Runs for each request, so a token stored by a login is sent on every
                        // request after it.
                        request.addHeader("X-App-ID", AppSettings.getInstance().getAppId());
                        String token = UserSession.getInstance().getUserToken();
                        if (!TextUtils.isEmpty(token)) {
                            request.addHeader("Authorization", token);
                        }
                    }
                })
                .build();
        api = adapter.create(RestApi.class);
    }

    public void get(String path, Map<String, String> query, BodyCallback callback) {
        // An absent query is sent as an empty map.
        api.get(path, query != null ? query : new HashMap<String, String>(), wrap(callback));
    }

    public void post(String path, Object body, BodyCallback callback) {
        api.post(path, jsonBody(body), wrap(callback));
    }

    public void put(String path, Object body, BodyCallback callback) {
        api.put(path, jsonBody(body), wrap(callback));
    }

    public void delete(String path, BodyCallback callback) {
        api.delete(path, wrap(callback));
    }

    private static TypedOutput jsonBody(Object body) {
        // A null body becomes JSONObject.NULL and goes out as the text "null".
        Object json = toJson(body);
        return new TypedByteArray("application/json; charset=UTF-8",
                String.valueOf(json).getBytes(java.nio.charset.Charset.forName("UTF-8")));
    }

    /**
     * Every reply passes through here, so callers see either the body text or a Throwable from
     * toThrowable.
     */
    private static Callback<String> wrap(final BodyCallback callback) {
        return new Callback<String>() {
            @Override
            public void success(String body, Response response) {
                // A null callback makes the request fire and forget.
                if (callback != null) {
                    callback.onSuccess(body);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.onFailure(toThrowable(error));
                }
            }
        };
    }

    static Throwable toThrowable(RetrofitError error) {
        Response response = error.getResponse();
        // A response means the server answered with an error status, whose code is kept in the
        // exception.
        if (response != null) {
            String message = response.getReason();
            try {
                Object body = error.getBody();
                if (body != null) {
                    // The error body's text, trimmed, replaces the reason phrase when it can be
                    // read.
                    message = String.valueOf(body).trim();
                }
            } catch (RuntimeException ignored) {
                // keep the reason phrase
            }
            return new HttpResponseException(response.getStatus(), message);
        }
        // Without a response, as on a network failure, the underlying cause is passed on, or the
        // RetrofitError itself if it has none.
        return error.getCause() != null ? error.getCause() : error;
    }

    // ///////////////////////////////////////
    // JSON <-> entries

    /**
     * Parses a reply that holds one object, or an array whose first element is taken.
     */
    public static <T> T parseEntry(String body, Class<T> cls) throws JSONException {
        String text = body != null ? body.trim() : "";
        // Empty text and a bare null both mean no entry.
        if (text.length() == 0 || "null".equals(text)) {
            return null;
        }
        if (text.startsWith("[")) {
            JSONArray array = new JSONArray(text);
            // For example "[]" gives null, and an array of two objects gives the first object
            // only.
            return array.length() > 0 ? toEntry(array.getJSONObject(0), cls) : null;
        }
        return toEntry(new JSONObject(text), cls);
    }

    public static <T> List<T> parseList(String body, Class<T> cls) throws JSONException {
        // A null body gives an empty list; text that isn't a JSON array throws JSONException.
        JSONArray array = new JSONArray(body != null ? body.trim() : "[]");
        List<T> result = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            result.add(toEntry(array.getJSONObject(i), cls));
        }
        return result;
    }

    /**
     * Sets each public or inherited field whose name is a key of the object; other keys are
     * skipped. The field declared lowest in the hierarchy wins.
     */
    public static <T> T toEntry(JSONObject json, Class<T> cls) {
        T entry;
        try {
            // Needs a no-argument constructor of any visibility; without one the whole parse fails
            // with IllegalArgumentException.
            java.lang.reflect.Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            entry = constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + cls.getName(), e);
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Field field = findField(cls, key);
            if (field == null) {
                continue;
            }
            Object value = convert(json.opt(key), field.getType(), field.getGenericType());
            // A null, from JSON null or from a value convert could not read, leaves a primitive
            // field at its default instead of failing.
            if (value == null && field.getType().isPrimitive()) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(entry, value);
            } catch (Exception e) {
                // A field that refuses the value is logged and skipped; the rest of the entry is
                // still filled.
                AppLog.error("Cannot set " + key + " of " + cls.getSimpleName() + ": " + e);
            }
        }
        return entry;
    }

    private static Field findField(Class<?> cls, String name) {
        // Walks from the class up through its superclasses, stopping before Object.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                int modifiers = field.getModifiers();
                // The first class declaring the name decides; if that field is static or final,
                // the key is ignored rather than searched further up.
                if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    return field;
                }
                return null;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Class<?> type, Type genericType) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // A JSONArray is kept from passing straight into a List field so its items are converted
        // below.
        if (type.isInstance(value) && !(value instanceof JSONArray && List.class.isAssignableFrom(type))) {
            return value;
        }
        String text = String.valueOf(value);
        try {
            if (type == String.class) {
                return text;
            } else if (type == int.class || type == Integer.class) {
                // Numbers are truncated toward zero, so 3.7 or "3.7" gives 3; text that isn't a
                // number throws, is logged, and ends in null.
                return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(text);
            } else if (type == long.class || type == Long.class) {
                return value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(text);
            } else if (type == double.class || type == Double.class) {
                return Double.parseDouble(text);
            } else if (type == float.class || type == Float.class) {
                return Float.parseFloat(text);
            } else if (type == boolean.class || type == Boolean.class) {
                // Only "true" in any letter case or "1" is true; "yes" or 0 gives false.
                return "true".equalsIgnoreCase(text) || "1".equals(text);
            } else if (type == Date.class) {
                // A number is taken as milliseconds since the epoch; text goes through parseDate
                // and may give null.
                return value instanceof Number ? new Date(((Number) value).longValue()) : parseDate(text);
            } else if (type.isEnum()) {
                // An unknown constant name throws, is logged below, and yields null.
                return Enum.valueOf((Class<Enum>) type, text);
            } else if (value instanceof JSONArray && (type.isAssignableFrom(ArrayList.class))) {
                Class<?> itemType = Object.class;
                if (genericType instanceof ParameterizedType) {
                    // For List<String> the items become Strings; an item type that is itself
                    // generic, such as Map<String, Object>, leaves itemType as Object, so those
                    // items go through toPlain.
                    Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        itemType = (Class<?>) arg;
                    }
                }
                JSONArray array = (JSONArray) value;
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(itemType == Object.class ? toPlain(array.opt(i)) : convert(array.opt(i), itemType, itemType));
                }
                return list;
            } else if (value instanceof JSONObject && type.isAssignableFrom(HashMap.class)) {
                // A Map or HashMap field receives nested Maps and Lists from toPlain.
                return toPlain(value);
            } else if (value instanceof JSONObject && !type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
                // Nested objects become entries of the field's own concrete class, recursively
                // through toEntry.
                return toEntry((JSONObject) value, type);
            }
        } catch (Exception e) {
            AppLog.error("Cannot read " + text + " as " + type.getSimpleName() + ": " + e);
        }
        // Also reached for any type none of the branches handles.
        return null;
    }

    /**
     * JSONObject to Map and JSONArray to List, all the way down.
     */
    public static Object toPlain(Object value) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toPlain(json.opt(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toPlain(array.opt(i)));
            }
            return list;
        }
        // JSON null becomes Java null; strings, numbers and booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Maps, collections, dates and plain objects (by their non-static fields) to org.json values.
     */
    public static Object toJson(Object value) {
        if (value == null) {
            // So a null value inside a map or list is written as JSON null.
            return JSONObject.NULL;
        } else if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean) {
            return value;
        } else if (value instanceof Date) {
            return formatDate((Date) value);
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                try {
                    // Each key is written as its String.valueOf text.
                    json.put(String.valueOf(e.getKey()), toJson(e.getValue()));
                } catch (JSONException ignored) {
                    // keys are never null here
                }
            }
            return json;
        } else if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        JSONObject json = new JSONObject();
        // Fields are collected from the object's own class upward.
        for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Synthetic fields such as an inner class's outer reference are skipped, and
                // json.has skips a superclass field hidden by a subclass field of the same name,
                // so the subclass value wins.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || json.has(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object fieldValue = field.get(value);
                    // Null fields are left out of the object rather than written as JSON null.
                    if (fieldValue != null) {
                        json.put(field.getName(), toJson(fieldValue));
                    }
                } catch (Exception ignored) {
                    // fields that cannot be read are left out
                }
            }
        }
        return json;
    }

    public static String formatDate(Date date) {
        // A new format per call, since SimpleDateFormat keeps parsing state and is not meant to be
        // shared across threads.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static Date parseDate(String text) {
        // Tried in order and the first match wins; a value with only year, month and day fails the
        // four time patterns and parses as midnight UTC by the last, while the third takes a
        // numeric offset such as +0200.
        String[] patterns = {DATE_FORMAT, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        // Null when no pattern matches.
        return null;
    }
}
