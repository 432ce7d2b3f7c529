/*
 * Caches six settings from the private "miui" preferences file in one shared instance, so callers
 * read and change them by slot index and later write them back. getIntance creates and loads the
 * instance on its first call; later calls ignore their context. Changes made through
 * setArchiveData stay in memory until save commits all six slots. The last GPS update time skips
 * the cache and goes straight to the same file.
 */
package com.weather.Whole.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.weather.Whole.R;

public class ToolsArchive {
	

	private static String LOG_TAG = "ToolsArchive";
	/**
	 * Fixed slot order: 0 pid, 1 name, 2 GPS flag, 3 report city, 4 report time, 5 global pid;
	 * load, save and dump must keep the same order and types.
	 */
	private Object[] info;
	private ToolsArchive() {
	}
	private static ToolsArchive objIntance = null; // 单实例对象
	public static ToolsArchive getIntance(Context context) {
		if (objIntance == null) { // 第一次获得静态变量
			objIntance = new ToolsArchive();
			objIntance.load(context);
		}
		return objIntance;
	}

	public void load(Context context) {
		// 取系统配置文件
		SharedPreferences objArc = context.getSharedPreferences("miui", Context.MODE_PRIVATE);
		String def = context.getResources().getString(R.string.app_def_city);

		info = new Object[6];
		info[0] = objArc.getString("str_def_pid", "101010100");
		info[1] = objArc.getString("str_def_name", def);
		info[2] = objArc.getBoolean("bln_def_gps", true);
		info[3] = objArc.getString("str_def_report_city", null);
		info[4] = objArc.getInt("n_def_report_time", 0);
		info[5] = objArc.getString("n_def_global_ani_pid","101050101");
		Log.d(LOG_TAG, "after ToolsArchive.load()");
		dump();
	}
	
	

	public void save(Context context) {
		// 取系统配置文件
		SharedPreferences objArc = context.getSharedPreferences("miui", Context.MODE_PRIVATE);
		SharedPreferences.Editor objArcEdit = objArc.edit();
		// Each cast needs the slot to hold the type load put there, so if setArchiveData stores
		// another type, save throws ClassCastException.
		objArcEdit.putString("str_def_pid", (String) info[0]);
		objArcEdit.putString("str_def_name", (String) info[1]);
		objArcEdit.putBoolean("bln_def_gps", (Boolean) info[2]);
		objArcEdit.putString("str_def_report_city", (String) info[3]);
		objArcEdit.putInt("n_def_report_time", (Integer) info[4]);
		objArcEdit.putString("n_def_global_ani_pid", (String) info[5]);
		objArcEdit.commit();
		Log.d(LOG_TAG, "after ToolsArchive.save()");
		dump();
	}
	
	public long getLastGpsUpdateTime(Context context) {
		// 取系统配置文件
		SharedPreferences objArc = context.getSharedPreferences("miui", Context.MODE_PRIVATE);
		return objArc.getLong("last_gps_update_time", 0);
	}
	
	public void updateLastGpsUpdateTime(Context context) {
		SharedPreferences objArc = context.getSharedPreferences("miui", Context.MODE_PRIVATE);
		SharedPreferences.Editor objArcEdit = objArc.edit();
		// Stores wall-clock milliseconds; getLastGpsUpdateTime returns 0 until this has run once.
		objArcEdit.putLong("last_gps_update_time", System.currentTimeMillis());
		objArcEdit.commit();
	}
	
	public Object getArchiveData(int n) {
		Object objRet = null;
		// An index outside 0..5 gives null, the same as an empty slot.
		if ((n >= 0) && (n < info.length)) {
			objRet = info[n];
		}
		return objRet;
	}
	
	public void setArchiveData(int n, Object arc) {
		// Out-of-range indexes are ignored.
		if ((n >= 0) && (n < info.length)) {
			info[n] = arc;
		}
	}
	private void dumpObj(String name, Object obj) {
		if (obj==null) {
			Log.d(LOG_TAG, "tool archive data: " + name + " - null");
		} else {
			Log.d(LOG_TAG, "tool archive data: " + name + " - " + obj.toString());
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
