/*
 * An immutable sort term built by the static factories from a Property's name or from a raw
 * column; toString renders it as text, e.g. desc("order") gives "order DESC".
 */
package ads.mediation;

/**
 * One term of an ORDER BY: a column and its direction.
 */
public class OrderClause {
    private final String column;
    private final boolean ascending;

    private OrderClause(String column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    public static OrderClause asc(Property<?> property) {
        return new OrderClause(property.getName(), true);
    }

    public static OrderClause desc(Property<?> property) {
        return new OrderClause(property.getName(), false);
    }

    /**
     * Only the descending order has a raw-column form, and the column text is used exactly as
     * given.
     */
    public static OrderClause desc(String column) {
        return new OrderClause(column, false);
    }

    @Override
    public String toString() {
        return column + (ascending ? " ASC" : " DESC");
    }
}
