/*
 * Adapter that lists one row per key passed to setWeatherInfo, showing that key's display name and
 * its value from a ModelWeather. Each row also has an icon and a panel that expands to show text
 * looked up in string-array resources. Rows are built fresh in each getView, but the open or
 * closed state of each panel lives in blnExpand and so survives redraws. Until setWeatherInfo runs
 * the list is empty. Tapping a row's body closes the hosting activity's dialog, and tapping the
 * arrow icon or the content text toggles that row's panel.
 */
package com.weather.Whole.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.Whole.ActivityWeatherCycle;
import com.weather.Whole.Config;
import com.weather.Whole.R;

import java.util.Calendar;

public class AdapterWeatherMain extends BaseAdapter {

	//私有成员..........................................................................................
	private LayoutInflater objInflater 			= null;
	private ActivityWeatherCycle activity		= null;

	private String[]      objName       				= null;
	private String[]      objKey      				= null;
	private ModelWeather  objValue						= null;
	private boolean[]     blnExpand						= null;
	
	//构造函数..........................................................................................
	
	/**
	 * 初始化
	 */
	public AdapterWeatherMain(Context cxt) {
		
		// The cast means the adapter can only be built from an ActivityWeatherCycle; any other
		// context throws ClassCastException here.
		activity = (ActivityWeatherCycle)cxt;
		objInflater = (LayoutInflater)cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	//公有方法..........................................................................................
	
	/**
	 * 设置信息
	 */
	public void setWeatherInfo(String[] objKeyName, String[] objViewKey, ModelWeather objWeatherInfo) {
		
		objName				= objKeyName;
		objKey 				= objViewKey;
		objValue 			= objWeatherInfo;
		
		// All flags start false, so each call collapses every row. getView indexes this array by
		// positions below objViewKey.length, so objKeyName must be at least that long.
		blnExpand = new boolean[objKeyName.length];
		
	}
	
	//覆盖方法..........................................................................................
	
	/**
	 * 获取数目
	 */
	@Override
	public int getCount() {
		
		// The keys are still unset before setWeatherInfo, so no rows are shown.
		if (objKey == null) {
			
			return 0;
			
		}
		
		// The offset is the number of days from the forecast's base date to today. With offset 0
		// or negative, all rows show. With offset 1, rows show only from hour 0 to 7, and at 9:00
		// the count is 0. With offset 2 or more, the count is always 0.
		int nOffset = objValue.getOffset();
		
		if (nOffset > 0) {
			
			Calendar calTime = Calendar.getInstance();
			calTime.setTimeInMillis(System.currentTimeMillis());
			
			int    nHour     = calTime.get(Calendar.HOUR_OF_DAY);
			
			if (nOffset == 1 && nHour >= 0 && nHour <= 7) {
				
				return objKey.length;
				
			} else {
				
				return 0;
				
			}
			
		} else {
			
		    return objKey.length;
		    
		}
		
	}

	/**
	 * 获取列表项目
	 */
	@Override
	public String[] getItem(int position) {
	   
	    if (objKey == null) {
	       
	        return null;
	       
	    }
	    
	    if (position < 0 || position > objKey.length - 1) {
	    	
	    	return null;	    	
	    	
	    }
	    
	    // Index 1 is the value for this row's key and index 2 is the value of "weather1".
	    // getContent combines both to find the expanded text.
	    return new String[] {objName[position], objValue.getValue(objKey[position]), objValue.getValue("weather1")};
	    
	}

	/**
	 * 获取列表ID
	 */
	@Override
	public long getItemId(int position) {
	    
	    if (objKey == null) {
	        
	        return 0;
	        
	    }
	    
	    if (position < 0 || position > objKey.length - 1) {
	        
	        return 0;
	        
	    }
	    
		return position;
		
	}

	/**
	 * 获取视图
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new view is inflated on every call rather than reusing convertView, so the click
		// listeners below capture this row's own final views and model.
		View viewListItem = objInflater.inflate(R.layout.listitem_weather_main, null, false);

		final LinearLayout		  vRoot     		  = (LinearLayout)viewListItem.findViewById(R.id.listitem_weather_main_root);
		final ImageView           vImg              = (ImageView)   viewListItem.findViewById(R.id.listitem_weather_main_img);
		final TextView            vKey              = (TextView)    viewListItem.findViewById(R.id.listitem_weather_main_key);
		final TextView            vValue            = (TextView)    viewListItem.findViewById(R.id.listitem_weather_main_value);
		final LinearLayout		  vLayoutUp         = (LinearLayout)viewListItem.findViewById(R.id.listitem_weather_main_layout_up);
		final LinearLayout		  vLayoutDown       = (LinearLayout)viewListItem.findViewById(R.id.listitem_weather_main_layout_down);
		final TextView            vContent          = (TextView)    viewListItem.findViewById(R.id.listitem_weather_main_content);
		final ImageView           vIcon             = (ImageView)   viewListItem.findViewById(R.id.listitem_weather_main_icon);

		final String[]            model             = getItem(position);

		if (model != null) {
		    
	        vKey.setText(model[0]);
	        vValue.setText(model[1]);
			
		} else {
		    
	        vKey.setText("");
	        vValue.setText("...");
		    
		}
		
		// The icon array is indexed by row position, so it must hold at least as many entries as
		// objKey.
		vImg.setImageResource(Config.N_ARRAY_WEATHER_ICON[position]);

		// Reapplies the stored expand state so a redrawn row keeps its panel open or closed.
		setContentView(blnExpand[position], vLayoutUp, vLayoutDown, vIcon);

		if (blnExpand[position]) {
		    
		    vContent.setText(getContent(model, position));
		    
		}
		
		vRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				activity.closeDialog();
				
			}
			
		});

		//图标控制
		vIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Flips the shared flag so later redraws agree. The text is refreshed only when
				// opening, and a closed panel keeps its old text hidden.
				blnExpand[position] = !blnExpand[position];
				
				if (blnExpand[position]) {
				    
	                vContent.setText(getContent(model, position));
				    
				}
				
				setContentView(blnExpand[position], vLayoutUp, vLayoutDown, vIcon);
				
			}
		});
		
		//内容控制
        vContent.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // Same toggle as the icon, so tapping the expanded text also collapses it.
                blnExpand[position] = !blnExpand[position];
                
                if (blnExpand[position]) {
                    
                    vContent.setText(getContent(model, position));
                    
                }
                
                setContentView(blnExpand[position], vLayoutUp, vLayoutDown, vIcon);
                
            }
        });
        
		return viewListItem;
		
	}
	
	//私有方法..........................................................................................
	
	/**
	 * 获取内容
	 */
	private String getContent(String[] model, int position) {

        // The resource array is a flat list of key and value pairs. The loop moves two steps per
        // pass: once in the header and once through i = i + 1. Within each pair, the combined
        // "value_weather" key is tried before the plain value. With model[1]="3" and
        // model[2]="sunny", the array {"3","B","3_sunny","A"} yields "B", because the first
        // matching pair wins.
        String ret = null;
	    
		//获取资源
        int nRes = Config.N_ARRAY_WEATHER_CONTENT_KEY[position];
        String[] objDataArray = activity.getResources().getStringArray(nRes);
        
        //按键值对查找(值_天气 或 值)
        for (int i = 0; i < objDataArray.length; i++) {
            
            if (objDataArray[i].equals(model[1] + "_" + model[2])) {
                
                ret = objDataArray[i + 1]; break;
                
            }
            
            if (objDataArray[i].equals(model[1])) {
                
                ret = objDataArray[i + 1]; break;
                
            }
            
            i = i + 1;
            
        }
        
        //未找到时取第一项内容
        if (ret == null) {
            
            // The fallback is the value of the first pair, so each array needs at least two
            // entries.
            ret = objDataArray[1];
            
        }
        
        return ret;      
        
	}
	
	/**
	 * 设置视图
	 */
	private void setContentView(boolean blnOpen, LinearLayout vLayoutUp, LinearLayout vLayoutDown, ImageView vIcon) {
	    
	    if (blnOpen) {
	        
            vLayoutDown.setVisibility(View.VISIBLE);
            
            vLayoutUp.setBackgroundResource(R.drawable.xml_line_bg_80);
            vLayoutDown.setBackgroundResource(R.drawable.xml_line_bg_80_bottom);      
            
            vIcon.setImageResource(R.drawable.btn_arrow_up);
            
	    } else {
	        
            vLayoutDown.setVisibility(View.GONE);
            
            vLayoutUp.setBackgroundResource(R.drawable.xml_line_bg_80_bottom);
            // A resource id of 0 removes the lower panel's background while it is hidden.
            vLayoutDown.setBackgroundResource(0);
            
            vIcon.setImageResource(R.drawable.btn_arrow_down);
            
	    }
	    
	}
	
}
