/*
 * Posts daily weather reminder notifications when a broadcast arrives. onReceive caches the
 * NotificationManager, and check lets the work run at most once per stored day of month, only from
 * 05:00 on, recording that day as it passes. operate then walks the followed cities in the
 * database, parses each city's stored weather and passes it to two tests. The temperature-range
 * test and the bad-weather test each build their notification through gotoDist, which posts it
 * with the manager cached in onReceive.
 */
package com.miui.weather.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.weather.ActivityWeatherCycle;
import com.miui.weather.model.ModelWeather;
import com.miui.weather.model.UserData;
import com.miui.weather.model.WeatherData;
import com.weather.Whole.tools.ToolUtils;
import com.miui.weather.tools.ToolsArchive;
import com.miui.weather.tools.ToolsDB;
import com.weather.Whole.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 天气预报提醒服务
 */
public class ServiceReportWeather extends BroadcastReceiver {


    /**
     * 通知栏管理器
     */
    private NotificationManager objNotifyManager = null;


    /**
     * 广播接收
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Cached on the instance because gotoDist reads this field, so it must be set before check
        // and operate run.
        objNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        boolean flag = check(context, intent);

        if (flag) {
            operate(context);
        }

    }


    /**
     * 检查是否需要提醒
     */
    private boolean check(Context context, Intent intent) {

        ToolsArchive config = ToolsArchive.getIntance(context);

        // 获取上次提醒的日期
        int nTipTime = (Integer) config.getArchiveData(4);

        // 获取当前时间
        Calendar cal = Calendar.getInstance();

        // 获取当前的日期和小时
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        // The archive holds the day of month (1 to 31) of the last reminder, so any further
        // broadcast on that day stops here.
        if (nTipTime == day) {
            return false;
        }

        // Before 05:00 nothing is shown and the day is not stored, so the first broadcast at 5 or
        // later that same day still goes ahead.
        if (hour < 5) {
            return false;
        }


        /*
         * 今天第一次提醒，保留本次提醒日期
         */
        config.setArchiveData(4, day);
        // The day is saved before any city is examined, so it counts as used even when no city
        // ends up producing a notification.
        config.save(context);


        return true;
    }


    /**
     * 判断是否有后续操作
     */
    private void operate(Context context) {

        // 打开数据库
        ToolsDB db = new ToolsDB();
        // The finally block closes the database on every path, including the early return below
        // when the query yields no list.
        try {
            db.openDB(context);


            // 获取已关注城市列表
            ArrayList<UserData> listFriend = db.getFriend("flag=1");
            // The flag=1 filter selects the followed cities; a null list means there is nothing to
            // check.
            if (listFriend == null) {
                return;
            }


            // 获取已关注城市个数
            int numFriend = listFriend.size();

            // 遍历已关注城市
            for (int i = 0; i < numFriend; i++) {

                String pid = listFriend.get(i).pid;

                // 获取本城市天气数据
                WeatherData weather = db.getWeather(pid, 0);
                if (weather == null) {

                    // 当前城市天气数据无效
                    continue;
                }

                // 解析天气数据
                ModelWeather objWeather = ModelWeather.load(context, weather.info);
                if (objWeather == null) {

                    // 解析天气数据失败
                    continue;
                }

                // Each city gets two notification ids, even for the range alert and odd for bad
                // weather: the city at index 2 uses 4 and 5, so the two alerts and different
                // cities do not replace each other.
                operateTemp10(context, pid, objWeather, i * 2 + 0);
                operateBadWeather(context, pid, objWeather, i * 2 + 1);
            }
        } finally {
            db.close();
        }
    }


    /**
     * 温差达到10度时提醒
     */
    private void operateTemp10(Context context, String pid, ModelWeather objWeather, int id) {

        // 获取温度值(整型)
        int[] temp = ToolUtils.getIntegerTemp(objWeather.getTemp());

        // Compares the first two integer temperatures: 28 and 17 differ by 11, which is at least
        // 10, and that 11 is shown in the title.
        if (Math.abs(temp[0] - temp[1]) >= 10) {

            String strCityName = objWeather.getCity();
            String title = context.getResources().getString(R.string.tip_weather_info_title_1, strCityName, Math.abs(temp[0] - temp[1]));
            String content = context.getResources().getString(R.string.tip_weather_info_content_1);

            gotoDist(context, title, content, strCityName, pid, id);
        }
    }


    /**
     * 恶劣天气
     */
    private void operateBadWeather(Context context, String pid, ModelWeather objWeather, int id) {

        // 获取天气图标ID
        String weather = objWeather.getWeather();
        // The icon index picks the entry in both weather_image_tips and weather_image, so both
        // arrays must follow the same icon order.
        int index = ToolUtils.getWeatherImageIndex(context, weather);

        // 生成每种天气图标应该显示的恶劣天气文字数组
        String[] strWeatherTips = context.getResources().getStringArray(R.array.weather_image_tips);

        // 判断当前天气是否是恶劣天气
        if (!TextUtils.isEmpty(strWeatherTips[index])) {

            // 如果是恶劣天气，显示通知栏恶劣天气信息
            String strCityName = objWeather.getCity();
            String[] strWeatherName = context.getResources().getStringArray(R.array.weather_image);
            String title = context.getResources().getString(R.string.tip_weather_info_title_2, strCityName, strWeatherName[index]);
            // The tip text itself becomes the notification body; weather types whose tip entry is
            // empty never reach this point.
            String content = strWeatherTips[index];

            gotoDist(context, title, content, strCityName, pid, id);
        }
    }


    /**
     * 转到目标界面
     */
    private void gotoDist(Context context, String title, String content, String cityName, String pid, int id) {

        Intent intent = new Intent();
        intent.setClass(context, ActivityWeatherCycle.class);
        // The extras carry the source tag and the city name and id to the activity opened on tap.
        intent.putExtra("intent_key_activity_src", "ServiceReportWeather");
        intent.putExtra("intent_key_city_name", cityName);
        intent.putExtra("intent_key_city_id", pid);

        // The notification id doubles as the request code, so FLAG_CANCEL_CURRENT replaces only
        // the pending intent of the same city and alert type.
        PendingIntent objPIt = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification objNotify = new Notification();
        objNotify.icon = R.drawable.icon_report;
        objNotify.tickerText = context.getResources().getString(R.string.tip_weather);
        objNotify.when = System.currentTimeMillis();
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        objNotify.flags = Notification.FLAG_AUTO_CANCEL;
        objNotify.setLatestEventInfo(context, title, content, objPIt);
        // Posting with an id that is already showing replaces that notification instead of adding
        // a second one.
        objNotifyManager.notify(id, objNotify);

    }


}
