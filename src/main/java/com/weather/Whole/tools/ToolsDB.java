/*
 * Wraps two SQLite databases for the weather app. The first is a writable one created on first
 * open. It keeps widget settings, cached weather text, the user's linked cities and friends. The
 * second is a city directory copied from a bundled raw resource, and this class only reads it.
 * openDB must run before any other method, because every query uses the two connections it sets,
 * and close releases both. Readers turn each cursor row into a model object and return null rather
 * than an empty list when nothing matches, while two lookups map a geocoded address to a directory
 * entry by comparing province, city and district names.
 */
package com.weather.Whole.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Address;
import android.text.TextUtils;
import android.util.Log;

import com.weather.Whole.R;
import com.weather.Whole.model.CityData;
import com.weather.Whole.model.HotCityData;
import com.weather.Whole.model.LinkCityData;
import com.weather.Whole.model.UserData;
import com.weather.Whole.model.WeatherData;
import com.weather.Whole.model.WidgetData;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 数据库操作类, 方便app 数据操作
 */
public class ToolsDB {
	/**
	 * Connection to the app's own four tables; null until openDB runs.
	 */
	private SQLiteDatabase connMain = null;
	/**
	 * Connection to the copied city directory, read by getHotCity, getCity and the two address
	 * lookups.
	 */
	private SQLiteDatabase connCity = null;

	/**
	 * Creates the four tables only if they are absent, so calling it again keeps stored rows. Then
	 * opens the directory file and runs upGrade, so a fresh install replaces the file's contents
	 * with the bundled copy.
	 */
	public void openDB(Context context) {
		/** 创建或打开数据库 */
		connMain = context.openOrCreateDatabase("xm_weather.db", Context.MODE_PRIVATE, null);
		/** 创建数据表widget */
		connMain.execSQL("CREATE TABLE IF NOT EXISTS widget (_id INTEGER PRIMARY KEY , widgetID INTEGER , widgetType INTEGER , widgetTime INTEGER , widgetPosID VARCHAR(50) )");
		/** 创建数据表weather */
		connMain.execSQL("CREATE TABLE IF NOT EXISTS weather (_id INTEGER PRIMARY KEY , _time INTEGER , posID VARCHAR(50) , infoType INTEGER , info VARCHAR(200) )");
		/** 创建数据表linkcity */
		connMain.execSQL("CREATE TABLE IF NOT EXISTS linkcity (_id INTEGER PRIMARY KEY , name VARCHAR(50) , posID VARCHAR(50) , _no INTEGER  )");
		/** 创建数据表friend */
		connMain.execSQL("CREATE TABLE IF NOT EXISTS friend (_id INTEGER PRIMARY KEY , _posID VARCHAR(50) , name VARCHAR(50) , phone VARCHAR(50) , flag INTEGER  )");
		/** 创建或打开数据库 */
		connCity = context.openOrCreateDatabase("miui_city.db", Context.MODE_PRIVATE, null);
		/** 升级数据库 */
		upGrade(connCity, 1, context);
	}

	/**
	 * 升级数据库
	 * 
	 * @param db
	 * @param version
	 */
	public void upGrade(SQLiteDatabase db, int version, Context context) {
		// A newly created database file reports version 0, so with the version 1 passed from
		// openDB the first open copies the resource and later opens skip it.
		int oldVersion = db.getVersion();
		if (version > oldVersion) {
			Log.w("DB", "Destroying all old data and re-create.");
			// The version is set only after a whole copy, so later opens with the same version leave
			// the file alone and a failed copy is tried again.
			if (initDBCity(context, true)) {
				db.setVersion(version);
			}
		}
	}

	/**
	 * 拷贝数据库 flag 当flag = true 则替换为最新版本
	 * 
	 * @param flag
	 * @return false when the copy failed
	 */
	private boolean initDBCity(Context context, boolean flag) {
		/** 得到数据库路径 */
		File databaseFile = context.getDatabasePath("miui_city.db");
		// With flag true the resource is always written. createNewFile only makes sure the file
		// exists, and the FileOutputStream below truncates any old contents before writing.
		try {
			if (flag) {
				/** 没有文件创建文件 有文件覆盖老文件 */
				databaseFile.createNewFile();
			} else if (!databaseFile.exists()) {
				databaseFile.createNewFile();
			} else {
				// With flag false an existing file is kept as it is and counted as success.
				return true;
			}
			/** 得到资源 */
			InputStream is = context.getResources().openRawResource(R.raw.miui_city);
			// The whole resource is read into one buffer sized by available(); readFully throws if
			// the stream ends before the buffer is full, which lands in the catch and returns
			// false.
			int lng = is.available();
			byte[] byt = new byte[lng];
			/** 读入流 */
			try {
				new DataInputStream(is).readFully(byt);
			} finally {
				is.close();
			}
			FileOutputStream fos = new FileOutputStream(databaseFile);
			try {
				fos.write(byt);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			// Any failure to create, read or write ends here, so upGrade leaves the stored version
			// unchanged.
			return false;
		}
		return true;
	}

	/** 关闭数据库 */
	public void close() {
		// Each connection is checked on its own, so close does nothing harmful when openDB never
		// ran or stopped part way.
		if(null!=connMain){
			connMain.close();
		}		
		if (null!=connCity) {
			connCity.close();
		}
	}

	/** 判断是否打开 */
	public boolean isOpen() {
		// True only when both connections exist and are open.
		return null!=connMain&&connMain.isOpen() && null!=connCity&&connCity.isOpen();
	}

	//----------------------------------------------------------------------------

	/**
	 * 获取热点城市
	 * 
	 * @return
	 */
	public ArrayList<HotCityData> getHotCity() {
		// Stays null when the query throws, so a missing hotcity table yields null instead of an
		// exception.
		ArrayList<HotCityData> list = null;
		Cursor c = null;
		try {
			c = connCity.query("hotcity", null, null, null, null, null, null);
		} catch (SQLiteException e) {
			Log.v("weather.tools.ToolsDB", "error", e);
		}
		if (c != null) {
			try {
				// An empty table returns null here; the finally block still closes the cursor.
				if (c.getCount() == 0) {
					return null;
				}
				c.moveToFirst();
				list = new ArrayList<HotCityData>();
				do {
					HotCityData city = new HotCityData();
					city.name = c.getString(c.getColumnIndex("name"));
					city.pid = c.getString(c.getColumnIndex("posID"));
					list.add(city);
				} while (c.moveToNext());
			} finally {
				c.close();
			}
		}
		return list;
	}

	/**
	 * 通过pid得到城市
	 * 
	 * @param pos
	 * @return
	 */
	public ArrayList<CityData> getCityByPID(String pos) {
		return getCity("posID = ?", new String[] { pos });
	}

	/**
	 * Passes the selection with no arguments, so the where text must be complete SQL with its
	 * values written in.
	 */
	public ArrayList<CityData> getCity(String where) {
		return getCity(where, null);
	}

	/**
	 * Returns every matching row of the city table with its hierarchy fields, name, id and
	 * coordinates as strings, or null when none match. A SQLiteException while reading rows is
	 * logged, and the rows read up to then are returned.
	 */
	public ArrayList<CityData> getCity(String where, String[] whereArgs) {
		ArrayList<CityData> list = null;
		Cursor c = connCity.query("city", null, where, whereArgs, null, null, null);
		if (c != null) {
			try {
				if (c.getCount() == 0) {
					return null;
				}
				c.moveToFirst();
				list = new ArrayList<CityData>();
				do {
					CityData city = new CityData();
					city.root = c.getString(c.getColumnIndex("root"));
					city.parent = c.getString(c.getColumnIndex("parent"));
					city.pinyin = c.getString(c.getColumnIndex("pinyin"));
					city.name = c.getString(c.getColumnIndex("name"));
					city.pid = c.getString(c.getColumnIndex("posID"));
					city.p_x = c.getString(c.getColumnIndex("x"));
					city.p_y = c.getString(c.getColumnIndex("y"));
					list.add(city);
				} while (c.moveToNext());
			} catch (SQLiteException e) {
				Log.e("weather.tools.ToolsDB", "error", e);
			} finally {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Scans the whole city table from the last row to the first. A row qualifies when the
	 * address's admin area contains its root and the locality contains its parent. A row whose
	 * name the district contains wins at once. Otherwise a row whose name the locality contains is
	 * kept. Only name and pid are filled in, or the result is null.
	 */
	public CityData getCityID(Address address){
		CityData ret = null;
		if(address==null){
			return ret;
		}
		Log.v("weather.tools.ToolsDB",
				String.format("getCityID() - administrative_area_level_1: %s; locality: %s; sublocality: %s",
						address.getAdminArea(),address.getLocality(),address.getSubLocality()));
		//省
		String province = null;
		//市
		String city = null;
		//区
		String district = null;
		province = address.getAdminArea();
		city = address.getLocality();
		district = address.getSubLocality();
		// Without province and city no row can pass the first check, so the lookup stops.
		if(TextUtils.isEmpty(province)||TextUtils.isEmpty(city)){
			return ret;
		}
		//没有区时用市代替
		if(TextUtils.isEmpty(district)){
			// For an address with no sublocality, the city name stands in, so a row named after
			// the city matches the first branch and ends the scan.
			district = city;
		}
		//查询数据库
		Cursor c = null;
		try {
			c = connCity.query("city", null, null, null, null, null, null);
			if (c != null) {
				if (c.getCount() == 0) {
					return null;
				}
				// Scanning backwards means that among several locality-only matches, the one
				// assigned last, nearest the top of the table, is returned.
				c.moveToLast();
				do {
					String root = c.getString(c.getColumnIndex("root"));
					String parent = c.getString(c.getColumnIndex("parent"));
					String name = c.getString(c.getColumnIndex("name"));
					// Matching uses contains, so the address text may carry extra words; an admin
					// area "Guangdong Province" still matches the root "Guangdong".
					if (province.contains(root) && city.contains(parent)) {
						if(district.contains(name)){
							ret = new CityData();
							ret.name = name;
							ret.pid = c.getString(c.getColumnIndex("posID"));
							break;
						}else if(city.contains(name)){
							ret = new CityData();
							ret.name = name;
							ret.pid = c.getString(c.getColumnIndex("posID"));
						}
					}
				} while (c.moveToPrevious());
			}
		} catch (SQLiteException e) {
			Log.e("weather.tools.ToolsDB", "error", e);
			ret = null;
		} finally {
			if(c!=null){
				c.close();
			}
		}
		return ret;
	}

	/**
	 * Uses the same backwards scan and two-level rule as getCityID, but each comparison goes
	 * through the match_ methods of the address info, which holds short and long forms of each
	 * component.
	 */
	public CityData getCityIDByAddressComponent(AddressComponentInfo mailingAddress){
		CityData ret = null;
		if(mailingAddress==null){
			return ret;
		}
		Log.v("weather.tools.ToolsDB",
				String.format("getCityIDByAddressComponent() - administrative_area_level_1: %s; %s; locality: %s; %s; sublocality: %s; %s",
						mailingAddress.administrative_area_level_1_short,mailingAddress.administrative_area_level_1_long,
						mailingAddress.locality_short,mailingAddress.locality_long,
						mailingAddress.sublocality_short,mailingAddress.sublocality_long));
		//区无效时用市代替
		if(!mailingAddress.isAllAddressComponentsValid()&&mailingAddress.isAdminAreaValid()&&mailingAddress.isLocalityValid()){
			mailingAddress.sublocality_short = mailingAddress.locality_short;
			mailingAddress.sublocality_long = mailingAddress.locality_long;
		}
		Cursor c = null;
		try {
			c = connCity.query("city", null, null, null, null, null, null);
			if (c != null) {
				if (c.getCount() == 0) {
					return null;
				}
				c.moveToLast();
				do {
					String root = c.getString(c.getColumnIndex("root"));
					String parent = c.getString(c.getColumnIndex("parent"));
					String name = c.getString(c.getColumnIndex("name"));
					if (mailingAddress.match_administrative_area_level_1(root) 
							&& mailingAddress.match_locality(parent)) {
						if(mailingAddress.match_sublocality(name)){
							ret = new CityData();
							ret.name = name;
							ret.pid = c.getString(c.getColumnIndex("posID"));
							break;
						}else if(mailingAddress.match_locality(name)){
							ret = new CityData();
							ret.name = name;
							ret.pid = c.getString(c.getColumnIndex("posID"));
						}
					}
				} while (c.moveToPrevious());
			}
		} catch (SQLiteException e) {
			Log.e("weather.tools.ToolsDB", "error", e);
			ret = null;
		} finally {
			if(c!=null){
				c.close();
			}
		}
		return ret;
	}
	
	//----------------------------------------------------------------------------

	/** 获取插件信息 */
	public ArrayList<WidgetData> getWidget(int[] widgetID){
		// A null or empty array returns null before any query runs.
		if(widgetID==null){
			return null;
		}
		if(widgetID.length==0){
			return null;
		}
		ArrayList<WidgetData> list = null;
		// Joins one equality per id with "or"; for {3, 7} the selection becomes widgetID=3 or
		// widgetID=7.
		StringBuilder strContidtion = new StringBuilder();
		for(int i=0;i<widgetID.length;i++){
			strContidtion.append("widgetID=");
			strContidtion.append(widgetID[i]);
			if(i!=widgetID.length-1){
				strContidtion.append(" or ");
			}
		}
		// Rows come back in table order, not in the order of the given ids, and ids without a row
		// are simply absent.
		Cursor c = connMain.query("widget", null, strContidtion.toString(), null, null, null, null);
		if (c != null) {
			try {
				if (c.getCount() == 0) {
					return null;
				}
				c.moveToFirst();
				list = new ArrayList<WidgetData>();
				do {
					WidgetData widData = new WidgetData();
					widData.wid = c.getInt(c.getColumnIndex("widgetID"));
					widData.type = c.getInt(c.getColumnIndex("widgetType"));
					widData.time = c.getLong(c.getColumnIndex("widgetTime"));
					widData.pid = c.getString(c.getColumnIndex("widgetPosID"));
					list.add(widData);
				} while (c.moveToNext());
			} finally {
				c.close();
			}
		}
		return list;
	}	
	
	/** 获取插件信息 */
	public ArrayList<WidgetData> getWidget(int widgetID){
		ArrayList<WidgetData> list = null;
		Cursor c = null;
		//如果是0 就查询所有的插件
		if(widgetID==0){
			c = connMain.query("widget", null, null, null, null, null, null);
		}else{
			c = connMain.query("widget", null, "widgetID=" + widgetID, null, null, null, null);
		}
		if (c != null) {
			try {
				if (c.getCount() == 0) {
					return null;
				}
				c.moveToFirst();
				list = new ArrayList<WidgetData>();
				do {
					WidgetData widget = new WidgetData();
					widget.wid = c.getInt(c.getColumnIndex("widgetID"));
					widget.type = c.getInt(c.getColumnIndex("widgetType"));
					widget.time = c.getLong(c.getColumnIndex("widgetTime"));
					widget.pid = c.getString(c.getColumnIndex("widgetPosID"));
					list.add(widget);
				} while (c.moveToNext());
			} finally {
				c.close();
			}
		}
		return list;
	}

	/** 插入插件信息 */
	public long insertWidget(int widgetID, int type, long time, String pid) {
		ContentValues cv = new ContentValues();
		cv.put("widgetID", widgetID);
		cv.put("widgetType", type);
		cv.put("widgetTime", time);
		cv.put("widgetPosID", pid);
		return connMain.insert("widget", null, cv);
	}

	/** 更新插件信息 */
	public void updateWidget(int widgetID, String pid) {
		ContentValues cv = new ContentValues();
		cv.put("widgetPosID", pid);
		connMain.update("widget", cv, "widgetID=" + widgetID, null);
	}

	/** 删除插件信息 */
	public void deleteWidget(int widgetID) {
		// Removes all rows with this widgetID.
		connMain.delete("widget", "widgetID=" + widgetID, null);
	}
	//--------------------------------------------------------------------------------------------

	/** 得到天气信息 */
	public WeatherData getWeather(String pid, int type) {
		WeatherData data = null;
		// pid is matched with like, so % or _ in it act as wildcards. Only the first matching row
		// is read, giving its update time and info text.
		Cursor c = connMain.query("weather", null, "posID like ? and infoType=" + type, new String[] { pid }, null, null, null);
		if (c != null) {
			try {
				if (c.getCount() == 0) {
					return null;
				}
				c.moveToFirst();
				data = new WeatherData();
				data.updateTime = c.getLong(c.getColumnIndex("_time"));
				data.info = c.getString(c.getColumnIndex("info"));
			} finally {
				c.close();
			}
		}
		return data;
	}

	/** 插入天气信息 */
	public long insertWeather(long time, String pos, int type, String info) {
		ContentValues cv = new ContentValues();
		cv.put("_time", time);
		cv.put("posID", pos);
		cv.put("infoType", type);
		cv.put("info", info);
		return connMain.insert("weather", null, cv);
	}

	/** 更新天气信息 */
	public void updateWeather(long time, String pos, int type, String info) {
		ContentValues cv = new ContentValues();
		cv.put("_time", time);
		cv.put("info", info);
		// Updates every row whose posID matches the like pattern for this type and reports no
		// count, so a pair with no row stays absent.
		connMain.update("weather", cv, "posID like ? and infoType=" + type, new String[] { pos });
	}
	//--------------------------------------------------------------------------------------------

	/** 获取链接城市 */
	public ArrayList<LinkCityData> getLinkCity(String where) {
		ArrayList<LinkCityData> list = null;
		// Orders by _no descending, then by _id; for _no values 2, 0, 0 the row with 2 comes first
		// and the two zeros follow in insertion order.
		Cursor c = connMain.query("linkcity", null, where, null, null, null, "_no DESC ,_id");
		if (c != null) {
			try {
				if (c.getCount() == 0) {
					return null;
				}
				c.moveToFirst();
				list = new ArrayList<LinkCityData>();
				do {
					LinkCityData city = new LinkCityData();
					city.id = c.getInt(c.getColumnIndex("_id"));
					city.name = c.getString(c.getColumnIndex("name"));
					city.pid = c.getString(c.getColumnIndex("posID"));
					city.no = c.getInt(c.getColumnIndex("_no"));
					list.add(city);
				} while (c.moveToNext());
			} finally {
				c.close();
			}
		}
		return list;
	}

	/** 插入链接城市 */
	public long insertLinkCity(String name, String pos) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("posID", pos);
		cv.put("_no", 0);
		return connMain.insert("linkcity", null, cv);
	}

	/** 更新链接城市 */
	public void updateLinkCityOrder(int id, int order) {
		ContentValues cv = new ContentValues();
		cv.put("_no", order);
		connMain.update("linkcity", cv, "_id=" + id, null);
	}

	/** 删除链接城市 */
	public void deleteLinkCity(String pid) {
		connMain.delete("linkcity", "posID=?", new String[] { pid });
	}
	
	//----------------------------------------------------------------------------

	/** 得到好友信息 */
	public ArrayList<UserData> getFriend(String where) {
		ArrayList<UserData> list = null;
		Cursor c = connMain.query("friend", null, where, null, null, null, null);
		if (c != null) {
			try {
				if (c.getCount() == 0) {
					return null;
				}
				c.moveToFirst();
				list = new ArrayList<UserData>();
				do {
					UserData friend = new UserData();
					friend.id = String.valueOf(c.getInt(c.getColumnIndex("_id")));
					friend.pid = c.getString(c.getColumnIndex("_posID"));
					friend.name = c.getString(c.getColumnIndex("name"));
					friend.phone = c.getString(c.getColumnIndex("phone"));
					friend.flag = String.valueOf(c.getInt(c.getColumnIndex("flag")));
					list.add(friend);
				} while (c.moveToNext());
			} finally {
				c.close();
			}
		}
		return list;
	}

	/** 插入好友 */
	public long insertFriend(String pos, String name, String phone, int flag) {
		ContentValues cv = new ContentValues();
		cv.put("_posID", pos);
		// A null name or phone is stored as an empty string, so rows written here never give
		// getFriend a null for them.
		cv.put("name", name == null ? "" : name);
		cv.put("phone", phone == null ? "" : phone);
		cv.put("flag", flag);
		return connMain.insert("friend", null, cv); 
	}
	
	/** 删除好友 */
	public void deleteFriend(String posid, int flag) {
		connMain.delete("friend", "_posID=? AND flag=" + flag, new String[] { posid });
	}
	/**
	 * Removes only the row with this _id.
	 */
	public void deleteFriend(int id) {
		connMain.delete("friend", "_id=" + id, null);
	}
}
