package ads.mediation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import orion.app.R;
import orion.app.ui.common.StaggeredGridFragment;

/**
 * A grid of music videos under a header with their count and the toggle (list or grid), play and
 * shuffle buttons. The videos come in one request from loadData.
 */
public abstract class BaseVideoGridFragment extends StaggeredGridFragment {

    protected View countView;
    protected TextView countText;
    protected ImageView toggleImage;
    protected ImageView playImage;
    protected ImageView shuffleImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        countView = inflater.inflate(AppSettings.getInstance().isSecondLayout() ? R.layout.album_header_item_empty : R.layout.album_header_item, null, false);
        gridView.addHeaderView(countView, null, false);
        // Hidden until updateCount sees a video.
        countView.setVisibility(View.GONE);
        countText = (TextView) countView.findViewById(R.id.ListItem_Title);
        toggleImage = (ImageView) countView.findViewById(R.id.ListItem_ToggleImageView);
        playImage = (ImageView) countView.findViewById(R.id.ListItem_PlayImageView);
        shuffleImage = (ImageView) countView.findViewById(R.id.ListItem_ShuffleImageView);
        toggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyParent();
            }
        });
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideos(false);
            }
        });
        shuffleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideos(true);
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateCount();
    }

    @Override
    protected boolean shouldDelayRefresh() {
        return true;
    }

    @Override
    protected void loadPage(int page) {
        loadData(pageSize);
    }

    /** Loads the videos, at most limit of them where the source pages. */
    protected abstract void loadData(int limit);

    protected void setItems(List items) {
        onItemsLoaded(items);
        // The whole list comes in one request.
        reachedEnd = true;
    }

    protected void showError(Exception error) {
        onError(error);
    }

    /** Shows the number of videos in the header, which is hidden while there are none. */
    protected abstract void updateCount();

    /** The toggle was tapped: the host is asked to show the videos as a list. */
    protected void notifyParent() {
    }

    /** Plays the videos from the first one, or from a random one with playMix. */
    protected abstract void playVideos(boolean playMix);
}
