/*
 * Supplies four forecast rows for one ModelWeather. Row 0 is the current day with five fields, and
 * rows 1 to 3 give date, weather and temperature for the following days. A row whose offset plus
 * position passes 5 yields null and is drawn as an empty layout. setData must be called before
 * anything shows, since a null model gives zero rows.
 */
package com.miui.weather.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.R;

public class AdapterWeatherCycle extends BaseAdapter
{
	private LayoutInflater	objInflater		= null;
	private ModelWeather	objModelWeather	= null;

	private Context			context;

	public AdapterWeatherCycle(Context context)
	{
		this.context = context;
		objInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ModelWeather data)
	{
		objModelWeather = data;
	}

	public ModelWeather getData()
	{
		return objModelWeather;
	}

	@Override
	public int getCount()
	{
		return (objModelWeather == null) ? 0 : 4;
	}

	@Override
	public String[] getItem(int position)
	{
		if (objModelWeather == null)
			return null;

		String ret[] = null;
		int offset = objModelWeather.getOffset();
		switch (position)
		{
			case 0:
				// Row 0 is dropped only when the offset alone exceeds 5.
				if (position + offset > 5)
				{
					ret = null;
				}
				else
				{
					ret = new String[5];
					ret[0] = objModelWeather.getWeather();
					// Only at offset 0 does slot 1 use getSktq. An empty value becomes the
					// app_no_sktq text, and any other value except that text goes through
					// ToolUtils.getNearTemp with the temperature sign appended. Other offsets take
					// the first part that ToolUtils.getTemp returns, leaving slot 1 null if it
					// returns null.
					if (objModelWeather.getOffset() == 0)
					{
						ret[1] = objModelWeather.getSktq();
						if (TextUtils.isEmpty(ret[1]))
						{
							ret[1] = context.getResources().getString(R.string.app_no_sktq);
						}
						else if (!ret[1].equals(context.getResources().getString(R.string.app_no_sktq)))
						{
							ret[1] = ToolUtils.getNearTemp(ret[1]) + context.getResources().getString(R.string.temp_flag);
						}
					}
					else
					{
						String[] tmp = ToolUtils.getTemp(objModelWeather.getTemp());
						if (tmp != null)
						{
							ret[1] = tmp[0];
						}
					}
					ret[2] = objModelWeather.getTemp();
					ret[3] = objModelWeather.getWind();
					ret[4] = objModelWeather.getDate();
				}
				break;
			default:
				// With offset 3, rows 1 and 2 are kept and row 3 becomes null, because 3 + 3
				// exceeds 5.
				if (objModelWeather.getOffset() + position > 5)
				{
					ret = null;
				}
				else
				{
					ret = new String[]
					{ objModelWeather.getDate(position), objModelWeather.getWeather(position), objModelWeather.getTemp(position) };
				}
				break;
		}
		return ret;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		String[] str = getItem(position);
		View ret = null;
		// Row 0 uses the five-field layout and later rows the three-field one. Each call inflates
		// a new view without reusing convertView.
		if (position == 0)
		{
			ret = viewNow(parent, str);
		}
		else
		{
			ret = viewNext(parent, str);
		}
		return ret;
	}

	private View viewNow(ViewGroup parent, String[] str)
	{
		View view = objInflater.inflate(R.layout.listitem_weather_cycle_now, parent, false);
		if (str != null)
		{
			TextView vTxt1 = (TextView) view.findViewById(R.id.listitem_weather_cycle_now_txt_1);
			TextView vTxt2 = (TextView) view.findViewById(R.id.listitem_weather_cycle_now_txt_2);
			TextView vTxt3 = (TextView) view.findViewById(R.id.listitem_weather_cycle_now_txt_3);
			TextView vTxt4 = (TextView) view.findViewById(R.id.listitem_weather_cycle_now_txt_4);
			TextView vTxt5 = (TextView) view.findViewById(R.id.listitem_weather_cycle_now_txt_5);

			vTxt1.setText(str[0]);
			vTxt2.setText(str[1]);
			// Draws a white glow of radius 6 with no offset around the second field.
			vTxt2.setShadowLayer(6.0f, 0, 0, 0xffffffff);
			vTxt3.setText(str[2]);
			vTxt4.setText(str[3]);
			vTxt5.setText(str[4]);
		}
		return view;
	}

	private View viewNext(ViewGroup parent, String[] str)
	{
		View view = objInflater.inflate(R.layout.listitem_weather_cycle_next, parent, false);
		if (str != null)
		{
			TextView vTxt1 = (TextView) view.findViewById(R.id.listitem_weather_cycle_next_txt_1);
			TextView vTxt2 = (TextView) view.findViewById(R.id.listitem_weather_cycle_next_txt_2);
			TextView vTxt3 = (TextView) view.findViewById(R.id.listitem_weather_cycle_next_txt_3);
			vTxt1.setText(str[0]);
			vTxt2.setText(str[1]);
			vTxt3.setText(str[2]);
		}
		return view;
	}
}
