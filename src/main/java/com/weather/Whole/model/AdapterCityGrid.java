/*
 * Grid adapter that shows CityBase entries from a list given through setData, in one of two styles
 * chosen by setType. Type 4 centers the name, shrinks long names and can color the first cell
 * orange when setFirst(true) was called; every other type left-aligns the name and appends the
 * entry's pid after a dash. The setters do not notify the grid, so callers must refresh it after
 * changing data or style.
 */
package com.weather.Whole.model;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.Whole.R;

import java.util.ArrayList;

public class AdapterCityGrid extends BaseAdapter{

	private LayoutInflater objInflater;

	/**
	 * Raw list whose entries getItem casts to CityBase; a null list reports zero items.
	 */
	private ArrayList cursor = null;

	//样式
	private int nType;

	//是否需要标黄第一个选项
	private boolean blnFirstFlag = false;

	public AdapterCityGrid(Context context){
		objInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ArrayList cursor){
		this.cursor = cursor;
	}

	public void setType(int type){
		this.nType = type;
	}

	public void setFirst(boolean blnFlag){
		blnFirstFlag = blnFlag;
	}

	@Override
	public int getCount() {
		return cursor==null?0:cursor.size();
	}

	@Override
	public CityBase getItem(int location) {
		// Out-of-range positions give null; a null list would throw here, but getCount then
		// reports 0 so the grid asks for no items.
		if(location >=0 && location <= cursor.size()-1){
			return (CityBase) cursor.get(location);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int location) {
		return 0;
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		// A new view is inflated on every call; the recycled view convertView is ignored.
		View objRoot = objInflater.inflate(R.layout.griditem_city, null, false);

		LinearLayout vLayout = (LinearLayout)objRoot.findViewById(R.id.grid_item_find_city_layout);
		TextView txtMain = (TextView)objRoot.findViewById(R.id.grid_item_find_city_name);
		TextView txtParentName = (TextView)objRoot.findViewById(R.id.grid_item_find_city_parent);

		CityBase objCity = getItem(location);
		// The secondary text shows the entry's pid.
		String strParentName = objCity.pid;
		String strName = objCity.name;

		switch(nType){
		//城市寻找页面的城市列表
		default:
			vLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			int fontsize = 18;

			txtMain.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			txtMain.setTextSize(fontsize);
			txtMain.setText(strName);

			txtParentName.setVisibility(View.VISIBLE);
			txtParentName.setText(" - "+strParentName);
			break;

			//在城市风格切换页面
		case 4:
			vLayout.setGravity(Gravity.CENTER);
			// Names longer than three chars drop to 16; with the first-cell highlight a 4-char
			// name gets 18 and a 2-char name 20.
			if(strName.length()>3){
				fontsize = 16;
			}else{
				fontsize = 18;
			}

			if(location==0&&blnFirstFlag){
				txtMain.setTextColor(0xFFFF9900);
				fontsize = fontsize + 2;
			}else{
				txtMain.setTextColor(0xFFFFFFFF);
			}

			txtMain.setGravity(Gravity.CENTER);
			txtMain.setTextSize(fontsize);
			txtMain.setText(strName);
			txtParentName.setVisibility(View.GONE);
			break;
		}
		return objRoot;
	}

}
