/*
 * Plain data holder that adds installation, device and user identifiers, a token and a timestamp
 * to BaseEntry.
 */
package orion.lib.services.installation.model;

import ads.mediation.BaseEntry;

/**
 * Installation entry
 */
public class InstallationInfo extends BaseEntry {

    public String installationId;

    public String deviceId;

    public String token;

    public String timestamp;

    public String userId;

}
