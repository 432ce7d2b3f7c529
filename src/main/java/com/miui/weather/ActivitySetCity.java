/*
 * Shows the stored linked cities in a list where rows can be dragged to reorder them, deleted
 * through a dialog, or opened in the weather cycle screen. It also manages an optional
 * located-city row. Whether location is on is kept under archive key 2. The objGPSHandler receives
 * results from GetLocation and writes them to archive keys 0 and 1 and to the widget. init must
 * open the ToolsDB and the archive before any list or location work. onDestroy stops location,
 * saves the archive and then closes the database. Drag state lives in objDrag and
 * nExpandItemIndex, which the list's touch listener drives.
 */
package com.miui.weather;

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

import com.miui.weather.model.AdapterLinkCity;
import com.miui.weather.model.DragView;
import com.weather.Whole.model.LinkCityData;
import com.miui.weather.tools.GetLocation;
import com.weather.Whole.tools.LocationUtil;
import com.weather.Whole.tools.ToolUtils;
import com.miui.weather.tools.ToolsArchive;
import com.weather.Whole.tools.ToolsDB;
import com.miui.weather.view.DialogDelete;
import com.weather.Whole.R;

import java.util.ArrayList;

/**
 * 
 * @title     连接城市的设定页面
 */
public class ActivitySetCity extends Activity
{
	
	/**
	 * 删除城市对话框
	 */
	private DialogDelete objDeleteMenu = null;
	
	/**
	 * 拖动View
	 */
	private DragView objDrag = null;
	
	/**
	 * 城市列表
	 */
	private ListView listCity = null;
	
	/**
	 * 城市列表适配器
	 */
	private AdapterLinkCity adapterListCity = null;
	
	/**
	 * 添加城市按钮
	 */
	private ImageButton btnAddCity = null;
	
	/**
	 * 拖动到目标项
	 */
	private int nExpandItemIndex = -1;
	
	/**
	 * current city id and current city name
	 */
	private String strCityId;
	/**
	 * Both values are read again from the launching intent on every onResume and are handed back
	 * when the user presses back.
	 */
	private String strCityName;
	
	/**
	 * gps
	 */
	private Handler objGPSHandler;
	/**
	 * Set when the user taps allow in the location dialog. onResume uses it once, re-checks the
	 * network provider and starts location only if the provider is now enabled.
	 */
	private boolean mShouldTryRequestLocation = false;
	/**
	 * At most one instance is kept: requestLocation stops the previous one before starting
	 * another, and onDestroy stops it.
	 */
	private GetLocation mGetLocation = null;
	
	/**
	 * database
	 */
	private ToolsDB db;
	private ToolsArchive objArchive;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		this.setContentView(R.layout.act_set_city);
		init();
	}
	
	@Override
	public void onBackPressed()
	{
		// super is not called, so back always navigates to the weather cycle with the intent's
		// city, passing null as the caller name.
		ToolUtils.gotoWeatherCycle(this, null, strCityName, strCityId);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		initData();
		if (mShouldTryRequestLocation)
		{
			mShouldTryRequestLocation = false;
			boolean enabled = checkSystemLocationSetting();
			if (enabled)
			{
				saveGpsFlag(true);
				updateAdapterGPSFlag(true);
				requestLocation();
			}
		}
	}
	
	private boolean checkSystemLocationSetting()
	{
		// Whether network location is enabled
		return LocationUtil.isNetworkProviderEnabled(this);
	}
	
	@Override
	protected void onDestroy()
	{
		// Stop gps update
		if (mGetLocation != null)
		{
			mGetLocation.stop();
			mGetLocation = null;
		}
		// objArchive is set unconditionally in init, so this save needs no null check.
		objArchive.save(this);
		if (db != null)
		{
			db.close();
			db = null;
		}
		super.onDestroy();
	}
	
	/** 初始化 */
	private void init()
	{
		// init database
		db = new ToolsDB();
		db.openDB(this);
		// init preference
		objArchive = ToolsArchive.getIntance(this);
		
		btnAddCity = (ImageButton) findViewById(R.id.act_set_city_new);
		listCity = (ListView) findViewById(R.id.act_set_city_define);
		listCity.setCacheColorHint(0);
		listCity.setDividerHeight(0);
		
		initListener();
		adapterListCity = new AdapterLinkCity(this);
		adapterListCity.setLink(this);
		adapterListCity.setInfo(db.getLinkCity(null));
		listCity.setAdapter(adapterListCity);
		
		// Runs after the adapter exists, because it calls updateAdapterGPSFlag.
		requestLocationWhenInit();
	}
	
	/** 初始化监听器 */
	private void initListener()
	{
		btnAddCity.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ToolUtils.gotoFindCity(ActivitySetCity.this);
			}
		});
		
		listCity.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// With no drag in progress the event is left to the ListView for normal scrolling
				// and clicks. During a drag every event is consumed.
				if (objDrag == null)
				{
					return false;
				}
				
				// 取得当前所触摸的位置
				int y = (int) event.getRawY();
				
				// 开始监听
				switch (event.getAction())
				{
					// 拖动结束，松开鼠标
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// Must run before resetListCityView, because closeDragView reads
						// nExpandItemIndex to place the item and the reset sets it back to -1.
						closeDragView();
						resetListCityView();
						break;
					// 拖动过程中
					case MotionEvent.ACTION_MOVE:
						// x is fixed at 0, so myPointToPosition matches only rows whose hit rect
						// includes the left edge.
						moveDragView(0, y);
						break;
					case MotionEvent.ACTION_DOWN:
						break;
				}
				return true;
			}
		});
		
		// location
		objGPSHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// After onDestroy nulls db, any location message that arrives late is ignored.
				if (null == db)
				{
					return;
				}
				
				switch (msg.what)
				{
					// gps
					case 2002:
					{
						// Results are dropped unless archive key 2 is true. That key is the flag
						// written by saveGpsFlag, so turning location off in the list discards
						// later fixes.
						if ((Boolean) objArchive.getArchiveData(2))
						{
							String name = msg.getData().getString("NAME");
							String pid = msg.getData().getString("PID");
							// 网络定位无法正确显示城市名的时候需要UI提示出来
							if (TextUtils.isEmpty(pid))
							{
								LinkCityData objCity = new LinkCityData();
								objCity.name = getResources().getString(R.string.act_set_city_find_side_error);
								objCity.pid = null;
								adapterListCity.setGps(objCity);
								adapterListCity.setGpsFlag(true);
								listCity.setAdapter(adapterListCity);
								return;
							}
							else
							{
								LinkCityData objCity = new LinkCityData();
								objCity.name = name;
								objCity.pid = pid;
								adapterListCity.setGps(objCity);
								adapterListCity.setGpsFlag(true);
								listCity.setAdapter(adapterListCity);
								
							}
							// Update saved location
							objArchive.setArchiveData(0, pid);
							objArchive.setArchiveData(1, name);
							objArchive.save(ActivitySetCity.this);
							ToolUtils.updateWidgetFromGps(ActivitySetCity.this, db, pid);
						}
					}
						break;
				}
			}
		};
	}
	
	/** 初始化数据 */
	private void initData()
	{
		// Either value is null if the launcher did not supply that extra.
		strCityId = getIntent().getStringExtra("intent_key_city_id");
		strCityName = getIntent().getStringExtra("intent_key_city_name");
	}
	
	private void updateAdapterGPSFlag(boolean flag)
	{
		adapterListCity.setGpsFlag(flag);
		adapterListCity.notifyDataSetChanged();
	}
	
	private void askToAllowLocation()
	{
		new AlertDialog.Builder(this).setTitle(R.string.alert_provider_title)
				.setMessage(R.string.alert_provider_message)
				.setNegativeButton(R.string.button_not_allow, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Persisting false means requestLocationWhenInit will not show this dialog
						// again on the next launch.
						saveGpsFlag(false);
						dialog.cancel();
					}
				})
				.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						LocationUtil.enableNetworkProvider(ActivitySetCity.this);
						// No request is made here. onResume performs it once the user is back.
						mShouldTryRequestLocation = true;
					}
				}).create().show();
	}
	
	public void requestLocationByUser()
	{
		boolean enabled;
		// location
		Boolean adapterGPSFlag = adapterListCity.getGpsFlag();
		// Toggles based on the adapter's flag, not the archive. Turning it off hides the location
		// row but leaves mGetLocation running; its results are then dropped by the flag check in
		// the handler.
		if (adapterGPSFlag)
		{
			// disable gps, stop listener
			saveGpsFlag(false);
			adapterListCity.setGps(null);
			updateAdapterGPSFlag(false);
		}
		else
		{
			// enable gps, start listener
			enabled = checkSystemLocationSetting();
			if (enabled)
			{
				saveGpsFlag(true);
				updateAdapterGPSFlag(true);
				requestLocation();
			}
			else
			{
				// The flag stays unchanged until the user answers the dialog.
				askToAllowLocation();
			}
		}
		
	}
	
	public void requestLocationWhenInit()
	{
		boolean enabled;
		// location
		Boolean archiveGPSFlag = (Boolean) objArchive.getArchiveData(2);
		// Unlike requestLocationByUser, this follows the persisted flag and does not save it
		// again. If the provider is off, the row is shown unchecked while the dialog asks.
		if (archiveGPSFlag)
		{
			// enable gps, start listener
			enabled = checkSystemLocationSetting();
			if (enabled)
			{
				updateAdapterGPSFlag(true);
				requestLocation();
			}
			else
			{
				updateAdapterGPSFlag(false);
				askToAllowLocation();
			}
		}
		else
		{
			updateAdapterGPSFlag(false);
		}
	}
	
	public void requestLocation()
	{
		if (mGetLocation != null)
		{
			mGetLocation.stop();
			mGetLocation = null;
		}
		mGetLocation = GetLocation.start(this, objGPSHandler);
	}
	
	public void saveGpsFlag(boolean flag)
	{
		objArchive.setArchiveData(2, flag);
		objArchive.save(this);
	}
	
	/**
	 * 删除连接城市
	 * 
	 * @param pid
	 *            城市ID
	 */
	public void deleteLinkCity(String pid)
	{
		// The list is rebuilt from the database so the adapter matches the stored rows after
		// deletion.
		db.deleteLinkCity(pid);
		adapterListCity.setInfo(db.getLinkCity(null));
		listCity.setAdapter(adapterListCity);
	}
	
	/**
	 * 进入天气周期
	 */
	public void gotoCycle(String strName, String id)
	{
		ToolUtils.gotoWeatherCycle(this, this.getLocalClassName(), strName, id);
	}
	
	/**
	 * 打开删除连接城市对话框
	 */
	public void openDialogDeleteLinkCity(String strName, String id)
	{
		WindowManager mWdMana = this.getWindowManager();
		int sw = mWdMana.getDefaultDisplay().getWidth();
		int sh = mWdMana.getDefaultDisplay().getHeight();
		
		objDeleteMenu = new DialogDelete(this, R.layout.dialog_delete);
		objDeleteMenu.setParam(strName, id);
		// The dialog receives the full display width and height as its bounds.
		objDeleteMenu.show(0, 0, sw, sh, 1.0f);
	}
	
	/**
	 * 关闭删除连城城市对话框
	 */
	public void closeDialogDeleteLinkCity()
	{
		if (objDeleteMenu != null)
		{
			objDeleteMenu.hide();
			objDeleteMenu = null;
		}
	}
	
	/**
	 * 释放城市列表拖动状态
	 */
	public void resetListCityView()
	{
		// nExpandItemIndex is a visible-child index, with -1 meaning none. It may equal getCount
		// as an end marker; getChildAt can then return null, which the check below handles.
		if (nExpandItemIndex >= 0)
		{
			View show = listCity.getChildAt(nExpandItemIndex);
			if (show != null)
			{
				show.findViewById(R.id.listitem_link_city_hide_up).setVisibility(View.GONE);
			}
			nExpandItemIndex = -1;
		}
	}
	
	/**
	 * 启动拖动城市项目
	 * 
	 * @param strName
	 *            项目名称
	 * @param px
	 *            项目当前位置X
	 * @param py
	 *            项目当前位置Y
	 */
	public void openDragView(String strName, int index, int px, int py, int w, int h)
	{
		// Only one drag can be active, so a second call while objDrag exists is ignored.
		if (objDrag == null)
		{
			objDrag = new DragView(this);
			objDrag.show(strName, index, px, py, w, h);
			adapterListCity.offListItem(index);
		}
	}
	
	/**
	 * 移动拖动项目位置
	 * 
	 * @param px
	 *            项目当前位置X
	 * @param py
	 *            项目当前位置Y
	 */
	public void moveDragView(int px, int py)
	{
		if (objDrag != null)
		{
			objDrag.setPosition(px, py);
			
			int[] listLocation = { 0, 0 };
			listCity.getLocationInWindow(listLocation);
			// The raw Y is made list-relative before hit testing.
			int nCurPos = myPointToPosition(px, py - listLocation[1]);
			int nMaxPos = listCity.getCount();
			
			// Index 0 never opens a placeholder. getCount means the drop point is after the last
			// row and has no view to expand.
			if (nCurPos > 0 && nCurPos < nMaxPos)
			{
				View tempView = listCity.getChildAt(nCurPos).findViewById(R.id.listitem_link_city_hide_up);
				// The new placeholder is shown before the old one is hidden. For example, moving
				// from row 2 to row 3 shows row 3's placeholder, hides row 2's and stores 3.
				if (tempView != null && nCurPos != nExpandItemIndex)
				{
					tempView.setVisibility(View.VISIBLE);
					resetListCityView();
					nExpandItemIndex = nCurPos;
				}
			}
			else if (nCurPos == nMaxPos)
			{
				resetListCityView();
				nExpandItemIndex = nCurPos;
			}
			else
			{
				resetListCityView();
			}
		}
	}
	
	/**
	 * 结束拖动拖动项目
	 */
	public void closeDragView()
	{
		if (objDrag != null)
		{
			objDrag.hide();
			objDrag = null;
			
			// 重新排列所有的城市项目编号
			if (nExpandItemIndex < 1)
			{
				adapterListCity.onListItem(-1);
			}
			else if (nExpandItemIndex > listCity.getCount() - 1)
			{
				adapterListCity.onListItem(listCity.getCount());
			}
			else
			{
				adapterListCity.onListItem(nExpandItemIndex - 1);
			}
			resetLinkCityDBOrder();
		}
	}
	
	/**
	 * 重设城市本地数据库中的顺序
	 */
	private void resetLinkCityDBOrder()
	{
		ArrayList<LinkCityData> arrList = adapterListCity.getInfo();
		int nums = arrList.size();
		for (int i = 0; i < nums; i++)
		{
			// The first item gets the highest order value. With four cities the stored orders are
			// 4, 3, 2, 1.
			db.updateLinkCityOrder(Integer.valueOf(arrList.get(i).id), nums - i);
		}
	}
	
	private int myPointToPosition(int x, int y)
	{
		int nFrame, nCount, nItemTop = 0;
		// Stays INVALID_POSITION (-1) when no visible row contains the point.
		int result = ListView.INVALID_POSITION;
		Rect rect = new Rect();
		
		nCount = listCity.getChildCount();
		// Scans the visible rows from the last one up.
		for (int i = (nCount - 1); i >= 0; i--)
		{
			View vItem = listCity.getChildAt(i);
			
			if (vItem == null)
			{
				return result;
			}
			
			vItem.getHitRect(rect);
			if (rect.contains(x, y))
			{
				nItemTop = rect.top;
				View vDrop = vItem.findViewById(R.id.listitem_link_city_hide_up);
				// A hit on a row without the placeholder view also ends invalid, and the rule
				// below then turns it into getCount when y is positive.
				if (vDrop == null)
				{
					result = ListView.INVALID_POSITION;
				}
				else
				{
					boolean bExpanded = vDrop.getVisibility() == View.VISIBLE;
					nFrame = 0;
					// 展开的项目下半部分指向下一个位置
					if (bExpanded)
					{
						// Only an expanded row is split in half. For example, with a row 100 high,
						// y 60 below its top gives 120 > 100, so the position becomes i + 1.
						int nHeight = (y - nItemTop) * 2;
						if (nHeight > rect.height())
						{
							nFrame++;
						}
					}
					result = i + nFrame;
				}
				break;
			}
		}
		
		// A point below all rows (positive y, no hit) becomes the end position. A point at or
		// above the list top stays -1.
		if (result < 0 && y > 0)
		{
			result = listCity.getCount();
		}
		
		return result;
	}
	
}
