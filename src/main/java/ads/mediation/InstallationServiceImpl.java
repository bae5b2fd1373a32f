package ads.mediation;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import orion.lib.services.installation.model.InstallationInfo;

/**
 * Installations on the backend (collection "installations"): one record per app and user, with
 * the device's push token.
 */
public class InstallationServiceImpl extends InstallationService {
    private final ServiceQuery<InstallationInfo> installations;

    public InstallationServiceImpl(ApiClient client) {
        installations = new ServiceQuery<InstallationInfo>(client, "installations", InstallationInfo.class);
    }

    @Override
    public void updateInstallation(Map<String, Object> values, EntryCallback<InstallationInfo> callback) {
        installations.update(values, callback);
    }

    /**
     * A push came for a token that is not this installation's: the records still holding it are
     * stale, and are removed so that the server sends no more to it.
     */
    @Override
    public void updateDeviceToken(Map<String, Object> values, final EntryCallback<InstallationInfo> callback) {
        JSONObject where = JsonHelper.create(values.get("deviceToken"), "deviceToken");
        installations.load(0, 0, (String) null, where, null, new ListCallback<InstallationInfo>() {
            @Override
            public void onLoaded(List<InstallationInfo> items) {
                for (InstallationInfo stale : items) {
                    installations.delete(stale.id, callback);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }
}
