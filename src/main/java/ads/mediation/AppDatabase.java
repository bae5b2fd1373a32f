/*
 * Creates the schema on first open by running each entity table's own create statement. Tables
 * come from the entity classes, in a fixed order. onUpgrade does nothing at version 1, so raising
 * VERSION without adding migration code leaves existing tables as they are.
 */
package ads.mediation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import orion.app.entity.DownloadEntity;
import orion.app.entity.KeywordHistoryEntity;
import orion.app.entity.PlaylistEntity;
import orion.app.entity.PlaylistItemEntity;

/**
 * The app's local SQLite database: downloads, playlists with their items, and search keywords.
 */
public class AppDatabase extends SQLiteOpenHelper {
    private static final String NAME = "library.db";
    /**
     * SQLiteOpenHelper calls onUpgrade when this number is higher than the one stored in the
     * database file.
     */
    private static final int VERSION = 1;

    public AppDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * Tables are created in this array's order, so a table that refers to another should come
     * after it here.
     */
    private static EntityTable[] getTables() {
        return new EntityTable[]{DownloadEntity.table, PlaylistEntity.table, PlaylistItemEntity.table,
                KeywordHistoryEntity.table};
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (EntityTable table : getTables()) {
            db.execSQL(table.getCreateTableSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one version so far: nothing to migrate.
    }
}
