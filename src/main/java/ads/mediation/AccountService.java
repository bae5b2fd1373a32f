package ads.mediation;

import java.util.HashMap;
import java.util.Map;

import orion.lib.services.user.model.GroupMembership;

/**
 * Member search inside a group (GET groupMemberships/search), all matches in one reply.
 */
public class AccountService {
    private static AccountService instance;

    private final AccountConfig config;

    private AccountService(AccountConfig config) {
        this.config = config;
    }

    public static synchronized void initialize(AccountConfig config) {
        instance = new AccountService(config);
    }

    public static synchronized AccountService getInstance() {
        if (instance == null) {
            initialize(new AccountConfig(AppComponents.getInstance().getApiClient()));
        }
        return instance;
    }

    /**
     * Memberships of the group with the given status whose user's name contains the text, each
     * with its user and role.
     */
    public void searchMembers(String groupId, String query, String status, ListCallback<GroupMembership> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupId);
        params.put("q", query);
        if (status != null) {
            params.put("status", status);
        }
        config.getClient().get("groupMemberships/search", params,
                ServiceQuery.listReply(GroupMembership.class, callback));
    }
}
