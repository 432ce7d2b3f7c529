/*
 * List adapter with one row per UserData contact plus a final row that opens the contact picker.
 * Each contact row has a call button that uses ToolsSend.callPhone. Its SMS button passes the
 * weather id from setWeather and the contact to ToolUtils.gotoLove. Row backgrounds follow
 * position so the rows read as one grouped block.
 */
package com.miui.weather.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.weather.ActivityWeatherCycle;
import com.weather.Whole.tools.ToolUtils;
import com.miui.weather.tools.ToolsSend;
import com.weather.Whole.R;

import java.util.ArrayList;

public class AdapterFriend extends BaseAdapter{
	
	private Context context;
	private LayoutInflater objInflater = null;
	private ArrayList<UserData> objList = null;
	private String strPid = null;

	
	public AdapterFriend(Context context){
		this.context = context;
		this.objInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setData(ArrayList<UserData> c){
		this.objList = c;
	}
	
	public void setWeather(String p){
		this.strPid = p;
	}
	
	/**
	 * Always one more than the contact count, for the add row; with no list the add row is the
	 * only row.
	 */
	public int getCount() {
		if(this.objList == null){
			return 1;
		}else{
		    return this.objList.size()+1;
		}
	}
	
	public UserData getItem(int position) {
		// The last position is the add row and has no UserData.
		if(position == this.getCount()-1){
			return null;
		}else{
			return this.objList.get(position);
		}
	}
	
	/**
	 * Contact ids must be decimal integer text, since they go through Integer.parseInt; the add
	 * row reports -1.
	 */
	public long getItemId(int position) {
		if(position == this.getCount()-1){
			return -1;
		}else{
			UserData info = this.objList.get(position);
			return Integer.parseInt(info.id);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every position below the last builds a contact row; the last builds the add row.
		return position == this.getCount()-1 ? getAdd(parent) : getItem(position, parent);
	}

	private View getItem(int position, ViewGroup parent){
		final UserData info = this.getItem(position);
		View vRoot = objInflater.inflate(R.layout.listitem_friend, parent, false);
		TextView btnName = (TextView)vRoot.findViewById(R.id.listitem_friend_name);
		TextView btnPhone = (TextView)vRoot.findViewById(R.id.listitem_friend_phone);
		ImageView ibtnOCall = (ImageView)vRoot.findViewById(R.id.listitem_friend_o_call);
		ImageView ibtnOSms = (ImageView)vRoot.findViewById(R.id.listitem_friend_o_sms);
		
		setBgResource(vRoot, position, this.getCount());

		btnName.setText(info.name);
		btnPhone.setText(info.phone);
		ibtnOCall.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				ToolsSend.callPhone(context, info.phone);
			}
		});
		
		ibtnOSms.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// With no weather id set, the SMS button only shows an error toast.
				if(strPid == null){
					Toast.makeText(context, R.string.send_weather_sms_error, Toast.LENGTH_SHORT).show();
				}else{
				    ToolUtils.gotoLove(context, strPid, info.name, info.phone);
				}
			}
		});
		
		return vRoot;
	}
	
	private View getAdd(ViewGroup parent){
		View vRoot = objInflater.inflate(R.layout.listitem_friend_add, parent, false);
		setBgResource(vRoot, this.getCount()-1, this.getCount());
		// The context given to the constructor must be an ActivityWeatherCycle, because the click
		// casts it to open contacts.
		vRoot.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				((ActivityWeatherCycle)context).openContacts();
			}
		});
		return vRoot;
	}
	
	/**
	 * Picks a background by place among nums rows: a lone row gets the single style, index 0 the
	 * first, nums-1 the last, others the middle. With two contacts nums is 3, so rows 0, 1 and 2
	 * get first, middle and last.
	 */
	private void setBgResource(View view, int curr, int nums){
		if(nums == 1){
			view.setBackgroundResource(R.drawable.bg_item_single);
		}else{
			if(curr == 0){
				view.setBackgroundResource(R.drawable.bg_item_first);
			}else{
				if(curr == nums-1){
					view.setBackgroundResource(R.drawable.bg_item_last);
				}else{
					view.setBackgroundResource(R.drawable.bg_item_ger);
				}
			}
		}
	}
}
