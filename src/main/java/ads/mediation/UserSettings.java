package ads.mediation;

import java.util.Map;

/**
 * The settings record of one user in one app; values holds the settings by key.
 */
public class UserSettings extends BaseEntry {
    public String appId;
    public String userId;
    public Map<String, Object> values;
}
