/*
 * Fetches weather text for a city id on a background thread and reports the outcome to a Handler.
 * The constructor posts message 1000 and starts the thread, and run calls getWeather, which picks
 * a path by whether the id contains a comma. A single id merges a forecast reply with a
 * live-conditions reply through getWeatherData, falling back to a second source when the merge
 * gives null. A comma list asks a range source and, unless the reply is a JSON array with one
 * entry per id, rebuilds the array city by city through getWeatherRange and getTempAndPid. Success
 * sends 1002 carrying RESULT and PID, then 1001; failure sends 1003 carrying PID only.
 */
package com.weather.Whole;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.weather.Whole.tools.ToolsNet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetRuning extends Thread {

	//链接主页面的回调
	private Handler objLinkHandler =null;

	private Context context;
	private String param;

	/**
	 * The constructor starts the thread itself, so callers must not call start again, which would
	 * throw IllegalThreadStateException; objLinkHandler must be non-null or the first send throws.
	 */
	public NetRuning(Context context,Handler objLinkHandler,String strPid){
		this.objLinkHandler = objLinkHandler;
		this.context = context;
		this.param = strPid;
		//网络请求开始
		this.objLinkHandler.sendMessage(this.objLinkHandler.obtainMessage(1000));
		this.start();
	}

	@Override
	public void run() {
		getWeather(context,objLinkHandler,param);
	}

	/**
	 * 获取天气信息，并通过回调发送结果
	 */
	public void getWeather(Context context,Handler handler,String strPid){
		String strResult = null;
		// nSrcIndex counts the sources tried out of nSrcTotal; after the first source it is 1, so
		// the fallback branch always runs when the merge fails.
		int nSrcTotal = 2;
		int nSrcIndex = 0;
		//第一次尝试,城市天气接口
		if(!isCityRange(strPid)){
			nSrcIndex++;
			String url_data = generateUrl("http://m.weather.com.cn/data/%s.html", strPid);

			String url_sk = generateUrl("http://www.weather.com.cn/data/sk/%s.html",strPid);

			// If either reply is null, getWeatherData returns null and the fallback is tried.
			String textdata = ToolsNet.getText(context, url_data ,3,false);
			String textsk = ToolsNet.getText(context,url_sk,3,false);

			strResult = getWeatherData(textdata,textsk);
			Log.e("weatherSRC", "weather.com.cn");
			if(strResult == null){
				if(nSrcIndex==nSrcTotal){
					strResult = null;
				}else{
					nSrcIndex++;
					// The fallback reply is returned as received, without the merge applied to the
					// first source.
					String url = generateUrl("http://weather.api.miui.com/%s.json",strPid);
					strResult = ToolsNet.getText(context, url,3,false);
					Log.e("weatherSRC", "miui.com.cn");
				}
			}

		//城市范围的天气天气接口
		}else{
			String url = generateUrl("http://weather.api.miui.com/weather.api.php?city=%s",strPid);
			strResult = ToolsNet.getText(context, url,3,false);

			if(strResult!=null){
				// 判断数据完整性，防止出捷 数据为空或者存储数量不等
				if(!isAllRangeData(strResult,strPid)){
					strResult = getWeatherRange(strPid);
				}

			}else{
				strResult = getWeatherRange(strPid);
			}
		}

		//回调
		Message objMessage = null;
		Bundle objBundle = new Bundle();
		// On failure only 1003 is sent; the 1001 end message follows only the success message.
		if(strResult==null){
			//请求失败
			objMessage = objLinkHandler.obtainMessage(1003);
			objBundle.putString("PID", param);
			objMessage.setData(objBundle);
			objLinkHandler.sendMessage(objMessage);
		}else{
			//请求成功
			objMessage = objLinkHandler.obtainMessage(1002);
			objBundle.putString("RESULT", strResult);
			objBundle.putString("PID", param);
			objMessage.setData(objBundle);
			objLinkHandler.sendMessage(objMessage);

			//网络请求结束
			objLinkHandler.sendMessage(objLinkHandler.obtainMessage(1001));
		}
	}

	/**
	 * Any comma marks a multi-city request; a null id throws NullPointerException from indexOf.
	 */
	public boolean isCityRange(String strPid){
		boolean blnRTemp = true;
		if(strPid.indexOf(",") == -1){
			blnRTemp = false;
		}
		return blnRTemp;
	}

	/**
	 * 该方法仅仅是验证城市pid数量与其返回的天气。
	 */
	public boolean isAllRangeData(String strData,String strPid){
		boolean blnRTemp = false;
		try {
			JSONArray objData = new JSONArray(strData);
			// split drops trailing empty strings, so "a,b," counts as 2 ids; only counts are
			// compared, not which cities came back.
			if(objData.length() == strPid.split(",").length){
				blnRTemp = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return blnRTemp;
	}

	/**
	 * 将预报数据与实况数据合并到预报数据的weatherinfo中，并生成发布时间
	 */
	public static String getWeatherData(String strData,String sktq){
		String strRTemp = null;
		if(strData!=null && sktq != null){
			try {
				JSONObject objWeatherData  = new JSONObject(strData);
				JSONObject objWeatherSK = new JSONObject(sktq);

				JSONObject objWeatherInfo = objWeatherData.getJSONObject("weatherinfo");
				JSONObject objWeatherInfoSK = objWeatherSK.getJSONObject("weatherinfo");

				//抽取相关参数
				String[][] Vars = new String[][]{{"index_tr","index_ls","index_co","index_uv","index_xc","index","index_cl","index_ag"},{"旅游指数","晾晒指数","舒适度指数","紫外线指数","洗车指数","穿衣指数","晨练指数","息斯敏过敏气象指数"}};
				//把参数设定到原有的参数中
				for(int i =0;i<Vars[0].length;i++){
					String strKey = Vars[1][i];
					String strValue = objWeatherInfo.getString(Vars[0][i]);
					objWeatherInfo.put(strKey, strValue);
				}

				// Live values are stored under new keys, e.g. temp becomes sktq and time becomes
				// sktime.
				String[][] Var_sk = new String[][]{{"temp","WD","WS","time"},{"sktq","fx","fl","sktime"}};
				for(int i=0;i<Var_sk[0].length;i++){
					String key = Var_sk[1][i];
					String value = objWeatherInfoSK.getString(Var_sk[0][i]);
					objWeatherInfo.put(key, value);
				}

				String strTemp = objWeatherInfo.getString("date_y");
				char[] chrTemp = strTemp.toCharArray();
				strTemp = "";
				for(int i=0;i<chrTemp.length;i++){
					char chrChar = chrTemp[i];
					// Every char outside ASCII 0-9 becomes '-', e.g. date_y "12x3y" gives "12-3-",
					// and with fchh "08" pubtime becomes "12-3- 08:00".
					if(chrChar-48 > 9 || chrChar-48<0){
						strTemp = strTemp + '-';
					}else{
						strTemp = strTemp + chrChar;
					}
				}

				strTemp = strTemp + " " + objWeatherInfo.getString("fchh") + ":00";
				objWeatherInfo.put("pubtime", strTemp);

				// Returns the whole forecast object, now carrying the merged fields, as text.
				strRTemp = objWeatherData.toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return strRTemp;
	}

	/**
	 * 获取城市志范围天气信息，在外层天气信息系统无法返回时获取
	 * @param strPid 逗号分隔的城市pid
	 * @return
	 */
	public String getWeatherRange(String strPid){
		String strRTemp = null;
		if(strPid == null){
			strRTemp = null;
		}else{
			String[] strPids = strPid.split(",");
			int nLength = strPids.length;
			// Builds the array text by hand; a city whose fetch or parse fails adds the literal
			// null, e.g. ids A,B with B failing give [{...},null].
			for(int i =0;i<nLength;i++){
				String url_rang = generateUrl("http://m.weather.com.cn/data/%s.html",strPids[i]);

				String strText = ToolsNet.getText(context, url_rang,3,false);
				String strTemp = getTempAndPid(strText);
				if(i==0){
					strRTemp = "[" + strTemp;
				}else{
					strRTemp = strRTemp + "," + strTemp;
				}
			}
			strRTemp = strRTemp + "]";

			//假如全部数据为null,则放弃这次数据的存储
			String strCheck = strRTemp.replaceAll("null", "").replaceAll(",", "");
			if(2 == strCheck.length()){
				strRTemp = null;
			}
		}
		return strRTemp;
	}

	/**
	 * 获取范围天气信息中的某一条数据，对以下数据进行获取存储
	 */
	public String getTempAndPid(String strData){
		String strRTemp = null;
		if(strData == null){
			strRTemp = null;
		}else{
			try {
				// Any missing key throws, and the null result is written by getWeatherRange as a
				// null entry.
				JSONObject objData = new JSONObject(strData);
				JSONObject objInfo = objData.getJSONObject("weatherinfo");

				String strTemp1 = objInfo.getString("temp1");
				String strWeather1 = objInfo.getString("weather1");
				String strPid = objInfo.getString("cityid");

				//生成一个新的JSON串，只保留这三个数据
				JSONObject objRTemp = new JSONObject();
				objRTemp.put("weather1", strWeather1);
				objRTemp.put("temp1", strTemp1);
				objRTemp.put("cityid", strPid);
				strRTemp = objRTemp.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return strRTemp;
	}

    /**
     * A null id ignores the pattern and yields one fixed URL; otherwise %s is replaced by the id.
     */
    public String generateUrl(String url, String strPid) {
        String url_rang = null;
        if (null == strPid) {
            url_rang = "http://m.weather.com.cn/data/101010100.html";
        } else {
            url_rang = String.format(url, strPid);
        }
        return url_rang;
    }

}
