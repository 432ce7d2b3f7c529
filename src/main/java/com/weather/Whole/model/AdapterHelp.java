/*
 * List adapter with one row per entry of Config.N_ARRAY_WEATHER_IMAGE_A0, each row's position
 * serving as the weather type id. For each type it asks ToolUtils.getWeatherNightImageResID for a
 * night icon index; a negative answer falls back to the day icon with per-type margins from
 * N_ARRAY_WEATHER_IMAGE_A0_OFFSET, otherwise the night icon is shown with zero margins.
 */
package com.weather.Whole.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weather.Whole.Config;
import com.weather.Whole.R;
import com.weather.Whole.tools.ToolUtils;

public class AdapterHelp extends BaseAdapter{

	private LayoutInflater objInflater = null;

	public AdapterHelp(Context context){
		objInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return Config.N_ARRAY_WEATHER_IMAGE_A0.length;
	}

	@Override
	public Object getItem(int location) {
		return location;
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {

		// getItem returns the position boxed, so this cast always succeeds.
		Integer int_weatherTypeID = (Integer)getItem(location);

		View objRoot = objInflater.inflate(R.layout.listitem_help, parent, false);
		ImageView objImage = (ImageView)objRoot.findViewById(R.id.listitem_help_mainimage);

		//编辑界面图标不显示白天的，只显示晚上的，当匹配不到晚上的则显示白天的
		int int_id = ToolUtils.getWeatherNightImageResID(null,null,int_weatherTypeID,true);

		LinearLayout.LayoutParams objParams = (LinearLayout.LayoutParams) objImage.getLayoutParams();

		if(int_id <0){
			// Each offset pair holds the left then top margin, indexed by the same type id as the
			// day icon table.
			int arrOffset[] = Config.N_ARRAY_WEATHER_IMAGE_A0_OFFSET[int_weatherTypeID];
			objParams.leftMargin = arrOffset[0];
			objParams.topMargin = arrOffset[1];
			//白天图标的资源基址
			objImage.setImageResource(2130837504 + Config.N_ARRAY_WEATHER_IMAGE_A0[int_weatherTypeID]);
		}else{
			objParams.topMargin = 0;
			objParams.leftMargin = 0;
			//夜间图标的资源基址
			objImage.setImageResource(2130837585 + int_id );
		}
		objImage.setLayoutParams(objParams);

		return objRoot;
	}
}
