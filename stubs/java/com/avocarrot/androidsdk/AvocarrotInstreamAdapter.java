// Stand-in for Avocarrot's native list-ad adapter (com.avocarrot.androidsdk; the Avocarrot SDK is
// not served by any registry): the constructor takes the list's own adapter, the screen, the api
// key and the placement key; setLogger and setSandbox change nothing here. No ad server, so no
// native ad is ever placed: the list shows its own rows, and changes of the wrapped adapter reach
// the list.
package com.avocarrot.androidsdk;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class AvocarrotInstreamAdapter extends BaseAdapter {
    private final ListAdapter adapter;

    public AvocarrotInstreamAdapter(ListAdapter adapter, Context context, String apiKey,
            String placementKey) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setLogger(boolean enabled, String level) {
    }

    public void setSandbox(boolean sandbox) {
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position, convertView, parent);
    }
}
