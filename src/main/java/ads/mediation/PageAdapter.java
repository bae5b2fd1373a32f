/*
 * Supplies fragments to a ViewPager from the public pages array, which callers fill by position.
 * The count is the array size, so keys should run from 0 upward without gaps, or getItem returns
 * null for a missing position. After notifyDataSetChanged, pages still in the array keep their
 * place and all others are dropped.
 */
package ads.mediation;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import orion.lib.core.BaseFragment;

public class PageAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public final SparseArray<BaseFragment> pages = new SparseArray<BaseFragment>();

    @Override
    public Fragment getItem(int i) {
        return getPage(i);
    }

    public PageAdapter(android.support.v4.app.FragmentManager fm){
        super(fm);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public BaseFragment getPage(int position) {
        BaseFragment item = pages.get(position);
        return item;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position) != null ? pages.get(position).getTitle() : "";
    }

    @Override
    public int getItemPosition(Object object) {
        if(object instanceof BaseFragment){
            int index = pages.indexOfValue((BaseFragment)object);
            if(index >= 0){
                // position unchanged
                return -1;
            }
        }
        // position none
        return -2;
    }
}
