/*
 * Shows the weather of every city that shares the current city's root on one map. resetCityInfo
 * builds one tagged item view per city at its scaled x/y and joins the cities' pids into one comma
 * list. requestData serves that list from the cache or the network, and responseData parses the
 * result, stores fresh network text and hands it to paintSucc, which fills each item it finds by
 * its pid tag. strRangePids is the key shared by request, cache and callback, so a city change
 * must go through resetCityInfo before any request. The city dialog is toggled by the button and
 * is always closed in onPause.
 */
package com.weather.Whole;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.Whole.model.CityData;
import com.weather.Whole.model.ModelCityBrown;
import com.weather.Whole.model.ModelCityBrown.CityInfo;
import com.weather.Whole.model.ModelCityBrown.WeatherInfo;
import com.weather.Whole.model.WeatherData;
import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.view.DialogRange;

import java.util.ArrayList;

/**
 * 天气范围图: 同省(root)城市按x/y排在地图上, 显示各自天气图片与气温。
 * The city positions are given for a map 480 wide and are scaled to the screen width.
 */
public class ActivityWeatherRange extends ActivityParentWeather {
	/** 地图基准宽度 */
	private static final float N_MAP_WIDTH = 480f;
	/** 范围天气缓存类型 */
	private static final int N_INFO_TYPE_RANGE = 1;

	/** 根布局 */
	private LinearLayout vRoot;
	/** 标题 */
	private TextView vTitle;
	/** 选择城市 */
	private Button vBtnCity;
	/** 地图 */
	private FrameLayout vMap;
	/** 城市选择层 */
	private DialogRange objDialog;

	/**
	 * Parses both the range's city rows (into CityInfo with x/y) and the range weather text (into
	 * WeatherInfo); created in init.
	 */
	private ModelCityBrown objModelCityBrown;
	/** 范围城市 */
	private ArrayList<CityInfo> objCityInfo;
	/** 范围天气 */
	private ArrayList<WeatherInfo> objRangeWeather;
	/** 范围城市pid列表,逗号分隔 */
	private String strRangePids = null;
	/** 夜晚显示 */
	private boolean blnNight = false;

	@Override
	protected void onPause() {
		super.onPause();
		// 浮层加在WindowManager上,离开时关闭
		closeDialog();
	}

	@Override
	protected void init() {
		super.init();
		// The layout must be set before the findViewById lookups below, which return null without
		// it.
		setContentView(R.layout.act_weather_range);
		objModelCityBrown = new ModelCityBrown();

		vRoot = (LinearLayout) findViewById(R.id.act_weather_range_root);
		vTitle = (TextView) findViewById(R.id.act_weather_range_title);
		vBtnCity = (Button) findViewById(R.id.act_weather_range_city);
		vMap = (FrameLayout) findViewById(R.id.act_weather_range_map);
	}

	@Override
	protected void initListener() {
		super.initListener();
		vBtnCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// objDialog doubles as the open flag: closeDialog nulls it, so each click either
				// opens a fresh dialog or closes the current one.
				if (objDialog == null) {
					openDialog();
				} else {
					closeDialog();
				}
			}
		});
	}

	@Override
	protected boolean initData() {
		super.initData();
		// Night images and colours are used only when the caller passed "night" as the first
		// activity parameter; any other value or none gives day.
		blnNight = "night".equals(getIntent().getStringExtra("intent_key_activity_param_1"));
		// Draws the city items without weather; images and temperatures come later through
		// requestData.
		resetCityInfo();
		return true;
	}

	/**
	 * 切换城市 (AdapterRangeCity选中时调用), blnRequest为true时重新请求天气
	 */
	public void resetSource(String name, String pid, boolean blnRequest) {
		// onResume会重读Intent,写回以保持所选城市
		getIntent().putExtra("intent_key_city_id", pid);
		getIntent().putExtra("intent_key_city_name", name);
		strCityId = pid;
		strCityName = name;
		// A new range starts with a fresh budget for responseData's three parse retries.
		nTrysNums = 0;
		resetCityInfo();
		// With blnRequest false the map shows the new cities without images or temperatures until
		// requestData runs.
		if (blnRequest) {
			requestData(false);
		}
	}

	/**
	 * 打开城市选择层 (DialogRange每次show重新生成)
	 */
	public void openDialog() {
		// A new DialogRange for each opening, given the database and the city current at that
		// moment.
		objDialog = new DialogRange(this, R.layout.window_range);
		objDialog.setDB(db, strCityId);
		int[] location = new int[2];
		vMap.getLocationInWindow(location);
		// Placed at x 0 and at the map's top in window coordinates, full width, so the layer
		// starts where the map starts.
		objDialog.show(0, location[1], WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, 1.0f);
	}

	/**
	 * 关闭城市选择层
	 */
	public void closeDialog() {
		if (objDialog != null) {
			objDialog.hide();
			// Dropping the reference is what lets the next button click open the dialog again.
			objDialog = null;
		}
	}

	/**
	 * 读取范围城市并画出地图(无天气)
	 */
	private void resetCityInfo() {
		vTitle.setText(strCityName);
		// Everything from the previous range is cleared first, so a late callback for the old pid
		// list fails the equals check in responseData and paintSucc never sees stale weather.
		vMap.removeAllViews();
		objCityInfo = null;
		objRangeWeather = null;
		strRangePids = null;
		// The background uses the colour for no weather (null) until the current city's weather
		// arrives.
		setBgColor(null);

		ArrayList<CityData> objCity = db.getCityByPID(strCityId);
		// Unknown pid: the map stays empty and strRangePids stays null, so requestData does
		// nothing.
		if (objCity == null) {
			return;
		}
		// 同一root(省/直辖市)的城市为一个范围
		ArrayList<CityData> objRange = db.getCity("root = ?", new String[] { objCity.get(0).root });
		// No cities for that root gives the same empty state.
		if (objRange == null) {
			return;
		}
		objCityInfo = objModelCityBrown.load(objRange);

		// Scales the 480-wide map coordinates to screen pixels: on a 720 px wide screen fScale is
		// 1.5, so a city at x 100, y 60 gets margins 150 and 90.
		float fScale = getWindowManager().getDefaultDisplay().getWidth() / N_MAP_WIDTH;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The weather image is 40 dp square; at density 2.0 that is 80 px.
		int nImageSize = (int) (40 * dm.density);
		StringBuilder pids = new StringBuilder();
		int nums = objCityInfo.size();
		for (int i = 0; i < nums; i++) {
			final CityInfo info = objCityInfo.get(i);
			// Commas go only between pids, so three cities give "a,b,c" with no trailing comma.
			if (i > 0) {
				pids.append(",");
			}
			pids.append(info.pid);

			// 城市: 天气图片, 名称, 气温
			LinearLayout vItem = new LinearLayout(this);
			vItem.setOrientation(LinearLayout.VERTICAL);
			vItem.setGravity(Gravity.CENTER_HORIZONTAL);
			// paintSucc finds this item by the pid tag and relies on the child order: image at 0,
			// name at 1, temperature at 2.
			vItem.setTag(info.pid);
			ImageView vImage = new ImageView(this);
			vImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			vItem.addView(vImage, new LinearLayout.LayoutParams(nImageSize, nImageSize));
			TextView vName = new TextView(this);
			vName.setTextColor(Color.WHITE);
			vName.setText(info.name);
			vItem.addView(vName, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView vTemp = new TextView(this);
			vTemp.setTextColor(Color.WHITE);
			vItem.addView(vTemp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			vItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 主界面打开该城市, 返回时回到范围图
					ToolUtils.gotoWeatherCycle(ActivityWeatherRange.this, getLocalClassName(), info.name, info.pid, info.name, info.pid);
				}
			});

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = (int) (info.x * fScale);
			lp.topMargin = (int) (info.y * fScale);
			vMap.addView(vItem, lp);
		}
		// Set only after the loop; the same string lists the cities in load order and keys both
		// the cache row and the network callback.
		strRangePids = pids.toString();
	}

	@Override
	protected void requestData(boolean blnForce) {
		// 范围天气按pid列表请求与缓存
		if (TextUtils.isEmpty(strRangePids)) {
			// Nothing to ask for before a range has been drawn.
			return;
		}
		initDb();
		// Range weather is cached as one row keyed by the whole pid list with type 1, separate
		// from rows of other types.
		WeatherData objWeatherData = db.getWeather(strRangePids, N_INFO_TYPE_RANGE);
		// 缓存超过30分钟则重新请求
		if (objWeatherData == null || blnForce || System.currentTimeMillis() - objWeatherData.updateTime > 1800000L) {
			new NetRuning(this, objActMainHandler, strRangePids);
		} else {
			// Source 1 marks cached text, which responseData does not write back to the database.
			responseData(strRangePids, objWeatherData.info, 1);
		}
	}

	@Override
	protected void responseData(String pid, String strResult, int dataSrcType) {
		initDb();
		// 回调的pid为请求的列表, 其他范围的结果不用
		if (strRangePids == null || !strRangePids.equals(pid)) {
			return;
		}
		if (TextUtils.isEmpty(strResult)) {
			// An empty result falls back to whatever is cached, however old, and replays it as
			// source 2 so paintSucc shows the no-network toast; with no cache paintError(0) shows
			// it instead.
			WeatherData objWeatherData = db.getWeather(strRangePids, N_INFO_TYPE_RANGE);
			if (objWeatherData == null) {
				paintError(pid, 0);
			} else {
				responseData(pid, objWeatherData.info, 2);
			}
			return;
		}
		ArrayList<WeatherInfo> list = objModelCityBrown.load(strResult);
		if (list == null || list.size() == 0) {
			// 解析失败重试三次
			if (nTrysNums < 3) {
				nTrysNums++;
				// Each retry asks the network again with the same list; once nTrysNums has reached
				// 3, the next failure shows paintError(1).
				new NetRuning(this, objActMainHandler, strRangePids);
			} else {
				paintError(pid, 1);
			}
			return;
		}
		objRangeWeather = list;
		// Only source 0 (network) text is stored: inserted the first time, updated after that.
		if (dataSrcType == 0) {
			if (db.getWeather(strRangePids, N_INFO_TYPE_RANGE) == null) {
				db.insertWeather(System.currentTimeMillis(), strRangePids, N_INFO_TYPE_RANGE, strResult);
			} else {
				db.updateWeather(System.currentTimeMillis(), strRangePids, N_INFO_TYPE_RANGE, strResult);
			}
		}
		paintSucc(dataSrcType);
	}

	@Override
	protected void paintSucc(int dataSrcType) {
		// The tag lookup skips rows for pids that have no item on the map.
		int nums = objRangeWeather.size();
		for (int i = 0; i < nums; i++) {
			WeatherInfo info = objRangeWeather.get(i);
			View vItem = vMap.findViewWithTag(info.pid);
			if (vItem == null) {
				continue;
			}
			int index = ToolUtils.getWeatherImageIndex(this, info.weather);
			// ni is -1 by day, and also by night when no night image exists, so the day table is
			// used.
			int ni = getNightIndex(index);
			ImageView vImage = (ImageView) ((LinearLayout) vItem).getChildAt(0);
			// 天气图片资源按序号连续排列,以基准资源ID加偏移取图
			if (ni < 0) {
				vImage.setImageResource(2130837504 + Config.N_ARRAY_WEATHER_IMAGE_A0[index]);
			} else {
				vImage.setImageResource(2130837585 + ni);
			}
			vImage.setContentDescription(info.weather);
			((TextView) ((LinearLayout) vItem).getChildAt(2)).setText(info.temp);
			// 背景按当前城市天气
			if (info.pid.equals(strCityId)) {
				// Only the current city's weather sets the background; when strCityId is not in
				// the result, the null colour from resetCityInfo stays.
				setBgColor(info.weather);
			}
		}
		// 提示未连网
		if (dataSrcType == 2) {
			// Source 2 is the stale-cache fallback, so the weather shown may be old.
			ToolUtils.toastNoHaveNet(this);
		}
	}

	@Override
	protected void paintError(String pid, int error) {
		// 0 means no network and nothing cached; 1 means no usable result after three retries;
		// other codes show nothing.
		switch (error) {
		case 0:
			ToolUtils.toastNoHaveNet(this);
			break;
		case 1:
			ToolUtils.toastUnquietNet(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Ignores every message code.
	 */
	@Override
	protected void onHandler(int what) {
	}

	/**
	 * 夜晚时的图片序号, 白天或无夜晚图片为-1
	 */
	private int getNightIndex(int index) {
		return blnNight ? Config.N_ARRAY_WEATHER_IMAGE_NIGHT_A0[index] : -1;
	}

	/**
	 * 背景色, 夜晚同主界面取夜晚色
	 */
	private void setBgColor(String weather) {
		int index = ToolUtils.getWeatherImageIndex(this, weather);
		int ni = getNightIndex(index);
		// Night colours are indexed by the night image number ni, day colours by the weather
		// index.
		if (ni < 0) {
			vRoot.setBackgroundColor(Config.N_ARRAY_WEATHER_BG_COLOR[index]);
		} else {
			vRoot.setBackgroundColor(Config.N_ARRAY_WEATHER_BG_COLOR_NIGHT[ni]);
		}
	}
}
