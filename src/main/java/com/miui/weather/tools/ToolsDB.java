/*
 * Wraps two SQLite databases for a weather app: a private store with widget settings, cached
 * weather text, linked cities and friend entries, and a city lookup database filled by copying a
 * bundled raw resource over its file. openDB has to run before any other method, since it opens
 * both handles, creates the four private tables when absent and, while the city file's version is
 * below 1, replaces its contents with the bundled copy. Query methods walk a cursor into model
 * objects and close it in a finally block; insert methods return the row id given by
 * SQLiteDatabase.insert.
 */
package com.miui.weather.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Address;
import android.text.TextUtils;
import android.util.Log;

import com.miui.weather.model.CityData;
import com.miui.weather.model.HotCityData;
import com.miui.weather.model.LinkCityData;
import com.miui.weather.model.UserData;
import com.miui.weather.model.WeatherData;
import com.miui.weather.model.WidgetData;
import com.weather.Whole.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class ToolsDB {
    /**
     * Handle for the widget, weather, linkcity and friend tables; it stays null until openDB runs,
     * so every method using those tables needs openDB first.
     */
    private SQLiteDatabase mainDb = null;
    /**
     * Handle for the city and hotcity tables, which are not created here but come from the bundled
     * file; this class only queries it.
     */
    private SQLiteDatabase cityDb = null;

    /**
     * CREATE TABLE IF NOT EXISTS leaves existing tables and rows in place, so running this on
     * every start keeps cached data. The city database is opened before upGrade so its stored
     * version can be read from this handle.
     */
    public void openDB(Context ctx) {
        mainDb = ctx.openOrCreateDatabase("xm_weather.db", Context.MODE_PRIVATE, null);
        mainDb.execSQL("CREATE TABLE IF NOT EXISTS widget (_id INTEGER PRIMARY KEY , widgetID INTEGER , widgetType INTEGER , widgetTime INTEGER , widgetPosID VARCHAR(50) )");
        mainDb.execSQL("CREATE TABLE IF NOT EXISTS weather (_id INTEGER PRIMARY KEY , _time INTEGER , posID VARCHAR(50) , infoType INTEGER , info VARCHAR(200) )");
        mainDb.execSQL("CREATE TABLE IF NOT EXISTS linkcity (_id INTEGER PRIMARY KEY , name VARCHAR(50) , posID VARCHAR(50) , _no INTEGER  )");
        mainDb.execSQL("CREATE TABLE IF NOT EXISTS friend (_id INTEGER PRIMARY KEY , _posID VARCHAR(50) , name VARCHAR(50) , phone VARCHAR(50) , flag INTEGER  )");

        cityDb = ctx.openOrCreateDatabase("miui_city.db", Context.MODE_PRIVATE, null);
        // A file already at version 1 or higher is left as it is, so raising this number makes the
        // next open copy the bundled data again.
        upGrade(cityDb, 1, ctx);
    }

    /**
     * Rebuilds the city database only when its stored version is below newVersion. A fresh file
     * reports version 0, so the first open with newVersion 1 copies the bundled data. The version
     * is written only after a whole copy, so a copy that fails is retried on the next open.
     */
    public void upGrade(SQLiteDatabase db, int newVersion, Context ctxt) {
        int ver = db.getVersion();
        if (newVersion > ver) {
            // Passed as true, so an existing city file is overwritten rather than kept.
            boolean forceUpdate = true;
            Log.w("DB", "Destroying all old data and re-create.");
            if (initDBCity(ctxt, forceUpdate)) {
                db.setVersion(newVersion);
            }
        }
    }

    /**
     * With forceUpdate true, any existing city file is overwritten with the bundled raw resource.
     * With false, an existing file is kept untouched. Failures are caught here and reported to the
     * caller as false.
     */
    private boolean initDBCity(Context ctxt, boolean forceUpdate) {
        // getDatabasePath resolves the same name that openDB passed to openOrCreateDatabase, so
        // the copy replaces the bytes of the file behind cityDb.
        File DB_path = ctxt.getDatabasePath("miui_city.db");
        try {
            if (forceUpdate) {
                // createNewFile just returns false when the file already exists; the
                // FileOutputStream below truncates it in either case.
                DB_path.createNewFile();
            } else if (DB_path.exists()) {
                return true;
            } else {
                DB_path.createNewFile();
            }
            InputStream is = ctxt.getResources().openRawResource(R.raw.miui_city);
            // The whole resource is read into memory, sized by available(), before the target file
            // is opened, so a failed read leaves the existing file as it was.
            int lng = is.available();
            byte[] byt = new byte[lng];
            try {
                new DataInputStream(is).readFully(byt);
            } finally {
                is.close();
            }
            // Opening the stream truncates the file, and only then are the buffered bytes written.
            FileOutputStream fos = new FileOutputStream(DB_path);
            try {
                fos.write(byt);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The fields are not reset to null, so after this isOpen turns false through
     * SQLiteDatabase.isOpen rather than through the null checks.
     */
    public void close() {
        if (mainDb != null)
            mainDb.close();
        if (cityDb != null)
            cityDb.close();
    }

    /**
     * True only when openDB has set both handles and neither has been closed since.
     */
    public boolean isOpen() {
        return (mainDb != null && mainDb.isOpen() && cityDb != null && cityDb
                .isOpen());
    }

    // --------------------------------------------------------------------------------
    // hot city table
    // --------------------------------------------------------------------------------
    public ArrayList<HotCityData> getHotCity() {
        ArrayList<HotCityData> data = null;
        Cursor cursor = null;
        try {
            // A query error is logged and leads to the same null result as an empty table.
            cursor = cityDb.query("hotcity", null,
                    null, null, null, null, null);
        } catch (SQLiteException e) {
            Log.v("weather.tools.ToolsDB", "error", e);
        }
        if (cursor == null)
            return data;
        try {
            // An empty result gives null rather than an empty list, as in every list query below;
            // the finally block still closes the cursor.
            if (cursor.getCount() == 0)
                return null;
            cursor.moveToFirst();
            data = new ArrayList<HotCityData>();
            do {
                HotCityData city = new HotCityData();
                city.name = cursor.getString(cursor.getColumnIndex("name"));
                city.pid = cursor.getString(cursor.getColumnIndex("posID"));
                data.add(city);
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return data;
    }

    // --------------------------------------------------------------------------------
    // city table
    // --------------------------------------------------------------------------------
    public ArrayList<CityData> getCityByPID(String pid) {
        // The id is bound as an argument and matched exactly; a null pid becomes the text "null"
        // through String.valueOf.
        return getCity("posID = ?", new String[]{String.valueOf(pid)});
    }

    /**
     * select is a raw WHERE clause with no bound arguments, so any values in it must be quoted by
     * the caller; null selects every city row.
     */
    public ArrayList<CityData> getCity(String select) {
        return getCity(select, null);
    }

    /**
     * A SQLiteException while reading rows is logged and the rows read so far are returned,
     * because the list is created before the loop starts.
     */
    private ArrayList<CityData> getCity(String select, String[] selectionArgs) {
        ArrayList<CityData> data = null;
        Cursor cursor = cityDb.query("city", null, select, selectionArgs, null, null,
                null);
        if (cursor == null)
            return data;
        try {
            if (cursor.getCount() == 0)
                return null;
            cursor.moveToFirst();
            data = new ArrayList<CityData>();
            do {
                CityData city = new CityData();
                city.root = cursor.getString(cursor.getColumnIndex("root"));
                city.parent = cursor.getString(cursor
                        .getColumnIndex("parent"));
                city.pinyin = cursor.getString(cursor
                        .getColumnIndex("pinyin"));
                city.name = cursor.getString(cursor.getColumnIndex("name"));
                city.pid = cursor.getString(cursor.getColumnIndex("posID"));
                city.p_x = cursor.getString(cursor.getColumnIndex("x"));
                city.p_y = cursor.getString(cursor.getColumnIndex("y"));
                data.add(city);
            } while (cursor.moveToNext());
        } catch (SQLiteException e) {
            Log.e("weather.tools.ToolsDB", "error", e);
        } finally {
            cursor.close();
        }
        return data;
    }

    /**
     * Matches a geocoded Address against every city row by substring: a row qualifies only when
     * its root occurs in the admin area and its parent occurs in the locality. A missing admin
     * area or locality gives null without a query.
     */
    public CityData getCityID(Address address) {
        if (address == null)
            return null;
        Log.v("weather.tools.ToolsDB",
                String.format("getCityID() - administrative_area_level_1: %s; locality: %s; sublocality: %s",
                        address.getAdminArea(),
                        address.getLocality(),
                        address.getSubLocality()));
        String adminArea = address.getAdminArea();
        String locality = address.getLocality();
        String subLocality = address.getSubLocality();
        if (TextUtils.isEmpty(adminArea) || TextUtils.isEmpty(locality))
            return null;
        // With no sublocality the locality stands in, so any qualifying row whose name occurs in
        // the locality matches at the first test and ends the scan.
        if (TextUtils.isEmpty(subLocality))
            subLocality = locality;
        CityData data = null;
        Cursor cursor = null;
        try {
            cursor = cityDb.query("city", null, null, null,
                    null, null, null);
        } catch (SQLiteException e) {
            Log.e("weather.tools.ToolsDB", "error", e);
        }
        if (cursor == null)
            return null;
        try {
            if (cursor.getCount() == 0)
                return null;
            // Rows are scanned from last to first. A row whose name occurs in the sublocality is
            // returned at once; one whose name only occurs in the locality is kept as a fallback
            // and replaced by any later fallback, so the qualifying row nearest the start of the
            // table wins if no sublocality match turns up. With locality "Alpha City" and
            // sublocality "Beta District", a row named "Beta" ends the scan, while a row named
            // "Alpha" is only the fallback.
            cursor.moveToLast();
            do {
                String administrative_area_level_1 = cursor.getString(cursor.getColumnIndex("root"));
                String parent = cursor.getString(cursor.getColumnIndex("parent"));
                String sublocality = cursor.getString(cursor.getColumnIndex("name"));
                if (adminArea.contains(administrative_area_level_1)
                        && locality.contains(parent)) {
                    if (subLocality.contains(sublocality)) {
                        data = new CityData();
                        data.name = sublocality;
                        data.pid = cursor.getString(cursor
                                .getColumnIndex("posID"));
                        break;
                    } else if (locality.contains(sublocality)) {
                        data = new CityData();
                        data.name = sublocality;
                        data.pid = cursor.getString(cursor
                                .getColumnIndex("posID"));
                    }
                }
            } while (cursor.moveToPrevious());
        } catch (SQLiteException e) {
            Log.e("weather.tools.ToolsDB", "error", e);
            // A read error drops any fallback found so far and yields null.
            data = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return data;
    }

    /**
     * Same backward scan and fallback rule as getCityID, but each comparison of a row's root,
     * parent and name is delegated to the match methods of info.
     */
    public CityData getCityIDByAddressComponent(AddressComponentInfo info) {
        if (info == null)
            return null;
        Log.v("weather.tools.ToolsDB",
                String.format("getCityIDByAddressComponent() - administrative_area_level_1: %s; %s; locality: %s; %s; sublocality: %s; %s",
                        info.administrative_area_level_1_short, info.administrative_area_level_1_long,
                        info.locality_short, info.locality_long,
                        info.sublocality_short, info.sublocality_long));
        // When not all components are valid but the admin area and locality are, the sublocality
        // fields are overwritten with the locality values; this changes the caller's info object.
        if (!info.isAllAddressComponentsValid() && info.isAdminAreaValid() && info.isLocalityValid()) {
            info.sublocality_short = info.locality_short;
            info.sublocality_long = info.locality_long;
        }
        CityData data = null;
        Cursor cursor = null;
        try {
            cursor = cityDb.query("city", null, null, null,
                    null, null, null);
        } catch (SQLiteException e) {
            Log.e("weather.tools.ToolsDB", "error", e);
        }
        if (cursor == null)
            return null;
        try {
            if (cursor.getCount() == 0)
                return null;
            cursor.moveToLast();
            do {
                String administrative_area_level_1 = cursor.getString(cursor.getColumnIndex("root"));
                String locality = cursor.getString(cursor.getColumnIndex("parent"));
                String sublocality = cursor.getString(cursor.getColumnIndex("name"));
                if (info.match_administrative_area_level_1(administrative_area_level_1)
                        && info.match_locality(locality)) {
                    if (info.match_sublocality(sublocality)) {
                        data = new CityData();
                        data.name = sublocality;
                        data.pid = cursor.getString(cursor
                                .getColumnIndex("posID"));
                        break;
                    } else if (info.match_locality(sublocality)) {
                        data = new CityData();
                        data.name = sublocality;
                        data.pid = cursor.getString(cursor
                                .getColumnIndex("posID"));
                    }
                }
            } while (cursor.moveToPrevious());
        } catch (SQLiteException e) {
            Log.e("weather.tools.ToolsDB", "error", e);
            data = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return data;
    }

    // --------------------------------------------------------------------------------
    // widget table
    // --------------------------------------------------------------------------------

    public ArrayList<WidgetData> getWidget(int[] widgetID) {
        // A null or empty array returns null without querying.
        if (widgetID == null)
            return null;
        if (widgetID.length == 0)
            return null;
        ArrayList<WidgetData> data = null;
        // Builds an OR chain of literal ids, so {3, 7} gives "widgetID=3 or widgetID=7". Rows come
        // back in table order, not array order, an id repeated in the array does not repeat its
        // row, and ids with no row are simply absent.
        StringBuilder strContidtion = new StringBuilder();
        for (int i = 0; i < widgetID.length; i++) {
            strContidtion.append("widgetID=").append(widgetID[i]);
            if (i != widgetID.length - 1)
                strContidtion.append(" or ");
        }
        Cursor cursor = mainDb.query("widget", null, strContidtion.toString(),
                null, null, null, null);
        if (cursor == null)
            return data;
        try {
            if (cursor.getCount() == 0)
                return null;
            cursor.moveToFirst();
            data = new ArrayList<WidgetData>();
            do {
                WidgetData widData = new WidgetData();
                widData.wid = cursor.getInt(cursor
                        .getColumnIndex("widgetID"));
                widData.type = cursor.getInt(cursor
                        .getColumnIndex("widgetType"));
                widData.time = cursor.getLong(cursor
                        .getColumnIndex("widgetTime"));
                widData.pid = cursor.getString(cursor
                        .getColumnIndex("widgetPosID"));
                data.add(widData);
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return data;
    }

    public ArrayList<WidgetData> getWidget(int widgetID) {
        ArrayList<WidgetData> data = null;
        Cursor cursor = null;
        // Zero is taken as "all widgets" rather than as an id, so every row of the table is
        // returned.
        if (widgetID == 0)
            cursor = mainDb.query("widget", null, null, null, null, null, null);
        else
            cursor = mainDb.query("widget", null, "widgetID=" + widgetID, null,
                    null, null, null);
        if (cursor == null)
            return data;
        try {
            if (cursor.getCount() == 0)
                return null;
            cursor.moveToFirst();
            data = new ArrayList<WidgetData>();
            do {
                WidgetData widget = new WidgetData();
                widget.wid = cursor.getInt(cursor.getColumnIndex("widgetID"));
                widget.type = cursor
                        .getInt(cursor.getColumnIndex("widgetType"));
                widget.time = cursor.getLong(cursor
                        .getColumnIndex("widgetTime"));
                widget.pid = cursor.getString(cursor
                        .getColumnIndex("widgetPosID"));
                data.add(widget);
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return data;
    }

    /**
     * The table has no unique constraint on widgetID, so a second insert for the same id adds
     * another row instead of replacing the first, and getWidget then returns both. The result is
     * -1 when the insert fails.
     */
    public long insertWidget(int widgetID, int widgetType, long widgetTime,
                             String widgetPosID) {
        ContentValues cv = new ContentValues();
        cv.put("widgetID", widgetID);
        cv.put("widgetType", widgetType);
        cv.put("widgetTime", widgetTime);
        cv.put("widgetPosID", widgetPosID);
        return mainDb.insert("widget", null, cv);
    }

    /**
     * Only the position id changes; type and time keep their stored values, and every row carrying
     * this widgetID is updated.
     */
    public void updateWidget(int widgetID, String widgetPosID) {
        ContentValues cv = new ContentValues();
        cv.put("widgetPosID", widgetPosID);
        mainDb.update("widget", cv, "widgetID=" + widgetID, null);
    }

    /**
     * Removes every row carrying this widgetID; an unknown id deletes nothing.
     */
    public void deleteWidget(int widgetID) {
        mainDb.delete("widget", "widgetID=" + widgetID, null);
    }

    // --------------------------------------------------------------------------------
    // weather table
    // --------------------------------------------------------------------------------
    public WeatherData getWeather(String posID, int type) {
        WeatherData data = null;
        // posID is compared with LIKE, so % and _ inside it act as SQLite wildcards and ASCII case
        // is ignored, while infoType must match exactly. Only the first matching row is read,
        // giving its update time and info text.
        Cursor cursor = mainDb.query("weather", null, "posID like ? and infoType="
                + type, new String[]{String.valueOf(posID)}, null, null, null);
        if (cursor == null)
            return data;
        try {
            if (cursor.getCount() == 0)
                return null;
            cursor.moveToFirst();
            data = new WeatherData();
            data.updateTime = cursor
                    .getLong(cursor.getColumnIndex("_time"));
            data.info = cursor.getString(cursor.getColumnIndex("info"));
        } finally {
            cursor.close();
        }
        return data;
    }

    /**
     * Adds a row without looking for one with the same posID and type; since getWeather reads only
     * the first match, updateWeather is what changes an existing entry.
     */
    public long insertWeather(long updateTime, String posID, int type,
                              String info) {
        ContentValues cv = new ContentValues();
        cv.put("_time", updateTime);
        cv.put("posID", posID);
        cv.put("infoType", type);
        cv.put("info", info);
        return mainDb.insert("weather", null, cv);
    }

    /**
     * Rewrites _time and info in place and leaves posID and infoType as they are; when no row
     * matches, nothing is written and no row is created.
     */
    public void updateWeather(long updateTime, String posID, int type,
                              String info) {
        ContentValues cv = new ContentValues();
        cv.put("_time", updateTime);
        cv.put("info", info);
        mainDb.update("weather", cv, "posID like ? and infoType="
                + type, new String[]{String.valueOf(posID)});
    }

    // --------------------------------------------------------------------------------
    // linkcity table
    // --------------------------------------------------------------------------------
    public ArrayList<LinkCityData> getLinkCity(String select) {
        ArrayList<LinkCityData> data = null;
        // Ordered by _no descending, then _id ascending: rows with _no 5 at _id 2 and _no 0 at
        // _ids 1 and 4 come back as 2, 1, 4.
        Cursor cursor = mainDb.query("linkcity", null, select, null, null,
                null, "_no DESC ,_id");
        if (cursor == null)
            return data;
        try {
            if (cursor.getCount() == 0)
                return null;
            cursor.moveToFirst();
            data = new ArrayList<LinkCityData>();
            do {
                LinkCityData city = new LinkCityData();
                city.id = cursor.getInt(cursor.getColumnIndex("_id"));
                city.name = cursor.getString(cursor.getColumnIndex("name"));
                city.pid = cursor.getString(cursor.getColumnIndex("posID"));
                city.no = cursor.getInt(cursor.getColumnIndex("_no"));
                data.add(city);
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return data;
    }

    /**
     * New entries start at _no 0, so they follow any city given a higher _no and, among zeros,
     * sort by insertion id.
     */
    public long insertLinkCity(String name, String pid) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("posID", pid);
        cv.put("_no", 0);
        return mainDb.insert("linkcity", null, cv);
    }

    /**
     * Targets one row by its _id and rewrites only its sort key, which getLinkCity applies on its
     * next call.
     */
    public void updateLinkCityOrder(int _id, int _no) {
        ContentValues cv = new ContentValues();
        cv.put("_no", _no);
        mainDb.update("linkcity", cv, "_id=" + _id, null);
    }

    /**
     * Matches posID exactly, not with LIKE as the weather queries do, and removes every link row
     * with that id.
     */
    public void deleteLinkCity(String pid) {
        mainDb.delete("linkcity", "posID=?", new String[]{String.valueOf(pid)});
    }

    // --------------------------------------------------------------------------------
    // friend table
    // --------------------------------------------------------------------------------
    public ArrayList<UserData> getFriend(String select) {
        ArrayList<UserData> data = null;
        Cursor cursor = mainDb.query("friend", null, select, null, null, null,
                null);
        if (cursor == null)
            return data;
        try {
            if (cursor.getCount() == 0)
                return null;
            cursor.moveToFirst();
            data = new ArrayList<UserData>();
            do {
                UserData friend = new UserData();
                // _id and flag are read as integers and handed to the model as decimal text, so 12
                // becomes "12"; the position column here is named _posID.
                friend.id = String.valueOf(cursor.getInt(cursor
                        .getColumnIndex("_id")));
                friend.pid = cursor.getString(cursor
                        .getColumnIndex("_posID"));
                friend.name = cursor.getString(cursor.getColumnIndex("name"));
                friend.phone = cursor
                        .getString(cursor.getColumnIndex("phone"));
                friend.flag = String.valueOf(cursor.getInt(cursor
                        .getColumnIndex("flag")));
                data.add(friend);
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return data;
    }

    public long insertFriend(String posID, String name, String phone, int flag) {
        ContentValues cv = new ContentValues();
        cv.put("_posID", posID);
        // Null name and phone are stored as empty strings, so rows inserted here give getFriend
        // empty strings rather than nulls for those columns.
        if (name == null)
            name = "";
        cv.put("name", name);
        if (phone == null)
            phone = "";
        cv.put("phone", phone);
        cv.put("flag", flag);
        return mainDb.insert("friend", null, cv);
    }

    /**
     * Removes rows only where both the position id and the flag match; rows for the same id with
     * another flag stay.
     */
    public void deleteFriend(String pid, int flag) {
        mainDb.delete("friend", "_posID=? AND flag=" + flag, new String[]{String.valueOf(pid)});
    }

    public void deleteFriend(int id) {
        mainDb.delete("friend", "_id=" + id, null);
    }
}
