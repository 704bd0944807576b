/*
 * Keeps a numbered list of slots in its own SQLite database, each slot holding a game id, with 0
 * marking a free slot. slot_id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert and
 * insertSlot reads it back through last_insert_rowid(). insertSlot and the query methods close the
 * database after use; update and delete leave it open, and getWritableDatabase reopens it when
 * needed. getEmptySlot finds the lowest free slot, and initSlot fills four slots with game ids 1
 * to 4.
 */
package com.cylefen.nes.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cylefen.nes.entry.Slot;

import java.util.ArrayList;
import java.util.List;

public class SlotDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "SlotDBHelper";

    private final static String DATABASE_NAME = "slot.db";
    private final static int DATABASE_VERSION = 1;
    private final static String TABLE_NAME = "t_slot";

    private final static String SLOT_ID = "slot_id";
    private final static String GAME_ID = "game_id"; //0 not use

    private Context context;

    /**
     * INTEGER PRIMARY KEY aliases the rowid, so an insert without slot_id gets one more than the
     * largest existing id, e.g. 1, 2, 3, 4 in an empty table.
     */
    private final static String SQL_TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    SLOT_ID + " INTEGER PRIMARY KEY," +
                    GAME_ID +" INTEGER);";

    public SlotDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    //插入游戏,返回Slot的id
    public int insertSlot(Slot slot){
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            // Stays 0 when the rowid query returns no row.
            int id = 0;

            ContentValues cv=new ContentValues();
            // Only game_id is written; any slot id set on the argument is ignored and SQLite
            // assigns a new one.
            cv.put(GAME_ID, slot.getGameId());
            db.insert(TABLE_NAME, null, cv);

            // last_insert_rowid() is per connection and gives the rowid of the insert just made;
            // "from t_slot" repeats that value once per table row, e.g. three identical rows
            // holding 3 after the third insert, so only the first is read.
            cursor = db.rawQuery("select last_insert_rowid() from "+TABLE_NAME, null);
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }

            // The finally block runs after the return value is fixed, closing the cursor and the
            // database on both success and exception.
            return id;
        }finally {
            if (cursor != null){
                cursor.close();
            }
            db.close();
        }
    }

    public Slot querySlot(int slotId) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(SLOT_ID+",");
        sql.append(GAME_ID+" ");
        sql.append("FROM ");
        sql.append(TABLE_NAME);
        sql.append(" WHERE ");
        sql.append(SLOT_ID+"=?");
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        Slot slot = null;

        try {
            cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(slotId)});
            // slot_id is unique, so at most one row matches; slot stays null when the id is
            // absent.
            while (cursor.moveToNext()) {
                slot = new Slot();
                slot.setSlotId(cursor.getInt(0));
                slot.setGameId(cursor.getInt(1));
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so the caller sees null as if the slot did not
            // exist.
            Log.e(TAG, "insert failed", e);
        } finally {
            if (cursor != null){
                cursor.close();
            }
            db.close();
        }
        return slot;
    }

    public List<Slot> queryAllSlots(){
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(SLOT_ID+",");
        sql.append(GAME_ID+" ");
        sql.append("FROM ");
        sql.append(TABLE_NAME);
        sql.append(" ORDER BY ");
        sql.append(SLOT_ID+" ");
        sql.append("ASC");

        SQLiteDatabase sqLiteDatabase = getDB();
        Cursor cursor = null;
        List<Slot> slotList = new ArrayList<>();

        try {
            cursor = sqLiteDatabase.rawQuery(sql.toString(), new String[]{});
            while (cursor.moveToNext()) {
                Slot slot = new Slot();
                slot.setSlotId(cursor.getInt(0));
                slot.setGameId(cursor.getInt(1));
                slotList.add(slot);
            }
        } catch (Exception e) {
            // On failure the slots read so far are returned, possibly an empty list, never null.
            Log.e("get allGame's info failed!", e.getMessage());
        } finally {
            try {
                if (cursor != null){
                    cursor.close();
                }
                sqLiteDatabase.close();
            } catch (Exception e){
                Log.e("database close failed!", e.getMessage());
            }
        }

        return slotList;
    }

    //更新游戏
    public void updateSlot(Slot slot){
        ContentValues cv = new ContentValues();
        cv.put(GAME_ID, slot.getGameId());
        SQLiteDatabase db = getDB();
        // Only game_id changes; storing 0 frees the slot for getEmptySlot, and an unknown slot id
        // changes no row.
        db.update(TABLE_NAME, cv, SLOT_ID+"=?", new String[]{String.valueOf(slot.getSlotId())});
    }

    public int deleteSlot(int slotId){
        SQLiteDatabase sqLiteDatabase = getDB();
        // Returns 1 when the slot existed and 0 otherwise, since slot_id is unique.
        return sqLiteDatabase.delete(TABLE_NAME, SLOT_ID+"=?", new String[]{String.valueOf(slotId)});
    }

    public Slot getEmptySlot(){
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(SLOT_ID+",");
        sql.append(GAME_ID+" ");
        sql.append("FROM ");
        sql.append(TABLE_NAME);
        sql.append(" WHERE ");
        // The 0 is written straight into the SQL, so no selection arguments are passed below.
        sql.append(GAME_ID+"=0");
        sql.append(" ORDER BY ");
        sql.append(SLOT_ID+" ");
        sql.append("ASC");

        SQLiteDatabase sqLiteDatabase = getDB();
        Cursor cursor = null;
        Slot slot = null;

        try {
            cursor = sqLiteDatabase.rawQuery(sql.toString(), new String[]{});
            while (cursor.moveToNext()) {
                slot = new Slot();
                slot.setSlotId(cursor.getInt(0));
                slot.setGameId(cursor.getInt(1));
                // The break keeps only the first row, which the ORDER BY makes the lowest free
                // slot_id; e.g. slots 1 to 4 holding games 1, 0, 3, 0 give slot 2. With no free
                // slot the result is null.
                break;
            }
        } catch (Exception e) {
            Log.e("get allGame's info failed!", e.getMessage());
        } finally {
            try {
                if (cursor != null){
                    cursor.close();
                }
                sqLiteDatabase.close();
            } catch (Exception e){
                Log.e("database close failed!", e.getMessage());
            }
        }

        return slot;
    }


    /**
     * Turns a null database into a NullPointerException with a message; open failures thrown by
     * getWritableDatabase itself propagate unchanged.
     */
    private SQLiteDatabase getDB() throws NullPointerException {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null){
            throw new NullPointerException("db can't be initialized");
        }
        return db;
    }


    /**
     * Each insertSlot call opens and closes the database, and ids are assigned automatically, so
     * every call to this method appends four more slots instead of replacing existing ones.
     */
    public void initSlot(){
        Slot slot = new Slot();
        slot.setGameId(1);
        insertSlot(slot);
        Slot slot1 = new Slot();
        slot1.setGameId(2);
        insertSlot(slot1);
        Slot slot2 = new Slot();
        slot2.setGameId(3);
        insertSlot(slot2);
        Slot slot3 = new Slot();
        slot3.setGameId(4);
        insertSlot(slot3);
    }
}
