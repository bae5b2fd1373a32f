/*
 * Parses a push's "message" extra as a JSON object with short keys into public string fields, and
 * can be written to a Parcel so it can travel in a notification intent. A key missing from the
 * JSON leaves its field null. A missing, empty or malformed message leaves every field null, and a
 * malformed one is logged.
 */
package orion.app.pushnotification;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ads.mediation.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmResponse implements Parcelable {

    public String notificationType;
    public String uniqueId;
    public String name;
    public String message;
    public String type;
    public String messageId;
    public String url;
    public String action;
    public String deviceToken;
    public String version;

    public GcmResponse(Bundle bundle) {
        String gcmMessage = bundle.getString("message");
        AppLog.log("Original push notification:" + bundle);
        AppLog.log("Original push notification message:" + gcmMessage);

        if (!TextUtils.isEmpty(gcmMessage)) {
            try {
                JSONObject o = new JSONObject(gcmMessage);
                // Android's getString coerces non-string values, so a numeric "v" of 11 is stored
                // as "11".
                notificationType = o.has("nt") ? o.getString("nt") : null;
                uniqueId = o.has("unid") ? o.getString("unid") : null;
                name = o.has("name") ? o.getString("name") : null;
                message = o.has("m") ? o.getString("m") : null;
                type = o.has("t") ? o.getString("t") : null;
                messageId = o.has("id") ? o.getString("id") : null;
                url = o.has("url") ? o.getString("url") : null;
                action = o.has("a") ? o.getString("a") : null;
                deviceToken = o.has("dt") ? o.getString("dt") : null;
                version = o.has("v") ? o.getString("v") : null;
            } catch (JSONException e) {
                AppLog.error("Push message is invalid JSON");
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Nulls are written as "", so a copy read back holds "" where the original held null.
        // notificationType and uniqueId are not written, so such a copy has them null.
        parcel.writeString(name != null ? name : "");
        parcel.writeString(message != null ? message : "");
        parcel.writeString(type != null ? type : "");
        parcel.writeString(messageId != null ? messageId : "");
        parcel.writeString(url != null ? url : "");
        parcel.writeString(action != null ? action : "");
        parcel.writeString(deviceToken != null ? deviceToken : "");
        parcel.writeString(version != null ? version : "");
    }

    public static final Creator<GcmResponse> CREATOR = new Creator<GcmResponse>() {
        public GcmResponse createFromParcel(Parcel parcel) {
            return new GcmResponse(parcel);
        }

        public GcmResponse[] newArray(int count) {
            return new GcmResponse[count];
        }
    };

    /**
     * The fields must be read in exactly the order writeToParcel writes them.
     */
    public GcmResponse(Parcel parcel) {
        name = parcel.readString();
        message = parcel.readString();
        type = parcel.readString();
        messageId = parcel.readString();
        url = parcel.readString();
        action = parcel.readString();
        deviceToken = parcel.readString();
        version = parcel.readString();
    }
}
