package shared.app.kit.core.base.common.tools.internal.support.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import orion.app.R;
import orion.lib.core.BaseFragment;

/**
 * A page that lists nothing: it loads its content (onLoadContent) each time it starts in view, if
 * shouldLoadOnStart says so; in a pager, when its page becomes the shown one. Only a progress
 * indicator is drawn.
 */
public abstract class BaseLiveFragment extends BaseFragment {

    private View progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_match_fragment, container, false);
        progressView = view.findViewById(R.id.LiveFragment_Progress);
        return view;
    }

    protected boolean shouldLoadOnStart() {
        return false;
    }

    protected abstract void onLoadContent();

    @Override
    public void onStart() {
        super.onStart();
        if (shouldLoadOnStart() && getUserVisibleHint()) {
            onLoadContent();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        // A pager marks its shown page; a started page that comes into view loads again.
        if (isVisibleToUser && !wasVisible && isResumed() && shouldLoadOnStart()) {
            onLoadContent();
        }
    }

    protected void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }
}
