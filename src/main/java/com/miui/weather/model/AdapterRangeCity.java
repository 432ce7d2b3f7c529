/*
 * Lists selectable cities for a range dialog. When archive entry 2 is true it adds an extra
 * leading row built from archive entries 1 and 0, and every position-to-city mapping shifts by
 * that row. setInfo stores the list and marks the row whose pid matches. Tapping a row records it,
 * refreshes the check marks and hands the city's name and pid to the hosting ActivityWeatherRange
 * before closing its dialog.
 */
package com.miui.weather.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.Whole.ActivityWeatherRange;
import com.miui.weather.tools.ToolsArchive;
import com.weather.Whole.R;

import java.util.ArrayList;

public class AdapterRangeCity extends BaseAdapter
{
	/**
	 * Selected list position, which already includes the shift for the leading row.
	 */
	private int						nSelectID		= 0;
	private LayoutInflater			objInflater		= null;
	private ToolsArchive			objConfig		= null;
	private ArrayList<LinkCityData>	cityList		= null;
	private Context					context;

	public AdapterRangeCity(Context context)
	{
		this.context = context;
		objInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		objConfig = ToolsArchive.getIntance(context);
	}

	public LinkCityData getSelectCity()
	{
		return getItem(nSelectID);
	}

	public void setInfo(ArrayList<LinkCityData> list, String pid)
	{
		cityList = list;
		// With a null pid or list, the previous selection is kept; a pid with no match also leaves
		// it unchanged.
		if (pid == null || cityList == null)
			return;
		boolean gps = (Boolean) objConfig.getArchiveData(2);
		for (int i = 0; i < cityList.size(); i++)
		{
			String str = cityList.get(i).pid;
			if (str != null && str.equals(pid))
			{
				// With the leading row shown, a match at list index 2 selects position 3.
				nSelectID = (gps ? 1 : 0) + i;
				break;
			}
		}
	}

	@Override
	public int getCount()
	{
		boolean gps = (Boolean) objConfig.getArchiveData(2);
		int ret = 0;
		if (gps)
		{
			ret++;
		}
		if (cityList != null)
		{
			ret += cityList.size();
		}
		return ret;
	}

	@Override
	public LinkCityData getItem(int position)
	{
		boolean gps = (Boolean) objConfig.getArchiveData(2);
		// Position 0 maps to index -1 when the leading row is shown, and that row is rebuilt from
		// archive entries 1 and 0 on each call.
		int index = 0;
		if (gps)
		{
			index--;
		}
		index += position;
		LinkCityData city;
		switch (index)
		{
			case -1:// GPS定位数据
				city = new LinkCityData();
				city.name = (String) objConfig.getArchiveData(1);
				city.pid = (String) objConfig.getArchiveData(0);
				break;
			default:
				city = cityList.get(index);
				break;
		}
		return city;
	}

	@Override
	public long getItemId(int position)
	{
		// Uses the same shifted index as getItem, so the leading row reports -1.
		boolean gps = (Boolean) objConfig.getArchiveData(2);
		int index = 0;
		if (gps)
		{
			index--;
		}
		index += position;
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View vRoot = objInflater.inflate(R.layout.listitem_range_city, null, false);
		LinearLayout layout = (LinearLayout) vRoot.findViewById(R.id.listitem_range_city_layout);
		TextView vName = (TextView) vRoot.findViewById(R.id.listitem_range_city_name);
		ImageButton vBtn = (ImageButton) vRoot.findViewById(R.id.listitem_range_city_flag);

		LinkCityData info = getItem(position);
		String cityName = null;
		if (info != null)
		{
			cityName = info.name;
		}
		vName.setText(cityName);

		if (position == nSelectID)
		{
			vBtn.setImageResource(R.drawable.btn_check_2);
		}
		else
		{
			vBtn.setImageResource(R.drawable.btn_check_1);
		}

		vBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				gotoItem(position);
			}
		});
		layout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				gotoItem(position);
			}
		});

		return vRoot;
	}

	private void gotoItem(int position)
	{
		// The selection is stored before getSelectCity reads it. context must be an
		// ActivityWeatherRange.
		nSelectID = position;
		notifyDataSetChanged();
		LinkCityData info = getSelectCity();
		String name = info.name;
		String pid = info.pid;
		((ActivityWeatherRange) context).resetSource(name, pid, true);
		((ActivityWeatherRange) context).closeDialog();
	}
}
