/*
 * Builds a list of people and candidate text messages about one city's stored weather, then hands
 * the chosen ones to ToolsSend. initData adds the friend from the intent and the messages only if
 * the stored weather for the city id parses; onActivityResult adds more recipients picked from
 * contacts. The database opened in init is closed in onDestroy.
 */
package com.weather.Whole;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.weather.Whole.model.AdapterLove;
import com.weather.Whole.model.ModelWeather;
import com.weather.Whole.model.UserData;
import com.weather.Whole.model.WeatherData;
import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.tools.ToolsDB;
import com.weather.Whole.tools.ToolsSend;

/**
 * 情侣版
 */
public class ActivityLove extends Activity
{
	private Button btnOk;//确定
	private Button btnExit;//退出
	
	private ListView vItem;
	private AdapterLove adapterItem;
	
	private ToolsDB db;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		setContentView(R.layout.act_love);
		
		init();
		initListener();
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(data != null)
		{
			// A "numbers" array adds one user per number, with its name at the same index; without
			// it, one contact is read from the result URI, name first and phone second.
			String[] strNumbers = data.getStringArrayExtra("numbers");
			if(strNumbers != null)
			{
				String[] names = ToolUtils.getContactName(this, strNumbers);
				for(int i=0;i < strNumbers.length;i++)
				{
					UserData objUserData = new UserData();
					objUserData.name = names[i];
					objUserData.phone = strNumbers[i];
					adapterItem.addUser(objUserData);
				}
			}
			else
			{	
				String[] info = ToolUtils.getOneContact(this, data.getData());
				if(info != null)
				{
					UserData objUserData = new UserData();
					objUserData.name = info[0];
					objUserData.phone = info[1];
					adapterItem.addUser(objUserData);
				}
			}
			adapterItem.reset();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(db != null){db.close(); db = null;}
	}
	
	private void init()
	{
		db = new ToolsDB();
		db.openDB(this);
		
		btnOk = (Button)findViewById(R.id.act_love_layout_bar_ok);
		btnExit = (Button)findViewById(R.id.act_love_layout_bar_Back);
		
		vItem = (ListView)findViewById(R.id.act_love_item);
		
		adapterItem = new AdapterLove(this);
		vItem.setAdapter(adapterItem);
		vItem.setCacheColorHint(0);
		vItem.setDividerHeight(0);
	}
	
	private void initListener()
	{	
		btnOk.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) 
			{				
				ToolsSend.callSms(ActivityLove.this, adapterItem.getSendUser(), adapterItem.getSmsContent());
			}
		});
		
		btnExit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{				
				finish();
			}
		});
	}
	
	private void initData()
	{
		String strName = getIntent().getStringExtra("intent_key_activity_param_1");
		String strPhone = getIntent().getStringExtra("intent_key_activity_param_2");
		String strCityId = getIntent().getStringExtra("intent_key_activity_src");
		
		WeatherData objWeatherData = db.getWeather(strCityId, 0);
		if(objWeatherData != null)
		{
			ModelWeather objModelWeather = ModelWeather.load(getApplicationContext(), objWeatherData.info);
			if(objModelWeather != null)
			{
				UserData friend = new UserData();
				friend.name = strName;
				friend.phone = strPhone;
				adapterItem.addUser(friend);			
				
				String strCity = objModelWeather.getCity();
				String strWeather = objModelWeather.getWeather();
				int nWeather = ToolUtils.getWeatherImageIndex(this, strWeather);
				String strTemp = objModelWeather.getTemp();
				// Taking max and min makes the order of the two parsed temperatures irrelevant.
				int[] temps = ToolUtils.getIntegerTemp(strTemp);
				int heigest = Math.max(temps[0], temps[1]);
				int lowest = Math.min(temps[0], temps[1]);
				
				String[] strContent = getResources().getStringArray(R.array.weather_sms_content);
				String[] weathers = getResources().getStringArray(R.array.weather_image);
				String[] strAddons = getResources().getStringArray(R.array.weather_sms_addons);
				for(int i=0;i <strAddons.length;i++)
				{
					// Row i of the rule table belongs to addon i, so the table needs at least as
					// many rows as the addon array.
					int[] arrRule = Config.N_ARRAY_FRIEND_SMS_ITEM_RULE[i];
					int length = arrRule.length;
					switch(arrRule[0])
					{
					case 1:{
					// Type 1 lists inclusive weather index ranges as pairs after the type; e.g.
					// rule {1, 3, 5, 8, 9} with index 4 matches the first pair. The break stops at
					// the first match, so each addon is added at most once, with @, $ and %
					// replaced by city, weather name and temperature text.
					for(int n=1;n < length;n+=2)
					{
						if(nWeather >= arrRule[n] && nWeather <= arrRule[n+1])
						{
							String str = strAddons[i];
							str = str.replace("@", strCity);
							str = str.replace("$", weathers[nWeather]);
							str = str.replace("%", strTemp == null ? "" : strTemp);
							adapterItem.addSms(str);
							break;
						}
					}
					}break;
					
					case 2:{
						// Type 2 compares temperatures: subtype 1 adds the addon when the high
						// exceeds the limit, subtype 2 when the low is under it; e.g. {2, 1, 35}
						// with 30 and 37 adds it.
						if(arrRule[1] == 1)
						{
							if(heigest > arrRule[2])
							{
								adapterItem.addSms(strAddons[i]);
							}
						}
						else if(arrRule[1] == 2)
						{
							if(lowest < arrRule[2])
							{
								adapterItem.addSms(strAddons[i]);
							}
						}
					}break;
					
					default:{}break;	
					}
					
				}
				
				// The base message for the weather index is added after all addons.
				adapterItem.addSms(strContent[nWeather]);
				
				adapterItem.reset();
			}
		}
	}
}
