/*
 * Builds one page per linked city for ActivityWeatherCycle, taking the count and items from the
 * activity and each page's rows from the activity's per-city AdapterWeatherCycle. A page falls
 * back to the error layout when that adapter or its data is missing, or when the data's offset
 * exceeds 5. Otherwise row 0 goes into the upper container and the remaining rows into the lower
 * one, and a weather image is placed over them.
 */
package com.miui.weather.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.weather.ActivityWeatherCycle;
import com.miui.weather.Config;
import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.R;

public class AdapterWeatherCycleScroll extends BaseAdapter
{
	private LayoutInflater			objInflater		= null;
	private ActivityWeatherCycle	activity		= null;

	public AdapterWeatherCycleScroll(ActivityWeatherCycle activity)
	{
		this.activity = activity;
		objInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return activity.getLinkCityNums();
	}

	@Override
	public LinkCityData getItem(int id)
	{
		return activity.getLinkCity(id);
	}

	@Override
	public long getItemId(int id)
	{
		return id;
	}

	@Override
	public View getView(int id, View view, ViewGroup viewgroup)
	{
		View root = null;
		AdapterWeatherCycle adapter = activity.getAdapter(id);
		if (adapter == null || adapter.getData() == null)
		{
			root = objInflater.inflate(R.layout.listitem_weather_cycle_error, viewgroup, false);
			return root;
		}

		boolean blnHaveData = true;
		int offset = adapter.getData().getOffset();
		// Above 5, the nested adapter would return null for every row, so the error layout is
		// shown instead.
		if (offset > 5)
			blnHaveData = false;
		if (!blnHaveData)
		{
			root = objInflater.inflate(R.layout.listitem_weather_cycle_error, viewgroup, false);
			return root;
		}

		root = objInflater.inflate(R.layout.listitem_weather_cycle_root, viewgroup, false);
		LinearLayout up = (LinearLayout) root.findViewById(R.id.listitem_weather_cycle_root_up);
		LinearLayout down = (LinearLayout) root.findViewById(R.id.listitem_weather_cycle_root_down);
		ImageView img = (ImageView) root.findViewById(R.id.listitem_weather_cycle_mainimage);

		int nums = adapter.getCount();
		if (nums > 0)
		{
			// The nested adapter's getView is called directly with no recycled view, and each row
			// is parented to the container it is added to.
			up.addView(adapter.getView(0, null, up));
			for (int j = 1; j < nums; j++)
			{
				down.addView(adapter.getView(j, null, down));
			}
		}

		String weather = adapter.getData().getWeather();
		String rc = adapter.getData().getRc();
		String rl = adapter.getData().getRl();

		// 获取天气图片
		int index = ToolUtils.getWeatherImageIndex(activity, weather);
		// A negative result means no night image applies, so the day image and its per-index
		// margins from Config are used. Otherwise the night image is shown with zero margins.
		int night = ToolUtils.getWeatherNightImageResID(rc, rl, index, true);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) img.getLayoutParams();
		if (night < 0)
		{
			int[] imgOffset = Config.N_ARRAY_WEATHER_IMAGE_A0_OFFSET[index];
			lp.leftMargin = imgOffset[0];
			lp.topMargin = imgOffset[1];
			// drawable ids are computed from a base resource id
			img.setImageResource(2130837504 + Config.N_ARRAY_WEATHER_IMAGE_A0[index]);
		}
		else
		{
			lp.leftMargin = 0;
			lp.topMargin = 0;
			img.setImageResource(2130837585 + night);
		}
		// Reassigning the params requests a new layout with the changed margins.
		img.setLayoutParams(lp);

		return root;
	}
}
