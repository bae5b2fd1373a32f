package ads.mediation;

import java.util.HashMap;
import java.util.Map;

import orion.lib.services.installation.model.InstallationInfo;

/**
 * Installations on the backend (collection "installations"). The id of the record last written is
 * kept, so a later token change updates that record.
 */
public class InstallationServiceImpl extends InstallationService {
    private final ServiceQuery installations;
    private String installationId;

    public InstallationServiceImpl(ApiClient client) {
        installations = new ServiceQuery(client, "installations", InstallationInfo.class);
    }

    @Override
    public void updateInstallation(Map<String, Object> values, final ResultCallback2<InstallationInfo> callback) {
        installations.update(values, new ResultCallback2<InstallationInfo>() {
            @Override
            public void onSuccess(InstallationInfo info) {
                if (info != null) {
                    installationId = info.id;
                }
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    @Override
    public void updateDeviceToken(Map<String, Object> values, ResultCallback2<InstallationInfo> callback) {
        Map<String, Object> changes = new HashMap<String, Object>(values);
        if (installationId != null) {
            changes.put("id", installationId);
        } else {
            changes.put("appId", AppSettings.getInstance().getAppId());
            changes.put("userId", UserSession.getInstance().getUserId());
        }
        updateInstallation(changes, callback);
    }
}
