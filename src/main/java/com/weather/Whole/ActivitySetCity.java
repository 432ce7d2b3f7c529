/*
 * Shows the user's linked cities below a location row, and lets the user reorder them by dragging,
 * delete one through a popup, and switch location lookup on or off. A ToolsDB handle opened in
 * init supplies the city list and stores its order. A ToolsArchive instance keeps the location
 * city id, its name and the location flag in slots 0, 1 and 2, and is saved after each change and
 * again in onDestroy. GetLocation.start is given objGPSHandler, whose 2002 message fills the
 * adapter's location row and updates the archive and widget. A drag runs openDragView, then
 * moveDragView on each move event, then closeDragView, which writes the new order to the database.
 */
package com.weather.Whole;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.weather.Whole.model.AdapterLinkCity;
import com.weather.Whole.model.DragView;
import com.weather.Whole.model.LinkCityData;
import com.weather.Whole.tools.GetLocation;
import com.weather.Whole.tools.LocationUtil;
import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.tools.ToolsArchive;
import com.weather.Whole.tools.ToolsDB;
import com.weather.Whole.view.DialogDelete;

import java.util.ArrayList;

public class ActivitySetCity extends Activity
{
	private DialogDelete objDeleteMenu = null;
	private DragView objDrag = null;	
	private ListView listCity = null;
	private AdapterLinkCity adapterListCity = null;
	private ImageButton btnAddCity = null;
	
	private ToolsDB db;
	/**
	 * Child index of the row whose hidden gap view is shown during a drag, or -1 when none; it may
	 * also equal the list count, meaning a drop after the last row.
	 */
	private int nExpandItemIndex = -1;
	/**
	 * Set when the user accepts the location dialog, so the next onResume checks the network
	 * provider again and starts a lookup; it is cleared before that check, so the check runs only
	 * once.
	 */
	private boolean mShouldTryRequestLocation = false;
	
	private String strCityId;
	private String strCityName;
	private Handler objGPSHandler;
	private ToolsArchive objArchive;
	
	private GetLocation mGetLocation = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFormat(PixelFormat.RGBA_8888); 
			
		setContentView(R.layout.act_set_city); 		
		
		init();
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back returns to the city passed in the launching intent and gives null as the caller,
		// whereas gotoCycle passes this class name.
		ToolUtils.gotoWeatherCycle(ActivitySetCity.this, null, strCityName, strCityId);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		initData();
		
		if ( mShouldTryRequestLocation )
		{
			mShouldTryRequestLocation = false;
			
			boolean isSystemLocationTurnedOn = checkSystemLocationSetting();
			
			if ( isSystemLocationTurnedOn ) {
				saveGpsFlag(true);
				updateAdapterGPSFlag(true);
				requestLocation();
			}
		}
	}
	
	private boolean checkSystemLocationSetting()
	{
		// Only the network provider is checked, which matches askToAllowLocation, since that
		// dialog enables only that provider.
		return LocationUtil.isNetworkProviderEnabled(this);
	}
	
	@Override
	protected void onDestroy() 
	{
		// The lookup is stopped before the database is closed; any message that still arrives is
		// dropped by the db null check in the handler.
		if ( mGetLocation != null ){
			mGetLocation.stop();
			mGetLocation = null;
		}
		
        objArchive.save(ActivitySetCity.this);
        
        if (db != null)
        {
            db.close();
            db = null;
        }
        super.onDestroy();
	}
	
	private void init()
	{
		db = new ToolsDB();
		db.openDB(ActivitySetCity.this);
		objArchive = ToolsArchive.getIntance(ActivitySetCity.this);
		
		btnAddCity = (ImageButton) findViewById(R.id.act_set_city_new);
		
		listCity = (ListView) findViewById(R.id.act_set_city_define);
		// A zero cache hint keeps rows from being painted over a solid color while scrolling, and
		// a zero divider height removes the gaps between rows.
		listCity.setCacheColorHint(0);
		listCity.setDividerHeight(0);
		
		initListener();
		
		adapterListCity = new AdapterLinkCity(ActivitySetCity.this);
		adapterListCity.setLink(ActivitySetCity.this);
		adapterListCity.setInfo(db.getLinkCity(null));
		listCity.setAdapter(adapterListCity);
		
		// This must run after the adapter is created, because it calls updateAdapterGPSFlag.
		requestLocationWhenInit();
	}
	
	private void initListener()
	{
		btnAddCity.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				ToolUtils.gotoFindCity(ActivitySetCity.this);
			}
		});
		
		listCity.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// With no drag active, the touch falls through so the list scrolls and clicks as
				// normal; during a drag, every event is consumed.
				if (objDrag == null){ return false; }
				int y = (int)event.getRawY();
				
				switch (event.getAction()) { 
					case MotionEvent.ACTION_MOVE:{
						// Only the vertical position matters, so x is fixed at 0; moveDragView
						// subtracts the list's top to get a list-relative y.
						moveDragView(0, y);
						break;
					} 
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:{	
						// closeDragView reads nExpandItemIndex to place the row, so it must run
						// before resetListCityView sets the index back to -1.
						closeDragView();
						resetListCityView();
						break;
					}
					case MotionEvent.ACTION_DOWN:{
							
						break;
					} 
			    }                
				return true;
			}
		});
		
		objGPSHandler = new Handler(){
			@Override
			public void handleMessage(final Message msg) 
			{
				if (db == null) {
					return;
				}
				
				switch(msg.what){
					case 2002:{ // location result
						// If the flag in slot 2 was turned off while the lookup ran, the result is
						// ignored.
						boolean isAllowLocation = (Boolean)objArchive.getArchiveData(2);
						if (!isAllowLocation) {
							return;
						}
						String strGPSName = msg.getData().getString("NAME");
						String strGPSId = msg.getData().getString("PID");
						
						// A null or empty id shows an error row with a null pid and leaves the
						// archive and widget unchanged.
						if ( TextUtils.isEmpty(strGPSId) ) {
							LinkCityData objCity = new LinkCityData();
							objCity.name = getResources().getString(R.string.act_set_city_find_side_error);
							objCity.pid = null;
							adapterListCity.setGps(objCity);
							adapterListCity.setGpsFlag(true);
							// Setting the adapter again makes the list rebuild every row.
							listCity.setAdapter(adapterListCity);
							return;
						}
						
						LinkCityData objCity = new LinkCityData();
						objCity.name = strGPSName;
						objCity.pid = strGPSId;
						adapterListCity.setGps(objCity);
						adapterListCity.setGpsFlag(true);
						listCity.setAdapter(adapterListCity);
						 
						// archive slot 0: city id, slot 1: city name
						objArchive.setArchiveData(0, strGPSId);
						objArchive.setArchiveData(1, strGPSName);
						objArchive.save(ActivitySetCity.this);
						
						ToolUtils.updateWidgetFromGps(ActivitySetCity.this, db, strGPSId);
						break;
					}
				}
			}
		};
	}
	
	private void initData()
	{
 		strCityId = getIntent().getStringExtra("intent_key_city_id");
		strCityName = getIntent().getStringExtra("intent_key_city_name");
	}
	
	private void updateAdapterGPSFlag(boolean bGpsFlag) 
	{
		adapterListCity.setGpsFlag(bGpsFlag);
		adapterListCity.notifyDataSetChanged();
	}
	
	private void askToAllowLocation()
	{
		new AlertDialog.Builder(this)
		.setTitle(R.string.alert_provider_title)
		.setMessage(R.string.alert_provider_message)
		.setNegativeButton(R.string.button_not_allow,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{	
					saveGpsFlag(false);
					dialog.cancel();
				}
		})
		.setPositiveButton(R.string.button_allow,
			new DialogInterface.OnClickListener() {
			/*
			 * this will turn on network provider location only
			 */
			public void onClick(DialogInterface dialog, int which)
			{
				// Only the flag is set here; the lookup itself starts in onResume once the
				// provider check passes.
				LocationUtil.enableNetworkProvider(ActivitySetCity.this);
				// just flag, to let onResume() request location
				mShouldTryRequestLocation = true;
			}
		})
		.create()
		.show();
	}
	
	public void requestLocationByUser()
	{
		Boolean bGpsFlag = adapterListCity.getGpsFlag();
		if ( bGpsFlag ) {
			// 'on' -> 'off'
			saveGpsFlag(false);			
			
			// Turning location off removes the location row's data as well as clearing the flag.
			adapterListCity.setGps(null);
			updateAdapterGPSFlag(false);
		} else {
			// 'off' -> 'on'
			
			// flag user's intention of turning on GPS location
			// may be denied by checking system location settings
			
			boolean bSystemLocationSetting = checkSystemLocationSetting();
			if ( bSystemLocationSetting ) {
				saveGpsFlag(true);				
				updateAdapterGPSFlag(true);
				requestLocation();
			} else {
				askToAllowLocation();
			}
		}
	}
	
	public void requestLocationWhenInit()	// init setCity
	{
		// archive slot 2: GPS flag
		Boolean bArchiveGPSFlag = (Boolean) objArchive.getArchiveData(2);
		// When the stored flag is on but the system provider is off, the switch is shown as off
		// and the user is asked, without the stored flag being changed.
		if ( bArchiveGPSFlag ) {
			
			boolean bSystemLocationSetting = checkSystemLocationSetting();
			if ( bSystemLocationSetting ) {
				updateAdapterGPSFlag(true);
				requestLocation();
			} else {
				// system location is off, so show the switch as off and ask
				updateAdapterGPSFlag(false);
				
				askToAllowLocation();
			}
		} else {
			updateAdapterGPSFlag(false);
		}
	}
	
	public void requestLocation()
	{
		// Any earlier lookup is stopped first, so only one GetLocation reports to the handler.
		if ( mGetLocation != null ) {
			mGetLocation.stop();
			mGetLocation = null;
		}
		mGetLocation = GetLocation.start(this, objGPSHandler);
	}
	
	public void saveGpsFlag(boolean bValue)
	{
		objArchive.setArchiveData(2, bValue);
		objArchive.save(ActivitySetCity.this);
	}
	
	public void deleteLinkCity(String strId)
	{
		db.deleteLinkCity(strId);
		adapterListCity.setInfo(db.getLinkCity(null));
		// The list is read back from the database and the adapter is set again, so the deleted row
		// disappears.
		listCity.setAdapter(adapterListCity);
	}
	
	public void gotoCycle(String strName, String strId)
	{
		ToolUtils.gotoWeatherCycle(ActivitySetCity.this, this.getLocalClassName(), strName, strId);
	}
	
	public void openDialogDeleteLinkCity(String strName, String strId)
	{			
		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth(); 
		int height = wm.getDefaultDisplay().getHeight();
		
		objDeleteMenu = new DialogDelete(ActivitySetCity.this, R.layout.dialog_delete);
		objDeleteMenu.setParam(strName, strId);
		// The delete popup covers the full display size at full scale.
		objDeleteMenu.show(0, 0, width, height, 1f);
	}
	
	public void closeDialogDeleteLinkCity()
	{
		if (objDeleteMenu != null)
		{
			objDeleteMenu.hide();
			objDeleteMenu = null;
		}
	}
	
	public void resetListCityView()
	{
		if (nExpandItemIndex < 0){ return; }
		// nExpandItemIndex is a child index, not an adapter position, so this finds the on-screen
		// row.
		View v = listCity.getChildAt(nExpandItemIndex);
		if (v != null)
		{
			View vUp = v.findViewById(R.id.listitem_link_city_hide_up);	
			vUp.setVisibility(View.GONE);
		}
		nExpandItemIndex = -1;
	}
	
	public void openDragView(String strCityName, int nItemIndex, int x, int y, int wi, int hi)
	{
		if (objDrag == null){			
			objDrag = new DragView(this);
			objDrag.show(strCityName, nItemIndex, x, y, wi, hi);
			// The adapter is told which row is being dragged before any move events arrive.
			adapterListCity.offListItem(nItemIndex);
		}
	}
	public void moveDragView(int x, int y)
	{
		if (objDrag != null){
			objDrag.setPosition(x, y);
			int[] pos = new int[2];
			pos[0] = pos[1] = 0; 
			listCity.getLocationInWindow(pos);
			int nPos = myPointToPosition(x, y - pos[1]);
			int nCount = listCity.getCount();
			// Child 0 never gets a gap. For example, with 5 children and the pointer over child 3,
			// the old gap is hidden, child 3's gap is shown and the index becomes 3.
			if (nPos > 0 && nPos < nCount)
			{
				View v = listCity.getChildAt(nPos);
				View vUp = v.findViewById(R.id.listitem_link_city_hide_up);
				if (vUp != null && nPos != nExpandItemIndex)
				{
					vUp.setVisibility(View.VISIBLE);
					// The reset must run before the index changes, because it hides the gap of the
					// previous index.
					resetListCityView();
					nExpandItemIndex = nPos;
				}
			} 
			else if (nPos == nCount){
				resetListCityView();
				nExpandItemIndex = nPos;
			}
			else{
				resetListCityView();
			}
		}
	}
	public void closeDragView()
	{
		if (objDrag != null){
			objDrag.hide();
			objDrag = null;
			
			// This maps the gap index to a target row. A gap at child 3 gives onListItem(2), an
			// index below 1 gives -1, and an index of 6 with 6 rows gives 6.
			if (nExpandItemIndex < 1){
				adapterListCity.onListItem(-1);
			}else if (nExpandItemIndex > listCity.getCount() - 1){
				adapterListCity.onListItem(listCity.getCount());
			}else{
				adapterListCity.onListItem(nExpandItemIndex - 1);
			}
			resetLinkCityDBOrder();
		}
	}
	
	private void resetLinkCityDBOrder()
	{
		ArrayList<LinkCityData> arrList = adapterListCity.getInfo();
		int nums = arrList.size();
		for (int i = 0; i < nums; ++ i)
		{
			// Order values run downward, so with 4 cities the first gets 4 and the last gets 1.
			db.updateLinkCityOrder(Integer.valueOf(arrList.get(i).id), nums - i);
		}
	}
	
	private int myPointToPosition(int x, int y)
	{
		int nRet = ListView.INVALID_POSITION;
		Rect mTouchFrame = new Rect();
		final int count = listCity.getChildCount();
		// Children are scanned from last to first, and the first one whose hit rectangle contains
		// the point wins.
		for (int i = count - 1; i >= 0; i--)
		{
			// Only on-screen rows are tested.
			View child = listCity.getChildAt(i);
			if (child == null){return nRet;}
			child.getHitRect(mTouchFrame);
			if (mTouchFrame.contains(x, y))
			{
				View vUp = child.findViewById(R.id.listitem_link_city_hide_up);
				if (vUp == null){ nRet = ListView.INVALID_POSITION; break; }
				if (vUp.getVisibility() == View.VISIBLE)
				{
					// In a row whose gap is shown, the lower half counts as the next row. For
					// example, with top 200, height 100 and y 260, 60 times 2 is 120, which is
					// more than 100, so i+1 is returned.
					nRet = (y - mTouchFrame.top) * 2 > mTouchFrame.height() ? i + 1 : i;
				}
				else
				{
					nRet = i;
				}
				break;
			}
		}
		// A point below every row with a positive y returns the item count, meaning after the last
		// row; y at or above 0 stays INVALID_POSITION.
		if (nRet < 0 && y > 0)
		{
			return listCity.getCount();
		}
		return nRet;
	}
}
