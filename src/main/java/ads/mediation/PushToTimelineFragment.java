/*
 * Sends one share to the server as a new post and reports progress in a single full-screen text
 * view. The root object type and id are hooks that subclasses override to place the post somewhere
 * other than the current user's timeline. push runs at most once per fragment instance, from
 * onActivityCreated; success finishes the hosting activity, while failure logs the error and shows
 * its message.
 */
package ads.mediation;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import orion.app.R;
import orion.lib.core.BaseFragment;
import orion.lib.services.timeline.model.PostEntry;

/**
 * Stores the share as a post on the user's timeline (POST posts with rootObjectType "User"), then
 * closes the share screen. A failure stays on screen with the server's message.
 */
public class PushToTimelineFragment extends BaseFragment {

    private TextView statusView;
    /**
     * Set before the first push, so a later onActivityCreated on the same instance does not post
     * the share again.
     */
    private boolean sent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole UI is this centered text view filling its container; push writes its status
        // here.
        statusView = new TextView(inflater.getContext());
        statusView.setGravity(Gravity.CENTER);
        statusView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return statusView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!sent) {
            sent = true;
            push();
        }
    }

    protected String getRootObjectType() {
        return "User";
    }

    protected String getRootObjectId() {
        return UserSession.getInstance().getUserId();
    }

    private void push() {
        statusView.setText(R.string.ShareToTimeline_Sending);
        Bundle args = getArguments();
        // In the request body, appId and userId identify the sender, and rootObjectType with
        // rootObjectId say where the post lands.
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("appId", AppSettings.getInstance().getAppId());
        values.put("userId", UserSession.getInstance().getUserId());
        values.put("rootObjectType", getRootObjectType());
        values.put("rootObjectId", getRootObjectId());
        // Without arguments, the post has no caption or attached object; objectType and objectId
        // are set only when baseEntry is a BaseEntry.
        if (args != null) {
            values.put("caption", args.getString("sharableMessage"));
            Object entry = args.getParcelable("baseEntry");
            if (entry instanceof BaseEntry) {
                values.put("objectType", ((BaseEntry) entry).getType());
                values.put("objectId", ((BaseEntry) entry).id);
            }
        }
        new ServiceQuery<PostEntry>(AppComponents.getInstance().getApiClient(), "posts", PostEntry.class)
                .create(values, new EntryCallback<PostEntry>() {
                    @Override
                    public void onSuccess(PostEntry post) {
                        // The callback can arrive after the fragment is detached; getActivity is
                        // then null, and nothing is touched.
                        Activity activity = getActivity();
                        if (activity != null) {
                            statusView.setText(R.string.ShareToTimeline_Done);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        AppLog.error("Cannot push to timeline: " + error);
                        // The same detach check applies here, since getString also needs an
                        // attached fragment.
                        if (getActivity() != null) {
                            statusView.setText(getString(R.string.ShareToTimeline_Failed, error.getMessage()));
                        }
                    }
                });
    }
}
