/*
 * Builds a paged list screen on a ListView. onCreateView inflates the layout and sets up the list
 * with its divider, optional header and footer, background and padding. onActivityCreated creates
 * the adapter once, wraps it in an ad adapter when native ads are on, and starts the first load.
 * Every later refresh, item lookup and like change goes through the outermost adapter, so the ad
 * wrapper, when present, sees each data change. Likes are applied at once, then confirmed or
 * rolled back by the callback of a LikeActionEvent posted to the EventBus.
 */
package orion.app.ui.common;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import ads.mediation.AppSettings;
import ads.mediation.BaseEntry;
import ads.mediation.EventBus;
import ads.mediation.LikeActionEvent;
import ads.mediation.AppLog;
import ads.mediation.SponsoredListAdapter;

import java.util.Timer;

import org.apache.http.client.HttpResponseException;

import orion.app.R;

public abstract class BaseListFragment extends LikeableListFragment {

	protected ListView listView;
	protected LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflateView(inflater, container, getLayoutId(), false);
		// The loading-more row is inflated without a parent and placed in toolbarView, filling it
		// in both directions.
		View toolbar = inflater.inflate(R.layout.cc_list_view_loading_more_item, null, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		toolbarView.addView(toolbar, params);

		// The list is found and configured here, so its header and footer views are in place
		// before onActivityCreated sets any adapter.
		listView = findListView(root);
		listView.setEmptyView(emptyViewContainer);
		configureListView(listView);
		this.setEmptyShown(false);

		// Kept so subclasses can inflate their own header views after this method returns, as
		// SearchListFragment.addSearchHeader does.
		this.inflater = inflater;

		return root;
	}

	protected ListView findListView(View root) {
		return (ListView) root.findViewById(R.id.ListViewFragment_ListView);
	}

	// ////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected int getLayoutId() {
		return R.layout.cc_list_view_fragment;
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.Commons_No_Update);
	}

	@Override
	public boolean ensureActionBar() {
		onCreateMenu(getMenu());
		refreshMenu();
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		// The adapter is built once per fragment. A recreated view reattaches the existing
		// adapter, in its ad wrapper if it has one, or refreshes it if the list still holds one.
		if (adapter == null) {
			adapter = createAdapter();
			if (isAdsEnabled()){

				// A native advertiser value of 2 wraps the adapter in the instream adapter and 1
				// wraps it in a SponsoredListAdapter with start index 10 and spacing 10; any other
				// value puts the plain adapter on the list.
				if (AppSettings.getInstance().getNativeAdvertiser() == 2){
					avocarrotAdapter = new com.avocarrot.androidsdk.AvocarrotInstreamAdapter(adapter, activity,
							AppSettings.getInstance().getAvocarrotApiKey(), AppSettings.getInstance().getAvocarrotListPlacementKey());

					avocarrotAdapter.setLogger(true, "ALL");
					avocarrotAdapter.setSandbox(false);
					listView.setAdapter(avocarrotAdapter);
				} else if (AppSettings.getInstance().getNativeAdvertiser() == 1){
					sponsoredAdapter = new SponsoredListAdapter(activity);
					sponsoredAdapter.setAdapter(adapter);
					sponsoredAdapter.setStartIndex(10);
					sponsoredAdapter.setSpacing(10);
					listView.setAdapter(sponsoredAdapter);
				} else {
					listView.setAdapter(adapter);
				}
			}
			else
				listView.setAdapter(adapter);
		} else {
			// The order of preference is the instream wrapper, then the sponsored one, then the
			// plain adapter, the same order refreshAdapter and getItemAt use.
			if (listView.getAdapter() == null)
				listView.setAdapter(avocarrotAdapter != null ? avocarrotAdapter
						: sponsoredAdapter != null ? sponsoredAdapter : adapter);
			else
				refreshAdapter();
		}
		refreshMenu();

		// shouldLoadData turns false once isLoaded is set, so a recreated view keeps its items and
		// only shows the empty view when there are none.
		if (shouldLoadData()) {
			showProgressAnimated(true);

			// defer the reload
			if (shouldDelayRefresh()) {
				// The first page is requested one second later on the main thread; onItemsLoaded
				// or onError hides the progress shown above.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						reload();
					}
				}, 1000);
			} else {
				// Without the delay no load is started here, and both flags stay as
				// PagingFragment.onActivityCreated left them, with scroll paging off.
				reachedEnd = true;
				loading = false;
			}
		} else if (adapter != null && adapter.getCount() == 0)
			setEmptyShown(true);
		refreshAdapter();
		// Scroll events drive paging in PagingFragment.onScroll and onScrollStateChanged.
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		configureAds();


	}

	private void configureAds() {
		if (!isAdsEnabled())
			return;

		if (AppSettings.getInstance().getNativeAdvertiser() == 1){
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

		if (refreshTimer != null){
			refreshTimer.cancel();
		}

		// The sponsored wrapper is released when the fragment is destroyed, not when its view is.
		if (sponsoredAdapter != null){
			sponsoredAdapter.destroy();
		}
	}

    /**
     * ----------------------------------
     *                ADS
     * ----------------------------------
     */

	com.avocarrot.androidsdk.AvocarrotInstreamAdapter avocarrotAdapter;
	SponsoredListAdapter sponsoredAdapter;

	Timer refreshTimer;

	/**
	 * Notifies only the adapter that is set on the list: the instream wrapper first, then the
	 * sponsored one, else the plain adapter; with none, nothing happens.
	 */
	public void refreshAdapter(){
		if (avocarrotAdapter != null)
			avocarrotAdapter.notifyDataSetChanged();
		else
			if (sponsoredAdapter != null)
				sponsoredAdapter.notifyDataSetChanged();
			else
				if (adapter != null)
					adapter.notifyDataSetChanged();
	}

	/**
	 * Positions are taken in the outermost adapter, not in the plain data adapter; returns null
	 * when no adapter exists.
	 */
	public Object getItemAt(int position){
		if (avocarrotAdapter != null)
			return avocarrotAdapter.getItem(position);
		else if (sponsoredAdapter != null)
			return sponsoredAdapter.getItem(position);
		else if (adapter != null)
			return adapter.getItem(position);
		return null;
	}

	/** The item at a position of the list, its header views counted. */
	public Object getListItem(int position) {
		// Example: with one header view, list position 3 maps to adapter position 2; with no list
		// view nothing is subtracted.
		return getItemAt(position - (listView != null ? listView.getHeaderViewsCount() : 0));
	}

	public boolean isAdsEnabled(){
		return AppSettings.getInstance().isNativeAdEnabled();
	}

	// ////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean scrollToTop() {
		boolean homeAction = false;

		// Returns true only when the adapter has rows and the list exists; the scroll is posted to
		// the list's message queue rather than run at once.
		if (adapter != null && adapter.getCount() > 0) {
			if (listView != null) {
				homeAction = true;

				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.smoothScrollToPosition(0);
					}
				});
			}
		}

		return homeAction;
	}

	// ////////////////////////////////////////////////////////////////////////////////////

	protected void configureListView(ListView listView) {
		// Divider, header, footer, background and padding each come from overridable hooks; the
		// defaults add no header, no footer, no background and no padding.
		listView.setDivider(getDividerDrawable());
		listView.setDividerHeight(getDividerHeight());
		addHeaderView(listView);
		addFooterView(listView);

		applyBackground(listView);
		applyListPadding();
	}

	protected boolean hasHeader() {
		return false;
	}

	/** Whether the list's header row shows the number of items. */
	protected boolean isCountHeaderEnabled() {
		return false;
	}

	protected boolean hasFooter() {
		return false;
	}

	protected boolean hasBackground() {
		return false;
	}

	protected Drawable getDividerDrawable() {
		return activity.getResources().getDrawable(R.drawable.list_view_divider);
	}

	// in pixel
	protected int getDividerHeight() {
		return 1;
	}

	protected int getListPadding() {
		return 0;
	}

	private void applyBackground(ListView listView) {
		if (hasBackground())
			listView.setBackgroundColor(activity.getResources().getColor(R.color.color4));
	}

	private void applyListPadding() {
		int padding = getListPadding();
		// The same padding goes on all four sides of contentContainer, not of the list itself.
		contentContainer.setPadding(padding, padding, padding, padding);
	}

	private void addHeaderView(ListView listView) {
		if (hasHeader()) {
			// The header row is built by the same method as the footer, so both are the same
			// spacer view.
			View header = createFooterView();
			listView.addHeaderView(header);
		}
	}

	private void addFooterView(ListView listView) {
		if (hasFooter()) {
			View footer = createFooterView();
			listView.addFooterView(footer);
		}
	}

	private View createFooterView() {
		// Inflated against listView for its layout params, then given AbsListView params, which
		// list rows need, at full width and Commons_ViewMargin pixels tall.
		View footer = LayoutInflater.from(activity).inflate(R.layout.timeline_detail_footer_view, listView, false);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelOffset(R.dimen.Commons_ViewMargin));
		footer.setLayoutParams(params);

		return footer;
	}

	// ///////////////////////////////////////
	// LIKE SUPPORT

	protected void toggleLike(final BaseEntry entry) {
		// The like is applied before the request: the flag flips, the count moves by one and the
		// list refreshes, then the event carries the new state. Example: liked false with count 5
		// becomes liked true with count 6, and a failure other than HTTP 500 sets it back to false
		// and 5.
		final boolean liked = entry.liked;
		setLiked(entry, !liked, true);

		EventBus.getInstance().post(new LikeActionEvent((Parcelable) entry, !liked, new LikeActionEvent.LikeCallback() {
			@Override
			public void onSuccess() {
				AppLog.debug("LikeActionEvent - onSuccess()");
			}

			@Override
			public void onFailure(Throwable x) {
				AppLog.error("LikeActionEvent - onFailed(): " + x);
				// a 500 response keeps the current like state and leaves the count unchanged
				if (x instanceof HttpResponseException && ((HttpResponseException) x).getStatusCode() == 500)
					setLiked(entry, entry.liked, false);
				else
					setLiked(entry, !entry.liked, true);
			}
		}));
	}

	/**
	 * When updateLikesCount is set, the count gains 1 when liked is true and loses 1 otherwise,
	 * without regard to the previous state.
	 */
	protected void setLiked(BaseEntry entry, boolean liked, boolean updateLikesCount) {
		entry.liked = liked;

		if (updateLikesCount)
			entry.likesCount += liked ? 1 : -1;

		// The refresh goes through refreshAdapter so the adapter set on the list, wrapper or not,
		// is the one notified.
		if (adapter != null)
			refreshAdapter();
	}
}
