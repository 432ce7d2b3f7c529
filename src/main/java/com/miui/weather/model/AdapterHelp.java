/*
 * List adapter with one row per entry of Config.N_ARRAY_WEATHER_IMAGE_A0, each row showing one
 * weather image, and the item for a position is the position itself. getView asks
 * ToolUtils.getWeatherNightImageResID about the index and acts on the sign of the answer. A
 * negative answer places an image from the config array, with margins from the matching offset
 * entry. Otherwise it shows the returned image with zero margins.
 */
package com.miui.weather.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.weather.Config;
import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.R;

public class AdapterHelp extends BaseAdapter{
	
	private LayoutInflater objInflater = null;
	
	/**
	 * Init
	 */
	public AdapterHelp(Context context){
		objInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    public int getCount() {
    	return Config.N_ARRAY_WEATHER_IMAGE_A0.length;
    }
    
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent){
		Integer index = (Integer)getItem(position);
		
		View vRoot =  objInflater.inflate(R.layout.listitem_help, parent, false);
		
		ImageView vImage = (ImageView)vRoot.findViewById(R.id.listitem_help_mainimage);
		
		// A negative result sends the row to the config array and its offset table, so both tables
		// need an entry for every index up to getCount.
		int nImage = ToolUtils.getWeatherNightImageResID(null, null, index, true);
		
		LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) vImage.getLayoutParams();
		if(nImage < 0){
			
			int offsetData[] = Config.N_ARRAY_WEATHER_IMAGE_A0_OFFSET[index];
			lparams.leftMargin = offsetData[0];
			lparams.topMargin = offsetData[1];
			
			// raw drawable id base plus the image index
			vImage.setImageResource(2130837504 + Config.N_ARRAY_WEATHER_IMAGE_A0[index]);
		}else{
			// Margins are set to 0, overriding any the inflated layout gave the image.
			lparams.topMargin = 0;
			lparams.leftMargin = 0;
			
			vImage.setImageResource(2130837585 + nImage);
		}
		vImage.setLayoutParams(lparams);
		
		return vRoot;
	}
	
}
