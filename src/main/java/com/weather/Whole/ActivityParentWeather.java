/*
 * Base for weather screens: loads a city's weather from the local cache or the network and reports
 * the outcome to subclasses through paintSucc and paintError. onResume calls initData, which reads
 * the city from the intent, and then requestData; network results arrive as handler messages that
 * feed responseData, which parses, stores and paints. Subclasses may override init, initData and
 * onHandler, and a false from initData skips the request.
 */
package com.weather.Whole;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.weather.Whole.model.ModelWeather;
import com.weather.Whole.model.WeatherData;
import com.weather.Whole.tools.ToolsDB;

/**
 * 应用基类
 */
public abstract class ActivityParentWeather extends Activity
{
	public int layoutID = 0;//布局文件id
	/**
	 * Counts network retries after unparsable results; reset to zero on each resume.
	 */
	public int nTrysNums = 0;
	
	public String strCityId = null;
	public String strCityName = null;
	public String strClassName = null;
	public ModelWeather objModelWeather = null;
	protected boolean mDestroyed = false;
	
	public ToolsDB db = null;
	/**
	 * Stays null when the content has no such bar, and every load bar call then does nothing.
	 */
	private ProgressBar vLoadBar = null;
	public Handler objActMainHandler = null;//主界面Handler
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		init();
		initListener();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {}

	@Override
    protected void onResume()
    {
        super.onResume();
        
		if(initData()){requestData(false);}
    }
    
	@Override
	protected void onDestroy()
	{
		mDestroyed = true;
		super.onDestroy();
		
		if(db != null){db.close(); db = null;}
	}
	
	protected abstract void onHandler(int nWhat); 
    
	protected void initDb()
	{
		// onDestroy drops the database, so callbacks arriving after it are ignored by the handler.
		if(db == null || !db.isOpen())
		{
			db = new ToolsDB();
			db.openDB(this);
		}
	}
	
	protected void init()
	{
		initDb();
	}
	
    protected void initListener()
    {
    	vLoadBar = (ProgressBar)findViewById(R.id.act_weather_parent_pbar_load);
    	if(vLoadBar != null){vLoadBar.setVisibility(View.GONE);}
    	
		objActMainHandler = new Handler() { 
			
			@Override
	    	public void handleMessage(Message msg) 
	    	{
	    		// Messages are handled only while db is non-null; 1000 and 1001 show and hide the
	    		// bar, 1002 carries PID and RESULT for responseData, 1003 reports a failure. Every
	    		// handled message, known or not, then goes to onHandler.
	    		if(db != null)
	    		{
		    		switch(msg.what) 
					{	
		    		case 1000:
					{
						setLoadBarVisibility(true);
					}break;
					
		    		case 1001:
					{
						setLoadBarVisibility(false);
					}break;
					
					case 1002:
					{
						String pid = msg.getData().getString("PID");
						String strResult = msg.getData().getString("RESULT");
						responseData(pid, strResult, 0);
					}break;
					
					case 1003:
					{
						String pid = msg.getData().getString("PID");
						paintError(pid, 0);
						setLoadBarVisibility(false);
					}break;
					
					default:break;
		    		}
		    		
		    		onHandler(msg.what);
		    	}
	    	}
		};
    }
    
    protected boolean initData()
    {
    	nTrysNums = 0;
    	strCityId = getIntent().getStringExtra("intent_key_city_id");
		strCityName = getIntent().getStringExtra("intent_key_city_name");
		setLoadBarVisibility(false);
		
		return true;
	}
    
    protected void requestData(boolean blnForce)
	{
		requestData(strCityId, blnForce);
	}
	
	protected abstract void paintSucc(int nSrc);
	
	protected abstract void paintError(String pid, int nSrc);
	
    protected void requestData(String pid, boolean blnForce)
    {
    	initDb();
    	
    	WeatherData objWeatherData = db.getWeather(pid, 0);
		// Passing true for blnForce always goes to the network. A cached copy younger than
		// 1800000 ms (30 × 60 × 1000) is shown with source 1.
		if(objWeatherData == null || blnForce)
		{
			new NetRuning(this, objActMainHandler, pid);
		}
		else
		{
			// e.g. a copy stored 40 minutes ago is 2400000 ms old, over the limit, so it is
			// fetched again.
			long lTime = objWeatherData.updateTime;
			long lCurTime = System.currentTimeMillis();
			// 缓存超过30分钟则重新请求
			if(lCurTime - lTime > 1800000L)
			{
				new NetRuning(this, objActMainHandler, pid);
			}
			else
			{
				responseData(pid, objWeatherData.info, 1);
			}
		}
    }
    
    /**
     * dataSrcType is 0 for network data, 1 for a fresh cached copy and 2 for a cached copy used
     * after an empty result.
     */
    protected void responseData(String pid, String strResult, int dataSrcType)
    {
    	initDb();
    	
    	// An empty result falls back to the cache with source 2, and paints error 0 if nothing is
    	// stored.
    	if(TextUtils.isEmpty(strResult))
        {
        	WeatherData objWeatherData = db.getWeather(pid, 0);
        	if(objWeatherData == null)
        	{
        		paintError(pid, 0);
        	}
        	else
        	{
        		responseData(pid, objWeatherData.info, 2);
        	}
        }
        else
        {
        	objModelWeather = ModelWeather.load(getApplicationContext(), strResult);
        	if(objModelWeather == null)
        	{
        		// A result that does not parse triggers up to 3 more requests before error 1 is
        		// painted.
        		if(nTrysNums < 3)
                {
                    nTrysNums++;
                    new NetRuning(this, objActMainHandler, pid);
                }
                else
                {
                    paintError(pid, 1);
                }
            }
        	else
        	{
				// Storage is keyed by the id inside the parsed data, which need not equal the
				// requested pid.
				String strCityId = objModelWeather.getCityId();
				// A cached copy (source 1 or 2) keeps its stored time.
				WeatherData objWeatherData = db.getWeather(strCityId, 0);
				if(objWeatherData == null)
				{
					db.insertWeather(System.currentTimeMillis(), strCityId, 0, strResult);
				}
				else if(dataSrcType == 0)
				{
					db.updateWeather(System.currentTimeMillis(), strCityId, 0, strResult);
				}
				
				paintSucc(dataSrcType);
			}
        }
    }
    
    private void setLoadBarVisibility(boolean flag)
    {
    	if(vLoadBar != null)
    	{
    		if(flag){vLoadBar.setVisibility(View.VISIBLE);}
    		else{vLoadBar.setVisibility(View.GONE);}
    	}
    }
}
