/*
 * Adapter for the Bongda video grids that adds only a constructor to ContentGridAdapter.
 */
package orion.app.ui.appbongda;

import android.content.Context;

import orion.app.ui.appbongda.view.gridItem.ContentGridAdapter;

public class BongdaGridAdapter extends ContentGridAdapter {

    public BongdaGridAdapter(Context context) {
        super(context);
    }

}
