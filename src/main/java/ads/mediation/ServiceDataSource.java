package ads.mediation;

/**
 * Searches inside the object the list belongs to: the scope goes out as rootObjectId.
 */
public class ServiceDataSource extends DataSource {

    public ServiceDataSource(ApiClient client) {
        super(client);
    }

    @Override
    protected String getScopeParameter() {
        return "rootObjectId";
    }
}
