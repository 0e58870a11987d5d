/*
 * Opens the app's SQLite database and creates its single call-log table when the database file is
 * first made.
 */
package app.obrevik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBCreator extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "zuniro.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * database.
     */
    private static final int DATABASE_VERSION = 1;
    private final Context context;
    private SQLiteDatabase db;

    public DBCreator(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = ctx;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBTables.callLog_table);
        System.out.println("+++++++++++++++++++++ALL Tables are created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table before recreating it, so every stored call log is lost.
        db.execSQL("DROP TABLE IF EXISTS " + DBTables.callLogTableName);
        onCreate(db);
    }
}
