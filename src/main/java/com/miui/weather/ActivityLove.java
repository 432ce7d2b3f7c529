/*
 * Composes a weather greeting SMS for one or more recipients. initData reads the friend's name,
 * phone and city pid from the intent and loads the cached weather for that pid. It then adds the
 * friend as a recipient and fills the adapter with candidate messages, picked by weather index and
 * temperature rules. onActivityResult adds contacts returned by a picker. The OK button passes the
 * adapter's send users and SMS content to ToolsSend.callSms.
 */
package com.miui.weather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.miui.weather.model.AdapterLove;
import com.miui.weather.model.ModelWeather;
import com.miui.weather.model.UserData;
import com.miui.weather.model.WeatherData;
import com.weather.Whole.tools.ToolUtils;
import com.miui.weather.tools.ToolsDB;
import com.miui.weather.tools.ToolsSend;
import com.weather.Whole.R;

public class ActivityLove extends Activity {
	
	private ToolsDB db;
	
	// 确定
	private Button btnOk;
	// 返回
	private Button btnExit;

	// 条目列表
	private ListView vItem;
	// 条目适配器
	private AdapterLove adapterItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.act_love);
		init();
		initListener();
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			
			// A multi-pick returns numbers, and names are looked up for them by position.
			// Otherwise one contact is read from the data URI, with c[0] as the name and c[1] as
			// the phone.
			String[] phone = data.getStringArrayExtra("numbers");
			if (phone != null) {
				
				String[] name = ToolUtils.getContactName(this, phone);
				for (int i=0;i<phone.length;i++) {
					
					UserData user = new UserData();
					user.name = name[i];
					user.phone = phone[i];
					adapterItem.addUser(user);

				}

			} else {
				
				String[] c = ToolUtils.getOneContact(this, data.getData());
				if (c != null) {
					UserData user = new UserData();
					user.name = c[0];
					user.phone = c[1];
					adapterItem.addUser(user);
				}

			}
			
			// Called once after all users from this result are added, not after each one.
			adapterItem.reset();
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (db != null) {
			db.close();
			db = null;
		}

	}	
	
	private void init() {
		
		db = new ToolsDB();
		db.openDB(this);
		
		btnOk = (Button) findViewById(R.id.act_love_layout_bar_ok);
		btnExit = (Button) findViewById(R.id.act_love_layout_bar_Back);

		vItem = (ListView) findViewById(R.id.act_love_item);
		adapterItem = new AdapterLove(this);

		vItem.setAdapter(adapterItem);
		// A zero cache colour hint and zero-height dividers let the list draw without its default
		// separators.
		vItem.setCacheColorHint(0);
		vItem.setDividerHeight(0);
	
	}
	
	private void initListener() {

		btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ToolsSend.callSms(ActivityLove.this,adapterItem.getSendUser(), adapterItem.getSmsContent());

			}
		});				
		
		btnExit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});		
		
	}

	private void initData() {

		String name = getIntent().getStringExtra("intent_key_activity_param_1");
		String phone = getIntent().getStringExtra("intent_key_activity_param_2");
		String pid = getIntent().getStringExtra("intent_key_activity_src");
		
		// Without cached weather, or when parsing fails, neither the friend nor any message is
		// added.
		WeatherData data = db.getWeather(pid, 0);
		if (data != null) {
			
			ModelWeather objModelWeather = ModelWeather.load(getApplicationContext(), data.info);
			if (objModelWeather != null) {

				
				UserData friend = new UserData();
				friend.name = name;
				friend.phone = phone;
				adapterItem.addUser(friend);
				
				String city = objModelWeather.getCity();
				String strWeather = objModelWeather.getWeather();
				int index = ToolUtils.getWeatherImageIndex(this,strWeather);
				
				String strTemp = objModelWeather.getTemp();
				int[] temp = ToolUtils.getIntegerTemp(strTemp);
				// The two parsed values are ordered here, so the high and low come out right
				// whichever order the string lists them in.
				int tempHigh = Math.max(temp[0], temp[1]);
				int tempLow = Math.min(temp[0], temp[1]);
				
				String[] smsTxt = getResources().getStringArray(R.array.weather_sms_content);
				String[] smsWeather = getResources().getStringArray(R.array.weather_image);
				String[] smsStencil = getResources().getStringArray(R.array.weather_sms_addons);
				
				// Template i is paired with rule row i, and rule[0] gives the kind. Kind 1 holds
				// inclusive index ranges as pairs from rule[1]. The first range containing the
				// index adds the template with @ replaced by the city, $ by the weather name and %
				// by the temperature. For example, rule {1,3,5} with index 4 adds it.
				for (int i=0;i<smsStencil.length;i++) {

					int[] rule = Config.N_ARRAY_FRIEND_SMS_ITEM_RULE[i];
					int lng = rule.length;					
					switch(rule[0]) {
					case 1:
						
						
						for (int z=1;z<lng;z=z+2) {
							
							if (index >= rule[z] && index <= rule[z+1]) {
								
								String str = smsStencil[i];
								
								str = str.replace("@", city);
								str = str.replace("$", smsWeather[index]);
								str = str.replace("%", strTemp == null ? "":strTemp);
								
								adapterItem.addSms(str);

								break;
							}
							
						}
						
						break;
						
					// Kind 2 adds the template unchanged. rule[1] set to 1 requires the high above
					// rule[2]. rule[1] set to 2 requires the low below rule[2].
					case 2:
						
						if (rule[1] == 1 && tempHigh > rule[2]) {

							adapterItem.addSms(smsStencil[i]);

							break;
						} 
						
						if (rule[1] == 2 && tempLow < rule[2]){
							
							adapterItem.addSms(smsStencil[i]);

							break;
						}
						
						break;

					}
										
				}				
				
				// The general message for this weather index is appended last, after the
				// rule-based ones.
				adapterItem.addSms(smsTxt[index]);				
				adapterItem.reset();
			}
		}
	}

}
