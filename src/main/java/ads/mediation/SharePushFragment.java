package ads.mediation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import orion.app.R;
import orion.lib.core.BaseFragment;

/**
 * Share screen with photos, location and tags turned off. Its menu forwards the message to
 * timeline or group posting.
 */
public class SharePushFragment extends ShareBaseFragment {


    @Override
    public String getTitle() {
        return getString(R.string.ShareToTimeline_PushViewTitle);
    }


    @Override
    protected boolean isPhotoAllowed() {
        return false;
    }

    @Override
    protected boolean isLocationAllowed() {
        return false;
    }

    @Override
    protected boolean isTagAllowed() {
        return false;
    }


    @Override
    public boolean onCreateMenu(Menu menu) {

        if (menu != null) {
            MenuInflater menuInflater = getActivity().getMenuInflater();

            menu.clear();
            menuInflater.inflate(R.menu.push_option_menu, menu);
            pushMenuItem = menu.getItem(0);
            updatePushState();
        }

        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.ShareToTimeline_Menu_Push: {
                pushToTimeline();
                break;
            }
        }
        return false;
    }


    private void pushToTimeline() {
        hideKeyboard(inputField);
        // The fragment's own arguments bundle is modified and passed on. A new bundle is made only
        // when there are no arguments and the message is not empty; an empty message drops the
        // one the arguments had.
        Bundle bundle = getArguments();
        String message = inputField.getText().toString();
        if (!TextUtils.isEmpty(message)) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("sharableMessage", message);
        } else if (bundle != null) {
            bundle.remove("sharableMessage");
        }

        BaseFragment fragment;
        // The bundle can still be null here. The next fragment then gets null arguments and goes
        // to the timeline.
        String groupId = bundle != null ? bundle.getString("groupId") : null;
        // A missing or empty groupId means timeline. Any other value means group.
        if (TextUtils.isEmpty(groupId)) {
            fragment = new PushToTimelineFragment();
        } else {
            fragment = new PushToGroupFragment();
        }
        fragment.setArguments(bundle);
        // The post screen takes this one's place in its activity, so closing the activity once
        // posted closes the share screen too; back from a failure returns to the text.
        getFragmentManager().beginTransaction().replace(getId(), fragment).addToBackStack(null).commit();
    }
}
