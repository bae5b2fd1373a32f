package ads.mediation;

/**
 * Holds the data source the last search list registered.
 */
public class DataSourceManager {
    private static DataSource dataSource;

    public static synchronized void setDataSource(DataSource source) {
        dataSource = source;
    }

    public static synchronized DataSource getDataSource() {
        return dataSource;
    }
}
