package ads.mediation;

import android.os.Bundle;

import orion.lib.services.news.NewsEntry;

/**
 * One news item, given as "newsEntry" or only as "newsId" (from a push).
 */
public class NewsDetailFragment extends EntryDetailFragment<NewsEntry> {

    @Override
    protected ServiceQuery createQuery() {
        return new ServiceQuery<NewsEntry>(AppComponents.getInstance().getApiClient(), "news", NewsEntry.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showOrLoad("newsEntry", "newsId");
    }

    @Override
    protected void bindEntry(NewsEntry news) {
        show(news.title, news.link, null);
    }
}
