/*
 * Keeps favourite deal ids in a local SQLite table. SQLiteOpenHelper runs onCreate on first open
 * and onUpgrade when VERSION rises. Each public method opens the database, does one insert, delete
 * or query and closes it again, so no connection is held between calls.
 */
package cn.renletix.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MyFavorCache extends SQLiteOpenHelper {

    private static final String DATA_BASE_NAME = "yqh20_db";

    private static final int VERSION = 1;

    private static final String FAVOR_TABLE = "favor";

    private static final String FAVOR_ID = "id";

    private static final String DEALS_ID = "deals_id";

    public MyFavorCache(Context context) {
        super(context, DATA_BASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the integer primary key, so each id is stored at most once.
        String createFavorTable = "create table if not exists " + FAVOR_TABLE + "(" + FAVOR_ID
                + " integer primary key," + DEALS_ID + " integer)";
        db.execSQL(createFavorTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every saved favourite instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + FAVOR_TABLE);
        onCreate(db);
    }

    /**
     * Add my favor
     * 
     * @param dealsId
     */
    public void addFavor(int dealsId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // The deal id goes into the id column, the same column the delete and query methods match
        // on.
        values.put(FAVOR_ID, dealsId);
        // A duplicate id violates the primary key; insert() returns -1 instead of throwing, so
        // adding the same id twice is a no-op.
        db.insert(FAVOR_TABLE, FAVOR_ID, values);
        db.close();
    }

    /**
     * Delete my favor
     * 
     * @param dealsId
     */
    public void deleteFavor(int dealsId) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {
            String.valueOf(dealsId)
        };
        db.delete(FAVOR_TABLE, "id = ?", args);
        db.close();
    }

    /**
     * Judge dealsId is my favor
     * 
     * @param dealsId
     * @return true is my favor, false is not
     */
    public boolean isFavor(int dealsId) {
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {
            FAVOR_ID
        };
        String selection = FAVOR_ID + " = ?";
        String[] selectionArgs = {
            String.valueOf(dealsId)
        };
        Cursor c = db.query(FAVOR_TABLE, columns, selection, selectionArgs, null, null, null);
        // moveToFirst() is true only when some row matches, which serves as the existence check.
        boolean result = c.moveToFirst();
        c.close();
        db.close();
        return result;
    }

    /**
     * Get all my favor
     * 
     * @return
     */
    public List<Integer> getAllFavor() {
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {
            FAVOR_ID
        };
        Cursor c = db.query(FAVOR_TABLE, columns, null, null, null, null, null);
        List<Integer> list = new ArrayList<Integer>();
        // The cursor starts before the first row, so every row is visited; an empty table yields
        // an empty list.
        while (c.moveToNext()) {
            int dealsId = c.getInt(c.getColumnIndex(FAVOR_ID));
            list.add(dealsId);
        }
        c.close();
        db.close();
        return list;
    }

}
