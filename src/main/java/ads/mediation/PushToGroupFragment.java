package ads.mediation;

/**
 * Stores the share as a post of the group given by the "groupId" argument.
 */
public class PushToGroupFragment extends PushToTimelineFragment {

    @Override
    protected String getRootObjectType() {
        return "Group";
    }

    @Override
    protected String getRootObjectId() {
        return getArguments() != null ? getArguments().getString("groupId") : null;
    }
}
