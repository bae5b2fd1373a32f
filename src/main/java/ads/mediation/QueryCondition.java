package ads.mediation;

/**
 * A WHERE condition with its values as parameters.
 */
public class QueryCondition {
    private final String sql;
    private final String[] args;

    public QueryCondition(String sql, String[] args) {
        this.sql = sql;
        this.args = args;
    }

    /**
     * "column = ?" with the value as its parameter; flags are stored as 1 or 0.
     */
    public static QueryCondition eq(String column, Object value) {
        if (value == null) {
            return new QueryCondition(column + " IS NULL", new String[0]);
        }
        if (value instanceof Boolean) {
            value = ((Boolean) value) ? 1 : 0;
        }
        return new QueryCondition(column + " = ?", new String[]{String.valueOf(value)});
    }

    public String getSql() {
        return sql;
    }

    public String[] getArgs() {
        return args;
    }
}
