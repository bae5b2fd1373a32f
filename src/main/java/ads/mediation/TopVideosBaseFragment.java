package ads.mediation;

/**
 * The top videos chart as a page of its own. MainTabFragment clears the unread notification count
 * when a page of this type is opened.
 */
public class TopVideosBaseFragment extends TopVideosFragment {
}
