/*
 * List adapter for the linked-city screen: row 0 is a location row backed by setGps, and rows from
 * 1 on show cityList in order, so the list index is row minus 1. Rows call back into the
 * ActivitySetCity from setLink for location requests, deletion, opening a city and dragging.
 * During a drag, offListItem takes a city out and remembers it with its index, and onListItem puts
 * it back.
 */
package com.miui.weather.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.weather.ActivitySetCity;
import com.weather.Whole.model.LinkCityData;
import com.weather.Whole.R;

import java.util.ArrayList;

public class AdapterLinkCity extends BaseAdapter{
	
	private ActivitySetCity actLink;
	private ArrayList<LinkCityData> cityList = null;
	/**
	 * City taken out by offListItem and waiting to be reinserted; null when none is pending.
	 */
	private LinkCityData objUnExpand = null;
	private LayoutInflater objInflater;

	private LinkCityData objGps = null;
	
	private boolean blnGpsFlag = false;
	/**
	 * List index the pending city came from; -1 when none is pending.
	 */
	private int nUnExpandId = -1;
	

	
	public AdapterLinkCity(Context context){
		objInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	/**
	 * Must be set before any row is built, since rows call into this activity.
	 */
	public void setLink(ActivitySetCity act){
		this.actLink = act;
	}
	
	public void setInfo(ArrayList<LinkCityData> objList){
		this.cityList = objList;
	}
	
	public ArrayList<LinkCityData> getInfo(){
		return this.cityList;
	}
	
	public void setGps(LinkCityData gps){
		this.objGps = gps;
	}
	
	public void setGpsFlag(boolean b){
		this.blnGpsFlag = b;
	}
	
	public boolean getGpsFlag(){
		return this.blnGpsFlag;
	}
	
	
	/**
	 * A negative position puts the pending city back at its old index, a position past the end
	 * appends it, and any other position inserts it there. E.g. after offListItem(2),
	 * onListItem(-1) restores it at index 2. Pending state is then cleared and the list refreshed.
	 */
	public void onListItem(int position){
		if(position < 0){
			this.cityList.add(nUnExpandId, objUnExpand);
		}else{
			if(position > this.cityList.size()-1){
				this.cityList.add(objUnExpand);
			}else{
				this.cityList.add(position, objUnExpand);
			}
		}
		objUnExpand = null;
		nUnExpandId = -1;
		notifyDataSetChanged();
	}
	
	public void offListItem(int position){
		nUnExpandId = position;
		// position is a cityList index; getItem(position+1) maps through the row offset to that
		// same city, which is saved before removal.
		objUnExpand = getItem(position+1);
		this.cityList.remove(position);
		notifyDataSetChanged();
	}
	
	
	public int getCount() {
		// One extra row for the location entry, which is present even with no city list.
		return this.cityList == null ? 1 : this.cityList.size() + 1;
	}
	
	public LinkCityData getItem(int position) {
		LinkCityData objData = null;
		// Row 0 is always the location entry, which may be null; later rows read cityList one
		// index below the row.
		switch(position){
			case 0 : {
				objData = this.objGps;
				break;
			}
			default : {
				objData = this.cityList == null 
				                           ? null 
				                           : (position < 0 || position > this.getCount()-1 
		                                          ? null
				                                  : this.cityList.get(position - 1));
				break;
			}
		}
		return objData;
	}
	
	
	public long getItemId(int position) {
		// Ids are the row positions, with 0 for anything out of range.
		return (position < 0) || (position > this.getCount()-1) ? 
				0 : position;
	}
	
		
	public View getView(int position, View convertView, ViewGroup parent) {
		String cid = null;
		String cityName = null;
		// A new row is inflated on every call; convertView is not reused.
		View vRoot = objInflater.inflate(R.layout.listitem_link_city, null, false);
		
		View vHideUp = vRoot.findViewById(R.id.listitem_link_city_hide_up);
		TextView tvName = (TextView)vRoot.findViewById(R.id.listitem_link_city_key);
		ImageButton btnIcon = (ImageButton) vRoot.findViewById(R.id.listitem_link_city_icon);
		ImageButton btnDrog = (ImageButton)vRoot.findViewById(R.id.listitem_link_city_drog);
		ImageButton btnDel = (ImageButton)vRoot.findViewById(R.id.listitem_link_city_del);
		ImageView btnGps = (ImageView)vRoot.findViewById(R.id.listitem_link_city_gps);

		vHideUp.setVisibility(View.GONE);
		
		LinkCityData objData = this.getItem(position);
		if(objData != null){
			cid = objData.pid;
			cityName = objData.name;
		}
		
		switch(position){
			case 0 : {
				btnGps.setVisibility(View.VISIBLE);
				btnDrog.setVisibility(View.GONE);
				btnDel.setVisibility(View.GONE);
				btnIcon.setVisibility(View.VISIBLE);
				// With no located city name, the text shows one of two prompts chosen by
				// blnGpsFlag.
				if(cityName == null){
					String strGps = null;
					if(this.blnGpsFlag){
						strGps = actLink.getResources().getString(R.string.act_set_city_find_side);
					}else{
						strGps = actLink.getResources().getString(R.string.act_set_city_find_side_on);
					}
					tvName.setText(strGps);
				}else{
                    tvName.setText(cityName);
				}
				setGpsImage(btnGps);
				btnGps.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
                        actLink.requestLocationByUser();
					}
				});
				break;
			}
			default : {
				btnGps.setVisibility(View.GONE);
				btnDrog.setVisibility(View.VISIBLE);
				btnDel.setVisibility(View.VISIBLE);
				btnIcon.setVisibility(View.GONE);
				tvName.setText(cityName);
				
				final String name = cityName;
				final String cityPid = cid;
				btnDel.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						actLink.openDialogDeleteLinkCity(name, cityPid);
					}
				});
				
				btnDrog.setOnTouchListener(new android.view.View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// Raw screen y is used for the drag view; on touch-down the city's list
						// index, position-1, is passed along.
						final int y = (int) event.getRawY();
						switch (event.getAction()) {
						    case MotionEvent.ACTION_DOWN : {
							    /* 按下时，创建要拖动的bitmap */
							    actLink.openDragView(name, position-1, 0, y, vRoot.getWidth(), vRoot.getHeight());
							    break;
						    }
		                    case MotionEvent.ACTION_MOVE : {
		                	    /* 移动时，移动要拖动的bitmap */
		                	    actLink.moveDragView(0, y);
			                    break;
		                    }
		                    case MotionEvent.ACTION_UP : {
		                    	/* 抬起时，销毁要拖动的bitmap */
		                    	actLink.closeDragView();
		                    	actLink.resetListCityView();
		                    	break;
		                    }
						}
						// Returning true consumes each event, so the move and up events that
						// follow a down keep reaching this listener.
						return true;
					}
				});
					
				tvName.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						actLink.gotoCycle(name,cityPid);
					}
				});
				break;
			}
		}
		
		return vRoot;
	}
	
	/**
	 * The location icon shows the on or off image according to blnGpsFlag.
	 */
	private void setGpsImage(ImageView btnGps) {
		if(this.blnGpsFlag){
			btnGps.setImageResource(R.drawable.btn_gps_on);
		}else{
			btnGps.setImageResource(R.drawable.btn_gps_off);
		}
	}
	
}
