/*
 * Data holder for a user's email, nickname, user id and role.
 */
package orion.lib.services.user.model;

import ads.mediation.BaseEntry;

public class UserProfile extends BaseEntry {
    public String email;
    public UserRole role;
    public String userId;
    public String nickname;
}
