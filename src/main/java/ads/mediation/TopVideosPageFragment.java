/*
 * Subclasses TopVideosBaseFragment without adding anything, so it inherits all of that class's
 * behavior.
 */
package ads.mediation;

public class TopVideosPageFragment extends TopVideosBaseFragment {
}
