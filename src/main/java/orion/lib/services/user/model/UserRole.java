/*
 * Role string constants with case-insensitive checks over them, plus a role name and level for a
 * role record.
 */
package orion.lib.services.user.model;

import ads.mediation.BaseEntry;

public class UserRole extends BaseEntry {

    public static final String ROLE_APP_ADMIN = "app-admin";
    public static final String ROLE_GROUP_ADMIN = "group-admin";
    public static final String ROLE_VIP = "app-vip";
    public static final String ROLE_USER = "user";
    public static final String ROLE_PARTNER_ADMIN = "partner-admin";
    public static final String ROLE_ADMIN = "admin";
    public static final String ROLE_VIP_TEXT = "vip-user";
    public static final String ROLE_USER_TEXT = "user";
    public static final String ROLE_APP_ADMIN_TEXT = "app-admin";
    public static final String ROLE_GROUP_ADMIN_TEXT = "group-admin";
    public static final String ROLE_ADMIN_TEXT = "admin";
    public static final String UPPERCASE_GROUP_ADMIN_TEXT = "Group-Admin";
    public static final String UPPERCASE_OWNER_TEXT = "Owner";
    public static final String ROLE_OWNER_TEXT = "owner";

    public String roleName;
    public int level;

    /**
     * A null role gives false; "Admin" or "PARTNER-ADMIN" gives true.
     */
    public static boolean isAdmin(String role) {
        return ROLE_ADMIN.equalsIgnoreCase(role) || ROLE_PARTNER_ADMIN.equalsIgnoreCase(role);
    }

    /**
     * App admin also covers admin and partner-admin, so isAppAdmin("admin") is true.
     */
    public static boolean isAppAdmin(String role) {
        return ROLE_APP_ADMIN.equalsIgnoreCase(role) || isAdmin(role);
    }

    public static boolean isGroupAdmin(String role) {
        return ROLE_GROUP_ADMIN.equalsIgnoreCase(role);
    }

    /**
     * Group admins count as VIP, but admins and app admins do not, and "vip-user" (ROLE_VIP_TEXT)
     * gives false.
     */
    public static boolean isVip(String role) {
        return ROLE_VIP.equalsIgnoreCase(role) || isGroupAdmin(role);
    }
}
