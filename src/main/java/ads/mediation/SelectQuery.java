package ads.mediation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A SELECT of all columns of an entity table, with an optional condition, order and limit. The
 * table is given when the query runs.
 */
public class SelectQuery {
    private QueryCondition where;
    private final List<OrderClause> orders = new ArrayList<OrderClause>();
    private int limit = -1;

    public static SelectQuery select() {
        return new SelectQuery();
    }

    public SelectQuery where(QueryCondition condition) {
        this.where = condition;
        return this;
    }

    public SelectQuery orderBy(OrderClause... clauses) {
        orders.addAll(Arrays.asList(clauses));
        return this;
    }

    public SelectQuery limit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * The SQL of this query over the table; its values come from getArgs.
     */
    public String toSql(EntityTable table) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table.getName());
        if (where != null) {
            sql.append(" WHERE ").append(where.getSql());
        }
        for (int i = 0; i < orders.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ", ").append(orders.get(i));
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    public List<String> getArgs() {
        return where == null ? new ArrayList<String>() : Arrays.asList(where.getArgs());
    }
}
