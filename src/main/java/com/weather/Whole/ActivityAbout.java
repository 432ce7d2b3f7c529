/*
 * Shows a swipeable gallery of weather types, each paired with its own animated foreground,
 * background colour, title and page indicator. onCreate sets the layout and then init wires the
 * gallery, whose selection listener updates all four views from one index. onResume and onPause
 * start and stop the foreground animation, so it only runs while the screen is in front.
 */
package com.weather.Whole;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.weather.Whole.model.AdapterHelp;
import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.view.ViewGallery;
import com.weather.Whole.view.ViewPageBar;
import com.weather.Whole.view.ViewWeatherBg;
import com.weather.Whole.view.ViewWeatherFg;

/**
 * 关于界面
 */
public class ActivityAbout extends Activity
{
	private TextView vTitle = null;//命令名称
	private ViewWeatherBg vBg = null;//天气背景
	private ViewWeatherFg vFg = null;//前景动画
	private ViewGallery vList = null;//列表
	private String[] strName = null;//命令名称
	private ViewPageBar vPageBar = null;//页数
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		setContentView(R.layout.act_help);
		
		init();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(vFg != null){vFg.show();}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		if(vFg != null){vFg.hide();}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	private void init()
	{	
		// Indexed by gallery position for the title, so this array needs at least as many entries
		// as the adapter has items.
		strName = getResources().getStringArray(R.array.weather_image);
		vBg = (ViewWeatherBg)findViewById(R.id.act_help_bg);
		vFg = (ViewWeatherFg)findViewById(R.id.act_help_fg);
		vTitle = (TextView)findViewById(R.id.act_help_title);
		vPageBar = (ViewPageBar)findViewById(R.id.act_help_page_bar);
		
		vList = (ViewGallery)findViewById(R.id.act_help_gallery);
		vList.setSpacing(20);
		vList.setAnimationDuration(500);
		vList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				// The adapter item is a weather index into the Config arrays, which may differ
				// from the gallery position used for the title and page bar.
				Integer index = (Integer) ((AdapterHelp)vList.getAdapter()).getItem(position);
				vFg.setWeatherType(Config.N_ARRAY_WEATHER_ANI_STYLE[index], Config.N_ARRAY_WEATHER_ANI_PARTICE[index]);
				vTitle.setText(strName[position]);
				vPageBar.setIndexCurrent(position);
				// A negative result selects the day colour at the weather index; otherwise the
				// result itself indexes the night colour array.
				int night = ToolUtils.getWeatherNightImageResID(null, null, index, true);
				if (night < 0)
				{
					vBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR[index]);
				}
				else
				{
					vBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR_NIGHT[night]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
			
		});
		
		AdapterHelp adapter = new AdapterHelp(this);
		vList.setAdapter(adapter);
		vList.setSelection(0);
		
		// The page bar is sized to the adapter's item count, matching the positions later passed
		// to setIndexCurrent.
		vPageBar.setMax(adapter.getCount());
		vPageBar.setAnr(1);
		vPageBar.setNums(adapter.getCount());
	}
}
