/*
 * Holds six app settings in memory as one shared instance backed by the private "miui"
 * SharedPreferences file. getIntance creates the instance and loads it once, callers read and
 * write slots by index through getArchiveData and setArchiveData, and changes reach storage only
 * when save is called. The last GPS update time bypasses the array and is read and written in
 * preferences directly.
 */
package com.miui.weather.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.weather.Whole.R;

public class ToolsArchive {
	/**
	 * Created lazily by getIntance and kept for the life of the process.
	 */
	private static ToolsArchive objIntance;	
	private static String LOG_TAG = "ToolsArchive";
	
	/**
	 * Slot layout shared by load, save and dump: 0 pid String, 1 name String, 2 gps Boolean, 3
	 * report city String or null, 4 report time Integer, 5 global pid String.
	 */
	private Object[] info;
	
	private ToolsArchive() {
		
	}
	
	/**
	 * Only the first call reads preferences. Later calls return the cached instance whatever
	 * context is passed, so values written to preferences elsewhere are not seen until load runs
	 * again.
	 */
	public static ToolsArchive getIntance(Context context) {
		if (objIntance == null) {
			objIntance = new ToolsArchive();
			objIntance.load(context);
		}
		return objIntance;
	}
	
	public void load(Context context) {
		SharedPreferences objArc = context.getSharedPreferences("miui", Context.MODE_PRIVATE);
		String def = context.getResources().getString(R.string.app_def_city);
		// Missing keys fall back to these defaults; the name default comes from a string resource.
		info = new Object[] { 
			objArc.getString("str_def_pid", "101010100"),
			objArc.getString("str_def_name", def),
			objArc.getBoolean("bln_def_gps", true),
			objArc.getString("str_def_report_city", null),
			objArc.getInt("n_def_report_time", 0),
			objArc.getString("n_def_global_ani_pid", "101050101")
		};
		Log.d(LOG_TAG, "after ToolsArchive.load()");
		dump();
	}
	
	/**
	 * Each slot is cast back to its load type, so a slot set to another type throws
	 * ClassCastException, and a null in slot 2 or 4 throws on unboxing. commit writes
	 * synchronously.
	 */
	public void save(Context context) {
		SharedPreferences objArc = context.getSharedPreferences("miui", Context.MODE_PRIVATE);
		SharedPreferences.Editor objArcEdit = objArc.edit();
		objArcEdit.putString("str_def_pid", (String)info[0]);
		objArcEdit.putString("str_def_name", (String)info[1]);
		objArcEdit.putBoolean("bln_def_gps", (Boolean)info[2]);
		objArcEdit.putString("str_def_report_city", (String)info[3]);
		objArcEdit.putInt("n_def_report_time", (Integer)info[4]);
		objArcEdit.putString("n_def_global_ani_pid", (String)info[5]);
		objArcEdit.commit();
		Log.d(LOG_TAG, "after ToolsArchive.save()");
		dump();
	}
	
	/**
	 * Returns 0 when no time has been recorded yet.
	 */
	public long getLastGpsUpdateTime(Context context) {
		SharedPreferences objArc = context.getSharedPreferences("miui", Context.MODE_PRIVATE);
		return objArc.getLong("last_gps_update_time", 0);
	}
	
	public void updateLastGpsUpdateTime(Context context) {
		SharedPreferences objArc = context.getSharedPreferences("miui", Context.MODE_PRIVATE);
		SharedPreferences.Editor objArcEdit = objArc.edit();
		objArcEdit.putLong("last_gps_update_time", System.currentTimeMillis());
		objArcEdit.commit();
	}
	
	
	/**
	 * An id outside 0..5 yields null rather than throwing.
	 */
	public Object getArchiveData(int id) {
		Object data = null;
		if (id >= 0 && id < info.length) {
			data = info[id];
		}
		return data;
	}
	
	/**
	 * An id outside 0..5 is ignored without error.
	 */
	public void setArchiveData(int id, Object data) {
		if (id >= 0 && id < info.length) {
			info[id] = data;
		}
	}
	
	private void dumpObj(String pName, Object obj) {
		if (obj == null) {
			Log.d(LOG_TAG, "tool archive data: " + pName + " - " + "null");
		} else {
			Log.d(LOG_TAG, "tool archive data: " + pName + " - " + obj.toString());
		}
	}
	
	public void dump() {
		dumpObj("str_def_pid", info[0]);
		dumpObj("str_def_name", info[1]);
		dumpObj("bln_def_gps", info[2]);
		dumpObj("str_def_report_city", info[3]);
		dumpObj("n_def_report_time", info[4]);
		dumpObj("n_def_global_ani_pid", info[5]);
	}
}
