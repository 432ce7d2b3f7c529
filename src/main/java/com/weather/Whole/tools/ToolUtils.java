/*
 * Static helpers for the weather app. They start its activities with "intent_key_*" extras and
 * broadcast widget refreshes. They schedule a per-minute alarm broadcast to ServiceUpdateWeather
 * and pick the next city a widget should show. They also parse temperature and weather strings,
 * decide day or night from two clock times, and look up contacts. The city helpers combine ToolsDB
 * rows with the GPS city held in ToolsArchive slots 0–2, and updateWidgetFromGps reuses
 * startServiceUpdate to refresh after repointing widgets.
 */
package com.weather.Whole.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.weather.Whole.ActivityAbout;
import com.weather.Whole.ActivityFindCity;
import com.weather.Whole.ActivityLove;
import com.weather.Whole.ActivitySetCity;
import com.weather.Whole.ActivityWeatherCycle;
import com.weather.Whole.ActivityWeatherRange;
import com.weather.Whole.Config;
import com.weather.Whole.model.LinkCityData;
import com.weather.Whole.model.WidgetData;
import com.weather.Whole.service.ServiceUpdateWeather;
import com.weather.Whole.widget.Widget_1x4;
import com.weather.Whole.widget.Widget_2x4;
import com.weather.Whole.R;

import java.util.ArrayList;
import java.util.Calendar;

public class ToolUtils {	
	
	public static void gotoWidget(Context context, int widget) {
		Intent intent = null;
		// Value 0 targets Widget_1x4 and 1 targets Widget_2x4. Any other value leaves intent null,
		// so nothing is sent.
		switch (widget) {
		case 0:
			intent = new Intent(context, Widget_1x4.class);
			break;
		case 1:
			intent = new Intent(context, Widget_2x4.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			// The broadcast is explicit to the widget class and carries the refresh action string.
			intent.setAction("com.weather.Whole.updatewidget");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * @see ActivityFindCity 
	 * @param context
	 */
	public static void gotoFindCity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityFindCity.class);
		context.startActivity(intent);
	}
	
	/**
	 * @see ActivitySetCity 
	 * @param context
	 */
	public static void gotoSetCity(Context context, String strCityName, String strCityPid) {
		Intent intent = new Intent();
		intent.setClass(context, ActivitySetCity.class);
		// The name and id keys are the same strings used by gotoWeatherRange and gotoWeatherCycle.
		intent.putExtra("intent_key_city_name", strCityName);
		intent.putExtra("intent_key_city_id", strCityPid);
		context.startActivity(intent);
	}
	
	/**
	 * @see ActivityWeatherRange 
	 * @param context
	 * @param strCityName
	 * @param strCityPid
	 * @param strCityParam1
	 */
	public static void gotoWeatherRange(Context context, String strCityName, String strCityPid, String strCityParam1) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityWeatherRange.class);
		intent.putExtra("intent_key_city_id", strCityPid);
		intent.putExtra("intent_key_city_name", strCityName);
		intent.putExtra("intent_key_activity_param_1", strCityParam1);
		context.startActivity(intent);
	}
	
	/**
	 * @see ActivityWeatherCycle 
	 * @param context
	 * @param src
	 * @param strCityName
	 * @param strCityPid
	 */
	public static void gotoWeatherCycle(Context context, String src, String strCityName, String strCityPid) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityWeatherCycle.class);
		intent.putExtra("intent_key_activity_src", src);
		intent.putExtra("intent_key_city_name", strCityName);
		intent.putExtra("intent_key_city_id", strCityPid);
		context.startActivity(intent);
	}
	
	/**
	 * @see ActivityWeatherCycle 
	 * @param context
	 * @param src
	 * @param strCityName
	 * @param strCityPid
	 */
	public static void gotoWeatherCycle(Context context, String src, String strCityName, String strCityPid, String param1, String param2) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityWeatherCycle.class);
		intent.putExtra("intent_key_activity_src", src);
		intent.putExtra("intent_key_city_name", strCityName);
		intent.putExtra("intent_key_city_id", strCityPid);
		intent.putExtra("intent_key_activity_param_1", param1);
		intent.putExtra("intent_key_activity_param_2", param2);
		context.startActivity(intent);
	}
	
	/**
	 * @see ActivityLove 
	 * @param context
	 * @param src
	 * @param param1
	 * @param param2
	 */
	public static void gotoLove(Context context, String src, String param1, String param2) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityLove.class);
		intent.putExtra("intent_key_activity_src", src);
		intent.putExtra("intent_key_activity_param_1", param1);
		intent.putExtra("intent_key_activity_param_2", param2);
		context.startActivity(intent);
	}
	
	/**
	 * @see ActivityAbout 
	 * @param context
	 */
	public static void gotoAbout(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityAbout.class);
		context.startActivity(intent);
	}
	
	public static void startServiceUpdate(Context context, boolean blnSend) {
		AlarmManager objAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(context, ServiceUpdateWeather.class);
		// Request code 0 with an intent for the same component matches the one built in
		// stopServiceUpdate. FLAG_CANCEL_CURRENT drops any earlier pending intent before a new one
		// is made.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// With blnSend true an update is broadcast at once, before the first alarm fires.
		if (blnSend) {
			context.sendBroadcast(intent);
		}
		
		long firstTime = System.currentTimeMillis();
		// The start time is rounded down to a whole minute, then moved one minute on. For example
		// 12:00:37.5 becomes 12:00:00, then 12:01:00. The alarm repeats every 60000 ms. RTC does
		// not wake a sleeping device.
		firstTime -= firstTime % DateUtils.MINUTE_IN_MILLIS;
        firstTime += DateUtils.MINUTE_IN_MILLIS;
		objAlarm.setRepeating(AlarmManager.RTC, firstTime, DateUtils.MINUTE_IN_MILLIS, sender);
	}
	
	public static void stopServiceUpdate(Context context) {
		AlarmManager objAlarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(context, ServiceUpdateWeather.class);
		// An equal intent and request code let cancel find the alarm set by startServiceUpdate.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		objAlarm.cancel(sender);
	}
	
	public static void toastNoHaveNet(Context context) {
		Toast.makeText(context, R.string.app_nohave_net, Toast.LENGTH_SHORT).show();
	}
	
	public static void toastUnquietNet(Context context) {
		Toast.makeText(context, R.string.app_unquiet_net, Toast.LENGTH_SHORT).show();
	}
	
	public static void updateWidgetFromGps(Context context, ToolsDB db, String pid) {
		// For each widget row whose pid is not among the linked cities, the widget is repointed to
		// the given pid and an immediate update is broadcast. The broadcast happens once per such
		// widget, not once overall.
		ArrayList<WidgetData> objWidget = db.getWidget(0);
		ArrayList<LinkCityData> objCity = db.getLinkCity(null);
		
		boolean blnIsFind = false;
		
		int nW = (objWidget == null) ? 0 : objWidget.size();
		int nC = (objCity == null) ? 0 : objCity.size();
		for(int i=0; i<nW; i++) {
			// Reset per widget so one widget's match does not carry over to the next.
			blnIsFind = false;
			
			String w_pid = objWidget.get(i).pid;
			int w_wid = objWidget.get(i).wid;
			for(int j=0; j<nC; j++) {
				String c_pid = objCity.get(j).pid;
				if (w_pid.equals(c_pid)) {
					blnIsFind = true;
					break;
				}
			}
			
			if (!blnIsFind) {
				db.updateWidget(w_wid, pid);
				startServiceUpdate(context, true);
			}
		}
	}
	
	/**
	 * The city list is cycled with wrap-around. The GPS city from archive slots 0 and 1 is
	 * appended last when slot 2 is true. The result is the pid after the one the widget's first
	 * row shows. For example, with [A, B, gps] a widget on B gets gps, a widget on gps gets
	 * (2+1)%3 = 0, so A, and a pid not in the list gets index 0.
	 */
	public static String getNextLinkCityId(Context context, ToolsDB db, int widgetID) {
		ToolsArchive config = ToolsArchive.getIntance(context);
		ArrayList<WidgetData> objWidget = db.getWidget(widgetID);
		ArrayList<LinkCityData> objCity = db.getLinkCity(null);
		boolean blnGps = (Boolean)config.getArchiveData(2);
		if (blnGps) {
			// Allocating a list here means GPS mode always has at least one city to return.
			if (objCity == null) {
				objCity = new ArrayList<LinkCityData>();
			}
			LinkCityData city = new LinkCityData();
			city.name = (String)config.getArchiveData(1);
			city.pid = (String)config.getArchiveData(0);
			objCity.add(city);
		}
		if (objCity != null) {
			int nums = objCity.size();
			String pid = objWidget.get(0).pid;
			LinkCityData city = null;
			int index = 0;
			String cityPid = null;
			for(int i=0; i<nums; i++) {
				city = objCity.get(i);
				cityPid = city.pid;
				if (cityPid.equals(pid)) {
					index = (i+1)%nums;
					break;
				} else {
					index = 0;
				}
			}
			city = objCity.get(index);
			return city.pid;
		} else {
			// Reached only when GPS is off and the database has no linked cities.
			return "101010100";
		}
	}
    
    public static boolean isMinMoveDistance(int lng, int x1, int y1, int x2, int y2) {
    	// Squared distances avoid a square root. With lng 10, the points (0,0) and (6,8) give
    	// 36+64 = 100 ≤ 100, so true; the bound is inclusive.
    	int dist = (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2);
    	return lng*lng >= dist;
    }
    
    // cityId: 101010100
    public static int getCityLevel(String cityID) {
    	// Null or any length other than 9 gives level 5.
    	if (cityID == null) {
    		return 5;
    	}
    	
    	if (cityID.length() != 9) {
    		return 5;
    	}
    	
    	// Characters 5–6 and 7–8 decide the level. With "101010100" the pairs are "01" and "00",
    	// giving 0. An id ending "0201" gives 3. A last pair other than "00" or "01" gives 4.
    	String provience = cityID.substring(5, 7);
    	String city = cityID.substring(7);
    	// 直辖市
    	if (city.equals("00")) {
    		if (provience.equals("01")) {
    			return 0;
    		} else {
    			return 1;
    		}
    	}
    	// 地级市
    	if (city.equals("01")) {
    		if (provience.equals("01")) {
    			return 2;
    		} else {
    			return 3;
    		}
    	}
    	// 县市
    	return 4;
    }
    
    /**
     * 时十位
     * 时个位
     * 分十位
     * 分个位
     */
    public static int[] getTimeFormat(Context context) {
    	Calendar obj = Calendar.getInstance();
    	obj.setTimeInMillis(System.currentTimeMillis());
    	int h = obj.get(Calendar.HOUR_OF_DAY);
    	int m = obj.get(Calendar.MINUTE);
    	// In 12-hour mode only hours 13–23 are reduced. Hour 12 stays 12 and hour 0 stays 0. At
    	// 15:07 the result is [0,3,0,7] in 12-hour mode and [1,5,0,7] in 24-hour mode.
    	boolean f24 = DateFormat.is24HourFormat(context);
		if (!f24) {
			if (h > 12) {
				h -= 12;
			}
		}
    	return new int[] { h/10, h%10, m/10, m%10};
    }
    
    /**
     * Both times are read in the default time zone, and the dates are compared by year and day of
     * year.
     */
    public static boolean isSameDay(long t1, long t2) {
    	Calendar obj1 = Calendar.getInstance();
    	obj1.setTimeInMillis(t1);
    	int year_1 = obj1.get(Calendar.YEAR);
    	int day_1 = obj1.get(Calendar.DAY_OF_YEAR);
    	
    	Calendar obj2 = Calendar.getInstance();
    	obj2.setTimeInMillis(t2);
    	int year_2 = obj2.get(Calendar.YEAR);
    	int day_2 = obj2.get(Calendar.DAY_OF_YEAR);
    	
    	return year_1 == year_2 && day_1 == day_2;
    }
	
	public static String[] getTemp(String temp) {
		String[] tmps = null;
		if (temp != null) {
			tmps = new String[2];
			
			// The split is at the first "~", so "25C~18C" gives ["25C","18C"]. The input must
			// contain "~", because indexOf returns -1 otherwise and substring(0,-1) throws.
			int index = temp.indexOf("~");
			tmps[0] = temp.substring(0, index);
			tmps[1] = temp.substring(index+1);
		}
		return tmps;
	}
	
	public static int[] getIntegerTemp(String temp) {
		// A null input, or a failed split, leaves {0, 0}.
		int[] tmps = new int[] {0, 0};
		String value[] = getTemp(temp);
		if (value != null && value.length == 2) {
			int index = 0;
			for(int i=0; i<value.length; i++) {
				// leading digits and '-' form the number
				index = value[i].length();
				for(int z=0; z<value[i].length(); z++) {
					char ch = value[i].charAt(z);
					if(ch >= '0' && ch <= '9') {}
					else if(ch == '-') {}
					else {
						index = z;
						break;
					}
				}
				tmps[i] = Integer.parseInt(value[i].substring(0, index));
			}
		}
		return tmps;
	}
	
	public static String getNearTemp(String temp) {
		// The value is cut at the first '.', not rounded: "23.6" gives "23". Input with no '.' is
		// returned unchanged.
		int index = temp.indexOf(".");
		if (index < 0) {
			return temp;
		}
		return temp.substring(0, index);
	}
	
	public static String getWeather(Context context, String weather) {
		String word = weather;
		String strTo = context.getResources().getString(R.string.to);
		int nTo = weather.indexOf(strTo);
		// The text is cut at the localized R.string.to separator only when it occurs after
		// position 0. So "A<to>B" gives "A", while a string that starts with the separator is kept
		// whole.
		if (nTo > 0) {
			word = weather.substring(0, nTo);
		}
		return word;
	}
	
	public static int getWeatherImageIndex(Context context, String weather) {
		int index = 0;
		if (weather != null) {
			String[] weatherName = context.getResources().getStringArray(R.array.weather_image);
			int nums = weatherName.length;
			String key = ToolUtils.getWeather(context, weather);
			// The first array entry contained in the key wins, so the array order sets priority.
			// No match, or null weather, gives index 0.
			for(int i=0; i<nums; i++) {
				int exists = key.indexOf(weatherName[i]);
				if (exists >= 0) {
					index = i;
					break;
				}
			}
		}
		return index;
	}
	
	public static boolean isNight(String rc, String rl) {
		int h1 = 6, h2 = 18;
		int m1 = 0, m2 = 0;
		// Either string empty keeps both default bounds, 6:00 and 18:00. A string that doesn't
		// split into exactly two parts keeps its own default. Non-numeric parts make parseInt
		// throw.
		if (!TextUtils.isEmpty(rc) && !TextUtils.isEmpty(rl)) {
			String[] tmp = rc.split(":");
			if (tmp != null && tmp.length == 2) {
				h1 = Integer.parseInt(tmp[0]);
				m1 = Integer.parseInt(tmp[1]);
			}
			tmp = rl.split(":");
			if (tmp != null && tmp.length == 2) {
				h2 = Integer.parseInt(tmp[0]);
				m2 = Integer.parseInt(tmp[1]);
			}
		}
		boolean blnNight = false;
		Calendar obj = Calendar.getInstance();
		obj.setTimeInMillis(System.currentTimeMillis());
    	int h = obj.get(Calendar.HOUR_OF_DAY);
    	int m = obj.get(Calendar.MINUTE);
    	// Night means strictly before the start minute or after the end minute, so both boundary
    	// minutes count as day. With an end of "18:30", 18:30 is day and 18:31 is night.
    	if (h < h1 || h > h2) {
    		// 夜晚
    		blnNight = true;
    	} else {
    		if (h == h1 && m < m1) {
    			// 夜晚
    			blnNight = true;
    		} else if (h == h2 && m > m2) {
    			// 夜晚
    			blnNight = true;
    		}
    	}
		return blnNight;
	}
	
	public static int getWeatherNightImageResID(String rc, String rl, int id, boolean blnNight01) {
		boolean isNight = isNight(rc, rl);
		// -1 means day. At night id indexes one of two Config arrays chosen by blnNight01, so id
		// must be in range for that array.
		if (isNight) {
			if (blnNight01) {
				return Config.N_ARRAY_WEATHER_IMAGE_NIGHT_A0[id];
			} else {
				return Config.N_ARRAY_WEATHER_IMAGE_NIGHT[id];
			}
		} else {
			return -1;
		}
	}
	
	public static String[] getContactName(Context context, String[] phoneNumber) {
		String[] strName = null;
		if (phoneNumber == null) {
			return strName;
		} else {
			// The result has one slot per input number. A number with no matching contact leaves
			// its slot null. Null input returns null.
			strName = new String[phoneNumber.length];
		}
		
		String CALLER_ID_SELECTION = "PHONE_NUMBERS_EQUAL(" + android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER 
		+ ",?) AND " + android.provider.ContactsContract.CommonDataKinds.Phone.MIMETYPE 
		+ "='" + android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE 
		+ "'" + " AND " + android.provider.ContactsContract.Data.RAW_CONTACT_ID + " IN "
		+ "(SELECT raw_contact_id "
		+ " FROM phone_lookup"
		+ " WHERE normalized_number GLOB('+*'))";
		
		String selection = null;
		Cursor cursor = null;
		for(int i=0; i<phoneNumber.length; i++) {
			// The replace swaps the only '+' in the string, the one inside GLOB('+*'), for the
			// number's caller-ID min-match. This turns the subquery into a prefix match on
			// normalized_number, while PHONE_NUMBERS_EQUAL compares against the full number bound
			// as the argument.
			selection = CALLER_ID_SELECTION.replace("+", PhoneNumberUtils.toCallerIDMinMatch(phoneNumber[i]));
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[]{ ContactsContract.Data.DISPLAY_NAME}, 
					selection, 
					new String[]{ phoneNumber[i] }, 
					null);
			// Only the first matching row's display name is kept.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int peopleNameIndex = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
				strName[i] = cursor.getString(peopleNameIndex);
			}
			cursor.close();
		}
		return strName;
	 }
	
	public static String[] getOneContact(Context context, Uri id) {
		String[] objContact = null;
		// The result holds the display name and number from the first row. It is null when the
		// query returns no cursor or no rows.
		Cursor cursor = context.getContentResolver().query(id, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			objContact = new String[2];
			cursor.moveToFirst();
			int keyName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			int keyNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			objContact[0] = cursor.getString(keyName);
			objContact[1] = cursor.getString(keyNumber);
		}
		if (cursor != null) {
			cursor.close();
		}
		return objContact;
	}
}
