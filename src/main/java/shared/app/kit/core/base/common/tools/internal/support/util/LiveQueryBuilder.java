package shared.app.kit.core.base.common.tools.internal.support.util;

import ads.mediation.ApiClient;
import ads.mediation.MusicVideoQueryBuilder;


/**
 * The live items: music videos whose type is "live" (collection "musicVideos").
 */
public class LiveQueryBuilder extends MusicVideoQueryBuilder {

    public LiveQueryBuilder(ApiClient client) {
        super(client);
    }
}
