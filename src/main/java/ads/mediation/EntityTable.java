/*
 * Builds the CREATE TABLE statement for one model class from its property list, and carries the
 * table's name, its properties and an optional row-id property for code that reads or writes its
 * rows.
 */
package ads.mediation;

import com.yahoo.squidb.data.TableModel;

/**
 * An SQLite table that holds the rows of one entity class, with the entity's properties as its
 * columns.
 */
public class EntityTable {
    private final Class<? extends TableModel> modelClass;
    private final Property<?>[] properties;
    private final String name;
    private final String tableConstraint;
    /**
     * The constructor leaves this null; it holds whatever setRowIdProperty last set.
     */
    private Property.LongProperty rowIdProperty;

    public EntityTable(Class<? extends TableModel> modelClass, Property<?>[] properties, String name,
                       String tableConstraint) {
        this.modelClass = modelClass;
        this.properties = properties;
        this.name = name;
        this.tableConstraint = tableConstraint;
    }

    public void setRowIdProperty(Property.LongProperty rowIdProperty) {
        this.rowIdProperty = rowIdProperty;
    }

    public Property.LongProperty getRowIdProperty() {
        return rowIdProperty;
    }

    public String getName() {
        return name;
    }

    public Property<?>[] getProperties() {
        return properties;
    }

    /**
     * The statement that creates the table with all its columns.
     */
    public String getCreateTableSql() {
        // Columns follow the order of the properties array, joined by ", ". A non-null constraint
        // comes after the last column, so two properties a and b with constraint "UNIQUE(x)" give
        // "CREATE TABLE IF NOT EXISTS t (a, b, UNIQUE(x))". IF NOT EXISTS leaves an existing table
        // as it is.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (int i = 0; i < properties.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(properties[i].getColumnSql());
        }
        if (tableConstraint != null) {
            sql.append(", ").append(tableConstraint);
        }
        return sql.append(")").toString();
    }
}
