/*
 * Stores game records (id, name, info, version) in one SQLite table and maps rows to and from Game
 * objects. SQLiteOpenHelper creates the table on first open, and every operation goes through
 * getDB for the writable database. The query methods close the database in finally blocks, while
 * insert, update and delete leave it open; getWritableDatabase reopens a closed database on the
 * next call. initGame seeds four preset rows whose ids match the game ids SlotDBHelper.initSlot
 * assigns.
 */
package com.cylefen.nes.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cylefen.nes.entry.Game;

import java.util.ArrayList;
import java.util.List;

public class GameDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "GameDBHelper";

    private static final String DATABASE_NAME = "game.db";
    /**
     * Raising this version makes SQLiteOpenHelper call onUpgrade, which as written changes nothing
     * in the schema.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "t_game";

    private static final String GAME_ID = "game_id";
    private static final String GAME_NAME = "game_name";
    private static final String GAME_INFO = "game_info";
    private static final String GAME_VERSION = "game_version";

    private Context context;

    /**
     * game_id has no key or unique constraint, so inserting the same id twice stores two rows.
     */
    private static final String SQL_TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    GAME_ID + " INTEGER, " +
                    GAME_NAME + " TEXT," +
                    GAME_INFO + " TEXT," +
                    GAME_VERSION + " INTEGER)";

    public GameDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file does not exist yet.
        sqLiteDatabase.execSQL(SQL_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    //更新游戏
    public void updateGame(Game game) {
        ContentValues cv = new ContentValues();
        cv.put(GAME_ID, game.getId());
        cv.put(GAME_NAME, game.getName());
        cv.put(GAME_INFO, game.getInfo());
        cv.put(GAME_VERSION, game.getVersion());
        SQLiteDatabase db = getDB();
        // Rewrites every row whose game_id matches, including the id column itself; if none match,
        // nothing is written and no row is added.
        db.update(TABLE_NAME, cv, GAME_ID+"=?", new String[]{String.valueOf(game.getId())});
    }

    public void insertGame(Game game) {
        ContentValues cv=new ContentValues();
        cv.put(GAME_ID, game.getId());
        cv.put(GAME_NAME, game.getName());
        cv.put(GAME_INFO, game.getInfo());
        cv.put(GAME_VERSION, game.getVersion());
        SQLiteDatabase db = getDB();
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing.
        db.insert(TABLE_NAME, null, cv);
    }

    public Game queryGame(int gameId){
        // Builds "SELECT game_id,game_name,game_info,game_version FROM t_game WHERE game_id=?",
        // whose column order fixes the cursor indexes 0 to 3 read below.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(GAME_ID+",");
        sql.append(GAME_NAME+",");
        sql.append(GAME_INFO+",");
        sql.append(GAME_VERSION+" ");
        sql.append("FROM ");
        sql.append(TABLE_NAME);
        sql.append(" WHERE ");
        sql.append(GAME_ID+"=?");
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        Game game = null;

        try {
            cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(gameId)});
            // If several rows share the id, each pass replaces game, so the last row read is
            // returned; with no match game stays null.
            while (cursor.moveToNext()) {
                game = new Game();
                game.setId(cursor.getInt(0));
                game.setName(cursor.getString(1));
                game.setInfo(cursor.getString(2));
                game.setVersion(cursor.getInt(3));
            }
        } catch (Exception e) {
            // Query errors are logged and swallowed, so the caller gets whatever game holds,
            // normally null.
            Log.e(TAG, "insert failed", e);
        } finally {
            if (cursor != null){
                cursor.close();
            }
            db.close();
        }

        return game;
    }

    public List<Game> queryAllGames(){
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(GAME_ID+",");
        sql.append(GAME_NAME+",");
        sql.append(GAME_INFO+",");
        sql.append(GAME_VERSION+" ");
        sql.append("FROM ");
        sql.append(TABLE_NAME);

        SQLiteDatabase sqLiteDatabase = getDB();
        Cursor cursor = null;
        List<Game> gameList = new ArrayList<>();

        try {
            cursor = sqLiteDatabase.rawQuery(sql.toString(), new String[]{});
            while (cursor.moveToNext()) {
                Game game = new Game();
                game.setId(cursor.getInt(0));
                game.setName(cursor.getString(1));
                game.setInfo(cursor.getString(2));
                game.setVersion(cursor.getInt(3));
                gameList.add(game);
            }
        } catch (Exception e) {
            // On failure the rows read so far are returned, possibly an empty list, never null.
            Log.e("get allGame's info failed!", e.getMessage());
        } finally {
            // Closing is wrapped so a failure while closing is logged instead of escaping from the
            // finally block.
            try {
                if (cursor != null){
                    cursor.close();
                }
                sqLiteDatabase.close();
            } catch (Exception e){
                Log.e("database close failed!", e.getMessage());
            }
        }

        return gameList;
    }

    public int deleteGame(int gameID){
        SQLiteDatabase sqLiteDatabase = getDB();
        // Returns the number of rows removed: 0 when the id is absent, more than 1 when it was
        // inserted more than once.
        return sqLiteDatabase.delete(TABLE_NAME, GAME_ID+"=?", new String[]{String.valueOf(gameID)});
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
     * Inserts four games with ids 1 to 4, empty info and version 1; nothing checks for existing
     * rows, so each call adds four more.
     */
    public void initGame(){
        Log.v(TAG, "initialize the preset games");
        Game game = new Game();
        game.setId(1);
        game.setInfo("");
        game.setName("超级玛丽");
        game.setVersion(1);
        insertGame(game);
        Game game1 = new Game();
        game1.setId(2);
        game1.setInfo("");
        game1.setName("魂斗罗");
        game1.setVersion(1);
        insertGame(game1);
        Game game2 = new Game();
        game2.setId(3);
        game2.setInfo("");
        game2.setName("坦克大战");
        game2.setVersion(1);
        insertGame(game2);
        Game game3 = new Game();
        game3.setId(4);
        game3.setInfo("");
        game3.setName("俄罗斯方块");
        game3.setVersion(1);
        insertGame(game3);
    }
}
