/*
 * Lists selectable cities for a picker dialog, prefixed by a located-city row when archive value 2
 * is true; that row is built from archive values 1 and 0 as its name and id. Every method re-reads
 * that flag, so positions are shifted by one whenever it is set. nSelectID is a list position,
 * counting the extra row, that marks the checked row: setInfo sets it from a city id, and tapping
 * a row updates it and passes the chosen name and id back to ActivityWeatherRange before closing
 * its dialog.
 */
package com.weather.Whole.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.Whole.ActivityWeatherRange;
import com.weather.Whole.R;
import com.weather.Whole.tools.ToolsArchive;

import java.util.ArrayList;

public class AdapterRangeCity extends BaseAdapter {
	private Context context = null;

	/**
	 * Adapter position of the checked row, counting the located-city row when it is shown; starts
	 * at 0.
	 */
	private int nSelectID = 0;
	private LayoutInflater objInflater = null;
	private ToolsArchive objConfig = null;
	private ArrayList<LinkCityData> cityList = null;

	public AdapterRangeCity(Context context) {
		this.context = context;

		objInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		objConfig = ToolsArchive.getIntance(context);
	}

	public LinkCityData getSelectCity() {
		return getItem(nSelectID);
	}

	/**
	 * Keeps the list even when pid is null, then stores the position of the first city whose pid
	 * matches, shifted by one when the located-city row is shown; if nothing matches, the previous
	 * selection stays.
	 */
	public void setInfo(ArrayList<LinkCityData> list, String pid) {
		cityList = list;

		if (pid == null || cityList == null) {
			return;
		}

		boolean gps = (Boolean) objConfig.getArchiveData(2);

		for (int i = 0; i < cityList.size(); i++) {
			String str = cityList.get(i).pid;

			if (str != null && str.equals(pid)) {
				nSelectID = i + (gps ? 1 : 0);
				break;
			}
		}
	}

	@Override
	public int getCount() {
		boolean gps = (Boolean) objConfig.getArchiveData(2);
		int ret = gps ? 1 : 0;

		if (cityList != null) {
			ret += cityList.size();
		}

		return ret;
	}

	@Override
	public LinkCityData getItem(int position) {
		boolean gps = (Boolean) objConfig.getArchiveData(2);
		int index = gps ? -1 : 0;
		index += position;

		LinkCityData city = null;

		switch (index) {
		case -1:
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
	public long getItemId(int position) {
		// Returns the same shifted index as getItem, so the located-city row has id -1.
		boolean gps = (Boolean) objConfig.getArchiveData(2);
		int ret = gps ? -1 : 0;
		ret += position;

		return ret;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; both the check button and the row send taps to
		// gotoItem with this position.
		View vRoot = objInflater.inflate(R.layout.listitem_range_city, null,
				false);

		LinearLayout layout = (LinearLayout) vRoot
				.findViewById(R.id.listitem_range_city_layout);
		TextView vName = (TextView) vRoot
				.findViewById(R.id.listitem_range_city_name);
		ImageButton vBtn = (ImageButton) vRoot
				.findViewById(R.id.listitem_range_city_flag);

		LinkCityData info = getItem(position);
		String cityName = null;

		if (info != null) {
			cityName = info.name;
		}

		vName.setText(cityName);

		if (position == nSelectID) {
			vBtn.setImageResource(R.drawable.btn_check_2);
		} else {
			vBtn.setImageResource(R.drawable.btn_check_1);
		}

		vBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				gotoItem(position);
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				gotoItem(position);
			}
		});

		return vRoot;
	}

	/**
	 * 选择城市
	 */
	private void gotoItem(final int position) {
		// Updates the checked row and redraws before reporting the choice; context must be an
		// ActivityWeatherRange, which reloads with the chosen name and id and then closes the
		// dialog.
		nSelectID = position;
		notifyDataSetChanged();

		LinkCityData info = getSelectCity();
		String name = info.name;
		String pid = info.pid;

		((ActivityWeatherRange) context).resetSource(name, pid, true);
		((ActivityWeatherRange) context).closeDialog();
	}
}
