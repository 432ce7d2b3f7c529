/*
 * Parses the "weatherinfo" object of a JSON string into an ordered list of key and value strings.
 * Getters read that list through linear key lookups in ToolUtils. Forecast keys are numbered from
 * 1, and getOffset, the whole days from the date_y base date to today, is added to the requested
 * index so that index 0 means today. The offset is computed lazily and cached. Date-based getters
 * call context.getResources(), so they need the context passed to load, not the null that
 * load(String) supplies.
 */
package com.weather.Whole.model;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.weather.Whole.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelWeather {

	//公有数据..........................................................................................
	public static char                  TEMP_UNIT     = '℃';
	
	//私有数据..........................................................................................
	private ArrayList<Info>              data        = null;
	/**
	 * A value of -1 marks "not yet computed". A real offset of -1, when date_y is tomorrow, is
	 * indistinguishable and so is recomputed on every call.
	 */
	private int							 offset      = -1;
	
	private Context context = null;
	
	//内部类型..........................................................................................
	
	private static class Info {
	
		public String key    = null;
		public String value  = null;
		
		public Info(String key, String value) {
			
			this.key = key;
			this.value = value;
			
		}
		
	}

	//公有方法..........................................................................................
	
	/**
	 * 加载
	 */
	public static ModelWeather load(String info) {
	    
	    return load(null, info);
	    
	}
	
	/**
	 * 加载
	 */
	public static ModelWeather load(Context context, String info) {
		
		ModelWeather ret = new ModelWeather();
		ret.context = context;
		
		// Returns null, not a half-filled model, when parsing fails.
		return ret.loadInternal(info) ? ret : null;
		
	}
	
	/**
	 * 获取偏移
	 */
	public int getOffset() {
		
		if (offset == -1) {
			
		    String baseDate = getDateY();
		    offset = ToolUtils.getTimeMistake(context, baseDate);
		    
		}
		
		return offset;
		
	}
	
	//获取信息..........................................................................................
	
	/**
	 * 城市名称
	 */
	public String getCity() {
		
		return ToolUtils.getModelWeatherValue(data, "city");
		
	}
	
	/**
	 * 城市ID
	 */
	public String getCityId() {
		
		return ToolUtils.getModelWeatherValue(data, "cityid");
		
	}
	
	/**
	 * 获取日期
	 */
	public String getDate() {
	    
		return getDate(0);
		
	}
	
    /**
     * 获取日期
     */
    public String getDate(int nIndex) {
        
        // getTime_WD adds the offset plus nIndex days to date_y, so this gives today plus nIndex
        // days, formatted.
        return ToolUtils.getTime_WD(context, getDateY(), nIndex);
        
    }
	
    /**
     * 获取天气
     */
    public String getWeather() {
        
        return getWeather(0);
        
    }
    
    /**
     * 获取天气
     */
    public String getWeather(int nIndex) {
        
        // The key is "weather" plus (offset + nIndex + 1). With offset 1 and nIndex 0 that is
        // "weather2", so today's forecast is read from the second entry when date_y was yesterday.
        return ToolUtils.getModelWeatherOffsetValue(data, "weather", getOffset() + nIndex);
        
    }
    
    /**
     * 获取温度
     */
    public String getTemp() {
        
        return getTemp(0);
        
    }
	
    /**
     * 获取温度
     */
    public String getTemp(int nIndex) {
        
        String temp = ToolUtils.getModelWeatherOffsetValue(data, "temp", getOffset() + nIndex);
        
        if (temp == null) {
        	
        	return null;
        	
        }
		//温度定为摄氏度
		int index = temp.indexOf('~');
		// Same unit rewrite as ModelCityBrown: the character before '~' is replaced throughout by
		// TEMP_UNIT.
		if(index>0){
			char oldChar = temp.charAt(index-1);
			temp = temp.replace(oldChar, ModelWeather.TEMP_UNIT);
		}
		
        return temp;
        
    }
    
    /**
     * 获取风向
     */
    public String getWind() {
        
        return getWind(0);
        
    }
    
    /**
     * 获取风向
     */
    public String getWind(int nIndex) {
        
        return ToolUtils.getModelWeatherOffsetValue(data, "wind", getOffset() + nIndex);
        
    }
    
    /**
     * 日出日落
     */
    public String getRc() {
        
        // Only an offset of exactly 0 picks today's value (jrrc). Any other offset, including
        // negative ones, picks the next-day value (mrrc).
        return getOffset() == 0 ? getJrrc() : getMrrc();
        
    }
    
    /**
     * 日出日落
     */
    public String getRl() {
        
        return getOffset() == 0 ? getJrrl() : getMrrl();
        
    }
    
    /**
     * 实况天气
     */
    public String getSktq() {
        
        return ToolUtils.getModelWeatherValue(data, "sktq");
        
    }
    
    //其他信息..........................................................................................
    
    /**
     * 发布时间
     */
    public String getPubTime() {
    	
    	return ToolUtils.getModelWeatherValue(data, "pubtime");
    	
    }
    
    /**
     * 实况时间
     */
    public String getSkTime() {
    	
    	return ToolUtils.getModelWeatherValue(data, "sktime");
    	
    }
	
	/**
	 * 获取值
	 */
	public String getValue(String name) {
		
		return ToolUtils.getModelWeatherValue(data, name);
		
	}
	
	//私有方法..........................................................................................

	/**
	 * 处理信息
	 */
	private boolean loadInternal(String sInfo) {

		if (TextUtils.isEmpty(sInfo)) {
			
			return false;
			
		}

		try {

			// With data null, a missing "weatherinfo" object leaves nothing readable. The factory
			// then discards the instance anyway.
			data = null;
			
			JSONObject jsonBasic = (new JSONObject(sInfo)).getJSONObject("weatherinfo");
			
			data = new ArrayList<Info>();
			
			Iterator<String> it  = jsonBasic.keys();
			
			while (it.hasNext()) {
				
				String key   = it.next();
				// Every value is stored as a string, so numeric JSON fields come back as text from
				// all getters.
				String value = jsonBasic.getString(key);
				
				data.add(new Info(key, value));
				
			}
			
		} catch (JSONException e) {

			e.printStackTrace();
			return false;
			
		}

		return true;

	}

	//获取信息..........................................................................................
	
	/**
	 * 获取日期
	 */
	private String getDateY() {
	    
	    return ToolUtils.getModelWeatherValue(data, "date_y");
	    
	}
	
	/**
	 * 今日日出
	 */
	private String getJrrc() {
	    
	    return ToolUtils.getModelWeatherValue(data, "jrrc");
	    
	}
	
	/**
	 * 今日日落
	 */
	private String getJrrl() {
	    
	    return ToolUtils.getModelWeatherValue(data, "jrrl");
	    
	}
	
	/**
	 * 明日日出
	 */
	private String getMrrc() {
	    
	    return ToolUtils.getModelWeatherValue(data, "mrrc");
	    
	}
	
	/**
	 * 明日日落
	 */
	private String getMrrl() {
	    
	    return ToolUtils.getModelWeatherValue(data, "mrrl");
	    
	}
	
	public static class ToolUtils {
		
		/**
		 * Returns the first entry whose key matches, or null when data is null or the key is
		 * absent.
		 */
		public static String getModelWeatherValue(ArrayList<Info> data, String key) {
			
			if (data == null) {
				
				return null;
				
			}
			
			int nCount = data.size();
			
			for (int i = 0; i < nCount; i++) {
				
				Info objInfo = data.get(i);
				
				if (objInfo.key.equals(key)) {
					
					return objInfo.value;
					
				}
				
			}
			
			return null;
			
		}
		
		public static String getModelWeatherOffsetValue(ArrayList<Info> data, String key, int offset) {
			
			// Forecast keys start at 1, so offset 0 reads key "temp1" or "weather1".
			return getModelWeatherValue(data, key + (offset + 1));
			
		}
	
		public static int getTimeMistake(Context context, String time) {
	        
	        Calendar calDist = ToolUtils.getTimeFromYMD(context, time);
	        
	        Calendar calSrc = Calendar.getInstance();
	        
	        calSrc.setTimeInMillis(System.currentTimeMillis());
	        // Today is truncated to midnight so that the difference below counts whole days
	        // against the midnight-based date_y.
	        calSrc.set(Calendar.HOUR_OF_DAY, 0);
	        calSrc.set(Calendar.MINUTE, 0);
	        calSrc.set(Calendar.SECOND, 0);
	        calSrc.set(Calendar.MILLISECOND, 0);
	        
	        long milli1 = calSrc.getTimeInMillis();
	        long milli2 = calDist.getTimeInMillis();
	        
	        long diff = milli1 - milli2;  
	        // Division truncates toward zero. The result is positive when date_y is before today,
	        // so a base date two days back gives 2.
	        long offset = diff/(24*60*60*1000);
	        
	        return (int)offset;
	    }

	    public static String getTime_WD(Context context, String str, int nIndex) { //date_y
	        
	        int nOffset = getTimeMistake(context, str);
	        
	        Calendar cal = ToolUtils.getTimeFromYMD(context, str);
	        // Adding the offset moves date_y to today, and nIndex then steps forward from there.
	        cal.add(Calendar.DAY_OF_YEAR, nOffset + nIndex);
	        
	        String strPattern = context.getResources().getString(R.string.format_date_wmd);
	        
	        CharSequence sDate = DateFormat.format(strPattern, cal.getTimeInMillis());
	        
	        return sDate.toString();
	        
	    }

	//根据  2013-08-12 19:15 唯一出现在实况天气那获取时间
	    public static String getTime_MDHM(Context context, String str){ //ShiKuang_Time
	        
	        String strPattern = context.getResources().getString(R.string.format_date_md);
	        
	        Calendar cal = ToolUtils.getTimeFromYMDHM(str);
	        if(cal==null)
	            return null;
	        CharSequence sDate = DateFormat.format(strPattern, cal.getTimeInMillis());
	        
	        return sDate.toString();   
	    }
	    
	    // 根据传过来的日期  2013年08月12日 返回Calendar 
	    public static Calendar getTimeFromYMD(Context context, String str){  //date_y
	        
	        String year = context.getResources().getString(R.string.year);
	        String month = context.getResources().getString(R.string.month);
	        String day = context.getResources().getString(R.string.day);
	        
	        // 根据  year month day 的位置，截取的值刚刚好是年月日    
	        int y = str.indexOf(year);
	        int m = str.indexOf(month);
	        int d = str.indexOf(day);
	        
	        int year2 = Integer.parseInt(str.substring(0, y));
	        int month2 = Integer.parseInt(str.substring(y+1, m));
	        int day2 = Integer.parseInt(str.substring(m+1, d));
	        
	        Calendar cal = Calendar.getInstance();
	        // Calendar months are zero-based, hence month2 - 1.
	        cal.set(year2, month2 - 1, day2);
	        cal.set(Calendar.HOUR_OF_DAY, 0);
	        cal.set(Calendar.MINUTE, 0);
	        cal.set(Calendar.SECOND, 0);
	        cal.set(Calendar.MILLISECOND, 0);
	        
	        return cal;
	        
	    }
	    /**
	     * 根据 2013-08-12 19:15 获取
	     */
	    public static Calendar getTimeFromYMDHM(String str){  //ShiKuang_Time
	        
	        // Expects "yyyy-MM-dd HH:mm" with exactly one space. Any other shape returns null, and
	        // non-numeric parts throw NumberFormatException. Seconds and milliseconds keep the
	        // current clock's values, since this set call leaves them untouched.
	        if(TextUtils.isEmpty(str))
	            return null;
	        
	        String text = str.trim();
	        String strLine = "-";
	        String strSplit = " ";
	        String strPoint = ":";
	        
	        Calendar cal;
	        
	        String[] texts = text.split(strSplit);
	        if(texts==null || texts.length!=2)
	            return null;
	        
	        String[] strDatas = texts[0].split(strLine);
	        String[] strTimes = texts[1].split(strPoint);
	        if(strDatas==null || strTimes==null || strDatas.length!=3 || strTimes.length!=2)
	            return null;
	        
	        int year2 = Integer.parseInt(strDatas[0]);
	        int month2 = Integer.parseInt(strDatas[1]);
	        int day2 = Integer.parseInt(strDatas[2]);
	        
	        int hour = Integer.parseInt(strTimes[0]);
	        int minute = Integer.parseInt(strTimes[1]);
	        
	        cal = Calendar.getInstance();
	        cal.set(year2, month2 - 1, day2, hour, minute);
	        
	        return cal;
	        
	    }

	}

}
