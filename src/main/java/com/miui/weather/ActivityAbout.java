/*
 * Shows a swipeable gallery of weather types and keeps the rest of the screen in step with the
 * selected item. Each selection updates the foreground animation, the title, the page bar and the
 * background colour. init looks up the views from the act_help layout and installs the selection
 * listener. It then sets the adapter and selects position 0. onResume and onPause call show and
 * hide on the foreground view, bracketing the time the screen is in front.
 */
package com.miui.weather;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.miui.weather.model.AdapterHelp;
import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.view.ViewGallery;
import com.miui.weather.view.ViewPageBar;
import com.miui.weather.view.ViewWeatherBg;
import com.weather.Whole.view.ViewWeatherFg;
import com.weather.Whole.R;

public class ActivityAbout extends Activity {
	
	
	// 标题
	private TextView vTitle;
	// 分页
	private ViewPageBar vPageBar;
	// 天气变换滑动条
	private ViewGallery vList;
	
	// 天气标题
	private String strName[];

	// 天气背景
	private ViewWeatherBg vBg;
	// 天气前景
	private ViewWeatherFg vFg;
	
    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests a 32-bit RGBA window surface before the layout is inflated.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.act_help);
        init();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Guarded because findViewById returns null when the layout has no view with that id.
    	if (vFg != null) {
    		vFg.show();
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	if (vFg != null) {
    		vFg.hide();
    	}
    	
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
	
    
    private void init() {
    	
    	// Indexed by gallery position in the listener below, so its order must match the adapter's
    	// item order.
    	strName = getResources().getStringArray(R.array.weather_image);
    	
    	vBg = (ViewWeatherBg) findViewById(R.id.act_help_bg);
    	vFg = (ViewWeatherFg) findViewById(R.id.act_help_fg);
    	vTitle = (TextView) findViewById(R.id.act_help_title);
    	vPageBar = (ViewPageBar) findViewById(R.id.act_help_page_bar);
    	vList = (ViewGallery) findViewById(R.id.act_help_gallery);
    	
    	vList.setSpacing(20);
        vList.setAnimationDuration(500);		
        
        vList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id){
            	
        		// The adapter maps a gallery position to a weather index. The index picks the
        		// animation style, particles and colours from the Config arrays. The title uses
        		// the position.
        		Integer index = (Integer)((AdapterHelp)vList.getAdapter()).getItem(position);
            	vFg.setWeatherType(Config.N_ARRAY_WEATHER_ANI_STYLE[index],Config.N_ARRAY_WEATHER_ANI_PARTICE[index]);
        		vTitle.setText(strName[position]);
                vPageBar.setIndexCurrent(position);
                
                // A negative result means there is no night variant, so the day colour is taken by
                // weather index. Otherwise the returned value indexes the night colour array
                // instead.
                int night = ToolUtils.getWeatherNightImageResID(null, null, index, true);
                if (night < 0) {
                	vBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR[index]);
                } else {
                	vBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR_NIGHT[night]);
                }
                
            }
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });    	
        
        AdapterHelp adapter = new AdapterHelp(this);
        vList.setAdapter(adapter);
        vList.setSelection(0);
        
        // The page bar's maximum and its number of pages both equal the adapter's item count.
        vPageBar.setMax(adapter.getCount());
        vPageBar.setAnr(1);
        vPageBar.setNums(adapter.getCount());
    	
    }
	   
        
}
