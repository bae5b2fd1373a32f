package ads.mediation;

import android.database.Cursor;

/**
 * One column of an entity table: its name, its SQL type and the constraints it is created with
 * (for example "DEFAULT ''"). The typed kinds below read their value from a cursor.
 */
public abstract class Property<T> {
    protected final String name;
    protected final String columnDefinition;

    public Property(EntityTable table, String name, String columnDefinition) {
        this.name = name;
        this.columnDefinition = columnDefinition;
    }

    public String getName() {
        return name;
    }

    /**
     * The condition "column = value"; a null value matches SQL NULL.
     */
    public QueryCondition eq(Object value) {
        return QueryCondition.eq(name, value);
    }

    /**
     * The value in the given column of the cursor's current row, which is not SQL NULL.
     */
    public abstract T readValue(Cursor cursor, int columnIndex);

    protected abstract String getSqlType();

    /**
     * The column's part of a CREATE TABLE statement.
     */
    String getColumnSql() {
        String sql = name + " " + getSqlType();
        return columnDefinition == null ? sql : sql + " " + columnDefinition;
    }

    public static class LongProperty extends Property<Long> {
        public LongProperty(EntityTable table, String name, String columnDefinition) {
            super(table, name, columnDefinition);
        }

        @Override
        public Long readValue(Cursor cursor, int columnIndex) {
            return cursor.getLong(columnIndex);
        }

        @Override
        protected String getSqlType() {
            return "INTEGER";
        }
    }

    public static class IntegerProperty extends Property<Integer> {
        public IntegerProperty(EntityTable table, String name, String columnDefinition) {
            super(table, name, columnDefinition);
        }

        @Override
        public Integer readValue(Cursor cursor, int columnIndex) {
            return cursor.getInt(columnIndex);
        }

        @Override
        protected String getSqlType() {
            return "INTEGER";
        }
    }

    public static class StringProperty extends Property<String> {
        public StringProperty(EntityTable table, String name, String columnDefinition) {
            super(table, name, columnDefinition);
        }

        @Override
        public String readValue(Cursor cursor, int columnIndex) {
            return cursor.getString(columnIndex);
        }

        @Override
        protected String getSqlType() {
            return "TEXT";
        }
    }

    /**
     * Stored as 0 or 1, since SQLite has no boolean type.
     */
    public static class BooleanProperty extends Property<Boolean> {
        public BooleanProperty(EntityTable table, String name, String columnDefinition) {
            super(table, name, columnDefinition);
        }

        @Override
        public Boolean readValue(Cursor cursor, int columnIndex) {
            return cursor.getInt(columnIndex) != 0;
        }

        @Override
        protected String getSqlType() {
            return "INTEGER";
        }
    }
}
