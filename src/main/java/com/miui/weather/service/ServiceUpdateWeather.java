/*
 * Runs background weather refreshes for each received broadcast. onReceive restarts the update
 * service when the time changes or a connection comes up, then update reads the widget list: with
 * none it stops the service, otherwise it broadcasts one refresh per widget type, refreshes each
 * widget city's weather on a worker thread and, in GPS mode, requests a new location at most every
 * 30 minutes. Location results come back through GPSHandler to updateDbWithGpsResult, which stores
 * a changed city in the archive and refreshes the widgets. mContext and mGetLocation live on the
 * receiver instance so these later callbacks can reach them.
 */
package com.miui.weather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.miui.weather.NetRuning;
import com.miui.weather.model.ModelWeather;
import com.weather.Whole.model.WeatherData;
import com.weather.Whole.model.WidgetData;
import com.miui.weather.tools.GetLocation;
import com.weather.Whole.tools.ToolUtils;
import com.miui.weather.tools.ToolsArchive;
import com.weather.Whole.tools.ToolsDB;
import com.miui.weather.tools.ToolsNet;

import java.util.ArrayList;

/**
 * 天气后台更新服务
 */
public class ServiceUpdateWeather extends BroadcastReceiver {
    private static final String LOGTAG = ServiceUpdateWeather.class.getName();

    /**
     * android上下文
     */
    private Context mContext = null;

    /**
     * GPS定位实例
     */
    private GetLocation mGetLocation = null;

    /**
     * 广播接收
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Stored for the worker thread and the GPS callbacks, which run after onReceive has
        // returned.
        mContext = context;

        String action = intent.getAction();
        Log.w(LOGTAG, "UpdateService receive a broadcast=" + action);
        // EXTRA_NO_CONNECTIVITY defaults to true here, so a connectivity broadcast without that
        // extra counts as offline and does not start the service.
        if (Intent.ACTION_TIME_CHANGED.equals(action)
                || (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true))) {
            // 时间被修改或者网络连通时，启动更新服务
            ToolUtils.startServiceUpdate(mContext, false);
            Log.d(LOGTAG, "receive a broadcast " + action);
        }

        // Runs for every broadcast, whether or not the service was started above.
        update(intent);
    }

    /**
     * 天气信息更新
     */
    private void update(Intent intent) {

        // 打开数据库
        ToolsDB db = new ToolsDB();
        // This connection serves the widget query and updateGps and is closed as soon as both
        // return, while the worker thread started in updateWidget may still be running.
        db.openDB(mContext);

        // 获取小插件列表
        ArrayList<WidgetData> listWidget = db.getWidget(0);
        // A null list means no widget shows weather, so the service is stopped and no download or
        // GPS request is made.
        if (listWidget == null) {

            // 无微件正在显示天气
            ToolUtils.stopServiceUpdate(mContext);
            Log.d(LOGTAG, "stop service update.");
            db.close();
        } else {

            // 更新小插件
            updateWidget(intent, listWidget);

            // 更新GPS小插件
            updateGps(intent, db);

            // 释放资源
            db.close();
        }
    }


    /**
     * 更新小插件
     */
    private void updateWidget(Intent intent, final ArrayList<WidgetData> listWidget) {

        // 创建集合以保存小插件类型
        ArrayList<Integer> types = new ArrayList<Integer>();

        // 遍历天气小插件

        for (int i = 0; i < listWidget.size(); i++) {
            // 获取每个小插件
            WidgetData widget = listWidget.get(i);

            // Types are deduplicated so each gets one broadcast: widgets of types 1, 2 and 1 lead
            // to broadcasts for 1 and 2 only.
            int wType = widget.type;
            if (types.contains(wType)) {
                continue;
            }
            types.add(wType);

        }

        // 发送广播以更新小插件
        for (int i = 0; i < types.size(); i++) {
            ToolUtils.gotoWidget(mContext, types.get(i));

        }


        // 更新天气信息
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 打开数据库
                ToolsDB db = new ToolsDB();
                // The thread opens its own database because update closes its connection right
                // after this method returns.
                db.openDB(mContext);

                // 保存微件城市集合
                ArrayList<String> pids = new ArrayList<String>();

                // 遍历小天气插件
                for (int i = 0; i < listWidget.size(); i++) {

                    // 获取小天气插件
                    WidgetData widget = listWidget.get(i);

                    // 根据pid保存小天气中多个城市
                    String wPId = widget.pid;
                    // Several widgets can show the same city; keeping each pid once means each
                    // city is downloaded once per run.
                    if (!pids.contains(wPId)) {

                        // 加入城市集合
                        pids.add(wPId);
                    }
                }

                // 遍历小天气插件中的城市，更新每个城市的天气信息
                for (int i = 0; i < pids.size(); i++) {
                    String pid = pids.get(i);

                    // 获取该城市已保存的天气数据
                    WeatherData weather = db.getWeather(pids.get(i), 0);

                    // The data page and the sk page for the same pid are both fetched and passed
                    // together to NetRuning.getWeatherData.
                    String url = String.format("http://m.weather.com.cn/data/%s.html", pid);
                    String urlsk = String.format("http://www.weather.com.cn/data/sk/%s.html", pid);

                    String textdata = ToolsNet.getText(mContext, url, 3, false);
                    String textsk = ToolsNet.getText(mContext, urlsk, 3, false);

                    if (weather == null) {

                        // 数据库中没有，解析并保存天气数据
                        String str = NetRuning.getWeatherData(textdata, textsk);
                        // Only text that ModelWeather.load accepts is stored, so a failed download
                        // leaves this city without a new row.
                        if (ModelWeather.load(str) != null) {
                            db.insertWeather(System.currentTimeMillis(), pid, 0, str);
                        }
                    } else {

                        // 当前距离上一次更新天气已超过30分钟或日期发生变化，重新更新一次数据
                        long updateTime = weather.updateTime;
                        // Refreshes after more than 1,800,000 ms (30 minutes) or when the day
                        // changed: data saved at 23:50 is refreshed at 00:05 although only 15
                        // minutes passed.
                        if (System.currentTimeMillis() - updateTime > 1000 * 60 * 30
                                || !ToolUtils.isSameDay(System.currentTimeMillis(), updateTime)) {

                            // 解析并保存天气数据
                            String str = NetRuning.getWeatherData(textdata, textsk);
                            if (ModelWeather.load(str) != null) {
                                db.updateWeather(System.currentTimeMillis(), pid, 0, str);
                            }
                        }
                    }
                }

                // 释放资源
                db.close();
            }
        }).start();
    }

    /**
     * 发起GPS定位请求
     */
    public void requestGps() {

        // 停止上次GPS定位请求
        if (mGetLocation != null) {
            // Stopping the previous lookup first keeps at most one active GetLocation per receiver
            // instance.
            mGetLocation.stop();
            mGetLocation = null;
        }

        // 创建GPS定位句柄
        Handler objGPSHandler = new GPSHandler();

        // 获取GPS定位对象
        mGetLocation = GetLocation.start(mContext, objGPSHandler);
    }

    /**
     * A Handler built without a Looper argument binds to the creating thread's Looper, so results
     * sent from the GetLocation thread are handled on the thread that called requestGps.
     */
    private class GPSHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 联网定位结果
                case 2002: {
                    // Code 2002 carries the resolved city in NAME and PID; either may be null when
                    // no location or no city was found.
                    String name = msg.getData().getString("NAME");
                    String pid = msg.getData().getString("PID");

                    updateDbWithGpsResult(name, pid);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void updateDbWithGpsResult(String name, String pid) {
        Log.d("ServiceUpdateWeather", "updateDbWithGpsResult() - " + (name == null ? "null" : name) + "; " + (pid == null ? "null" : pid));

        // Null or empty values, as sent when the lookup fails, leave the archive and widgets
        // untouched.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pid)) {
            return;
        }

        ToolsArchive config = ToolsArchive.getIntance(mContext);

        // 用户正在使用GPS模式
        if ((Boolean) config.getArchiveData(2)) {
            // Archive slot 0 holds the current city pid and slot 1 its name; only a different pid
            // rewrites both, saves the archive and refreshes the widgets from the database.
            String configPid = (String) config.getArchiveData(0);

            if (!configPid.equals(pid)) {
                // GPS定位的城市发生变化，需要修正
                config.setArchiveData(0, pid);
                config.setArchiveData(1, name);
                config.save(mContext);

                // 打开数据库
                ToolsDB db = new ToolsDB();
                db.openDB(mContext);

                ToolUtils.updateWidgetFromGps(mContext, db, pid);

                db.close();
            }
        }
    }

    /**
     * GPS小插件更新
     */
    private void updateGps(Intent intent, ToolsDB db) {

        // 获取存档，判断用户当前是否使用GPS定位
        ToolsArchive config = ToolsArchive.getIntance(mContext);
        // The 30-minute throttle below uses the time the request was made, saved right after
        // requestGps, so a lookup that yields no city also waits 30 minutes before the next try.
        boolean flag = (Boolean) config.getArchiveData(2);

        // 更新GPS定位插件
        if (flag) {

            // 获取最近更新时间
            long lastUpdateTime = config.getLastGpsUpdateTime(mContext);

            // 大于半小时则更新
            if (System.currentTimeMillis() - lastUpdateTime > 1000 * 60 * 30) {

                // 开始定位
                requestGps();

                // 存档数据
                config.updateLastGpsUpdateTime(mContext);
            }
        }
    }


}
