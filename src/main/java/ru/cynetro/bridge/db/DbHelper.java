/*
 * Keeps bridges and their divorce periods in a local SQLite database of two tables, where each
 * divorce row points at its bridge through parentId. The constructor opens one writable database
 * and keeps it in dbs for every later call until closeBase closes it. Writes flatten a Bridge into
 * a full row and its divorces into separate rows; reads rebuild Bridge objects by column position
 * and attach divorces with a second query per bridge. Divorce start and end times go in as text
 * made by the shared date format and come back through the same format.
 */
package ru.cynetro.bridge.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import ru.cynetro.bridge.io.model.Bridge;
import ru.cynetro.bridge.io.model.Divorce;
import ru.cynetro.bridge.utils.PreferencesHelper;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "myDB";
    private static final String DATABASE_TABLE_BRIDGES = "tableBridges";
    private static final String DATABASE_TABLE_DIVORCES = "tableDivorces";

    /**
     * Bridge rows use the bridge's own id as primary key, so a second insert with the same id is
     * rejected rather than duplicated.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_DESCRIPTION_EN = "descriptionEn";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    private static final String KEY_NAME = "name";
    private static final String KEY_NAME_EN = "nameEn";
    private static final String KEY_PHOTO_CLOSE = "photoClose";
    private static final String KEY_PHOTO_OPEN = "photoOpen";
    private static final String KEY_IS_PUBLIC = "isPublic";
    private static final String KEY_RESOURCE_URI = "resourceUri";
    private static final String KEY_IN_FAVORITES = "isInFavorites";
    private static final String KEY_TIME_TO_NOTIFICATION = "timeToNotification";

    private static final String KEY_PARENT_ID = "parentId";
    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_END_TIME = "endTime";

    /**
     * Divorce ids are the primary key of their own table, so they have to be unique across all
     * bridges, not just within one.
     */
    private static final String KEY_DIVORCE_ID = "id";

    /**
     * One instance both writes and parses every stored time, so text written by addBridgeDivorces
     * is read back by getDivorcesByParentId in the same pattern.
     */
    private static final SimpleDateFormat FORMATTER = PreferencesHelper.BASE_DATE_FORMAT;

    private SQLiteDatabase dbs;
    private Context context;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
        // Opening here runs onCreate on first use and leaves dbs ready for every other method; it
        // does disk work on the calling thread.
        dbs = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order fixes the indexes the readers use: id 0, description 1, descriptionEn 2,
        // lat 3, lng 4, name 5, nameEn 6, photoClose 7, photoOpen 8, isPublic 9, resourceUri 10,
        // isInFavorites 11, timeToNotification 12; adding or moving a column means changing every
        // index in the readers.
        db.execSQL("create table "
                + DATABASE_TABLE_BRIDGES
                + "(" + KEY_ID + " integer primary key, "
                + KEY_DESCRIPTION + " text, "
                + KEY_DESCRIPTION_EN + " text, "
                + KEY_LAT + " real, "
                + KEY_LNG + " real, "
                + KEY_NAME + " text, "
                + KEY_NAME_EN + " text, "
                + KEY_PHOTO_CLOSE + " text, "
                + KEY_PHOTO_OPEN + " text, "
                + KEY_IS_PUBLIC + " integer, "
                + KEY_RESOURCE_URI + " text, "
                + KEY_IN_FAVORITES + " integer, "
                + KEY_TIME_TO_NOTIFICATION + " integer"
                + ");");

        // Divorce rows hold times as text in FORMATTER's pattern and parentId holds the owning
        // bridge's id; the reader uses index 0 for id, 2 for start and 3 for end.
        db.execSQL("create table "
                + DATABASE_TABLE_DIVORCES
                + "(" + KEY_DIVORCE_ID + " integer primary key, "
                + KEY_PARENT_ID + " integer, "
                + KEY_START_TIME + " text, "
                + KEY_END_TIME + " text"
                + ");");
    }

    /**
     * The constructor always passes version 1, so the stored version never falls below it and this
     * body is not reached.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts one row per bridge plus its divorce rows; isInFavorites is not put, so new rows
     * leave that column NULL. A null list, or a bridge whose divorces list is null, throws.
     */
    public void addBridges(ArrayList<Bridge> bridges) {

        ContentValues contentValuesBridge = new ContentValues();

        for (int i = 0; i < bridges.size(); i++) {

            // Every key is rewritten on each pass, so the one ContentValues reused across bridges
            // carries nothing over from the previous bridge.
            contentValuesBridge.put(KEY_ID, bridges.get(i).id);
            contentValuesBridge.put(KEY_DESCRIPTION, bridges.get(i).description);
            contentValuesBridge.put(KEY_DESCRIPTION_EN, bridges.get(i).description_eng);
            contentValuesBridge.put(KEY_LAT, bridges.get(i).lat);
            contentValuesBridge.put(KEY_LNG, bridges.get(i).lng);
            contentValuesBridge.put(KEY_NAME, bridges.get(i).name);
            contentValuesBridge.put(KEY_NAME_EN, bridges.get(i).name_eng);
            contentValuesBridge.put(KEY_PHOTO_CLOSE, bridges.get(i).photo_close);
            contentValuesBridge.put(KEY_PHOTO_OPEN, bridges.get(i).photo_open);
            // A boolean is bound as 1 or 0, which the readers turn back into true only for 1.
            contentValuesBridge.put(KEY_IS_PUBLIC, bridges.get(i).isPublic);
            contentValuesBridge.put(KEY_RESOURCE_URI, bridges.get(i).resource_uri);
            contentValuesBridge.put(KEY_TIME_TO_NOTIFICATION, bridges.get(i).timeBeforeNotification);

            addBridgeDivorces(bridges.get(i).divorces, bridges.get(i).id);
            dbs.insert(DATABASE_TABLE_BRIDGES, null, contentValuesBridge);
        }
    }

    /**
     * Adds one divorce row per entry, tagged with parentId; an empty list adds nothing, and
     * reusing the ContentValues works because all four keys are set on every pass.
     */
    private void addBridgeDivorces(ArrayList<Divorce> divorces, int parentId) {
        ContentValues contentValuesDivorce = new ContentValues();
        for (int i = 0; i < divorces.size(); i++) {
            contentValuesDivorce.put(KEY_DIVORCE_ID, divorces.get(i).id);
            contentValuesDivorce.put(KEY_PARENT_ID, parentId);
            contentValuesDivorce.put(KEY_START_TIME, FORMATTER.format(divorces.get(i).start));
            contentValuesDivorce.put(KEY_END_TIME, FORMATTER.format(divorces.get(i).end));
            dbs.insert(DATABASE_TABLE_DIVORCES, null, contentValuesDivorce);
        }
    }

    /**
     * Reads every bridge row with no ordering clause, so the list follows whatever order SQLite
     * returns. On an empty table moveToFirst leaves the cursor after the last row, the loop never
     * runs and an empty list comes back.
     */
    public ArrayList<Bridge> getAllBridges(){
        ArrayList<Bridge> listofBridges = new ArrayList<Bridge>();
        Cursor c = dbs.query(DATABASE_TABLE_BRIDGES, null, null, null, null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()){
            Bridge bridge = new Bridge();
            bridge.id = c.getInt(0);
            bridge.description = c.getString(1);
            bridge.description_eng = c.getString(2);
            bridge.lat = c.getDouble(3);
            bridge.lng = c.getDouble(4);
            bridge.name = c.getString(5);
            bridge.name_eng = c.getString(6);
            bridge.photo_close = c.getString(7);
            bridge.photo_open = c.getString(8);
            bridge.isPublic = c.getInt(9) == 1;
            bridge.resource_uri = c.getString(10);

            // Runs a second query per bridge while this cursor stays open, so n bridges cost n+1
            // queries.
            bridge.divorces = getDivorcesByParentId(bridge.id);

            bridge.isInFavorites = c.getInt(11) == 1;
            bridge.timeBeforeNotification = c.getInt(12);

            listofBridges.add(bridge);
            c.moveToNext();
        }
        c.close();
        return listofBridges;
    }

    /**
     * Expects the row to exist: for an unknown id moveToFirst finds nothing and the first getInt
     * throws a CursorIndexOutOfBoundsException. Example: id 4 gives the where clause id=4.
     */
    public Bridge getBridgeById(int id) {
        String where = KEY_ID + "=" + id;
        Cursor c = dbs.query(true, DATABASE_TABLE_BRIDGES, null, where, null, null, null, null, null);
        c.moveToFirst();
        Bridge bridge = new Bridge();
        bridge.id = c.getInt(0);
        bridge.description = c.getString(1);
        bridge.description_eng = c.getString(2);
        bridge.lat = c.getDouble(3);
        bridge.lng = c.getDouble(4);
        bridge.name = c.getString(5);
        bridge.name_eng = c.getString(6);
        bridge.photo_close = c.getString(7);
        bridge.photo_open = c.getString(8);
        bridge.isPublic = c.getInt(9) == 1;
        bridge.resource_uri = c.getString(10);

        bridge.divorces = getDivorcesByParentId(bridge.id);

        bridge.isInFavorites = c.getInt(11) == 1;
        bridge.timeBeforeNotification = c.getInt(12);

        c.close();
        return bridge;
    }

    public Boolean bridgeInFavorites(int id) {
        // Compares the id as text with LIKE; the matching row counts only when its favorites
        // column (11, as in getBridgeById) is 1.
        String requestFavorite = "SELECT * FROM " + DATABASE_TABLE_BRIDGES + " WHERE " + KEY_ID + " LIKE '" + id + "'";
        Cursor favoriteCursor = dbs.rawQuery(requestFavorite, null);
        // The && stops before getInt when no row matched, so an unknown id yields false instead of
        // an exception.
        boolean inFavorites = favoriteCursor.moveToFirst() && favoriteCursor.getInt(11) == 1;
        favoriteCursor.close();
        return inFavorites;
    }

    /**
     * Reads the whole row back through getBridgeById and writes every column again with the
     * favorites flag set to 1, so only that flag changes; the row must exist, as getBridgeById
     * throws otherwise.
     */
    public void addBridgeToFavorites(int id) {
        Bridge bridge = getBridgeById(id);
        ContentValues contentValuesBridge = new ContentValues();
        contentValuesBridge.put(KEY_ID, bridge.id);
        contentValuesBridge.put(KEY_DESCRIPTION, bridge.description);
        contentValuesBridge.put(KEY_DESCRIPTION_EN, bridge.description_eng);
        contentValuesBridge.put(KEY_LAT, bridge.lat);
        contentValuesBridge.put(KEY_LNG, bridge.lng);
        contentValuesBridge.put(KEY_NAME, bridge.name);
        contentValuesBridge.put(KEY_NAME_EN, bridge.name_eng);
        contentValuesBridge.put(KEY_PHOTO_CLOSE, bridge.photo_close);
        contentValuesBridge.put(KEY_PHOTO_OPEN, bridge.photo_open);
        contentValuesBridge.put(KEY_IS_PUBLIC, bridge.isPublic);
        contentValuesBridge.put(KEY_RESOURCE_URI, bridge.resource_uri);
        contentValuesBridge.put(KEY_TIME_TO_NOTIFICATION, bridge.timeBeforeNotification);
        contentValuesBridge.put(KEY_IN_FAVORITES, 1);
        dbs.update(DATABASE_TABLE_BRIDGES, contentValuesBridge, KEY_ID + "=" + id, null);
    }

    /**
     * Same round trip as addBridgeToFavorites but writes 0, so bridgeInFavorites then reports
     * false for this id.
     */
    public void deleteBridgeFromFavorites(int id) {
        Bridge bridge = getBridgeById(id);
        ContentValues contentValuesBridge = new ContentValues();
        contentValuesBridge.put(KEY_ID, bridge.id);
        contentValuesBridge.put(KEY_DESCRIPTION, bridge.description);
        contentValuesBridge.put(KEY_DESCRIPTION_EN, bridge.description_eng);
        contentValuesBridge.put(KEY_LAT, bridge.lat);
        contentValuesBridge.put(KEY_LNG, bridge.lng);
        contentValuesBridge.put(KEY_NAME, bridge.name);
        contentValuesBridge.put(KEY_NAME_EN, bridge.name_eng);
        contentValuesBridge.put(KEY_PHOTO_CLOSE, bridge.photo_close);
        contentValuesBridge.put(KEY_PHOTO_OPEN, bridge.photo_open);
        contentValuesBridge.put(KEY_IS_PUBLIC, bridge.isPublic);
        contentValuesBridge.put(KEY_RESOURCE_URI, bridge.resource_uri);
        contentValuesBridge.put(KEY_TIME_TO_NOTIFICATION, bridge.timeBeforeNotification);
        contentValuesBridge.put(KEY_IN_FAVORITES, 0);
        dbs.update(DATABASE_TABLE_BRIDGES, contentValuesBridge, KEY_ID + "=" + id, null);
    }

    /**
     * Saves a bridge whether or not it is stored yet, taking the favorites flag from the given
     * object. Example: for a new id 7 the delete removes nothing, its divorces are added, the
     * update touches 0 rows and the insert creates the row; for an existing id the update returns
     * 1 and no insert runs.
     */
    public void updateBridge(Bridge bridge) {
        ContentValues contentValuesBridge = new ContentValues();
        contentValuesBridge.put(KEY_ID, bridge.id);
        contentValuesBridge.put(KEY_DESCRIPTION, bridge.description);
        contentValuesBridge.put(KEY_DESCRIPTION_EN, bridge.description_eng);
        contentValuesBridge.put(KEY_LAT, bridge.lat);
        contentValuesBridge.put(KEY_LNG, bridge.lng);
        contentValuesBridge.put(KEY_NAME, bridge.name);
        contentValuesBridge.put(KEY_NAME_EN, bridge.name_eng);
        contentValuesBridge.put(KEY_PHOTO_CLOSE, bridge.photo_close);
        contentValuesBridge.put(KEY_PHOTO_OPEN, bridge.photo_open);
        contentValuesBridge.put(KEY_IS_PUBLIC, bridge.isPublic);
        contentValuesBridge.put(KEY_RESOURCE_URI, bridge.resource_uri);
        contentValuesBridge.put(KEY_TIME_TO_NOTIFICATION, bridge.timeBeforeNotification);
        contentValuesBridge.put(KEY_IN_FAVORITES, bridge.isInFavorites);
        // The bridge's stored divorces are replaced by the given ones.
        dbs.delete(DATABASE_TABLE_DIVORCES, KEY_PARENT_ID + "=?", new String[]{"" + bridge.id});
        addBridgeDivorces(bridge.divorces, bridge.id);
        // Insert the bridge when no existing row was updated
        if (dbs.update(DATABASE_TABLE_BRIDGES, contentValuesBridge, KEY_ID + "=" + bridge.id, null) == 0){
            dbs.insert(DATABASE_TABLE_BRIDGES, null, contentValuesBridge);
        }
    }

    /**
     * Collects the divorces whose parentId matches and returns an empty list when there are none.
     * A row whose text fails to parse is skipped after its stack trace is printed and the rest are
     * kept, so three rows with a bad second one give two divorces.
     */
    private ArrayList<Divorce> getDivorcesByParentId(int parentId){
        ArrayList<Divorce> divorces = new ArrayList<Divorce>();
        String where = KEY_PARENT_ID + "=" + parentId;
        Cursor c = dbs.query(true, DATABASE_TABLE_DIVORCES, null, where, null, null, null, null, null);
        if (c.getCount() != 0){
            c.moveToFirst();
            while (!c.isAfterLast()) {
                try {
                    Divorce divorce = new Divorce();
                    divorce.id = c.getInt(0);
                    // Index 1 is parentId, already fixed by the query, so only 0, 2 and 3 are
                    // read.
                    divorce.start = FORMATTER.parse(c.getString(2));
                    divorce.end = FORMATTER.parse(c.getString(3));
                    divorces.add(divorce);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                c.moveToNext();
            }
        }
        c.close();

        return divorces;
    }

    /**
     * Empties both tables but keeps their schema, so addBridges can refill them right away.
     */
    public void deleteAllBridges(){
        dbs.delete(DATABASE_TABLE_BRIDGES, null, null);
        dbs.delete(DATABASE_TABLE_DIVORCES, null, null);
    }

    /**
     * dbs is never reopened, so no other method of this helper can be used after this call.
     */
    public void closeBase(){
        dbs.close();
    }
}
