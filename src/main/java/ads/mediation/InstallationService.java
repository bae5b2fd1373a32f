package ads.mediation;

import java.util.Map;

import orion.lib.services.installation.model.InstallationInfo;

/**
 * The record of this app installation on the backend: its user and push token.
 */
public abstract class InstallationService {
    private static InstallationService instance;

    public static synchronized void init(InstallationService service) {
        instance = service;
    }

    /**
     * The service that init set, or the backend's when the app has not registered for pushes yet
     * (a start without a network), so that a push's stale token is still removed.
     */
    public static synchronized InstallationService getInstance() {
        if (instance == null) {
            instance = new InstallationServiceImpl(AppComponents.getInstance().getApiClient());
        }
        return instance;
    }

    /**
     * Creates or replaces the record for the values' appId and deviceToken.
     */
    public abstract void updateInstallation(Map<String, Object> values, EntryCallback<InstallationInfo> callback);

    /**
     * Removes the records that hold the values' deviceToken, a token this device no longer owns;
     * callback may be null.
     */
    public abstract void updateDeviceToken(Map<String, Object> values, EntryCallback<InstallationInfo> callback);
}
