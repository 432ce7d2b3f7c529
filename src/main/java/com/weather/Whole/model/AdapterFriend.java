/*
 * List adapter that shows contacts from setData followed by one extra add row, always last. Each
 * contact row dials the phone or, once setWeather has supplied a city id, passes id, name and
 * phone to ToolUtils.gotoLove; without an id it shows an error toast. The add row casts the
 * context to ActivityWeatherCycle and calls openContacts, so the adapter must be built with that
 * activity. Row backgrounds are chosen by setBgResource from the row's position.
 */
package com.weather.Whole.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weather.Whole.ActivityWeatherCycle;
import com.weather.Whole.R;
import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.tools.ToolsSend;

import java.util.ArrayList;

public class AdapterFriend extends BaseAdapter{

	private LayoutInflater objInflater = null;

	private ArrayList<UserData> objList = null;
	
	private String strPid = null;
	
	private Context context;

	public AdapterFriend(Context context){
		this.context = context;
		objInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ArrayList<UserData> objList){
		this.objList = objList;
	}
	
	public void setWeather(String strPid){
		this.strPid = strPid;
	}

	@Override
	public int getCount() {
		// The add row is counted even with no list, so the count is never below 1.
		return objList == null?1:objList.size()+1;
	}

	@Override
	public UserData getItem(int location) {
		// The last position is the add row and yields null.
		return location == getCount()-1?null:objList.get(location);
	}

	@Override
	public long getItemId(int location) {
		// Contact ids must parse as integers or NumberFormatException is thrown; the add row
		// reports -1.
		return location == getCount()-1? -1 : Integer.parseInt(objList.get(location).id);
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		if(location == getCount()-1){
			return getAdd(parent);
		}else{
			return getItem(location,parent);
		}
	}
	
	private View getItem(final int location,ViewGroup parent){
		final UserData info = getItem(location);
		View view = objInflater.inflate(R.layout.listitem_friend, parent, false);
		TextView name = (TextView)view.findViewById(R.id.listitem_friend_name);
		TextView phone = (TextView)view.findViewById(R.id.listitem_friend_phone);
		ImageView o_call = (ImageView)view.findViewById(R.id.listitem_friend_o_call);
		ImageView o_sms = (ImageView)view.findViewById(R.id.listitem_friend_o_sms);
		
		// Position is counted among all rows including the add row, so the last contact never gets
		// the last-row background.
		setBgResource(view, location, getCount());

		name.setText(info.name);
		phone.setText(info.phone);
		o_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsSend.callPhone(context, info.phone);
			}
		});
		o_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(strPid == null){
					Toast.makeText(context, R.string.send_weather_sms_error, Toast.LENGTH_SHORT).show();
				}else{
					ToolUtils.gotoLove(context, strPid, info.name, info.phone);
				}
			}
		});
		return view;
	}
	
	private View getAdd(ViewGroup parent){
		View view = objInflater.inflate(R.layout.listitem_friend_add, parent, false);

		setBgResource(view, getCount()-1, getCount());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityWeatherCycle)context).openContacts();
			}
		});
		return view;
	}

	/**
	 * With 3 rows: 0 gets first, 1 middle, 2 last; a lone add row (nums 1) gets the single
	 * background.
	 */
	private void setBgResource(View view,int curr,int nums){
		if(nums == 1){
			view.setBackgroundResource(R.drawable.bg_item_single);
		}else{
			if(curr==0){
				view.setBackgroundResource(R.drawable.bg_item_first);
			}else if(curr==nums-1){
				view.setBackgroundResource(R.drawable.bg_item_last);
			}else{
				view.setBackgroundResource(R.drawable.bg_item_ger);
			}
		}
	}

}
