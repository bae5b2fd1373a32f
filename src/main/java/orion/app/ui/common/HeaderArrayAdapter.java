/*
 * Puts an optional header row that cannot be clicked at position 0, ahead of the items of an
 * ArrayAdapter. getCount, getItemViewType and getView shift list positions by one for that row, so
 * subclasses draw data rows in getDataView with positions counted from the first stored item.
 * getDataCount, getDataItems and findItemById read the stored items directly. The header shows
 * getHeaderTitle, or a plain empty header when isEmptyHeader is true.
 */
package orion.app.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ads.mediation.BaseEntry;

import java.util.ArrayList;

import orion.app.R;

public abstract class HeaderArrayAdapter<T> extends ArrayAdapter<T>  {

	/**
	 * The view types are 0 and 1, which keeps them below getViewTypeCount: 2 with a header row and
	 * 1 without.
	 */
	protected final static int TYPE_HEADER = 0;
	protected final static int TYPE_DATA = 1;

	/**
	 * Told when an item's own action (its more or menu button) is tapped. Adapters and screens
	 * call and override it under four names. A listener gets the calls made under the name it
	 * overrides; the other three names come back to onItemButtonClick when not overridden.
	 */
	public interface ItemClickListener<T> {
		default void onItemButtonClick(T item, int position) {
		}

		default void onItemMenuClick(T item, int position) {
			onItemButtonClick(item, position);
		}

		default void onItemAction(T item, int position) {
			onItemButtonClick(item, position);
		}

		default void onItemClick(T item, int position) {
			onItemButtonClick(item, position);
		}
	}

	public ItemClickListener<T> itemClickListener;

	public HeaderArrayAdapter(Context context) {
		// Passes no layout resource; every row is built by the getView override.
		super(context, 0);
	}

	public ArrayList<T> getDataItems() {
		ArrayList<T> dataItems = new ArrayList<T>();
		int count = getCount();
		if (count > 0) {
			// The bound subtracts the header again from getCount, so i runs over the stored items,
			// 0 to getDataCount minus 1, and only non-null BaseEntry items are kept.
			for (int i = 0; i < count - (hasHeaderRow() ? 1 : 0); i++) {
				T item = getItem(i);
				if (item != null && item instanceof BaseEntry)
					dataItems.add(item);
			}
		}
		return dataItems;
	}

	public T findItemById(String objectId) {
		int count = getCount() - (hasHeaderRow() ? 1 : 0);
		for (int i = 0; i < count; i++) {
			T item = getItem(i);
			if (item != null && item instanceof BaseEntry) {
				// Ids match ignoring case; a null objectId never matches, and the first match
				// wins.
				if (objectId != null && objectId.equalsIgnoreCase(((BaseEntry) item).id))
					return item;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		// Example: three stored items with a header row give 4.
		return super.getCount() + (hasHeaderRow() ? 1 : 0);
	}

	public int getDataCount() {
		return super.getCount();
	}

	public ArrayList<T> getAllItems() {
		ArrayList<T> all = new ArrayList<T>();
		int count = super.getCount();
		for (int i = 0; i < count; i++)
			all.add(getItem(i));
		return all;
	}

	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);
		// Only the header row is disabled, so it takes no clicks or selection.
		return (type != TYPE_HEADER);
	}

	@Override
	public int getViewTypeCount() {
		return (hasHeaderRow() ? 2 : 1);
	}

	@Override
	public int getItemViewType(int position) {
		return (hasHeaderRow() && position == 0 ? TYPE_HEADER : TYPE_DATA);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (hasHeaderRow()) {
			int type = getItemViewType(position);
			if (type == TYPE_HEADER)
				return isEmptyHeader() ? createEmptyHeaderView(parent) : createHeaderView(parent);
			else
				return getDataView(position - 1, convertView, parent);
		} else
			return getDataView(position, convertView, parent);

	}

	protected boolean isEmptyHeader() {
		return false;
	}

	protected abstract View getDataView(int position, View convertView, ViewGroup parent);

	protected boolean hasHeaderRow() {
		return true;
	}

	protected abstract String getHeaderTitle();

	protected View createHeaderView(ViewGroup parent) {
		View header = LayoutInflater.from(getContext()).inflate(R.layout.common_header_view_item, parent, false);
		TextView titleLabel = (TextView) header.findViewById(R.id.GroupItem_Title);
		titleLabel.setText(getHeaderTitle());
		header.setEnabled(false);
		return header;
	}

	protected View createEmptyHeaderView(ViewGroup parent) {
		View header = LayoutInflater.from(getContext()).inflate(R.layout.common_empty_header_view_item, parent, false);
		header.setEnabled(false);
		return header;
	}

}
