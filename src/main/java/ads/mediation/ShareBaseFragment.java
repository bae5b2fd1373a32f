package ads.mediation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import orion.app.R;
import orion.lib.core.BaseFragment;

/**
 * The compose screen of a share: a text field and, when an entry is shared ("baseEntry"
 * argument), its title and picture. The text starts from the "sharableMessage" argument. Push is
 * enabled once there is text or an entry. Subclasses say whether photos, a location and tags may
 * be attached; no screen of the app allows them, so no attach controls are shown.
 */
public abstract class ShareBaseFragment extends BaseFragment implements TextWatcher {

    protected EditText inputField;
    protected MenuItem pushMenuItem;
    protected BaseEntry sharedEntry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.share_fragment, container, false);
        inputField = (EditText) root.findViewById(R.id.ShareToTimeline_Input);
        Bundle args = getArguments();
        if (args != null) {
            sharedEntry = args.getParcelable("baseEntry");
            String message = args.getString("sharableMessage");
            if (!TextUtils.isEmpty(message)) {
                inputField.setText(message);
            }
        }
        View entryContainer = root.findViewById(R.id.ShareToTimeline_EntryContainer);
        if (sharedEntry != null) {
            ((TextView) root.findViewById(R.id.ShareToTimeline_EntryTitle)).setText(sharedEntry.getTitle());
            ImageView image = (ImageView) root.findViewById(R.id.ShareToTimeline_EntryImage);
            image.setImageResource(R.drawable.circle_default_drawable);
            if (!TextUtils.isEmpty(sharedEntry.imageUrl)) {
                ImageLoader.getInstance().loadImage(image, sharedEntry.imageUrl, R.drawable.circle_default_drawable);
            }
        } else {
            entryContainer.setVisibility(View.GONE);
        }
        inputField.addTextChangedListener(this);
        return root;
    }

    protected boolean isPhotoAllowed() {
        return true;
    }

    protected boolean isLocationAllowed() {
        return true;
    }

    protected boolean isTagAllowed() {
        return true;
    }

    protected boolean canPush() {
        return sharedEntry != null || (inputField != null && inputField.getText().toString().trim().length() > 0);
    }

    protected void updatePushState() {
        if (pushMenuItem != null) {
            pushMenuItem.setEnabled(canPush());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updatePushState();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
