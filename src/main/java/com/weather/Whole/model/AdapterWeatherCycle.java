/*
 * Turns one ModelWeather into four rows: row 0 is current conditions built by viewNow, rows 1 to 3
 * are forecast rows built by viewNext. getItem prepares each row's strings from the model and
 * getView hands them to the matching layout. With no model the count is 0, and rows beyond the
 * model's range get null strings, which leave their inflated layout unfilled.
 * AdapterWeatherCycleScroll calls getCount and getView directly to embed these rows in its pages.
 */
package com.weather.Whole.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weather.Whole.R;
import com.weather.Whole.tools.ToolUtils;

public class AdapterWeatherCycle extends BaseAdapter {
	private Context context = null;

	private LayoutInflater objInflater = null;
	private ModelWeather objModelWeather = null;

	public AdapterWeatherCycle(Context context) {
		this.context = context;

		objInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ModelWeather data) {
		objModelWeather = data;
	}

	public ModelWeather getData() {
		return objModelWeather;
	}

	@Override
	public int getCount() {
		// Fixed at four rows once a model is set; setData does not call notifyDataSetChanged.
		return objModelWeather == null ? 0 : 4;
	}

	@Override
	public String[] getItem(int position) {
		String[] ret = null;

		if (objModelWeather == null) {
			return null;
		}

		int offset = objModelWeather.getOffset();
		switch (position) {
		case 0:
			offset = position + offset;
			if (offset > 5) {
				return null;
			}

			ret = new String[5];
			ret[0] = objModelWeather.getWeather();

			// The live reading is used only when the model's offset is 0: an empty reading shows
			// the placeholder string, and any other reading goes through getNearTemp and gets the
			// temperature sign appended.
			if (objModelWeather.getOffset() == 0) {
				ret[1] = objModelWeather.getSktq();

				if (TextUtils.isEmpty(ret[1])) {
					ret[1] = context.getResources().getString(
							R.string.app_no_sktq);
				} else {
					// A reading that already equals the placeholder text is left as is, so it gets
					// no unit.
					if (!ret[1].equals(context.getResources().getString(
							R.string.app_no_sktq))) {
						ret[1] = ToolUtils.getNearTemp(ret[1]);
						ret[1] += context.getResources().getString(
								R.string.temp_flag);
					}
				}
			} else {
				// Otherwise the first element of the parsed temperature text is shown, and ret[1]
				// stays null if parsing returns null.
				String[] temp = ToolUtils.getTemp(objModelWeather.getTemp());

				if (temp != null) {
					ret[1] = temp[0];
				}
			}

			ret[2] = objModelWeather.getTemp();
			ret[3] = objModelWeather.getWind();
			ret[4] = objModelWeather.getDate();
			break;
		default:
			if (objModelWeather.getOffset() + position > 5) {
				return null;
			}

			ret = new String[] { objModelWeather.getDate(position),
					objModelWeather.getWeather(position),
					objModelWeather.getTemp(position), };
			break;
		}

		return ret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String[] str = getItem(position);
		View ret = null;

		// Row 0 takes the current-conditions layout even when its strings are null.
		if (position == 0) {
			ret = viewNow(parent, str);
		} else {
			ret = viewNext(parent, str);
		}

		return ret;
	}

	/**
	 * 实况天气
	 * 
	 */
	private View viewNow(ViewGroup parent, String[] str) {
		View view = objInflater.inflate(R.layout.listitem_weather_cycle_now,
				parent, false);

		if (str != null) {
			TextView vTxt1 = (TextView) view
					.findViewById(R.id.listitem_weather_cycle_now_txt_1);
			TextView vTxt2 = (TextView) view
					.findViewById(R.id.listitem_weather_cycle_now_txt_2);
			TextView vTxt3 = (TextView) view
					.findViewById(R.id.listitem_weather_cycle_now_txt_3);
			TextView vTxt4 = (TextView) view
					.findViewById(R.id.listitem_weather_cycle_now_txt_4);
			TextView vTxt5 = (TextView) view
					.findViewById(R.id.listitem_weather_cycle_now_txt_5);

			vTxt1.setText(str[0]);
			vTxt2.setText(str[1]);
			// White glow of radius 6 with no offset behind the temperature text.
			vTxt2.setShadowLayer(6f, 0f, 0f, Color.WHITE);
			vTxt3.setText(str[2]);
			vTxt4.setText(str[3]);
			vTxt5.setText(str[4]);
		}

		return view;
	}

	/**
	 * 预报天气
	 */
	private View viewNext(ViewGroup parent, String[] str) {
		View view = objInflater.inflate(R.layout.listitem_weather_cycle_next,
				parent, false);

		if (str != null) {
			TextView vTxt1 = (TextView) view
					.findViewById(R.id.listitem_weather_cycle_next_txt_1);
			TextView vTxt2 = (TextView) view
					.findViewById(R.id.listitem_weather_cycle_next_txt_2);
			TextView vTxt3 = (TextView) view
					.findViewById(R.id.listitem_weather_cycle_next_txt_3);

			vTxt1.setText(str[0]);
			vTxt2.setText(str[1]);
			vTxt3.setText(str[2]);
		}

		return view;
	}
}
