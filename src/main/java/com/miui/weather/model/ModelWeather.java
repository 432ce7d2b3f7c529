/*
 * Holds one weather report as a flat list of key-value strings taken from the "weatherinfo" object
 * of a JSON text, and answers lookups by key. Per-day fields are stored under names with a 1-based
 * suffix. Each offset getter adds the report's age in days, so index 0 refers to the current day
 * rather than the report's first day. That age is computed lazily from date_y against the current
 * date and cached. ToolUtils holds the lookup and date-parsing helpers, and its date helpers read
 * markers and formats from resources, so those paths need a non-null context.
 */
package com.miui.weather.model;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.weather.Whole.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** 天气信息封装 */
public class ModelWeather
{
	// 温度单位
	public static char TEMP_UNIT = '℃';
	// 上下文
	private Context context = null;
	// 数据
	private ArrayList<Info> data = null;
	// 偏移量
	private int offset = -1;

	/**
	 * 创建天气信息
	 * 
	 * @param strText
	 *            数据文本
	 * @return 天气信息
	 */
	public static ModelWeather load(String strText)
	{
		// Without a context, any call that reaches getOffset or a date helper fails on resource
		// access, so only plain key lookups such as getValue work.
		return load(null, strText);
	}

	/**
	 * 创建天气信息
	 * 
	 * @param context
	 *            上下文
	 * @param strText
	 *            数据文本
	 * @return 天气信息
	 */
	public static ModelWeather load(Context context, String strText)
	{
		ModelWeather objRet = new ModelWeather();
		objRet.context = context;
		// Callers get null rather than an empty model when the text is empty or cannot be parsed.
		return objRet.loadInternal(strText) ? objRet : null;
	}

	/** 内部加载 */
	private boolean loadInternal(String strText)
	{
		boolean blnRet = false;
		// 检测字符是否为空
		if (TextUtils.isEmpty(strText))
			blnRet = false;
		else
		{
			try
			{
				// data is cleared first so that a parse failure leaves it null and every lookup
				// returns null.
				data = null;
				JSONObject objCurWi = new JSONObject(strText)
						.getJSONObject("weatherinfo");
				data = new ArrayList<Info>();
				Iterator<String> objIterator = objCurWi.keys();
				while (objIterator.hasNext())
				{
					String strKey = objIterator.next();
					String strValue = objCurWi.getString(strKey);
					data.add(new Info(strKey, strValue));
				}
				blnRet = true;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return blnRet;
	}

	/** 获取偏移量 */
	public int getOffset()
	{
		// 第一次计算偏移量
		if (offset == -1)
		{
			// The offset is computed once per instance, so a model held past midnight keeps the
			// day count from its first call.
			String strTime = getDateY();
			offset = ToolUtils.getTimeMistake(context, strTime);
		}
		return offset;
	}

	/** 获取城市 */
	public String getCity()
	{
		return ToolUtils.getModelWeatherValue(data, "city");
	}

	/** 城市编号 */
	public String getCityId()
	{
		return ToolUtils.getModelWeatherValue(data, "cityid");
	}

	/** 获取起始日期 */
	public String getDate()
	{
		return getDate(0);
	}

	/** 获取日期 */
	public String getDate(int nOffset)
	{
		return ToolUtils.getTime_WD(this.context, getDateY(), nOffset);
	}

	/** 获取天气状况 */
	public String getWeather()
	{
		return getWeather(0);
	}

	/** 获取天气状况。0表示当前，1表示明天，依此类推 */
	public String getWeather(int nOffset)
	{
		// With a report one day old, getWeather(0) reads "weather2", the report's second day.
		return ToolUtils.getModelWeatherOffsetValue(data,
				"weather", this.getOffset() + nOffset);
	}

	/** 获取气温 */
	public String getTemp()
	{
		return this.getTemp(0);
	}

	/** 获取气温。0表示当前，1表示明天，依此类推 */
	public String getTemp(int nOffset)
	{
		String strRet = ToolUtils.getModelWeatherOffsetValue(data,
				"temp", this.getOffset() + nOffset);

		// Same unit correction as in ModelCityBrown.load: the character before '~' is replaced
		// everywhere by TEMP_UNIT.
		if (strRet != null)
		{
			// 修正温度单位
			int nIndex = strRet.indexOf('~');
			if (nIndex > 0)
			{
				char chOrg = strRet.charAt(nIndex - 1);
				strRet = strRet.replace(chOrg, TEMP_UNIT);
			}
		}
		
		return strRet;
	}

	/** 获取风向 */
	public String getWind()
	{
		return this.getWind(0);
	}

	/** 获取风向。0表示当前，1表示明天，依此类推 */
	public String getWind(int nOffset)
	{
		return ToolUtils.getModelWeatherOffsetValue(data, "wind",
				this.getOffset() + nOffset);
	}

	/** 获取日出时间，偏移为0时取今日，否则取明日 */
	public String getRc()
	{
		// Any nonzero offset, negative included, selects the tomorrow fields.
		return this.getOffset() == 0 ? this.getJrrc() : this.getMrrc();
	}

	/** 获取日落时间，偏移为0时取今日，否则取明日 */
	public String getRl()
	{
		return this.getOffset() == 0 ? this.getJrrl() : this.getMrrl();
	}

	/** 获取实时天气 */
	public String getSktq()
	{
		return ToolUtils.getModelWeatherValue(data, "sktq");
	}

	/** 发布时间 */
	public String getPubTime()
	{
		return ToolUtils.getModelWeatherValue(data, "pubtime");
	}

	/** 实时天气时间 */
	public String getSkTime()
	{
		return ToolUtils.getModelWeatherValue(data, "sktime");
	}

	/**
	 * 获取数据
	 * 
	 * @param strKey
	 *            名字
	 * @return 数据
	 */
	public String getValue(String strKey)
	{
		return ToolUtils.getModelWeatherValue(data, strKey);
	}

	/** 获取数据日期 */
	private String getDateY()
	{
		return ToolUtils.getModelWeatherValue(data, "date_y");
	}

	/** 获取今日日出 */
	private String getJrrc()
	{
		return ToolUtils.getModelWeatherValue(data, "jrrc");
	}

	/** 获取今日日落 */
	private String getJrrl()
	{
		return ToolUtils.getModelWeatherValue(data, "jrrl");
	}

	/** 获取明日日出 */
	private String getMrrc()
	{
		return ToolUtils.getModelWeatherValue(data, "mrrc");
	}

	/** 获取明日日落 */
	private String getMrrl()
	{
		return ToolUtils.getModelWeatherValue(data, "mrrl");
	}

	/** 数据与日期工具 */
	public static class ToolUtils
	{
		/** 内部从天气信息数据中获取名字所对应的值 */
		public static String getModelWeatherValue(ArrayList<Info> objArray, String strKey)
		{
			String strRet = null;
			if (objArray != null)
			{
				int nNums = objArray.size();
				for (int i = 0; i < nNums; i++)
				{
					Info objWeather = objArray.get(i);
					// Linear scan in which the first entry with an equal key wins; a null list or
					// a missing key gives null.
					if (objWeather.key.equals(strKey))
					{
						strRet = objWeather.value;
						break;
					}
				}
			}

			return strRet;
		}

		/** 内部从天气信息数据中获取名字加偏移序号所对应的值 */
		public static String getModelWeatherOffsetValue(ArrayList<Info> objArray,
				String strKey, int nOffset)
		{
			// Offsets are 0-based but stored keys are 1-based, so offset 2 with key "temp" looks
			// up "temp3".
			return getModelWeatherValue(objArray, strKey + (nOffset + 1));
		}

		/**
		 * 获取偏移量
		 * 
		 * @param strTime
		 *            时间的格式为yyyy年MM月dd日
		 * @return 偏移量（单位天）
		 */
		public static int getTimeMistake(Context context, String strTime)
		{
			// 信息日期
			Calendar objCalDist = getTimeFromYMD(context, strTime);

			// 设置为当前日期
			Calendar objCalSrc = Calendar.getInstance();
			objCalSrc.setTimeInMillis(System.currentTimeMillis());
			objCalSrc.set(Calendar.HOUR_OF_DAY, 0);
			objCalSrc.set(Calendar.MINUTE, 0);
			objCalSrc.set(Calendar.SECOND, 0);
			objCalSrc.set(Calendar.MILLISECOND, 0);

			// Both calendars sit at local midnight, so the quotient counts whole days: today on
			// the 12th and date_y on the 10th gives 2, and a future date_y gives a negative count.
			return (int) ((objCalSrc.getTimeInMillis() - objCalDist
					.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS);
		}

		/**
		 * 获取格式化时间
		 * 
		 * @param strDate
		 *            时间的格式为yyyy年MM月dd日
		 * @return 日期（格式为：MM月dd日（星期X）)
		 */
		public static String getTime_WD(Context context, String strDate,
				int nOffset)
		{
			int nMis = getTimeMistake(context, strDate);
			Calendar objCalDist = getTimeFromYMD(context, strDate);
			// Adding the age back first anchors the result at today, so nOffset 0 formats the
			// current date rather than date_y.
			objCalDist.add(Calendar.DAY_OF_YEAR, nMis + nOffset);

			String strFormat = context.getResources().getString(
					R.string.format_date_wmd);
			return DateFormat.format(strFormat, objCalDist.getTimeInMillis())
					.toString();
		}

		/**
		 * 获取格式化时间
		 * 
		 * @param strMDHM
		 *            时间的格式为yyyy-M-d h:m
		 * @return 日期（格式为：MM月dd日）
		 */
		public static String getTime_MDHM(Context context, String strMDHM)
		{
			String strFormat = context.getResources().getString(
					R.string.format_date_md);

			Calendar objCal = getTimeFromYMDHM(strMDHM);

			// null means the text was not in the expected shape, and it is passed on instead of a
			// formatted date.
			if (objCal == null)
				return null;
			else
			{
				return DateFormat.format(strFormat, objCal.getTimeInMillis())
						.toString();
			}
		}

		/**
		 * 获取指定时间 0点
		 * 
		 * @param strTime
		 *            时间的格式为yyyy年MM月dd日
		 * @return 时间
		 */
		public static Calendar getTimeFromYMD(Context context, String strTime)
		{
			// 获取yyyy年MM月dd日中的关键字
			String strYMD_Y = context.getResources().getString(R.string.year);
			String strYMD_M = context.getResources().getString(R.string.month);
			String strYMD_D = context.getResources().getString(R.string.day);
			// 获取中文关键字
			int nYMD_Y = strTime.indexOf(strYMD_Y);
			int nYMD_M = strTime.indexOf(strYMD_M);
			int nYMD_D = strTime.indexOf(strYMD_D);
			// 相对应的值
			int nY = Integer.parseInt(strTime.substring(0, nYMD_Y));
			int nM = Integer.parseInt(strTime.substring(nYMD_Y + 1, nYMD_M));
			int nD = Integer.parseInt(strTime.substring(nYMD_M + 1, nYMD_D));

			// 获得时间
			Calendar objCal = Calendar.getInstance();
			// Calendar months are 0-based, hence nM - 1.
			objCal.set(nY, nM - 1, nD);
			objCal.set(Calendar.HOUR_OF_DAY, 0);
			objCal.set(Calendar.MINUTE, 0);
			objCal.set(Calendar.SECOND, 0);
			objCal.set(Calendar.MILLISECOND, 0);

			return objCal;
		}

		/**
		 * 获取指定时间
		 * 
		 * @param strTime
		 *            时间的格式为yyyy-M-d h:m
		 * @return 时间
		 */
		public static Calendar getTimeFromYMDHM(String strTime)
		{
			if (TextUtils.isEmpty(strTime))
				return null;
			else
			{
				String[] objRet = strTime.trim().split(" ");
				// Any shape other than one date part and one time part separated by a space
				// returns null, but non-numeric parts still throw NumberFormatException from
				// parseInt.
				if (objRet == null || objRet.length != 2)
					return null;
				else
				{
					String[] objRetYMD = objRet[0].split("-");
					String[] objRetHM = objRet[1].split(":");
					// 验证数据正确性
					if (objRetYMD == null
							|| objRetHM == null
							|| objRetYMD.length != 3
							|| objRetHM.length != 2)
						return null;
					else
					{
						Calendar objRetCal = Calendar.getInstance();

						// Only fields up to the minute are set, so seconds and milliseconds keep
						// the current time's values.
						objRetCal.set(Integer.parseInt(objRetYMD[0]),
								Integer.parseInt(objRetYMD[1]) - 1,
								Integer.parseInt(objRetYMD[2]),
								Integer.parseInt(objRetHM[0]),
								Integer.parseInt(objRetHM[1]));

						return objRetCal;
					}
				}
			}
		}
	}

	/**
	 * One raw key-value pair from weatherinfo, stored as parsed and matched by exact key equality.
	 */
	private static class Info
	{
		public String key = null;
		public String value = null;

		public Info(String key, String value)
		{
			this.key = key;
			this.value = value;
		}
	}
}
