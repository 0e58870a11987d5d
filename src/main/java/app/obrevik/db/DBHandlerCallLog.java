/*
 * Stores and reads call-log entries in the table defined by DBTables, turning StoreCallLog objects
 * into rows and back. Each method opens the database through the inherited helper and runs one
 * insert, query, delete or update, and most close it before returning. Ids come from
 * AUTOINCREMENT, so ordering by descending id puts the newest insert first.
 */
package app.obrevik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.obrevik.model.StoreCallLog;

import java.util.ArrayList;

public class DBHandlerCallLog extends DBCreator {
    public DBHandlerCallLog(Context ctx) {
        super(ctx);
    }

    /**
     * The id column is left out so SQLite assigns the next id; the method returns true after the
     * insert call without looking at its result.
     */
    public boolean add(StoreCallLog item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBTables.callLog_name, item.getName());
        values.put(DBTables.callLog_number, item.getNumber());
        values.put(DBTables.callLog_imageUri, item.getImageUri());
        values.put(DBTables.callLog_dateTime, item.getDatetime());
        values.put(DBTables.callLog_callType, item.getCallType());
        values.put(DBTables.callLog_callDuration, item.getDuration());
        db.insert(DBTables.callLogTableName, null, values);
        db.close();
        return true;
    }

    /**
     * True when any row has the same number, however many there are; the other fields are not
     * compared.
     */
    public boolean checkDataIfExist(StoreCallLog item) {
        String selectQuery = "Select * from " + DBTables.callLogTableName +
                " where " + DBTables.callLog_number + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(item.getNumber())});

        int count = cursor.getCount();
        cursor.close();

        return count > 0;
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(DBTables.callLogTableName, null, null);
        db.close();
    }

    /**
     * Deletes by id only, so the item must come from a read that filled in its id.
     */
    public void deleteSingleData(StoreCallLog item) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(DBTables.callLogTableName, DBTables.callLog_id + " = ?",
                new String[]{String.valueOf(item.getId())});
        db.close();
    }

    public ArrayList<StoreCallLog> getAllData() {
        ArrayList<StoreCallLog> storeCallLogs = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        // GROUP BY number collapses each number's calls into one row, with SQLite taking the other
        // columns from one row of the group; the groups are then ordered by that row's id, newest
        // first.
        String selectQuery = "SELECT * FROM " + DBTables.callLogTableName +
                " GROUP BY " + DBTables.callLog_number +
                " ORDER BY " + DBTables.callLog_id + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                StoreCallLog obj = new StoreCallLog();
                // Columns are read by position, matching the order in DBTables.callLog_table: id,
                // name, number, image, date, type, duration.
                obj.setId(cursor.getInt(0));
                obj.setName(cursor.getString(1));
                obj.setNumber(cursor.getString(2));
                obj.setImageUri(cursor.getString(3));
                obj.setDatetime(cursor.getString(4));
                obj.setCallType(cursor.getString(5));
                obj.setDuration(cursor.getString(6));
                storeCallLogs.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return storeCallLogs;
    }

    /**
     * Returns the highest id, or 0 when the table is empty; LIMIT 1 means the loop body runs at
     * most once.
     */
    public int getLastRowID() {
        int id = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + DBTables.callLogTableName + " ORDER BY " + DBTables.callLog_id + " DESC LIMIT 1";
        Cursor cursor =
                db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                id = Integer.parseInt(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return id;
    }

    public ArrayList<StoreCallLog> getLogByNumber(String number) {
        ArrayList<StoreCallLog> storeCallLogs = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        // Returns every call for one number, newest first, unlike getAllData, which keeps one row
        // per number.
        String selectQuery = "SELECT * FROM " + DBTables.callLogTableName +
                " where " + DBTables.callLog_number + " = ? ORDER BY " +
                DBTables.callLog_id + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(number)});
        if (cursor.moveToFirst()) {
            do {
                StoreCallLog obj = new StoreCallLog();
                obj.setId(cursor.getInt(0));
                obj.setName(cursor.getString(1));
                obj.setNumber(cursor.getString(2));
                obj.setImageUri(cursor.getString(3));
                obj.setDatetime(cursor.getString(4));
                obj.setCallType(cursor.getString(5));
                obj.setDuration(cursor.getString(6));
                storeCallLogs.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return storeCallLogs;
    }


    /**
     * Matches the row by id and returns how many rows changed, 0 if none; duration is not in the
     * values, so its stored value stays as it was.
     */
    public int updateData(StoreCallLog item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cd = new ContentValues();
        cd.put(DBTables.callLog_name, item.getName());
        cd.put(DBTables.callLog_number, item.getNumber());
        cd.put(DBTables.callLog_imageUri, item.getImageUri());
        cd.put(DBTables.callLog_dateTime, item.getDatetime());
        cd.put(DBTables.callLog_callType, item.getCallType());

        return db.update(DBTables.callLogTableName, cd,
                DBTables.callLog_id + " ='" + item.getId() + "'", null);
    }

}
