/*
 * Fetches weather text for one city id or a comma-separated list of ids on its own thread and
 * reports the outcome to a Handler. Construction posts message 1000 and starts the thread. run
 * calls getWeather, which picks a source by whether the id holds a comma and falls back to
 * per-city fetches for lists. It then posts 1002 with RESULT and PID followed by 1001, or 1003
 * with only PID. For one city the forecast and current-conditions replies are merged by
 * getWeatherData; for lists each city is cut down by getTempAndPid and joined into JSON array
 * text.
 */
package com.miui.weather;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.miui.weather.tools.ToolsNet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetRuning extends Thread {
    private Handler         objLinkHandler;
    private Context         context;
    /**
     * The id or id list given at construction and sent back as PID; getWeatherRange replaces it
     * with the first id of the list.
     */
    private String          param;

    /**
     * Fills the single %s in url with pid through String.format; a null pid ignores url and
     * returns one fixed page address.
     */
    public String generateUrl(String url, String pid) {
        String res;
        if (pid == null) {
            res = "http://m.weather.com.cn/data/101010100.html";
        } else {
            res = String.format(url, pid);
        }
        return res;
    }

    /**
     * A comma anywhere marks pid as a list, so "a,b" is a range and "a" is not; pid must not be
     * null here.
     */
    public boolean isCityRange(String pid) {
        return pid.indexOf(",") != -1;
    }

    public NetRuning(Context context, Handler objHandler, String param) {
        this.objLinkHandler = objHandler;
        this.context = context;
        this.param = param;
        // Message 1000 is sent on the calling thread before the worker starts, so the handler gets
        // it ahead of any result message.
        this.objLinkHandler.sendMessage(this.objLinkHandler.obtainMessage(1000));
        // run reads the three fields, so they are all assigned before the thread is started.
        this.start(); // 启动线程体run.
    }

    public void run() {
        getWeather(context,objLinkHandler, param);
    }
    
    public void getWeather(Context context, Handler handler, String pid) {
        int accessedSRC = 0;
        String url;
        String weatherStr;

        // For a single city both the forecast and current-conditions pages are needed; if either
        // is missing or malformed, getWeatherData returns null and the second source is tried.
        if (!isCityRange(pid)) {
            accessedSRC++;
            url = this.generateUrl("http://m.weather.com.cn/data/%s.html", pid);
            String urlSk = this.generateUrl("http://www.weather.com.cn/data/sk/%s.html", pid);
            String textdata = ToolsNet.getText(context, url, 3, false);
            String textsk = ToolsNet.getText(context, urlSk, 3, false);
            weatherStr = getWeatherData(textdata, textsk);
            Log.e("weatherSRC", "weather.com.cn");
            // accessedSRC is 1 here, so this branch runs whenever the first source produced
            // nothing; that reply is used as is, without the merge step.
            if (weatherStr == null && accessedSRC != 2) {
                accessedSRC++;
                url = this.generateUrl("http://weather.api.miui.com/%s.json", pid);
                weatherStr = ToolsNet.getText(context, url, 3, false);
                Log.e("weatherSRC", "miui.com.cn");
            }
        } else {
            // For a list, one request covers every id; the reply is kept only if it is a JSON
            // array with one element per id, otherwise each city is fetched on its own.
            url = this.generateUrl("http://weather.api.miui.com/weather.api.php?city=%s", pid);
            weatherStr = ToolsNet.getText(context, url, 3, false);
            if (weatherStr != null) {
                if (!isAllRangeData(weatherStr, pid)) {
                    weatherStr = getWeatherRange(pid);
                }
            } else {
                weatherStr = getWeatherRange(pid);
            }
        }

        Bundle infor = new Bundle();
        Message objMessage;
        // Failure posts 1003 with PID only; success posts 1002 with RESULT and PID, then a bare
        // 1001. PID comes from the field, which getWeatherRange may have narrowed to the first id.
        if (weatherStr == null) {
            objMessage = this.objLinkHandler.obtainMessage(1003);
            infor.putString("PID", param);
            objMessage.setData(infor);
            this.objLinkHandler.sendMessage(objMessage);
        } else {
            objMessage = this.objLinkHandler.obtainMessage(1002);
            infor.putString("RESULT", weatherStr);
            infor.putString("PID", param);
            objMessage.setData(infor);
            this.objLinkHandler.sendMessage(objMessage);
            this.objLinkHandler.sendMessage(this.objLinkHandler.obtainMessage(1001));
        }
        
    }

    /**
     * True when weatherRange parses as a JSON array whose length equals the number of
     * comma-separated ids, e.g. three elements for "a,b,c"; text that does not parse gives false.
     */
    public boolean isAllRangeData(String weatherRange, String pidRange) {
        boolean res;
        try {
            JSONArray datas = new JSONArray(weatherRange);
            res = (datas.length() == pidRange.split(",").length);
        } catch (JSONException e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    /**
     * Both replies must parse and hold a weatherinfo object, and every listed key must exist, or a
     * JSONException makes the result null. weather is the nested object inside json_data, so the
     * puts below appear in the returned json_data text.
     */
    public static String getWeatherData(String textdata, String textsk) {
        String res;
        if (textdata == null || textsk == null) {
            res = null;
        } else {
            try {
                JSONObject json_data = new JSONObject(textdata);
                JSONObject json_sk = new JSONObject(textsk);

                JSONObject weather = json_data.getJSONObject("weatherinfo");
                JSONObject weather_sk = json_sk.getJSONObject("weatherinfo");
                // Row 0 holds the source keys and row 1 the keys they are copied to inside the
                // same weatherinfo; the rows pair up by index and must stay the same length.
                String Vars[][] = {
                        {
                                "index_tr",
                                "index_ls",
                                "index_co",
                                "index_uv",
                                "index_xc",
                                "index",
                                "index_cl",
                                "index_ag"
                        },
                        {
                                "\u65c5\u6e38\u6307\u6570",
                                "\u667e\u6652\u6307\u6570",
                                "\u8212\u9002\u5ea6\u6307\u6570",
                                "\u7d2b\u5916\u7ebf\u6307\u6570",
                                "\u6d17\u8f66\u6307\u6570",
                                "\u7a7f\u8863\u6307\u6570",
                                "\u6668\u7ec3\u6307\u6570",
                                "\u606f\u65af\u654f\u8fc7\u654f\u6c14\u8c61\u6307\u6570"
                        }
                };

                for (int i = 0; i < Vars[0].length; i++) {
                    String val = weather.getString(Vars[0][i]);
                    weather.put(Vars[1][i], val);
                }

                // Current-condition fields are copied into the forecast weatherinfo under new
                // keys, e.g. temp becomes sktq and time becomes sktime.
                String Var_sk[][] = {
                        {
                                "temp",
                                "WD",
                                "WS",
                                "time"
                        }, {
                                "sktq",
                                "fx",
                                "fl",
                                "sktime"
                        }
                };

                for (int i = 0; i < Var_sk[0].length; i++) {
                    String val = weather_sk.getString(Var_sk[0][i]);
                    weather.put(Var_sk[1][i], val);
                }

                // Builds pubtime from date_y: digits are kept and each other character becomes
                // '-', so "12x3y" turns into "12-3-"; then a space, fchh and ":00" are appended.
                String st = weather.getString("date_y");
                char c[] = st.toCharArray();
                String strPubTime = "";
                for (int i = 0; i < c.length; i++) {
                    char ch = c[i];
                    if ((ch - 48) <= 9 && (ch - 48) >= 0) {
                        strPubTime += ch;
                    } else {
                        strPubTime += '-';
                    }
                }
                strPubTime += " " + weather.getString("fchh") + ":00";
                weather.put("pubtime", strPubTime);
                res = json_data.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                res = null;
            }
        }
        return res;
    }

    /**
     * Fetches each id's forecast page in turn and joins the getTempAndPid results into array text
     * such as "[{...},null]", where a failed city adds the literal null. Returns null for a null
     * pid or when no city succeeded.
     */
    public String getWeatherRange(String pid) {
        String res;
        if (pid == null) {
            res = null;
        } else {
            String pidArray[] = pid.split(",");
            String url;
            String strWeatherRange = null;
            String textdata;
            for (int i = 0; i < pidArray.length; i++) {
                url = this.generateUrl("http://m.weather.com.cn/data/%s.html", pidArray[i]);
                // Every pass sets param to the first id, so the PID sent later with the result is
                // that id, not the whole list.
                param = pidArray[0];
                textdata = ToolsNet.getText(context, url, 3, false);
                String tmp = getTempAndPid(textdata);
                if (i == 0) {
                    strWeatherRange = "[" + tmp;
                } else {
                    strWeatherRange += "," + tmp;
                }
            }
            strWeatherRange += "]";
            // Removing every "null" and comma leaves only the brackets when no city succeeded:
            // "[null,null]" becomes "[]", length 2, so the whole range counts as failed.
            if ((2 == (strWeatherRange.replaceAll("null", "")).replaceAll(",", "").length())) {
                res = null;
            } else {
                res = strWeatherRange;
            }
        }
        return res;
    }

    /**
     * Cuts a forecast page down to an object with weather1, temp1 and cityid; null input, bad JSON
     * or a missing key gives null.
     */
    public String getTempAndPid(String data) {
        String res;
        if (data == null) {
            res = null;
        } else {
            try {
                JSONObject weatherjs = new JSONObject(data);
                JSONObject weatherinfo = weatherjs.getJSONObject("weatherinfo");
                JSONObject rangeData = new JSONObject();
                rangeData.put("weather1",
                        weatherinfo.getString("weather1"));
                rangeData.put("temp1",
                        weatherinfo.getString("temp1"));
                rangeData.put("cityid",
                        weatherinfo.getString("cityid"));
                res = rangeData.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                res = null;

            }
        }
        return res;
    }
}
