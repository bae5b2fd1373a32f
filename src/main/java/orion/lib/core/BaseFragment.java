package orion.lib.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

/**
 * Base of every screen. The host activity is kept in one field, {@link #activity}, from onAttach
 * on. The hooks below are called by the hosting activity (menu, keys, back, activity results) or
 * by a parent fragment (page shown, scroll to top); each default does nothing and returns false.
 * Opening another screen pushes it on the nearest parent {@link ContainerFragment}, or starts a
 * {@link SimpleFragmentActivity} for it when there is none.
 */
public class BaseFragment extends Fragment {

    /** Extra of the activity's intent naming the fragment class that opened this screen. */
    public static final String EXTRA_PARENT_CONTEXT = "parentContextClzz";

    protected BaseActivity activity;
    protected ActionBar actionBar;

    /**
     * Class names of the screens on the way to this one, this one last. More than one entry means
     * the screen was pushed on top of another.
     */
    protected ArrayList<String> parentContexts = new ArrayList<String>();

    public BaseFragment() {
        parentContexts.add(getClass().getName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the screen the activity shows names it; pages and children leave the title alone.
        if (activity instanceof SimpleFragmentActivity && ((SimpleFragmentActivity) activity).getActiveFragment() == this) {
            updateTitle();
        }
    }

    // ///////////////////////////////////////
    // TITLE AND ACTION BAR

    /** Title of the screen, as tabs and the action bar show it. */
    public String getTitle() {
        return getArguments() != null ? getArguments().getString("title") : null;
    }

    /** Title of this page in a tab strip. */
    public String getTabTitle() {
        return getTitle();
    }

    /** The screen's message: its title in the list screens, or the text shown with no content. */
    protected String getEmptyMessage() {
        return getTitle();
    }

    /**
     * Title of the screen when it is given none; screens without one of their own give it under
     * getEmptyMessage(), as several list screens do.
     */
    protected String getDefaultTitle() {
        return getEmptyMessage();
    }

    /** Text shown when the screen has no content. */
    protected String getEmptyText() {
        return "";
    }

    /**
     * Puts the screen's title in the activity's title (getTitle(), else getDefaultTitle()), unless
     * the activity was given a title resource in its intent.
     */
    protected void updateTitle() {
        if (activity == null || activity.getIntent() == null || activity.getIntent().getIntExtra(SimpleFragmentActivity.EXTRA_TITLE_RES, 0) > 0) {
            return;
        }
        String title = !TextUtils.isEmpty(getTitle()) ? getTitle() : getDefaultTitle();
        if (!TextUtils.isEmpty(title)) {
            activity.setTitle(title);
        }
    }

    public ActionBar getActionBar() {
        if (actionBar == null && getActivity() instanceof BaseActivity) {
            actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        }
        return actionBar;
    }

    public boolean ensureActionBar() {
        return getActionBar() != null;
    }

    /** Shows or hides the host activity's toolbar. */
    public void setToolbarShown(boolean shown) {
        if (activity != null && activity.toolbar != null) {
            activity.toolbar.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True when this screen was pushed on top of another one, or opened from another screen in its
     * own activity.
     */
    public boolean hasParentActivity() {
        if (parentContexts.size() > 1) {
            return true;
        }
        Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        return intent != null && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_PARENT_CONTEXT));
    }

    // ///////////////////////////////////////
    // MENU

    public Menu getMenu() {
        return activity != null ? activity.menu : null;
    }

    /** Asks the activity to build its options menu again. */
    public void refreshMenu() {
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /** Adds this screen's items to the activity's options menu; true if any were added. */
    public boolean onCreateMenu(Menu menu) {
        return false;
    }

    public boolean onPrepareMenu(Menu menu) {
        return false;
    }

    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    /** The toolbar's home button; true if this screen handled it. */
    public boolean onHomePressed() {
        return false;
    }

    public boolean onSearchRequested() {
        return false;
    }

    // ///////////////////////////////////////
    // KEYS, BACK AND RESULTS

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /** An activity result passed on by the host activity; true if this screen used it. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** A back press; true if this screen consumed it. */
    public boolean onBackPressed() {
        return false;
    }

    /** True when a back press would go back inside this screen instead of leaving it. */
    public boolean canHandleBack() {
        return false;
    }

    /** Goes back inside this screen if it can; true if it did. */
    public boolean handleBack() {
        return canHandleBack() && onBackPressed();
    }

    // ///////////////////////////////////////
    // PAGES

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded()) {
            onBecameVisible();
        }
    }

    /** This page of a pager has become the one the user sees. */
    public void onBecameVisible() {
    }

    /** Called by a pager host when this page has been shown. */
    public void onPageShown() {
    }

    /** Scrolls the content to its start; true if there was content to scroll. */
    public boolean scrollToTop() {
        return false;
    }

    /** True while the screen shows its initial state (no filter, no selection). */
    public boolean isDefaultState() {
        return true;
    }

    public boolean isCurrentFragment(BaseFragment fragment) {
        return fragment == this;
    }

    /** Loads the content again, e.g. after the data behind it changed. */
    public void reloadData() {
    }

    /** Called by the empty view's pull-to-refresh. */
    public void onEmptyRefresh() {
    }

    /** Called by the retry action shown after a failed load. */
    public void onRetry() {
    }

    public void hideKeyboard(View view) {
        if (view != null && getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ///////////////////////////////////////
    // OPENING OTHER SCREENS

    /** The nearest parent fragment that keeps a stack of children, or null. */
    protected ContainerFragment getContainer() {
        Fragment parent = getParentFragment();
        while (parent != null && !(parent instanceof ContainerFragment)) {
            parent = parent.getParentFragment();
        }
        return (ContainerFragment) parent;
    }

    /** Opens the screen above this one, with back returning here. */
    public void openFragment(BaseFragment fragment) {
        addFragment(fragment, true);
    }

    public void openFragment(Class<? extends BaseFragment> clazz, Bundle args) {
        addFragment(ContainerFragment.instantiate(clazz, args), true);
    }

    /**
     * Puts the fragment on the nearest parent container, kept on its back stack when
     * addToBackStack is set. Without a container the fragment gets its own SimpleFragmentActivity,
     * its arguments as the extras.
     */
    public void addFragment(BaseFragment fragment, boolean addToBackStack) {
        ContainerFragment container = getContainer();
        if (container != null) {
            container.pushFragment(fragment, addToBackStack);
        } else if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), SimpleFragmentActivity.class);
            if (fragment.getArguments() != null) {
                intent.putExtras(fragment.getArguments());
            }
            intent.putExtra(SimpleFragmentActivity.EXTRA_FRAGMENT_CLASS, fragment.getClass());
            intent.putExtra(EXTRA_PARENT_CONTEXT, getClass().getName());
            startActivity(intent);
        }
    }
}
