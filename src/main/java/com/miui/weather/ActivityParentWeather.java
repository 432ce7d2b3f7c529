/*
 * Base for weather screens: loads one city's weather from the local cache or the network and hands
 * the parsed model to subclass callbacks. onResume runs initData, which reads the city from the
 * intent, and then requestData. Fresh cache goes straight to responseData; otherwise NetRuning is
 * started with the handler. The handler's messages 1000–1003 toggle the progress bar, deliver a
 * result or report a failure. responseData parses the text, refetches on parse failure up to three
 * times, stores it, and calls paintSucc or paintError.
 */
package com.miui.weather;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.miui.weather.model.ModelWeather;
import com.miui.weather.model.WeatherData;
import com.miui.weather.tools.ToolsDB;
import com.weather.Whole.R;

public abstract class ActivityParentWeather extends Activity {

	// 数据库
	public ToolsDB db;

	/**
	 * Created in initListener and passed to every NetRuning, which reports progress and results
	 * through it.
	 */
	public Handler objActMainHandler;
	
	public int layoutID = 0;
	
	/**
	 * Counts refetches after parse failures. It is reset to zero by initData on each resume.
	 */
	public int nTrysNums = 0;
	
	public String strCityId = null;
	public String strCityName = null;
	
	public String strClassName = null;
	
	private ProgressBar vLoadBar;
	
	public ModelWeather objModelWeather = null;

	protected boolean mDestroyed = false;

	
	protected abstract void onHandler(int what);
	protected abstract void paintError(String strCityId, int switchType);
	protected abstract void paintSucc(int switchType);
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);

		init();
		initListener();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (initData()) {
			requestData(false);
		}
	}

	@Override
	protected void onDestroy() {

		mDestroyed = true;
			
		super.onDestroy();

		if (db != null) {
			db.close();
			db = null;
		}

	}

	protected void initDb() {

		// onDestroy sets db to null, so this reopens the database when it is null or has been
		// closed.
		if (db == null || !db.isOpen()) {
			
			db = new ToolsDB();
			db.openDB(this);
		}

	}

	protected void init() {
		initDb();
	}
	
	protected void initListener() {

		// Stays null unless a content view containing this id exists when initListener runs. In
		// that case every progress-bar call is skipped.
		vLoadBar = (ProgressBar)findViewById(R.id.act_weather_parent_pbar_load);
		if (vLoadBar != null) {
			vLoadBar.setVisibility(View.GONE);
		}
		
		objActMainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Messages that arrive after onDestroy are dropped because db is null by then.
				// onHandler runs after the built-in handling for every code, including unknown
				// ones.
				if (db != null) {

					String cityIdTemp = null;
					
					switch (msg.what) {
					// 开始加载
					case 1000:
						setLoadBarVisibility(true);
						break;

					// 加载结束
					case 1001:
						setLoadBarVisibility(false);
						break;

					// 请求成功
					case 1002:
						cityIdTemp = msg.getData().getString("PID");
						String strResult = msg.getData().getString("RESULT");
						responseData(cityIdTemp, strResult,0);
						break;

					// 请求失败
					case 1003:
						cityIdTemp = msg.getData().getString("PID");
						paintError(cityIdTemp, 0);
						setLoadBarVisibility(false);
						break;

					}

					onHandler(msg.what);

				}

			}
		};		
	}


	protected boolean initData() {

		nTrysNums = 0;
		
		strCityId = getIntent().getStringExtra("intent_key_city_id");
		strCityName = getIntent().getStringExtra("intent_key_city_name");
		setLoadBarVisibility(false);
		
		return true;
	}

	protected void requestData(boolean blnForce) {

		requestData(strCityId, blnForce);
	}
	
	protected void requestData(String cityId, boolean blnForce) {

		initDb();

		// A cached row younger than the limit is used as is, with switchType 1.
		WeatherData data = db.getWeather(cityId, 0);
		if (data != null && !blnForce) {

			long updateTime = data.updateTime;
			// Cache is fresh for 30 × 60 × 1000 = 1,800,000 ms; older data is fetched again. blnForce
			// true always fetches.
			if (System.currentTimeMillis() - updateTime > 30 * 60 * 1000) {

				new NetRuning(this,objActMainHandler,cityId);

			} else {
				
				responseData(cityId,data.info,1);
			}

		} else {

			new NetRuning(this,objActMainHandler,cityId);
		}

	}

	protected void responseData(String cityId, String strResult, int switchType) {

		initDb();

		// An empty result falls back to the cached row with switchType 2. With no cached row,
		// paintError is called with 0.
		if (TextUtils.isEmpty( strResult )) {

			WeatherData data = db.getWeather(cityId, 0);
			if (data == null) {
				
				paintError(cityId, 0);
				

			} else {

				responseData(cityId, data.info,2);

			}

		} else {

			objModelWeather = ModelWeather.load(getApplicationContext(),strResult);
			if (objModelWeather == null) {
				// Unparsable text triggers a refetch. After three refetches, paintError is called
				// with 1 instead.
				if (nTrysNums < 3) {
					nTrysNums++;
					new NetRuning(this,objActMainHandler,cityId);
				} else {
					paintError(cityId,1);
				}
				

			} else {

				
				// Stored under the id read from the parsed data, which may differ from the
				// requested cityId. A cached copy (switchType 1 or 2) keeps its stored time.
				String strCityId = objModelWeather.getCityId();
				
				WeatherData data = db.getWeather(strCityId, 0);
				// A new city is always inserted. An existing row is overwritten only for fresh
				// network data (switchType 0).
				if (data == null) {
					db.insertWeather(System.currentTimeMillis(),strCityId, 0, strResult);
				} else if (switchType == 0) {
					db.updateWeather(System.currentTimeMillis(),strCityId, 0, strResult);
				}
				paintSucc(switchType);
			
			}

		}

	}

	private void setLoadBarVisibility(boolean isVisibility) {
		if (vLoadBar != null) {
			if (isVisibility) {
				vLoadBar.setVisibility(View.VISIBLE);
			} else {
				vLoadBar.setVisibility(View.GONE);
			}
		}
	}	

}
