package orion.app.ui.common;

import android.os.Bundle;

/**
 * Paged content whose subclass lays out its own view (a grid, say) and attaches the adapter. It
 * tells whether this is the fragment's first creation or its view was made again, so the content
 * loads once.
 */
public abstract class PagedContentFragment extends PagingFragment {

    private boolean created;
    private boolean firstCreation;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        firstCreation = !created;
        created = true;
        super.onActivityCreated(savedInstanceState);
    }

    /** True during the first onActivityCreated of this fragment, false once its view is remade. */
    protected boolean isFirstCreation() {
        return firstCreation;
    }
}
