package ads.mediation;

/**
 * Searches everywhere but leaves one entry out: the scope goes out as exclude.
 */
public class SearchDataSource extends DataSource {

    public SearchDataSource(ApiClient client) {
        super(client);
    }

    @Override
    protected String getScopeParameter() {
        return "exclude";
    }
}
