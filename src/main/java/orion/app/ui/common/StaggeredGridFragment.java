package orion.app.ui.common;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.etsy.android.grid.StaggeredGridView;

import orion.app.R;

/**
 * Paged list shown as a staggered grid, which unlike GridView takes header views. The grid scrolls
 * the paging of PagingFragment and its taps come to onItemClick.
 */
public abstract class StaggeredGridFragment extends LikeableListFragment {

    protected StaggeredGridView gridView;
    protected LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateView(inflater, container, getLayoutId(), false);
        gridView = createGridView(root);
        gridView.setColumnCount(getColumnCount());
        setEmptyShown(false);
        // Kept for the header views subclasses add after this returns.
        this.inflater = inflater;
        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.album_gridview_fragment;
    }

    protected StaggeredGridView createGridView(View root) {
        return (StaggeredGridView) root.findViewById(R.id.ListViewFragment_GridView);
    }

    protected int getColumnCount() {
        return 2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter outlives the view: a recreated grid gets the same one back.
        if (adapter == null) {
            adapter = createAdapter();
        }
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(this);

        if (shouldLoadData()) {
            showProgressAnimated(true);
            if (shouldDelayRefresh()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reload();
                    }
                }, 1000);
            } else {
                reload();
            }
        } else if (adapter.getCount() == 0) {
            setEmptyShown(true);
        }
    }

    @Override
    public boolean scrollToTop() {
        if (gridView != null && adapter != null && adapter.getCount() > 0) {
            gridView.setSelection(0);
            return true;
        }
        return false;
    }
}
