/*
 * Supplies one page per linked city held by ActivityWeatherCycle, taking the count and cities from
 * it. Each page asks the activity for that city's AdapterWeatherCycle and stitches its rows into a
 * root layout, row 0 into the upper container and the rest into the lower one, with a weather
 * image on top. Pages with no adapter, no data or an offset above 5 show the error layout instead.
 */
package com.weather.Whole.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weather.Whole.ActivityWeatherCycle;
import com.weather.Whole.Config;
import com.weather.Whole.R;
import com.weather.Whole.tools.ToolUtils;

public class AdapterWeatherCycleScroll extends BaseAdapter {
	private ActivityWeatherCycle activity = null;

	private LayoutInflater objInflater = null;

	public AdapterWeatherCycleScroll(ActivityWeatherCycle activity) {
		this.activity = activity;

		objInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return activity.getLinkCityNums();
	}

	@Override
	public LinkCityData getItem(int position) {
		return activity.getLinkCity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View root = null;
		AdapterWeatherCycle adapter = null;

		// The per-city adapter is fetched by the same position, so the activity's adapters must be
		// indexed like its linked cities.
		adapter = activity.getAdapter(position);

		if (adapter == null) {
			return objInflater.inflate(R.layout.listitem_weather_cycle_error,
					parent, false);
		}

		if (adapter.getData() == null) {
			return objInflater.inflate(R.layout.listitem_weather_cycle_error,
					parent, false);
		}

		boolean blnHaveData = true;
		int offset = adapter.getData().getOffset();
		// Above 5, even row 0 of the inner adapter would be null, so the error layout is shown
		// rather than an empty page.
		if (offset > 5) {
			blnHaveData = false;
		}

		if (!blnHaveData) {
			root = objInflater.inflate(R.layout.listitem_weather_cycle_error,
					parent, false);
		} else {
			root = objInflater.inflate(R.layout.listitem_weather_cycle_root,
					parent, false);

			LinearLayout up = (LinearLayout) root
					.findViewById(R.id.listitem_weather_cycle_root_up);
			LinearLayout down = (LinearLayout) root
					.findViewById(R.id.listitem_weather_cycle_root_down);
			ImageView img = (ImageView) root
					.findViewById(R.id.listitem_weather_cycle_mainimage);

			final int nums = adapter.getCount();
			if (nums > 0) {
				// Calls the inner adapter directly with no convertView, so each row is inflated
				// anew into its container.
				up.addView(adapter.getView(0, null, up));
				for (int j = 1; j < nums; j++) {
					down.addView(adapter.getView(j, null, down));
				}
			}

			String weather = adapter.getData().getWeather();
			String rc = adapter.getData().getRc();
			String rl = adapter.getData().getRl();

			// Maps the weather text to an image index, then asks for a night image number from rc
			// and rl; a negative result selects the day image.
			int index = ToolUtils.getWeatherImageIndex(activity, weather);
			int night = ToolUtils.getWeatherNightImageResID(rc, rl, index, true);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) img
					.getLayoutParams();

			// 天气图片资源按序号连续排列,以基准资源ID加偏移取图
			if (night < 0) {
				// Day images get per-index left and top margins from the offset table.
				int[] imgOffset = Config.N_ARRAY_WEATHER_IMAGE_A0_OFFSET[index];
				lp.leftMargin = imgOffset[0];
				lp.topMargin = imgOffset[1];
				img.setImageResource(2130837504 + Config.N_ARRAY_WEATHER_IMAGE_A0[index]);
			} else {
				// Night images are placed with zero margins.
				lp.leftMargin = 0;
				lp.topMargin = 0;
				img.setImageResource(2130837585 + night);
			}

			// Setting the params again applies the changed margins to the image.
			img.setLayoutParams(lp);
		}

		return root;
	}
}
