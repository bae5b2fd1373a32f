package shared.app.kit.core.base.common.tools.internal.support.util;

import ads.mediation.ApiClient;
import ads.mediation.ServiceQuery;

import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * The live items: music videos whose type is "live" (collection "musicVideos").
 */
public class LiveQueryBuilder {
    private final ApiClient client;

    public LiveQueryBuilder(ApiClient client) {
        this.client = client;
    }

    public ServiceQuery<MusicVideoEntry> build() {
        return new ServiceQuery<MusicVideoEntry>(client, "musicVideos", MusicVideoEntry.class);
    }
}
