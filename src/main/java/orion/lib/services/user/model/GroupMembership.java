/*
 * Data holder for a user's membership in one group, linking user and role both as objects and as
 * ids, with the membership status held as text.
 */
package orion.lib.services.user.model;

import ads.mediation.BaseEntry;

public class GroupMembership extends BaseEntry {

    /**
     * Numeric status codes 0 to 5; the _TEXT constants below are the string forms that the status
     * field holds.
     */
    public static final int NONE = 0;
    public static final int JOINED = 1;
    public static final int REQUESTED = 2;
    public static final int BLOCKED = 3;
    public static final int INVITED = 4;
    public static final int OWNER = 5;

    public static final String STATUS_NONE_TEXT = "none";
    public static final String STATUS_JOINED_TEXT = "joined";
    public static final String STATUS_REQUESTED_TEXT = "requested";
    public static final String STATUS_BLOCKED_TEXT = "blocked";
    public static final String STATUS_INVITED_TEXT = "invited";
    public static final String STATUS_OWNER_TEXT = "owner";


    public UserEntry user;
    public UserRole role;

    public String groupId;
    public String groupName;

    public String userId;
    public String roleId;
    /** One of the _TEXT statuses. */
    public String status;
}
