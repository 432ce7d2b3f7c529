/*
 * Base app-widget provider that keeps, in ToolsDB, a row per widget holding the place id it shows,
 * and repaints each widget's RemoteViews from the weather stored for that id. The custom update
 * broadcast repaints every widget of the concrete subclass. The custom change broadcast handles
 * two cases: a widget with no row is recorded and the cycle activity opens, while a widget with a
 * row moves to the next linked city and the update service is started. Subclasses supply the
 * layout, the type stored with each row, the drawing in paint and the click targets in listener.
 * Each entry point opens its own ToolsDB and closes it before returning.
 */
package com.weather.Whole.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.weather.Whole.ActivityWeatherCycle;
import com.weather.Whole.model.CityData;
import com.weather.Whole.model.LinkCityData;
import com.weather.Whole.model.WeatherData;
import com.weather.Whole.model.WidgetData;
import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.tools.ToolsArchive;
import com.weather.Whole.tools.ToolsDB;

import java.util.ArrayList;

public abstract class WeatherWidgetParent extends AppWidgetProvider{
	private static final String LOGTAG = WeatherWidgetParent.class.getName();
	
	 @Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive runs first so the standard update and delete broadcasts still reach
		// onUpdate and onDeleted; the custom actions are checked afterwards.
		super.onReceive(context, intent);
		String action = intent.getAction();
		Log.w(LOGTAG, "receive an intent = " + action);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// getClass() gives the runtime subclass, so ids covers only widgets of that provider, and
		// a 1x4 broadcast never repaints 2x4 widgets.
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, getClass()));
		if(action.equals("com.weather.Whole.updatewidget")) {
			onRefresh(context, manager, ids);
        } else if (action.equals("com.weather.Whole.changewidget")){
        	ToolsDB tdb = new ToolsDB();
			tdb.openDB(context);
			Bundle extras = intent.getExtras();
    		if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
    			int wid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
    			// A widget id with no stored row counts as new: onUpdate stores and paints it,
    			// then the cycle activity opens, and FLAG_ACTIVITY_NEW_TASK is required because a
    			// receiver context is not an activity.
    			if(null == tdb.getWidget(wid)){
    				onUpdate(context, manager, new int[]{wid});
    				Intent it = createCycleIntent(context, wid);
    				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				context.startActivity(it);
    			} else {
    				// For a known widget the tap only stores the next linked city id; the repaint
    				// comes later, through the update service.
    				String newPID = ToolUtils.getNextLinkCityId(context, tdb, wid);
    				tdb.updateWidget(wid, newPID);
    				ToolUtils.startServiceUpdate(context, true);
    			}
    		}
    		tdb.close();
		}
	}

	/**
	 * When any of the ids has a row, each stored widget is repainted from its weather. When none
	 * has a row, a row is stored for ids[0] only, and its place id is chosen in order: the first
	 * linked city, else archive entry 0 if archive entry 2 is true, else a fixed default.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId());
		ToolsArchive ta = ToolsArchive.getIntance(context);
		ToolsDB tdb = new ToolsDB();
		tdb.openDB(context);
		ArrayList<WidgetData> list = tdb.getWidget(ids);
		if(null == list){ // 小部件的数据还未存储
			String pid = null;
			ArrayList<LinkCityData> pidList = tdb.getLinkCity(null);
			if(null == pidList){ //无关联城市
				if((Boolean)ta.getArchiveData(2)){
					pid = (String)ta.getArchiveData(0);
				}
			} else {
				pid = pidList.get(0).pid;
			}
			if(null == pid){
				pid = "101010100";
			}
			tdb.insertWidget(ids[0], getWidgetType(), 0L, pid);
		    // With null data, subclasses draw only the default background and the city name; the
		    // update service started below is what brings real weather.
		    paint(context, null, rv, pid);
		    listener(context, rv, ids[0]);
		    manager.updateAppWidget(ids[0], rv);
		    ToolUtils.startServiceUpdate(context, true);
		} else {
			// Each widget gets RemoteViews of its own, so no view keeps another widget's value.
			for(int i = 0; i < list.size(); i++){
				rv = new RemoteViews(context.getPackageName(), getLayoutId());
				WidgetData wd = list.get(i);
				int wid = wd.wid;
				String pid = wd.pid;
				WeatherData data = tdb.getWeather(pid, 0);
				paint(context, data, rv, pid);
				listener(context, rv, wid);
				manager.updateAppWidget(wid, rv);
			}
		}
		tdb.close();
	}

	/**
	 * Dropping each deleted widget's row keeps later refreshes and change taps from finding a
	 * widget that no longer exists.
	 */
	@Override
	public void onDeleted(Context context, int[] ids) {
		ToolsDB tdb = new ToolsDB();
		tdb.openDB(context);
		for(int i = 0; i < ids.length; i++){
			tdb.deleteWidget(ids[i]);
		}
		tdb.close();
	}

	/**
	 * Same repaint loop as the stored branch of onUpdate, but it never inserts rows, so widgets
	 * without a row are left untouched.
	 */
	private void onRefresh(Context context, AppWidgetManager manager, int[] ids) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId());
		ToolsDB tdb = new ToolsDB();
		tdb.openDB(context);
		ArrayList<WidgetData> list = tdb.getWidget(ids);
		if(null != list){
			for(int i = 0; i < list.size(); i++){
				rv = new RemoteViews(context.getPackageName(), getLayoutId());
				WidgetData wd = list.get(i);
				String pid = wd.pid;
				int wid = wd.wid;
				WeatherData data = tdb.getWeather(pid, 0);
				paint(context, data, rv, pid);
				listener(context, rv, wid);
				manager.updateAppWidget(wid, rv);
			}
		}
		tdb.close();
	}

	/**
	 * Hooks: paint fills rv and must accept null data; listener binds the clicks for widget wid;
	 * getLayoutId gives the layout every RemoteViews is built from; getWidgetType is the value
	 * insertWidget stores.
	 */
	protected abstract void paint(Context context, WeatherData data, RemoteViews rv, String pid);
	protected abstract void listener(Context context, RemoteViews rv, int wid);
	protected abstract int getLayoutId();
	protected abstract int getWidgetType();
	
	/**
	 * Shows the name of the first city matching pid, or empty text when none matches; the database
	 * is closed before the view is changed.
	 */
	protected void paintCityName(Context context, RemoteViews rv, int resId, String pid){
		String cityName = "";
		ToolsDB tdb = new ToolsDB();
    	tdb.openDB(context);
    	ArrayList<CityData> dataList = tdb.getCityByPID(pid);
    	tdb.close();
    	if(!dataList.isEmpty()){
    		cityName = dataList.get(0).name;
    	}
    	rv.setTextViewText(resId, cityName);
	}
	
	/**
	 * Explicit intent for ActivityWeatherCycle, marked as coming from a widget and carrying its
	 * id; the type extra is 1 whichever subclass calls it.
	 */
	protected Intent createCycleIntent(Context context, int wid){
		Intent it = new Intent();
		it.setClass(context, ActivityWeatherCycle.class);
		it.putExtra("intent_key_activity_src", "widget");
		it.putExtra("intent_key_widget_id", wid);
		it.putExtra("intent_key_widget_type", 1);
		return it;
	}
}
