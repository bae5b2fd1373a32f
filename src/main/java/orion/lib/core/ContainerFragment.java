package orion.lib.core;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ads.mediation.AppLog;

import orion.app.R;

/**
 * Keeps a stack of child screens in its own view: the root child is shown once on first creation
 * (needsRootFragment, then showFragment), and screens opened from the children are pushed on top,
 * back popping them again.
 */
public class ContainerFragment extends WrapperFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cc_container_fragment, container, false);
    }

    @Override
    protected int getChildContainerId() {
        return R.id.ContainerFragment_Content;
    }

    /** True until a child has been shown, so the root is added once and not again when recreated. */
    public boolean needsRootFragment() {
        return isAdded() && getCurrentChild() == null;
    }

    /** Shows a new child of the class with the arguments, on the back stack when asked. */
    public void showFragment(Class<? extends BaseFragment> clazz, Bundle args, boolean addToBackStack) {
        pushFragment(instantiate(clazz, args), addToBackStack);
    }

    /**
     * Puts the child on top. A child kept on the back stack remembers the screens below it, so it
     * knows it has a parent to go back to.
     */
    public void pushFragment(BaseFragment fragment, boolean addToBackStack) {
        if (fragment == null || !isAdded()) {
            return;
        }
        BaseFragment top = getCurrentChild();
        if (addToBackStack && top != null) {
            fragment.parentContexts.clear();
            fragment.parentContexts.addAll(top.parentContexts);
            fragment.parentContexts.add(fragment.getClass().getName());
        }
        android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .replace(getChildContainerId(), fragment);
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commitAllowingStateLoss();
    }

    /** The page pushed above the root, or null while the root is shown. */
    public BaseFragment getSecondaryPage() {
        return getChildFragmentManager().getBackStackEntryCount() > 0 ? getCurrentChild() : null;
    }

    /** Takes the page away; a page opened above the root goes back to the one below it. */
    public void removePage(BaseFragment page) {
        if (page == null || !isAdded()) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        if (page == getCurrentChild() && manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate();
        } else {
            manager.beginTransaction().remove(page).commitNowAllowingStateLoss();
        }
    }

    /** Shows a page of the class in place of the current one, with this container's arguments. */
    public void showPage(Class<? extends BaseFragment> clazz) {
        showFragment(clazz, getArguments(), false);
    }

    /** Opens a page of the class with the arguments above the current one; back returns to it. */
    public void showPageWithArguments(Class<? extends BaseFragment> clazz, Bundle args) {
        showFragment(clazz, args, true);
    }

    public static BaseFragment instantiate(Class<? extends BaseFragment> clazz, Bundle args) {
        try {
            BaseFragment fragment = clazz.newInstance();
            fragment.setArguments(args != null ? args : new Bundle());
            return fragment;
        } catch (Exception e) {
            AppLog.error("Can not create fragment " + clazz + ": " + e);
            return null;
        }
    }

    /** Making the container inactive pops its top child off the stack. */
    public void setActive(boolean active) {
        FragmentManager manager = getChildFragmentManager();
        if (!active && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        }
    }

    @Override
    public boolean canHandleBack() {
        // A tab page the pager has built but not attached yet holds no children.
        if (!isAdded()) {
            return false;
        }
        BaseFragment top = getCurrentChild();
        return getChildFragmentManager().getBackStackEntryCount() > 0 || (top != null && top.canHandleBack());
    }

    /** The top child goes back inside itself first, else the stack pops. */
    @Override
    public boolean onBackPressed() {
        BaseFragment top = getCurrentChild();
        if (top != null && top.handleBack()) {
            return true;
        }
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }
}
