/*
 * Stand-in for squidb's DatabaseDao (com.yahoo.squidb.data), which no registry serves: only the
 * members LibraryDatabase calls, doing the work on SQLite through android.database.sqlite. A model class finds its table in its public static field "table".
 */
package com.yahoo.squidb.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import ads.mediation.DeleteQuery;
import ads.mediation.EntityTable;
import ads.mediation.Property;
import ads.mediation.SelectQuery;
import ads.mediation.QueryCondition;

public class DatabaseDao {
    private final SQLiteOpenHelper helper;

    public DatabaseDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    private SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * Persists the model: a model without a row id is inserted and gets the new id, any other has
     * the values set since it was read written to its row. Returns whether a row was written.
     */
    public boolean persist(TableModel model) {
        EntityTable table = tableOf(model.getClass());
        ContentValues changes = model.getSetValues();
        long id = model.getRowId();
        if (id == TableModel.NO_ID) {
            ContentValues insert = changes == null ? new ContentValues() : new ContentValues(changes);
            insert.remove(table.getRowIdProperty().getName());
            long newId = getDatabase().insert(table.getName(), null, insert);
            if (newId == -1) {
                return false;
            }
            model.setId(newId);
            model.markSaved();
            return true;
        }
        if (changes == null || changes.size() == 0) {
            return true;
        }
        int rows = getDatabase().update(table.getName(), changes,
                table.getRowIdProperty().getName() + " = ?", new String[]{String.valueOf(id)});
        if (rows > 0) {
            model.markSaved();
        }
        return rows > 0;
    }

    /**
     * The first row that the query selects, as a model of the class, or null.
     */
    public <T extends TableModel> T fetchByQuery(Class<T> modelClass, SelectQuery query) {
        SquidCursor cursor = query(modelClass, query);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues row = new ContentValues();
            for (Property<?> property : tableOf(modelClass).getProperties()) {
                AbstractModel.putValue(row, property.getName(), cursor.get(property));
            }
            T model = AbstractModel.newInstance(modelClass);
            model.readValues(row);
            return model;
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes the rows of the class' table that match the condition; returns their count.
     */
    public int deleteWhere(Class<? extends TableModel> modelClass, QueryCondition where) {
        return getDatabase().delete(tableOf(modelClass).getName(), where.getSql(), where.getArgs());
    }

    /**
     * The rows of the class' table that the query selects. The caller closes the cursor.
     */
    public SquidCursor query(Class<? extends TableModel> modelClass, SelectQuery query) {
        return new SquidCursor(rawQuery(tableOf(modelClass), query));
    }

    /**
     * Runs the delete statement; returns the count of deleted rows.
     */
    public int delete(DeleteQuery delete) {
        return getDatabase().delete(delete.getTable().getName(), null, null);
    }

    private Cursor rawQuery(EntityTable table, SelectQuery query) {
        List<String> args = query.getArgs();
        return getDatabase().rawQuery(query.toSql(table), args.toArray(new String[args.size()]));
    }

    private static EntityTable tableOf(Class<?> modelClass) {
        try {
            return (EntityTable) modelClass.getField("table").get(null);
        } catch (Exception e) {
            throw new IllegalArgumentException("No table for " + modelClass.getName(), e);
        }
    }
}
