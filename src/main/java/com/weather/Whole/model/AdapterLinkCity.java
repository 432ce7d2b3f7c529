/*
 * List adapter for city management: row 0 is the located city from setGps, and each later row p
 * maps to cityList entry p-1. Row 0 shows the GPS button and, with no located city, a prompt whose
 * text depends on blnGpsFlag; other rows offer delete, drag and open actions that call back into
 * the ActivitySetCity given by setLink. A drag pairs offListItem, which pulls an entry out and
 * remembers its index, with onListItem, which puts it back at a target index or at the remembered
 * one.
 */
package com.weather.Whole.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.Whole.ActivitySetCity;
import com.weather.Whole.R;

import java.util.ArrayList;

public class AdapterLinkCity extends BaseAdapter{

	private LayoutInflater objInflater = null;

	private ArrayList<LinkCityData> cityList =null;

	/**
	 * Entry held out of cityList during a drag, with nUnExpandId its former index; onListItem
	 * clears both.
	 */
	private LinkCityData objUnExpand = null;
	private LinkCityData objGps = null;

	private ActivitySetCity actLink = null;

	private boolean blnGpsFlag = false;

	private int nUnExpandId = -1;

	public AdapterLinkCity(Context context){
		objInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setLink(ActivitySetCity actLink){
		this.actLink = actLink;
	}
	/**
	 * set cityList
	 * @param objList
	 */
	public void setInfo(ArrayList<LinkCityData> objList){
		cityList = objList;
	}
	public ArrayList<LinkCityData> getInfo(){
		return cityList;
	}
	public void setGps(LinkCityData obj){
		objGps = obj;
	}
	public void setGpsFlag(boolean blnFlag){
		blnGpsFlag = blnFlag;
	}
	public boolean getGpsFlag(){
		return blnGpsFlag;
	}

	/**
	 * 将移出的城市项插回城市管理列表
	 * @param location
	 */
	public void onListItem(int location){
		// A negative target restores the old index, a target past the end appends, any other index
		// inserts there, e.g. with 4 cities a target of 9 appends as the fifth; without a prior
		// offListItem, nUnExpandId is -1 and add throws IndexOutOfBoundsException.
		if(location<0){
			cityList.add(nUnExpandId, objUnExpand);
		}else if(location>cityList.size()-1){
			cityList.add(objUnExpand);
		}else{
			cityList.add(location, objUnExpand);
		}

		objUnExpand = null;
		nUnExpandId = -1;


		notifyDataSetChanged();
	}

	/**
	 * 将城市管理列表某项暂时移出
	 * @param location
	 */
	public void offListItem(int location){
		nUnExpandId = location;
		// location is a cityList index, so its adapter row is location+1; the entry must be read
		// before remove or the next city would be taken.
		objUnExpand = getItem(location+1);
		cityList.remove(location);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cityList == null?1:cityList.size()+1;
	}

	@Override
	public LinkCityData getItem(int location) {
		LinkCityData objData = null;
		switch(location){
		case 0:
			objData = objGps;
			break;

		default:
			// Row p reads cityList at p-1; negative or past-the-end positions give null.
			objData = cityList==null?null:((location>=0&&location<=getCount()-1)?cityList.get(location-1):null);
			break;
		}
		return objData;
	}

	@Override
	public long getItemId(int location) {

		// Ids are the positions themselves; out-of-range positions give 0.
		return (location >=0&&location<=getCount()-1)?location:0;
	}

	@Override
	public View getView(final int location, View convertView, ViewGroup parent) {
		final View vRoot = objInflater.inflate(R.layout.listitem_link_city, null, false);

        View vUp = vRoot.findViewById(R.id.listitem_link_city_hide_up);
		TextView vKey = (TextView)vRoot.findViewById(R.id.listitem_link_city_key);
		ImageButton btnIcon = (ImageButton)vRoot.findViewById(R.id.listitem_link_city_icon);
        ImageButton btnDrog = (ImageButton)vRoot.findViewById(R.id.listitem_link_city_drog);
        ImageButton btnDel = (ImageButton)vRoot.findViewById(R.id.listitem_link_city_del);

		ImageView btnGps = (ImageView)vRoot.findViewById(R.id.listitem_link_city_gps);

        vUp.setVisibility(View.GONE);

		LinkCityData objData = getItem(location);
		String strPid = null;

		String strKey = null;
		if(objData!=null){
			strPid = objData.pid;
			strKey = objData.name;
		}

		switch(location){
		//GPS定位项
		case 0:
			btnGps.setVisibility(View.VISIBLE);
			btnDrog.setVisibility(View.GONE);
			btnDel.setVisibility(View.GONE);
			btnIcon.setVisibility(View.VISIBLE);
			if (strKey == null) {
				if (blnGpsFlag) {
					strKey = actLink.getResources().getString(
							R.string.act_set_city_find_side);
				} else {
					strKey = actLink.getResources().getString(
							R.string.act_set_city_find_side_on);
				}
			}
			vKey.setText(strKey);
			setGpsImage(btnGps);
			btnGps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//GPS定位
					actLink.requestLocationByUser();
				}
			});
			break;

		default:
		    btnGps.setVisibility(View.GONE);
		    btnDrog.setVisibility(View.VISIBLE);
		    btnDel.setVisibility(View.VISIBLE);
		    btnIcon.setVisibility(View.GONE);

	        // Final copies let the click listeners below capture this row's name and pid.
	        final String strName = strKey;
	        final String strPid2 = strPid;

            vKey.setText(strKey);

            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actLink.openDialogDeleteLinkCity(strName,strPid2);
                }
            });

            btnDrog.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View view, MotionEvent ev) {
					int nAction = ev.getAction();
					int upY = (int)ev.getRawY();
					switch(nAction){
					case MotionEvent.ACTION_DOWN:
						// location-1 turns the adapter row into its cityList index; x is always 0
						// and y is the raw screen Y.
						actLink.openDragView(strName, location-1, 0, upY, vRoot.getWidth(), vRoot.getHeight());
						break;

					case MotionEvent.ACTION_MOVE:
						actLink.moveDragView(0, upY);
						break;

					case MotionEvent.ACTION_UP:
						actLink.closeDragView();
						actLink.resetListCityView();
						break;
					}
					// Returning true consumes ACTION_DOWN, so the later move and up events of the
					// gesture reach this listener.
					return true;
				}});

            vKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actLink.gotoCycle(strName, strPid2);
                }
            });
			break;
		}

		return vRoot;
	}

	private void setGpsImage(ImageView image){
		if(blnGpsFlag){
			image.setImageResource(R.drawable.btn_gps_on);
		}else{
			image.setImageResource(R.drawable.btn_gps_off);
		}
	}

}
