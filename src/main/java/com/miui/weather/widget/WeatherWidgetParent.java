/*
 * Base app widget provider shared by the widget sizes: it keeps a database row per widget id that
 * links the widget to a city pid, and subclasses supply the layout, the type code stored in that
 * row, how to paint weather into RemoteViews and which click intents to attach. Standard widget
 * broadcasts reach onUpdate and onDeleted through the superclass, while onReceive handles two
 * custom actions: one repaints every placed widget from stored weather, the other either registers
 * a widget or moves it to its next linked city. Each path opens its own ToolsDB and closes it
 * before returning, and each widget is drawn as paint, then listener, then updateAppWidget.
 */
package com.miui.weather.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.miui.weather.ActivityWeatherCycle;
import com.weather.Whole.model.CityData;
import com.weather.Whole.model.LinkCityData;
import com.weather.Whole.model.WeatherData;
import com.weather.Whole.model.WidgetData;
import com.weather.Whole.tools.ToolUtils;
import com.miui.weather.tools.ToolsArchive;
import com.weather.Whole.tools.ToolsDB;

import java.util.ArrayList;

public abstract class WeatherWidgetParent extends AppWidgetProvider {

    private static final String LOGTAG = WeatherWidgetParent.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call comes first so that standard widget actions are still routed to
        // onUpdate and onDeleted; the two custom actions below pass through it without effect.
        super.onReceive(context, intent);
        String intentAction = intent.getAction();
        Log.w(LOGTAG, "receive an intent = " + intentAction);

        // check update intent
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, getClass());
        // Ids of every placed widget of the concrete subclass, because the ComponentName is built
        // from getClass() rather than from this base class.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        if(intentAction.equals("com.miui.weather.updatewidget")) {
            onRefresh(context, appWidgetManager, appWidgetIds);
        } else if (intentAction.equals("com.miui.weather.changewidget")){
            ToolsDB toolsDB = new ToolsDB();
            toolsDB.openDB(context);
            Bundle bundle = intent.getExtras();
            if(bundle != null && bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                int wid = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                // A null row means the widget has no record yet, so onUpdate inserts one with a
                // default city before the cycle activity is opened for this widget id.
                if(toolsDB.getWidget(wid) == null) {
                    onUpdate(context, appWidgetManager, new int[]{wid});
                    Intent diyIntent = createCycleIntent(context, wid);
                    // The context here belongs to a broadcast receiver, not an activity, so
                    // starting an activity needs FLAG_ACTIVITY_NEW_TASK or the platform rejects
                    // the call.
                    diyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(diyIntent);
                } else {
                    // Otherwise the tap switches the widget to the pid that getNextLinkCityId
                    // returns, stores it, and hands off to startServiceUpdate instead of
                    // repainting here.
                    String pid = ToolUtils.getNextLinkCityId(context, toolsDB, wid);
                    toolsDB.updateWidget(wid, pid);
                    ToolUtils.startServiceUpdate(context, true);
                }
            }
            toolsDB.close();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
        ToolsArchive toolsArchive = ToolsArchive.getIntance(context);
        ToolsDB toolsDB = new ToolsDB();
        toolsDB.openDB(context);
        // A null list is treated as a newly placed widget with no stored row; only the first id in
        // the array is then registered and painted.
        ArrayList<WidgetData> alW = toolsDB.getWidget(appWidgetIds);
        if(alW == null) {
            //初始化城市
            String pid = null;
            // The city for a new widget is chosen in order: the first linked city row; else, when
            // no linked cities exist and archive entry 2 reads true, the string in archive entry
            // 0; else the fixed pid below.
            ArrayList<LinkCityData> alPid = toolsDB.getLinkCity(null);
            if(alPid == null) {
                boolean isLoc = (Boolean) toolsArchive.getArchiveData(2);
                if(isLoc) {
                    pid = (String) toolsArchive.getArchiveData(0);
                }
            } else {
                pid = alPid.get(0).pid;
            }
            if(pid == null) {
                pid = "101010100";
            }
            toolsDB.insertWidget(appWidgetIds[0], getWidgetType(), 0L, pid);
            // No weather is stored for the new row yet, so paint gets null and the subclasses draw
            // their placeholder background with the city name looked up by pid.
            paint(context, null, remoteViews, pid);
            listener(context, remoteViews, appWidgetIds[0]);
            appWidgetManager.updateAppWidget(appWidgetIds[0], remoteViews);
            ToolUtils.startServiceUpdate(context, true);
        } else {
            // A new RemoteViews is painted and pushed for each widget.
            for(int i = 0 ; i < alW.size() ; i++) {
                remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
                WidgetData iWidgetData = alW.get(i);
                int appWidgetId = iWidgetData.wid;
                String pid = iWidgetData.pid;
                // Weather is fetched by the widget's stored pid; a null result makes paint fall
                // back to the placeholder.
                WeatherData weatherData = toolsDB.getWeather(pid, 0);
                paint(context, weatherData, remoteViews, pid);
                listener(context, remoteViews, appWidgetId);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }
        toolsDB.close();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        ToolsDB toolsDB = new ToolsDB();
        toolsDB.openDB(context);
        // Removing each row keeps later onUpdate and onRefresh passes from painting widgets the
        // host no longer shows.
        for(int i = 0 ; i < appWidgetIds.length ; i++) {
            toolsDB.deleteWidget(appWidgetIds[i]);
        }
        toolsDB.close();
    }

    /**
     * Handles the update action with the same paint, listener, update sequence as onUpdate, but
     * only for ids that already have a row; it never inserts rows, so unregistered ids are left
     * untouched.
     */
    private void onRefresh(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
        ToolsDB toolsDB = new ToolsDB();
        toolsDB.openDB(context);
        ArrayList<WidgetData> alW = toolsDB.getWidget(appWidgetIds);
        if(alW != null) {
            for(int i = 0 ; i < alW.size() ; i++) {
                remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
                WidgetData iWidgetData = alW.get(i);
                String pid = iWidgetData.pid;
                int wid = iWidgetData.wid;
                WeatherData weatherData = toolsDB.getWeather(pid, 0);
                paint(context, weatherData, remoteViews, pid);
                listener(context, remoteViews, wid);
                appWidgetManager.updateAppWidget(wid, remoteViews);
            }
        }
        toolsDB.close();
    }

    protected void paintCityName(Context context, RemoteViews remoteViews, int viewId, String pid) {
        // An empty string is the fallback, so the view is cleared rather than left with old text
        // when the pid matches no city; the database is closed before the view is touched.
        String cityName = "";
        ToolsDB toolsDB = new ToolsDB();
        toolsDB.openDB(context);
        ArrayList<CityData> alCity = toolsDB.getCityByPID(pid);
        toolsDB.close();
        if(!alCity.isEmpty()) {
            cityName = alCity.get(0).name;
        }
        remoteViews.setTextViewText(viewId, cityName);
    }

    /**
     * Builds the activity intent used both by the change action for unregistered widgets and by
     * the subclasses' tap handlers; it carries the source tag, the widget id and a widget type
     * extra fixed at 1.
     */
    protected Intent createCycleIntent(Context context, int appWidgetId) {
        Intent diyIntent = new Intent();
        diyIntent.setClass(context, ActivityWeatherCycle.class);
        diyIntent.putExtra("intent_key_activity_src", "widget");
        diyIntent.putExtra("intent_key_widget_id", appWidgetId);
        diyIntent.putExtra("intent_key_widget_type", 1);
        return diyIntent;
    }
    /**
     * Subclass hooks: paint must handle a null info, listener gets the widget id for its pending
     * intents, getWidgetType is the code stored by insertWidget, and getLayoutId is inflated for
     * every RemoteViews built here.
     */
    protected abstract void paint(Context context, WeatherData info, RemoteViews remoteViews, String pid);
    protected abstract void listener(Context context, RemoteViews remoteViews, int appWidgetId);
    protected abstract int getWidgetType();
    protected abstract int getLayoutId();
}
