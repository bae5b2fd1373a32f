/*
 * Switches a menu item's action view between a progress layout and none, holding the item only
 * weakly; when the item is gone or was never set, show and hide do nothing.
 */
package progress.menu.item;

import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import orion.app.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class MenuItemProgress {

    private Reference<MenuItem> itemRef;

    protected MenuItemProgress(){}

    public MenuItemProgress(MenuItem item){
        itemRef = new WeakReference<MenuItem>(item);
    }

    public MenuItemProgress(Menu menu, int menuItemId) {
        // If findItem returns null, the weak reference holds null and both methods do nothing.
        this(menu.findItem(menuItemId));
    }

    private int progressLayout = R.layout.menu_item_progress;

    public void showProgress() {
        if(ReferenceHelper.isAlive(itemRef)){
            MenuItemCompat.setActionView(itemRef.get(), progressLayout);
        }
    }

    public void hideProgress() {
        if(ReferenceHelper.isAlive(itemRef)){
            MenuItemCompat.setActionView(itemRef.get(),(View)null);
        }
    }


}
