/*
 * Grid adapter over an untyped list of CityBase entries that inflates a new griditem_city cell for
 * each position. The mode from setType picks the look: type 4 shows a centred name only, with the
 * first cell highlighted after setFirst(true). Any other type shows a left-aligned name followed
 * by " - " and the entry's pid. With no data set the count is 0.
 */
package com.miui.weather.model;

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
	
	//Data
	private int nType;
	private boolean blnFirstFlag;
	/**
	 * Every element must be a CityBase, since getItem casts it.
	 */
	private ArrayList cursor;
	
	//Widget
	private LayoutInflater objInflater;
	
	/**
	 * Init
	 */
	public AdapterCityGrid(Context context){
		objInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setData(ArrayList cursor){
		this.cursor = cursor;
	}	
	
	public void setType(int type){
		this.nType = type;
	}
	
	public void setFirst(boolean p){
		this.blnFirstFlag = p;
	}
	
	public int getCount() {
		if(this.cursor == null){
			return 0;
		}else{
		    return this.cursor.size();
		}
	}
	
	public CityBase getItem(int position) {
		// Positions out of range give null; the list must be set, because its size is read.
		if(position < 0 || position > this.cursor.size()-1){
			return null;
		}else{
		    return (CityBase)this.cursor.get(position);
		}
	}
	
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		int nNameSize;
		
		// convertView is not reused; each call inflates a new cell.
		View vRoot = objInflater.inflate(R.layout.griditem_city, null, false);
		
		LinearLayout vLayout = (LinearLayout) vRoot.findViewById(R.id.grid_item_find_city_layout);
		
		TextView vMain = (TextView)vRoot.findViewById(R.id.grid_item_find_city_name);
		TextView vParent = (TextView)vRoot.findViewById(R.id.grid_item_find_city_parent);
		CityBase objCity = this.getItem(position);
		String strParent = objCity.pid;
		String strName = objCity.name;
		
		switch(this.nType){
		    // province grid
		    case 4 : {
		    	
		    	vLayout.setGravity(Gravity.CENTER);
		    	
		    	// Names longer than three characters use size 16, others 18; the highlighted first
		    	// cell adds 2, giving 18 or 20.
		    	if(strName.length() > 3){
		    	    nNameSize = 16;	
		    	}else {
		    	    nNameSize = 18;
		    	}
		    	
		    	if(position == 0 && this.blnFirstFlag){
		    		// Opaque orange in ARGB marks the first cell; all other cells use opaque
		    		// white.
		    		vMain.setTextColor(0xFFFF9900);
		    		nNameSize = nNameSize + 2;
		    	}else{
		    	    vMain.setTextColor(0xFFFFFFFF);
		    	}
		    	
		    	vMain.setGravity(Gravity.CENTER);
		    	vMain.setTextSize(nNameSize);
		    	vMain.setText(strName);
                vParent.setVisibility(View.GONE);
                break;
		    }
		    default : {
		    	
		    	vLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		    	
				nNameSize = 18;
			    vMain.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			    vMain.setTextSize(nNameSize);
			    vMain.setText(strName);
				vParent.setVisibility(View.VISIBLE);
				// The second label shows the item's pid field after a dash.
				vParent.setText(" - " + strParent);
				break;
		    }
		}
		
		return vRoot;
	}

}
