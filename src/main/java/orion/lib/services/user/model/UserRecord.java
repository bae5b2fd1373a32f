/*
 * Data holder pairing a user and role with one group's id, name and join date.
 */
package orion.lib.services.user.model;

import ads.mediation.BaseEntry;

import java.util.Date;

public class UserRecord extends BaseEntry {    
    public UserEntry user;
    public UserRole role;
    public Date joinedDate;
    public String groupId;
    public String groupName;
}
