/*
 * Builds a menu ListView: onCreateView finds the list, then onActivityCreated attaches the adapter
 * and fills it through reloadMenu, which can be rerun later. Rows come from createMenuItems, the
 * hook subclasses override. A tap on a row with a non-zero menuId and a fragment class starts
 * SimpleFragmentActivity with that class in the "frmtClzz" extra.
 */
package ads.mediation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import orion.app.R;
import orion.lib.core.BaseFragment;
import orion.lib.core.SimpleFragmentActivity;

/**
 * Menu list shown in the drawer (and, through MoreFragment, as a tab). A tap opens the row's
 * screen in SimpleFragmentActivity. This class holds the device library's rows; subclasses give
 * their own through createMenuItems.
 */
public class MenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    protected ListView listView;
    protected MenuItemAdapter menuAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_list_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.MenuFragment_ListView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter lives in a field, so a new view after recreation gets the same adapter and
        // only the ListView is rebound.
        if (menuAdapter == null) {
            menuAdapter = new MenuItemAdapter(getActivity());
        }
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(this);
        reloadMenu();
    }

    /**
     * Rebuilds the rows from createMenuItems.
     */
    public void reloadMenu() {
        // Skipped before the adapter exists or while the fragment is not added, since
        // createMenuItems calls getString, which needs an attached fragment.
        if (menuAdapter == null || !isAdded()) {
            return;
        }
        // With notifying off, clear and addAll do not each refresh the list; the single
        // notifyDataSetChanged refreshes it once and turns notifying back on.
        menuAdapter.setNotifyOnChange(false);
        menuAdapter.clear();
        menuAdapter.addAll(createMenuItems());
        menuAdapter.notifyDataSetChanged();
    }

    protected List<MenuListItem> createMenuItems() {
        List<MenuListItem> items = new ArrayList<MenuListItem>();
        // The ids 1 to 4 are all non-zero, so each of these rows opens its screen; a row with id 0
        // is treated as a header and opens nothing.
        items.add(new MenuListItem(1, getString(R.string.MainTabFragment_Playlists), PlaylistsFragment.class));
        items.add(new MenuListItem(2, getString(R.string.MainTabFragment_Downloads), SongsRedirectFragment.class));
        items.add(new MenuListItem(3, getString(R.string.MenuFragment_Folders), FolderSongsRedirectFragment.class));
        items.add(new MenuListItem(4, getString(R.string.MainTabFragment_Video), VideoSwitcherFragment.class));
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuListItem item = menuAdapter.getItem(position);
        // Section headers open nothing.
        if (item != null && item.menuId != 0 && item.fragmentClass != null) {
            openMenuItem(item);
        }
    }

    protected void openMenuItem(MenuListItem item) {
        Intent intent = new Intent(getActivity(), SimpleFragmentActivity.class);
        intent.putExtra("frmtClzz", item.fragmentClass);
        startActivity(intent);

        // In the drawer (added straight to the activity) the drawer is closed behind the new screen.
        if (getParentFragment() == null && getActivity() instanceof SimpleFragmentActivity) {
            ((SimpleFragmentActivity) getActivity()).toggleDrawer();
        }
    }
}
