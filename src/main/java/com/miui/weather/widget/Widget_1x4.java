/*
 * Single-row, four-cell-wide weather widget that paints date, city, temperature and condition text
 * from ModelWeather over a background chosen from the condition. Taps send the base class's change
 * action back to this provider or open the cycle activity.
 */
package com.miui.weather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.miui.weather.Config;
import com.miui.weather.model.ModelWeather;
import com.weather.Whole.model.WeatherData;
import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.R;

public class Widget_1x4 extends WeatherWidgetParent {
    @Override
    protected int getWidgetType() {
        // Type code 0 is what the base class stores in the widget row for this size.
        return 0;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.widget_1x4;
    }

    @Override
    protected void paint(Context context, WeatherData info, RemoteViews remoteViews, String pid) {
        // With no stored weather only the placeholder background and the city name are drawn; the
        // other text views keep whatever the layout holds.
        if(info == null) {
            remoteViews.setImageViewResource(R.id.widget_1x4_bg, R.drawable.a4_00);
            paintCityName(context, remoteViews, R.id.widget_1x4_2, pid);
        } else {
            ModelWeather objWeather = ModelWeather.load(context, info.info);
            // A null model leaves the views as inflated, background included.
            if(objWeather != null) {
                remoteViews.setTextViewText(R.id.widget_1x4_1, objWeather.getDate());

                remoteViews.setTextViewText(R.id.widget_1x4_2, objWeather.getCity());

                remoteViews.setTextViewText(R.id.widget_1x4_3, objWeather.getTemp());

                String env = objWeather.getWeather();
                remoteViews.setTextViewText(R.id.widget_1x4_4, env);

                String rcInfo = objWeather.getRc();
                String rlInfo = objWeather.getRl();
                int imgID = ToolUtils.getWeatherImageIndex(context, env);
                int imgNightID = ToolUtils.getWeatherNightImageResID(rcInfo, rlInfo, imgID, false);
                // background drawables are picked by offset from fixed resource ids
                if(imgNightID < 0) {
                    // A negative night index selects the day image: the table entry at imgID is
                    // added to one base id, so an entry of 5 yields 2130837559; otherwise the
                    // night index is added to another base, so 3 yields 2130837593.
                    remoteViews.setImageViewResource(R.id.widget_1x4_bg, Config.N_ARRAY_WEATHER_IMAGE[imgID] + 2130837554);
                } else {
                    remoteViews.setImageViewResource(R.id.widget_1x4_bg, 2130837590 + imgNightID);
                }
            }
        }
    }

    @Override
    protected void listener(Context context, RemoteViews remoteViews, int appWidgetId) {
        Intent changeIntent = new Intent(context, Widget_1x4.class);
        changeIntent.setAction("com.miui.weather.changewidget");
        changeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id is the request code so each widget gets its own PendingIntent; with one
        // shared code, FLAG_UPDATE_CURRENT would overwrite the extra and every widget's tap would
        // act on the last one painted.
        PendingIntent pendingChangeIntent = PendingIntent.getBroadcast(context, appWidgetId, changeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_1x4_left_1, pendingChangeIntent);

        Intent cycleIntent = createCycleIntent(context, appWidgetId);
        PendingIntent pendingCycleIntent = PendingIntent.getActivity(context, appWidgetId, cycleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Two separate tap targets open the same cycle activity for this widget.
        remoteViews.setOnClickPendingIntent(R.id.widget_1x4_left_2, pendingCycleIntent);
        remoteViews.setOnClickPendingIntent(R.id.widget_1x4_left_3, pendingCycleIntent);
    }
}
