/*
 * Refreshes home-screen widgets and their cached weather when broadcasts arrive, and may start a
 * location lookup. onReceive restarts the update service on a time change or on restored
 * connectivity, then always runs update. If there are no widget rows, update stops the update
 * service; otherwise it redraws each widget type and fetches fresh weather on a background thread
 * for each distinct widget city. When archive slot 2 is true and 30 minutes have passed since the
 * last lookup, it starts GetLocation, whose result can change the city stored in archive slots 0
 * and 1. mContext is set on each broadcast and read by both the thread and the handler.
 */
package com.weather.Whole.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.weather.Whole.NetRuning;
import com.weather.Whole.model.ModelWeather;
import com.weather.Whole.model.WeatherData;
import com.weather.Whole.model.WidgetData;
import com.weather.Whole.tools.GetLocation;
import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.tools.ToolsArchive;
import com.weather.Whole.tools.ToolsDB;
import com.weather.Whole.tools.ToolsNet;

import java.util.ArrayList;

public class ServiceUpdateWeather extends BroadcastReceiver {
	private static final String LOGTAG = ServiceUpdateWeather.class.getName();
	private GetLocation mGetLocation = null;
	private Context mContext = null;
	
	public void onReceive(Context context, Intent intent){
		mContext = context;
		String action = intent.getAction();
		Log.w(LOGTAG, "UpdateService receive a broadcast="+action);

		// 系统时间修改
		if (Intent.ACTION_TIME_CHANGED.equals(action)) {
			ToolUtils.startServiceUpdate(mContext, false);
			Log.d(LOGTAG, "receive a broadcast " + action);
		}
		
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// The default of true means an intent without the extra counts as having no
			// connectivity.
			if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true)) {
				// 网络可用
				ToolUtils.startServiceUpdate(mContext, false);
				Log.d(LOGTAG, "receive a broadcast " + action);
			}
		}
		
		// Runs for every action, including ones matched by neither branch above.
		update(intent);
		
	}
	
	private void update(Intent intent){
		ToolsDB db = new ToolsDB();
		db.openDB(mContext);
		ArrayList<WidgetData> listWidget = db.getWidget(0);
		// A null widget list counts as having no widgets: the update service is stopped and
		// nothing is refreshed.
		if(listWidget==null){ 
			ToolUtils.stopServiceUpdate(mContext);
			Log.d(LOGTAG, "stop service update.");
			db.close();
			return; 
		}
		
		updateWidget(intent, listWidget);
		updateGps(intent, db);
		db.close();
	}
	
	private void updateWidget(Intent intent, final ArrayList<WidgetData> listWidget){
		// Distinct widget types, so gotoWidget runs once per type even when several widgets share
		// it.
		ArrayList<Integer> types = new ArrayList<Integer>();
		for(int i=0; i<listWidget.size(); i++){
			WidgetData widget = listWidget.get(i);
			int wType = widget.type;
			if(!types.contains(wType)){ types.add(wType); }
		}

		for(int i=0; i<types.size(); i++){
			ToolUtils.gotoWidget(mContext, types.get(i));
		}

		// Downloads run off the receiver's thread. The thread opens its own ToolsDB because update
		// closes the outer one as soon as this method returns.
		new Thread(new Runnable(){
			public void run(){
				ToolsDB db = new ToolsDB();
				db.openDB(mContext);
				ArrayList<String> pids = new ArrayList<String>();
				for(int i=0; i<listWidget.size(); i++){
					WidgetData widget = listWidget.get(i);
					String wPId = widget.pid;
					if(!pids.contains(wPId)){ pids.add(wPId); }
				}

				for(int i=0; i<pids.size(); i++){
					String pid = pids.get(i);
					WeatherData weather = db.getWeather(pids.get(i), 0);
					String url = String.format("http://m.weather.com.cn/data/%s.html", pid);
					String urlsk = String.format("http://www.weather.com.cn/data/sk/%s.html", pid);
					String textdata = ToolsNet.getText(mContext, url, 3, false);
					String textsk = ToolsNet.getText(mContext, urlsk, 3, false);
					String str = "";
					// With no cached row a new one is inserted, but only if ModelWeather.load can
					// parse the merged text, so a failed download stores nothing.
					if(weather==null){
						str = NetRuning.getWeatherData(textdata, textsk);
						if(ModelWeather.load(str)!=null){
							db.insertWeather(System.currentTimeMillis(), pid, 0, str);
						}
					}else{
						long updateTime = weather.updateTime;
						// Refreshes when the row is older than 1,800,000 ms (30 minutes) or is
						// from another day. Example: saved at 23:50 and checked at 00:10 is only
						// 20 minutes old, but the day differs, so it refreshes.
						if((System.currentTimeMillis()-updateTime)>1800000L ||
							!ToolUtils.isSameDay(System.currentTimeMillis(), updateTime)){
							str = NetRuning.getWeatherData(textdata, textsk);
							if(ModelWeather.load(str)!=null){
								db.updateWeather(System.currentTimeMillis(), pid, 0, str);
							}
						}
					}
				}
				db.close();
			}
		}).start();
	}

	public void requestGps() {
		// Stops any earlier lookup first, so only one location listener reports to this receiver.
		if (mGetLocation != null) {
			mGetLocation.stop();
			mGetLocation = null;
		}

		Handler objGPSHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 2002 carries NAME and PID in its data bundle; every other code is
				// ignored.
				case 2002:
					String name = msg.getData().getString("NAME");
					String pid = msg.getData().getString("PID");
					updateDbWithGpsResult(name, pid);
					break;
				default:
					break;
				}
			}
		};

		mGetLocation = GetLocation.start(mContext, objGPSHandler);
	}

	private void updateDbWithGpsResult(String name, String pid) {
		Log.d("ServiceUpdateWeather", "updateDbWithGpsResult() - " 
			+ (name==null ? "null" : name) + "; " 
			+ (pid==null ? "null" : pid));
		
		// An empty name or pid means the lookup found no city, so the configuration stays as it
		// is.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pid))
			return;
		
		ToolsArchive config = ToolsArchive.getIntance(mContext);
		boolean flag = (Boolean) config.getArchiveData(2);
		if (flag) {
			String configPid = (String) config.getArchiveData(0);
			// Changes apply only when the located city differs from slot 0: pid and name are
			// stored and saved, then the widgets are updated for the new pid.
			if (!configPid.equals(pid)) {
				config.setArchiveData(0, pid);
				config.setArchiveData(1, name);
				config.save(mContext);
	
				ToolsDB db = new ToolsDB();
				db.openDB(mContext);
				ToolUtils.updateWidgetFromGps(mContext, db, pid);
				db.close();
			}
		}
	}

	private void updateGps(Intent intent, ToolsDB db) {
		ToolsArchive config = ToolsArchive.getIntance(mContext);
		boolean flag = (Boolean) config.getArchiveData(2);
		if (flag) {
			long lastUpdateTime = config.getLastGpsUpdateTime(mContext);
			// Allows at most one lookup per 30 minutes. The timestamp is recorded when the request
			// starts, not when a result arrives.
			if ((System.currentTimeMillis() - lastUpdateTime) > 1800000L) {
				this.requestGps();
				config.updateLastGpsUpdateTime(mContext);
			}
		}
	}
}
