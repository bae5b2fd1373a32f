/*
 * Wraps a subclass's content view in a frame that also holds a progress view, an empty view and
 * two pull-to-refresh layouts, and switches which of them is visible. inflateView inflates the
 * content layout and hands it to inflateContainer, which inflates the frame from
 * getLayoutResource, finds its parts by id, checks the required ones through ensureViews, adds the
 * content to the content refresh layout and applies the empty text, image and refresh settings.
 * The show methods then toggle visibility and alpha, and progressVisible records the last progress
 * state applied. When the view fields are still null, validateViews finds them again from
 * getView().
 */
package orion.lib.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ads.mediation.AppLog;

import orion.app.R;
import ads.mediation.AppSettings;
import orion.lib.core.widget.SwipeRefreshLayout;

public abstract class ProgressFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected ViewGroup adViewContainer;
    protected View emptyViewContainer;
    protected SwipeRefreshLayout contentContainer;
    protected SwipeRefreshLayout emptyRefreshView;
    protected ImageView emptyImageView;
    protected TextView emptyTextView;
    protected ViewGroup toolbarView;
    protected ViewGroup topView;
    protected ViewGroup bottomView;


    protected View contentView;

    private boolean progressVisible;
    private boolean emptyShown;
    private View progressContainer;
    private View progressText;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // This default returns the bare frame without finding its parts, so the view fields stay
        // null until validateViews fills them from getView() on the first show or empty call.
        return inflater.inflate(getLayoutResource(), container, false);
    }

    /**
     * Any throwable from either inflation is logged and gives a null result, including the
     * RuntimeException ensureViews throws for a missing required view. Inflating with a null root
     * means the content's root layout_* attributes are not applied here.
     */
    protected View inflateView(final LayoutInflater inflater, final ViewGroup parent, final int layoutResource, boolean attachToRoot) {
        try {
            View inflated = inflater.inflate(layoutResource, null, false);
            return inflateContainer(inflater, parent, inflated, attachToRoot);
        } catch (Throwable e) {
            AppLog.debug("Exception", e);
        }
        return null;
    }

    protected View inflateContainer(final LayoutInflater inflater, final ViewGroup parent, View content, boolean attachToRoot) {
        AppLog.info("inflate view to container with progressView and emptyView.");

        // When attachToRoot is true, inflate returns parent itself, so the lookups below search
        // the whole parent rather than only the frame.
        final ViewGroup root = (ViewGroup) inflater.inflate(getLayoutResource(), parent, attachToRoot);
        adViewContainer = (ViewGroup) root.findViewById(R.id.ad_view_container);
        progressContainer = root.findViewById(R.id.BaseFragment_ProgressContainer);
        // The progress text is searched only inside the progress container, so it must be a
        // descendant of it; validateViews searches the whole root instead.
        progressText = progressContainer.findViewById(R.id.BaseFragment_ProgressText);
        contentContainer = (SwipeRefreshLayout) root.findViewById(R.id.BaseFragment_ContentContainer);
        emptyRefreshView = (SwipeRefreshLayout) root.findViewById(R.id.BaseFragment_SwipeRefreshEmptyView);
        emptyViewContainer = root.findViewById(R.id.BaseFragment_EmptyViewContainer);
        emptyTextView = (TextView) root.findViewById(R.id.BaseFragment_EmptyView);
        emptyImageView = (ImageView) root.findViewById(R.id.BaseFragment_EmptyImageView);
        toolbarView = (ViewGroup) root.findViewById(R.id.BaseFragment_ToolbarView);
        topView = (ViewGroup) root.findViewById(R.id.BaseFragment_TopView);
        bottomView = (ViewGroup) root.findViewById(R.id.BaseFragment_BottomView);

        // Reads the activity field that onCreate sets, so this method must run after onCreate.
        actionBar = activity.getSupportActionBar();
        // Throws unless the progress container, a TextView progress text and the content container
        // were found, and hides the empty refresh view.
        ensureViews();

        // The frame's progress view starts hidden.
        progressVisible = false;
        try {
            contentView = content;
            if (contentView != null) {
                // Index 0 puts the content ahead of any child the refresh layout already holds;
                // any failure here is swallowed and leaves the frame without content.
                contentContainer.addView(contentView, 0);
            } else {
                AppLog.info("Content view can't be null. The layout resource parameter could not be inflated to a view.");
            }

        } catch (Throwable e) {
        }

        // Both refresh layouts share the same colors and report to this fragment's onRefresh, so
        // one override serves the empty and the content state.
        emptyRefreshView.setColorSchemeResources(R.color.RefreshView_Color1,
                R.color.RefreshView_Color2, R.color.RefreshView_Color3,
                R.color.RefreshView_Color4);
        emptyRefreshView.setOnRefreshListener(this);
        emptyRefreshView.setSize(SwipeRefreshLayout.DEFAULT);

        contentContainer.setColorSchemeResources(R.color.RefreshView_Color1,
                R.color.RefreshView_Color2, R.color.RefreshView_Color3,
                R.color.RefreshView_Color4);
        contentContainer.setOnRefreshListener(this);
        contentContainer.setSize(SwipeRefreshLayout.DEFAULT);

        emptyTextView.setText(getEmptyText());
        int emptyImageResource = getEmptyImageResource();

        // Only a positive resource id shows the image; a subclass returning 0 from
        // getEmptyImageResource hides it, and the default drawable is drawn at 30% opacity.
        if (emptyImageResource > 0) {
            emptyImageView.setImageResource(emptyImageResource);
            emptyImageView.setAlpha(0.3f);
            emptyImageView.setVisibility(View.VISIBLE);
        } else {
            emptyImageView.setVisibility(View.GONE);
        }
        // The widget takes a disable flag, so the enabled hook is negated; the default true leaves
        // pull-to-refresh on in both layouts.
        contentContainer.setDisableSwipeRefresh(!isSwipeRefreshEnabled());
        emptyRefreshView.setDisableSwipeRefresh(!isSwipeRefreshEnabled());
        return root;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            // Covers the case where onCreate did not store an activity before the action bar is
            // read again.
            activity = (BaseActivity) getActivity();
        }
        actionBar = activity.getSupportActionBar();
    }

    /**
     * A subclass may supply another frame, but inflateContainer and validateViews expect it to
     * hold the ids that ensureViews checks.
     */
    protected int getLayoutResource() {
        return R.layout.cc_progress_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info("init");
        activity = (BaseActivity) getActivity();
        actionBar = activity.getSupportActionBar();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (actionBar == null) {
            actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        }
    }

    /**
     * Both refresh layouts call this; subclasses override it to reload and then call
     * setRefreshing(false) to stop the spinners.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * 设置刷新的状态
     *
     * @param refreshing
     */
    protected void setRefreshing(boolean refreshing) {
        // The null checks make this a no-op before the refresh layouts are found; when set, both
        // spinners are driven together.
        if (emptyRefreshView != null) {
            emptyRefreshView.setRefreshing(refreshing);
        }
        if (contentContainer != null) {
            contentContainer.setRefreshing(refreshing);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    protected String getEmptyMessage() {
        int resource = 0;

        // The message resource is read only when the activity and its application are present; a
        // resource of 0 or less yields an empty string.
        if (activity != null && activity.getApplication() != null) {
            resource = AppSettings.getEmptyMessageResource();
        }

        return resource > 0 ? getString(resource) : "";
    }

    @Override
    protected String getEmptyText() {
        return "";
    }

    protected int getEmptyImageResource() {
        return R.drawable.ic_empty;
    }

    /**
     * Caches the activity and its action bar on first access, and returns null while the fragment
     * has no activity.
     */
    @Override
    public Menu getMenu() {
        if (activity != null) {
            return activity.menu;

        } else {
            activity = (BaseActivity) getActivity();
            if (activity != null) {
                actionBar = activity.getSupportActionBar();
                return activity.menu;
            }

        }
        return null;
    }

    @Override
    public ActionBar getActionBar() {
        if (actionBar == null) {
            if (getActivity() != null) {
                actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
            } else {
                AppLog.info("Can not get actionBar from activity. The getActivity() is null.");
            }
        }
        return actionBar;
    }

    @Override
    public boolean ensureActionBar() {
        // The lookup is a side effect only; the method returns false whether or not an action bar
        // was found.
        if (actionBar == null) {
            if (getActivity() != null) {
                actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
            } else {
                AppLog.info("Can not get actionBar from activity. The getActivity() is null.");
            }
        }
        return false;
    }

    @Override
    public boolean hasParentActivity() {
        boolean result = false;
        // True only when the intent has extras, and either they carry a non-empty parent-context
        // string or more than one parent context is recorded.
        if (activity.getIntent() != null) {
            Bundle b = activity.getIntent().getExtras();
            if (b != null) {
                result = !TextUtils.isEmpty(b.getString(EXTRA_PARENT_CONTEXT)) || parentContexts.size() > 1;
            }
        }
        return result;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    public void setEmptyText(CharSequence text) {
        AppLog.info("Set empty content text: " + text);
        // Finding the views first lets the text be set even when the frame came from onCreateView
        // rather than inflateContainer.
        validateViews();
        if (emptyTextView != null) {
            emptyTextView.setText(text);
        }

    }

    public void showProgress(final boolean show) {
        if (getActivity() != null) {
            // runOnUiThread runs the change at once on the UI thread or posts it from another
            // thread. This path never updates progressVisible or the content container, so
            // setProgressShown still compares against the last state it applied itself.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    setProgressContainerShown(show);
                }
            });
        } else {
            setProgressContainerShown(show);
        }
    }

    private void setProgressContainerShown(boolean show) {
        if (show) {
            progressContainer.setVisibility(View.VISIBLE);
            progressContainer.setAlpha(1);
        } else {
            progressContainer.setVisibility(View.GONE);
            progressContainer.setAlpha(0);
        }

    }

    /** Shows or hides the progress view with the animate flag set. */
    public void showProgressAnimated (final boolean value) {
        setProgressShown(value, true);
    }


    /**
     * Shows or hides the progress view in place of the content.
     * @param show
     * @param animate true, if animate.
     */
    public void setProgressShown(final boolean show, final boolean animate) {
        // The views are found on the calling thread before the change is posted, since getView()
        // is read inside validateViews.
        validateViews();

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    applyProgressShown(show, animate);
                }
            });
        } else {
            // Without an activity the change is applied directly, and any exception, such as a
            // still-null container, is swallowed.
            try {
                applyProgressShown(show, animate);
            } catch (Exception ex) {
            }
        }
    }

    private void applyProgressShown(boolean show, boolean animate) {
        // Only a change of state is applied.
        if (progressVisible == show) {
            return;
        }

        // Example: with progressVisible false, setProgressShown(true, x) hides the content and
        // shows the progress, a second true returns early, and false reverses both.
        progressVisible = show;
        // Both branches set the same visibility and alpha values; neither starts an animation.
        if (animate) {
            if (show) {
                progressContainer.setVisibility(View.VISIBLE);
                progressContainer.setAlpha(1);
            } else {
                progressContainer.setVisibility(View.GONE);
                progressContainer.setAlpha(0);
            }
            contentContainer.setVisibility(!show ? View.VISIBLE : View.GONE);
            contentContainer.setAlpha(!show ? 1 : 0);
        } else {
            progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
            progressContainer.setAlpha(show ? 1 : 0);
            contentContainer.setVisibility(!show ? View.VISIBLE : View.GONE);
            contentContainer.setAlpha(!show ? 1 : 0);
        }

    }

    public void setEmptyShown(boolean shown) {
        validateViews();
        // contentView is set only by inflateContainer, so a fragment built with the default
        // onCreateView always returns here.
        if (contentView == null) {
            AppLog.info("Content view must be initialized before");
            return;
        }

        // Only the content child is swapped with the empty view; the content refresh layout itself
        // stays visible.
        if (shown) {
            emptyRefreshView.setVisibility(View.VISIBLE);
            emptyRefreshView.setAlpha(1);

            contentView.setVisibility(View.GONE);
            contentView.setAlpha(0);
        } else {
            emptyRefreshView.setVisibility(View.GONE);
            emptyRefreshView.setAlpha(0);

            contentView.setVisibility(View.VISIBLE);
            contentView.setAlpha(1);
        }

        emptyShown = shown;
    }

    private void validateViews() {
        // Runs only when a required container is missing; if the fragment has no view yet, it logs
        // and leaves the fields null. The image, ad container, toolbar, top and bottom views are
        // not found here.
        if (contentContainer == null || progressContainer == null) {
            View root = getView();
            if (root == null) {
                AppLog.error("Content view not yet created");

            } else {
                progressContainer = root.findViewById(R.id.BaseFragment_ProgressContainer);
                progressText = root.findViewById(R.id.BaseFragment_ProgressText);
                contentContainer = (SwipeRefreshLayout) root.findViewById(R.id.BaseFragment_ContentContainer);
                emptyRefreshView = (SwipeRefreshLayout) root.findViewById(R.id.BaseFragment_SwipeRefreshEmptyView);
                emptyTextView = (TextView) root.findViewById(R.id.BaseFragment_EmptyView);

                // Views found from a plain layout have no listener or colors yet, so the refresh
                // setup is repeated here.
                emptyRefreshView.setOnRefreshListener(this);
                emptyRefreshView.setColorSchemeResources(R.color.RefreshView_Color1,
                        R.color.RefreshView_Color2, R.color.RefreshView_Color3,
                        R.color.RefreshView_Color4);

                contentContainer.setOnRefreshListener(this);
                contentContainer.setColorSchemeResources(R.color.RefreshView_Color1,
                        R.color.RefreshView_Color2, R.color.RefreshView_Color3,
                        R.color.RefreshView_Color4);

                // Resets the empty text to getEmptyText(), and ensureViews then hides the empty
                // view and may throw if required ids are missing.
                emptyTextView.setText(getEmptyText());
                ensureViews();
            }
        }
    }

    private void ensureViews() {
        if (progressContainer == null) {
            throw new RuntimeException("Your content must have a ViewGroup whose id attribute is 'R.id.BaseFragment_ProgressContainer'");
        }
        // The instanceof test also fails on null, so one check rejects both a missing view and a
        // view of the wrong type.
        if (progressText == null || !(progressText instanceof TextView)) {
            throw new RuntimeException("Your content must have a TextView whose id attribute is 'R.id.BaseFragment_ProgressText'");
        }
        if (contentContainer == null) {
            throw new RuntimeException("Your content must have a ViewGroup whose id attribute is 'R.id.BaseFragment_ContentContainer'");
        }

        // The empty view starts hidden. Only setEmptyShown(true) brings it back.
        if (emptyRefreshView != null) {
            emptyRefreshView.setVisibility(View.GONE);
        }
        AppLog.info("Validate view success.");
    }

    /**
     * Subclasses return false to turn off pull-to-refresh in both layouts when the frame is built.
     */
    protected boolean isSwipeRefreshEnabled() {
        return true;
    }
}
