package ads.mediation;

import android.os.Bundle;

import orion.lib.services.soundcloud.SoundcloudService;

/**
 * The SoundCloud tracks of one explore category: "c1" is the shown name, "g1" the category key as
 * SoundCloud names it (GenresFragment's keys, "Popular Music" for the songs tab).
 */
public class CategorySongsFragment extends SoundcloudFragment {

    private String categoryName;
    private String categoryKey;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getArguments() != null) {
            categoryName = getArguments().getString("c1");
            categoryKey = getArguments().getString("g1");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public String getTitle() {
        return categoryName != null ? categoryName : super.getTitle();
    }

    @Override
    protected void loadPage(int page) {
        if (!loading) {
            loading = true;
            int offset = Math.max(page - 1, 0) * pageSize;
            SoundcloudService.singleton.getTrackListByCategory(pageSize, offset, categoryKey,
                    AppSettings.getInstance().getSoundCloudApiKey(), tracksCallback);
        }
    }
}
