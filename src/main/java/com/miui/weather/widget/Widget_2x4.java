/*
 * Two-row, four-cell-wide weather widget that adds a clock drawn from digit images to the same
 * weather fields as the single-row size, picks a background from the condition and sets text
 * colors to match it. Tap targets open the clock and calendar apps by explicit component, send the
 * change action back to this provider, or open the cycle activity.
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

public class Widget_2x4 extends WeatherWidgetParent {
    @Override
    protected int getWidgetType() {
        // Type code 1 is what the base class stores in the widget row for this size.
        return 1;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.widget_2x4;
    }

    @Override
    protected void paint(Context context, WeatherData info, RemoteViews remoteViews, String pid) {
        // The clock runs before the null check, so it is redrawn even without weather;
        // getTimeFormat must return at least four values, each added to one base id, so a value of
        // 7 yields 2130837627.
        int[] displyNums = ToolUtils.getTimeFormat(context);
        // digit drawables are picked by offset from a fixed resource id
        remoteViews.setImageViewResource(R.id.widget_2x4_time_1, 2130837620 + displyNums[0]);
        remoteViews.setImageViewResource(R.id.widget_2x4_time_2, 2130837620 + displyNums[1]);
        remoteViews.setImageViewResource(R.id.widget_2x4_time_3, 2130837620 + displyNums[2]);
        remoteViews.setImageViewResource(R.id.widget_2x4_time_4, 2130837620 + displyNums[3]);
        // With no stored weather only the clock, the placeholder background and the city name are
        // drawn.
        if(info == null) {
            remoteViews.setImageViewResource(R.id.widget_2x4_bg, R.drawable.a3_00);
            paintCityName(context, remoteViews, R.id.widget_2x4_position, pid);
        } else {
            ModelWeather objWeather = ModelWeather.load(context, info.info);
            if(objWeather != null) {
                remoteViews.setTextViewText(R.id.widget_2x4_data, objWeather.getDate());

                remoteViews.setTextViewText(R.id.widget_2x4_position, objWeather.getCity());

                remoteViews.setTextViewText(R.id.widget_2x4_temp, objWeather.getTemp());

                String env = objWeather.getWeather();
                remoteViews.setTextViewText(R.id.widget_2x4_env, env);

                String rcInfo = objWeather.getRc();
                String rlInfo = objWeather.getRl();
                int imgID = ToolUtils.getWeatherImageIndex(context, env);
                int imgNightID = ToolUtils.getWeatherNightImageResID(rcInfo, rlInfo, imgID, false);
                // set the text color to suit the background
                remoteViews.setTextColor(R.id.widget_2x4_position, 0xa0ffffff);
                remoteViews.setTextColor(R.id.widget_2x4_data, 0xffffffff);
                remoteViews.setTextColor(R.id.widget_2x4_env, 0xa0ffffff);
                remoteViews.setTextColor(R.id.widget_2x4_temp, 0xffffffff);
                // Only the day branch can switch to dark text; when a night index exists the light
                // defaults set above stay, and the background is the night base plus that index,
                // so 2 yields 2130837590.
                if(imgNightID < 0) {
                    // these backgrounds get dark text
                    switch(Config.N_ARRAY_WEATHER_IMAGE[imgID]) {
                        // Dark text keeps the same alpha split as the light defaults: 0xa0 for
                        // city and condition, opaque for date and temperature.
                        case 0x0B:
                        case 0x0D:
                        case 0x0E:
                            remoteViews.setTextColor(R.id.widget_2x4_position, 0xa0000000);
                            remoteViews.setTextColor(R.id.widget_2x4_data, 0xff000000);
                            remoteViews.setTextColor(R.id.widget_2x4_env, 0xa0000000);
                            remoteViews.setTextColor(R.id.widget_2x4_temp, 0xff000000);
                            break;
                        default:
                            break;
                    }
                    // The day background id is a base plus the table entry, so an entry of 0x0B
                    // yields 2130837546.
                    remoteViews.setImageViewResource(R.id.widget_2x4_bg, 2130837535 + Config.N_ARRAY_WEATHER_IMAGE[imgID]);
                } else {
                    remoteViews.setImageViewResource(R.id.widget_2x4_bg, 2130837588 + imgNightID);
                }
            }
        }
    }

    @Override
    protected void listener(Context context, RemoteViews remoteViews, int appWidgetId) {
        Intent alarmIntent = new Intent(Intent.ACTION_MAIN);
        alarmIntent.setClassName("com.android.deskclock", "com.android.deskclock.AlarmClock");
        // These two intents target other apps by package and class and carry no per-widget data,
        // so a shared request code of 0 is enough; their different components keep them distinct
        // PendingIntents.
        PendingIntent pendingAlarmIntent = PendingIntent.getActivity(context, 0, alarmIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.widget_2x4_up_1, pendingAlarmIntent);

        Intent calendarIntent = new Intent(Intent.ACTION_MAIN);
        calendarIntent.setClassName("com.android.calendar", "com.android.calendar.LaunchActivity");
        PendingIntent pendingCalendarIntent = PendingIntent.getActivity(context, 0, calendarIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.widget_2x4_up_2, pendingCalendarIntent);

        Intent changeIntent = new Intent(context, Widget_2x4.class);
        changeIntent.setAction("com.miui.weather.changewidget");
        changeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id as request code keeps each widget's change intent, with its own
        // EXTRA_APPWIDGET_ID, separate under FLAG_UPDATE_CURRENT.
        PendingIntent pendingChangeIntent = PendingIntent.getBroadcast(context, appWidgetId, changeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_2x4_down_1, pendingChangeIntent);

        Intent cycleIntent = createCycleIntent(context, appWidgetId);
        PendingIntent pendingCycleIntent = PendingIntent.getActivity(context, appWidgetId, cycleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Both lower tap targets open the cycle activity for this widget.
        remoteViews.setOnClickPendingIntent(R.id.widget_2x4_down_2, pendingCycleIntent);
        remoteViews.setOnClickPendingIntent(R.id.widget_2x4_down_3, pendingCycleIntent);
    }
}
