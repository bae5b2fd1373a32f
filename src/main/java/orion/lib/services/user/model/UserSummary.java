/*
 * Data holder with a name, its creator and last updater, and member and post counts.
 */
package orion.lib.services.user.model;

import ads.mediation.BaseEntry;

public class UserSummary extends BaseEntry {
    public String name;
    public String createdBy;
    public String updatedBy;
    public int memberCount;
    public int postCount;
}
