/*
 * Shows one backend entry. The subclass calls showOrLoad with its argument keys. That call either
 * binds an entry passed as a Parcelable, or asks the subclass's ServiceQuery for the entry with
 * the given id while a progress view shows. The result is kept in entry and handed to bindEntry,
 * which can fill the views through show. The views are looked up in onCreateView, so showOrLoad
 * and show need that to have run first.
 */
package ads.mediation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import orion.app.R;
import orion.lib.core.BaseFragment;

/**
 * One backend entry shown as image, title and text. The entry comes in the arguments, or only its
 * id, and is then loaded from the collection of the subclass's query.
 */
public abstract class EntryDetailFragment<T extends BaseEntry> extends BaseFragment {

    /**
     * The last entry shown or loaded, null until then. It is set even when the fragment is no
     * longer added.
     */
    protected T entry;

    private ImageView imageView;
    private TextView titleView;
    private TextView textView;
    private View progressView;

    protected abstract ServiceQuery createQuery();

    protected abstract void bindEntry(T entry);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.entry_detail_fragment, container, false);
        imageView = (ImageView) view.findViewById(R.id.EntryDetail_ImageView);
        titleView = (TextView) view.findViewById(R.id.EntryDetail_Title);
        textView = (TextView) view.findViewById(R.id.EntryDetail_Text);
        progressView = view.findViewById(R.id.EntryDetail_Progress);
        return view;
    }

    /**
     * Shows the entry given under entryKey, else loads the one whose id is given under idKey.
     */
    protected void showOrLoad(String entryKey, String idKey) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // A parcelable under entryKey wins over the id, and no query is made.
        T given = arguments.getParcelable(entryKey);
        if (given != null) {
            showEntry(given);
            return;
        }
        String id = arguments.getString(idKey);
        if (TextUtils.isEmpty(id)) {
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        JSONObject where = JsonHelper.create(JsonValueUtils.encode(id), "id");
        // Only the first item of the result is used. A null or empty result leaves the views as
        // they were, with the progress view hidden again.
        createQuery().load(0, 1, (String) null, where, null, new ListCallback<T>() {
            @Override
            public void onLoaded(List<T> items) {
                progressView.setVisibility(View.GONE);
                if (!CollectionUtils.isEmpty(items)) {
                    showEntry(items.get(0));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                progressView.setVisibility(View.GONE);
                AppLog.error("Cannot load entry " + error);
            }
        });
    }

    private void showEntry(T loaded) {
        entry = loaded;
        // The loaded entry is kept even if the fragment was detached while loading. bindEntry runs
        // only while the fragment is added to its activity.
        if (isAdded()) {
            bindEntry(loaded);
        }
    }

    protected void show(String title, String text, String imageUrl) {
        titleView.setText(title);
        textView.setText(text);
        // A null or empty URL hides the image instead of showing the placeholder.
        if (!TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(imageView, imageUrl, R.drawable.circle_default_drawable);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
