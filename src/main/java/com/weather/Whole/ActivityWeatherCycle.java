/*
 * Shows each linked city's weather in a swipeable gallery, with a detail view reached by a 3D flip
 * and a slide-up friend panel for SMS reports. initData picks the first city and queues the other
 * pids in objLoadLeak. Each paintSucc or paintError drops one pid and requests the next unloaded
 * one, filling adapterWeatherRoot by pid. Gallery selection redraws the title, colors and friend
 * panel for that page. When archive slot 2 is true, page 0 is the GPS city and linked cities shift
 * up one, which getLinkCity, getLinkCityNums and getLinkCityIndex all follow.
 */
package com.weather.Whole;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weather.Whole.ani.Rotate3dAnimation;
import com.weather.Whole.ani.StateBarMoveAnimation;
import com.weather.Whole.model.AdapterFriend;
import com.weather.Whole.model.AdapterWeatherCycle;
import com.weather.Whole.model.AdapterWeatherCycleScroll;
import com.weather.Whole.model.AdapterWeatherMain;
import com.weather.Whole.model.LinkCityData;
import com.weather.Whole.model.ModelWeather;
import com.weather.Whole.model.UserData;
import com.weather.Whole.model.WidgetData;
import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.tools.ToolsArchive;
import com.weather.Whole.tools.ToolsDB;
import com.weather.Whole.tools.ToolsSend;
import com.weather.Whole.update.WeatherRefreshScheduler;
import com.weather.Whole.view.ViewGallery;
import com.weather.Whole.view.ViewPageBar;
import com.weather.Whole.view.ViewWeatherBg;
import com.weather.Whole.view.ViewWeatherFg;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 周期气温图
 * 
 */
public class ActivityWeatherCycle extends ActivityParentWeather {
	/** 列表下限值 */
	private static int N_FRIEND_LAYOUT_UP = 72;
	/** 列表上限值 */
	private static int N_FRIEND_LAYOUT_DOWN = 672;
	/** 列表上限辅助值 */
	private static int N_FRIEND_LAYOUT_UP_NORMAL = N_FRIEND_LAYOUT_UP + 189;
	/** 列表下限辅助值 */
	private static int N_FRIEND_LAYOUT_DOWN_NORMAL = N_FRIEND_LAYOUT_DOWN - 133;

	/**
	 * The cycle and main roots swap visibility through applyRotation, so at most one is meant to
	 * be visible after a flip ends. The friend root is moved only by changing its topMargin.
	 */
	private FrameLayout layoutCycleWeatherRoot;
	private FrameLayout layoutMainWeatherRoot;
	private FrameLayout layoutFriendWeatherRoot;
	/** 更新 */
	private ImageView vBtnRefresh;
	/** 更新时间 */
	private TextView vUpdateTime;
	/** Friend Bar Tips */
	private ImageView vBarTips;
	/** 周期气温-Position */
	private ImageView vBtnPosition;
	/** 周期气温-背景 */
	private ViewWeatherBg vCycleWeatherBg;
	/** 周期气温-前景 */
	private ViewWeatherFg vCycleWeatherFg;
	/** 周期气温-滚动 */
	private ViewGallery vCycleWeatherGallery;
	/** 周期气温-GPS */
	private ImageView vCycleGpsIcon;
	/** 周期气温-城市名称 */
	private TextView vCycleTitle;
	/** 周期气温-下标 */
	private ViewPageBar vPageBar;
	/** 周期气温-添加 */
	private ImageButton vCycleEditCity;
	/** 天气详情-添加 */
	private ImageButton vMainEditCity;
	/** 天气详情-背景 */
	private ViewWeatherBg vMainWeatherBg;
	/** 天气详情-标题 */
	private TextView vMainTitle;
	/** 天气详情-当前天气 */
	private TextView vMainText1;
	/** 天气详情-当前气温 */
	private TextView vMainText2;
	/** 天气详情-最近气温 */
	private TextView vMainText3;
	/** 天气详情-天气日期 */
	private TextView vMainText4;
	/** 天气详情-列表 */
	private ListView vListGuide;
	/** 天气详情-空数据 */
	private View vOtherEmpty;

	/** Friend 报告气温开关 */
	private ImageView vFriendSwitch;
	/** Friend 快速发送 */
	private TextView vFriendFastSms;
	/** Friend 快速发送-进入 */
	private ImageView vFriendFastSmsEnter;
	/** Friend 气温图标 */
	private ImageView vFriendWeatherImage;
	/** Friend 好友列表 */
	private ListView vFriendList;

	/** 菜单-周期气温 */
	private MenuItem menuCycle;
	/** 菜单-天气详情 */
	private MenuItem menuDetail;
	/**
	 * Kept so onPrepareOptionsMenu can show just the report item that matches whether the friend
	 * panel is closed.
	 */
	private MenuItem menuReportOn;
	private MenuItem menuReportOff;

	/** 查询周期气温适配器 */
	private HashMap<String, AdapterWeatherCycle> adapterWeatherRoot;
	/** 天气详情适配器 */
	private AdapterWeatherMain adapterGuide;
	/** 配置存档 */
	private ToolsArchive objConfig;
	/** Friend 好友适配器 */
	private AdapterFriend adapterFriend;

	/** Widget查询方式使用Id */
	private int nWidgetId = 0;
	/** 动画运行标志 */
	private boolean blnRotateFlag = false;
	/** 获取城市名称 */
	private String strName = null;
	/** 获取城市pid */
	private String strPid = null;
	/** 亲友报告标志位置 */
	private int nFriendLayoutY = 0;
	/** 亲友报告-开关 */
	private boolean blnChecked = false;
	/** 已连接城市 */
	private ArrayList<LinkCityData> objLinkCity;
	/** 气温图待读取城市 */
	private ArrayList<String> objLoadLeak;
	/** 触点数据 */
	private int nTouchY = 0;

	/**
	 * Only stores the intent, so later getIntent() calls such as those in initData read the new
	 * extras. Nothing is redrawn here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	/**
	 * Any result that carries data is treated as a contact pick. A "numbers" array extra adds
	 * every number with its looked-up name; otherwise the data URI is resolved to one name and
	 * number pair. Rows are stored with flag 0, the flag resetFriendInfo lists, under the pid of
	 * the current page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String pid = getPid(vPageBar.getIndex());
			String[] number = data.getStringArrayExtra("numbers");
			if (number != null) {
				String[] name = ToolUtils.getContactName(this, number);
				for (int i = 0; i < number.length; i++) {
					// Relies on getContactName returning names in the same order and length as the
					// numbers.
					db.insertFriend(pid, name[i], number[i], 0);
				}
			} else {
				String[] contact = ToolUtils.getOneContact(this, data.getData());
				if (contact != null) {
					db.insertFriend(pid, contact[0], contact[1], 0);
				}
			}
			// Reloads the list so the new rows show at once.
			resetFriendInfo(pid);
		}
	}

	/**
	 * Back closes one layer at a time: first an open friend panel, then the detail view. Only
	 * after both are closed can it leave or jump to the range screen.
	 */
	@Override
	public void onBackPressed() {
		// 如果Friend打开,先关闭Friend
		if (!isCloseFriend()) {
			closeFriend();
		}
		// 如果Dialog打开,先关闭Dialog
		else if (layoutMainWeatherRoot.getVisibility() == View.VISIBLE) {
			closeDialog();
		}
		// 传入城市即当前城市时,返回天气范围界面
		else if (strPid != null && strCityId != null && strPid.equals(strCityId)) {
			AdapterWeatherCycle adapter = adapterWeatherRoot.get(strPid);
			if (adapter != null && adapter.getData() != null) {
				String rc = adapter.getData().getRc();
				String rl = adapter.getData().getRl();
				boolean night = ToolUtils.isNight(rc, rl);
				// "night" is passed only when isNight says the data's rc/rl values mark night;
				// otherwise the range screen gets null.
				String param = night ? "night" : null;
				ToolUtils.gotoWeatherRange(this, strName, strPid, param);
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The foreground animation runs only between onResume and onPause, where hide() stops it
		// again.
		if (vCycleWeatherFg != null) {
			vCycleWeatherFg.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (vCycleWeatherFg != null) {
			vCycleWeatherFg.hide();
		}
	}

	@Override
	protected void init() {
		super.init();
		setContentView(R.layout.act_weather_cycle);
		// objConfig must be set before any getLinkCity or getLinkCityNums call, because both read
		// archive slot 2 from it.
		objConfig = ToolsArchive.getIntance(this);

		layoutCycleWeatherRoot = (FrameLayout) findViewById(R.id.act_weather_cycle_layout_main);
		layoutMainWeatherRoot = (FrameLayout) findViewById(R.id.act_weather_main_layout_main);
		layoutFriendWeatherRoot = (FrameLayout) findViewById(R.id.act_weather_friend_layout_main);

		vBtnPosition = (ImageView) findViewById(R.id.act_weather_cycle_position);
		vBtnRefresh = (ImageView) findViewById(R.id.act_weather_cycle_refresh);
		vUpdateTime = (TextView) findViewById(R.id.act_weather_cycle_time);
		vBarTips = (ImageView) findViewById(R.id.act_weather_cycle_bar_tips);

		vCycleWeatherBg = (ViewWeatherBg) findViewById(R.id.act_weather_cycle_bg);
		vCycleWeatherFg = (ViewWeatherFg) findViewById(R.id.act_weather_cycle_fg);
		vCycleWeatherGallery = (ViewGallery) findViewById(R.id.act_weather_cycle_gallery);
		AdapterWeatherCycleScroll adapterGallery = new AdapterWeatherCycleScroll(this);
		vCycleWeatherGallery.setAdapter(adapterGallery);
		vCycleWeatherGallery.setSpacing(20);
		vCycleWeatherGallery.setAnimationDuration(500);

		vCycleGpsIcon = (ImageView) findViewById(R.id.act_weather_cycle_gps_icon);
		vCycleTitle = (TextView) findViewById(R.id.act_weather_cycle_title);
		vPageBar = (ViewPageBar) findViewById(R.id.act_weather_cycle_page_bar);
		vCycleEditCity = (ImageButton) findViewById(R.id.act_weather_cycle_add);

		vMainEditCity = (ImageButton) findViewById(R.id.act_weather_main_add);
		vMainWeatherBg = (ViewWeatherBg) findViewById(R.id.act_weather_main_bg);
		vMainTitle = (TextView) findViewById(R.id.act_weather_main_title);
		vMainText1 = (TextView) findViewById(R.id.act_weather_main_header_1);
		vMainText2 = (TextView) findViewById(R.id.act_weather_main_header_2);
		vMainText3 = (TextView) findViewById(R.id.act_weather_main_header_3);
		vMainText4 = (TextView) findViewById(R.id.act_weather_main_header_4);

		vListGuide = (ListView) findViewById(R.id.act_weather_main_other);
		adapterGuide = new AdapterWeatherMain(this);
		vListGuide.setAdapter(adapterGuide);
		// A cache color hint of 0 and no dividers let the list draw over the weather background.
		vListGuide.setCacheColorHint(0);
		vListGuide.setDividerHeight(0);
		vOtherEmpty = findViewById(R.id.act_weather_main_other_empty);
		vListGuide.setEmptyView(vOtherEmpty);

		vFriendSwitch = (ImageView) findViewById(R.id.act_weather_friend_switch);
		vFriendFastSms = (TextView) findViewById(R.id.act_weather_friend_fase_sms);
		vFriendFastSmsEnter = (ImageView) findViewById(R.id.act_weather_friend_fase_sms_icon);
		vFriendWeatherImage = (ImageView) findViewById(R.id.act_weather_friend_wicon);
		vFriendList = (ListView) findViewById(R.id.act_weather_friend_list);
		adapterFriend = new AdapterFriend(this);
		// Starts the friend list empty until a page is selected and resetFriendInfo fills it.
		adapterFriend.setData(null);
		vFriendList.setAdapter(adapterFriend);
		vFriendList.setCacheColorHint(0);
		vFriendList.setDividerHeight(0);

		/**
		 * 位置信息
		 */
		WindowManager manager = getWindowManager();
		int screenHeight = manager.getDefaultDisplay().getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int nfriend = 59;
		int nTabHeight = 40;
		int nFriendHeight = 47;
		// Worked example, screen height 800 and density 1.5: the panel height is 800 - 40 - 70 =
		// 690. The 40 is subtracted in raw pixels, while 47 and 59 are scaled by density.
		int nlayoutFriendHeight = screenHeight - nTabHeight - (int) (nFriendHeight * density);
		// These statics are overwritten on every init, so all instances share the last computed
		// values. Continuing the example: DOWN = 800 - 88 - 40 = 672, DOWN_NORMAL = 572, UP = 800
		// - 40 - 690 = 70 and UP_NORMAL = 170.
		N_FRIEND_LAYOUT_DOWN = screenHeight - (int) (nfriend * density) - nTabHeight;
		N_FRIEND_LAYOUT_DOWN_NORMAL = N_FRIEND_LAYOUT_DOWN - 100;
		N_FRIEND_LAYOUT_UP = screenHeight - nTabHeight - nlayoutFriendHeight;
		N_FRIEND_LAYOUT_UP_NORMAL = N_FRIEND_LAYOUT_UP + 100;
		// The panel starts closed. isCloseFriend and the dialog guards compare against DOWN, so
		// this must match the topMargin set just below.
		nFriendLayoutY = N_FRIEND_LAYOUT_DOWN;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutFriendWeatherRoot.getLayoutParams();
		lp.topMargin = N_FRIEND_LAYOUT_DOWN;
		lp.height = nlayoutFriendHeight;
		layoutFriendWeatherRoot.setLayoutParams(lp);

		new WeatherRefreshScheduler(this).refresh(0, 0);
	}

	@Override
	protected void initListener() {
		super.initListener();
		// The update-time text doubles as the drag handle of the friend panel. A move sets
		// topMargin to the last settled position plus the finger travel, clamped to [UP, DOWN].
		// nFriendLayoutY is not changed while dragging, so every move is measured from where the
		// panel last came to rest.
		vUpdateTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int nY = (int) event.getRawY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					nTouchY = nY;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Less than 5 pixels of travel counts as a tap, which toggles the panel.
					// Anything longer is snapped by switchFriend: with the example bounds, a
					// release at 372 from the closed state opens the panel.
					if (Math.abs(nY - nTouchY) < 5) {
						if (isCloseFriend()) {
							openFriend();
						} else {
							closeFriend();
						}
					} else {
						switchFriend(layoutFriendWeatherRoot);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					int nMove = nY - nTouchY;
					int nCurrent = nFriendLayoutY + nMove;
					if (nCurrent < N_FRIEND_LAYOUT_UP) {
						nCurrent = N_FRIEND_LAYOUT_UP;
					}
					if (nCurrent > N_FRIEND_LAYOUT_DOWN) {
						nCurrent = N_FRIEND_LAYOUT_DOWN;
					}
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutFriendWeatherRoot.getLayoutParams();
					lp.topMargin = nCurrent;
					layoutFriendWeatherRoot.setLayoutParams(lp);
					break;
				}
				// Consuming every event keeps the move and up events of the gesture coming to this
				// listener.
				return true;
			}
		});
		vFriendSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The switch state is kept in the database as one flag-1 row per pid with no name
				// or number. resetFriendSwitch reads the same row back when the page changes.
				blnChecked = !blnChecked;
				String pid = getPid(vPageBar.getIndex());
				if (blnChecked) {
					db.insertFriend(pid, null, null, 1);
				} else {
					db.deleteFriend(pid, 1);
				}
				setFriendChecked(blnChecked);
			}
		});
		vFriendFastSmsEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The greeting is the entry of weather_sms_content at the weather's image index,
				// so that array needs an entry for every index getWeatherImageIndex can return.
				// The SMS is opened with no recipient.
				AdapterWeatherCycle adapter = getAdapter(vPageBar.getIndex());
				if (adapter != null && adapter.getData() != null) {
					String strWeather = adapter.getData().getWeather();
					int index = ToolUtils.getWeatherImageIndex(ActivityWeatherCycle.this, strWeather);
					String[] arrGreetings = getResources().getStringArray(R.array.weather_sms_content);
					ToolsSend.callSms(ActivityWeatherCycle.this, null, arrGreetings[index]);
				}
			}
		});
		vFriendList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id reported by AdapterFriend, cast to int, is what deleteFriend later
				// receives as the friend's key.
				showDeleteFriend((int) id);
				return true;
			}
		});
		vCycleEditCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSetCity(vPageBar.getIndex());
			}
		});
		vMainEditCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSetCity(vPageBar.getIndex());
			}
		});
		vBtnPosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doWeatherRange(vPageBar.getIndex());
			}
		});
		vBtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRefresh(vPageBar.getIndex());
			}
		});
		vOtherEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRefresh(vPageBar.getIndex());
			}
		});
		vCycleWeatherGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a gallery item opens the detail view, or starts loading that city if it
				// has no data yet.
				doWeatherMain(position);
			}
		});
		// Runs on every page change and redraws everything tied to the page: update time, title,
		// background, animation, friend text and icon, GPS mark and friend data.
		vCycleWeatherGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				vPageBar.setIndexCurrent(position);
				String strTime = ModelWeather.ToolUtils.getTime_MDHM(ActivityWeatherCycle.this, getUpdateTime(position));
				if (TextUtils.isEmpty(strTime)) {
					vUpdateTime.setText(null);
				} else {
					String strUpdateTime = getResources().getString(R.string.act_weather_update_time, strTime);
					vUpdateTime.setText(strUpdateTime);
				}
				// 设置城市与Pid
				LinkCityData city = getLinkCity(position);
				// city is used without a null check, so position must be below getLinkCityNums().
				String pid = city.pid;
				String name = city.name;
				AdapterWeatherCycle adapter = adapterWeatherRoot.get(pid);
				if (adapter != null && adapter.getData() != null) {
					String strWeather = adapter.getData().getWeather();
					String rc = adapter.getData().getRc();
					String rl = adapter.getData().getRl();
					int index = ToolUtils.getWeatherImageIndex(ActivityWeatherCycle.this, strWeather);
					// A negative ni means day, and the day color at index is used. Otherwise ni
					// indexes the night color table.
					int ni = ToolUtils.getWeatherNightImageResID(rc, rl, index, true);
					// 设置Bitmap
					if (ni < 0) {
						vCycleWeatherBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR[index]);
					} else {
						vCycleWeatherBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR_NIGHT[ni]);
					}
					// 设置动画
					vCycleWeatherFg.setWeatherType(Config.N_ARRAY_WEATHER_ANI_STYLE[index], Config.N_ARRAY_WEATHER_ANI_PARTICE[index]);
					// 设置标题
					vCycleTitle.setText(adapter.getData().getCity());
					// 设置亲友报告气温
					String[] arrGreetings = getResources().getStringArray(R.array.weather_sms_content);
					// Tells the friend adapter which pid's weather is shown.
					adapterFriend.setWeather(pid);
					vFriendFastSms.setText(arrGreetings[index]);

					// The sign picks the image set. For example, -2 gives i_bottom_night_bg + 2
					// and 3 gives i_bottom_day_bg + 3, which relies on each set's drawables having
					// consecutive resource ids after its base.
					int nFriendIcon = Config.N_ARRAY_FRIEND_WEATHER_ICON[index];
					if (nFriendIcon < 0) {
						vFriendWeatherImage.setImageResource(R.drawable.i_bottom_night_bg - nFriendIcon);
					} else {
						vFriendWeatherImage.setImageResource(R.drawable.i_bottom_day_bg + nFriendIcon);
					}

				} else {
					// When the city is not loaded yet, it falls back to the linked city's name and
					// clears the weather-specific friend items.
					vCycleTitle.setText(name);
					adapterFriend.setWeather(null);
					vFriendFastSms.setText("");
					vFriendWeatherImage.setImageResource(0);
				}
				// GPS显示
				boolean blnGps = (Boolean) objConfig.getArchiveData(2);
				// Only page 0 can be the GPS city, and only while the GPS flag in archive slot 2
				// is on.
				if (position == 0 && blnGps) {
					vCycleGpsIcon.setVisibility(View.VISIBLE);
				} else {
					vCycleGpsIcon.setVisibility(View.GONE);
				}
				// Friend开关
				resetFriendSwitch(pid);
				// Friend列表
				resetFriendInfo(pid);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		layoutMainWeatherRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
	}

	@Override
	protected boolean initData() {
		super.initData();

		// Every start shows the cycle view with the detail view hidden, whatever state the
		// previous intent left.
		layoutCycleWeatherRoot.setVisibility(View.VISIBLE);
		layoutMainWeatherRoot.setVisibility(View.GONE);
		/** 获取数据类型 */
		nWidgetId = getIntent().getIntExtra("intent_key_widget_id", 0);
		strClassName = getIntent().getStringExtra("intent_key_activity_src");
		strName = getIntent().getStringExtra("intent_key_activity_param_1");
		strPid = getIntent().getStringExtra("intent_key_activity_param_2");
		objLinkCity = db.getLinkCity(null);
		objLoadLeak = new ArrayList<String>();
		adapterWeatherRoot = new HashMap<String, AdapterWeatherCycle>();
		// 刚打开
		if (TextUtils.isEmpty(strClassName)) {
			if (objLinkCity == null) {
				ToolUtils.gotoFindCity(this);
				finish();
				return false;
			}
			int nIndex = vPageBar.getIndex();
			vPageBar.setNums(getLinkCityNums());
			vPageBar.setIndexCurrent(nIndex);
			LinkCityData city = getLinkCity(nIndex);
			if (city == null) {
				// The fixed fallback id is used when the index maps to no city.
				strCityId = "101010100";
			} else {
				strCityId = city.pid;
			}
		}
		// Widget启动
		else if (strClassName.equals("widget")) {
			if (objLinkCity == null) {
				ToolUtils.gotoFindCity(this);
				finish();
				return false;
			}
			// A widget start uses the pid of the first row stored for nWidgetId. When there is no
			// row, the page bar's count and index are left untouched.
			ArrayList<WidgetData> info = db.getWidget(nWidgetId);
			if (info == null) {
				strCityId = "101010100";
			} else {
				strCityId = info.get(0).pid;
				vPageBar.setNums(getLinkCityNums());
				vPageBar.setIndexCurrent(getLinkCityIndex(strCityId));
			}
		}
		// 其他来源启动
		else {
			// Other sources keep the inherited strCityId and move the page bar to its index;
			// getLinkCityIndex gives 0 if it is not found. A start from ServiceReportWeather also
			// slides the friend panel open.
			vPageBar.setNums(getLinkCityNums());
			vPageBar.setIndexCurrent(getLinkCityIndex(strCityId));
			if (strClassName.equals("ServiceReportWeather")) {
				openFriend();
			}
		}
		resetAllWeatherInfo();
		setRefreshVisibility(true);
		// 第一个载入
		if (TextUtils.isEmpty(strCityId)) {
			strCityId = "101010100";
		}
		// 第二个载入
		int nums = getLinkCityNums();
		for (int i = 0; i < nums; i++) {
			String pid = getLinkCity(i).pid;
			if (!pid.equals(strCityId)) {
				objLoadLeak.add(pid);
			}
		}
		return true;
	}

	@Override
	protected void paintSucc(int dataSrcType) {
		// A fresh adapter replaces any earlier one stored for this city id, so a refresh shows the
		// newest model.
		String cityId = objModelWeather.getCityId();
		// 保存当前城市到Adapter
		AdapterWeatherCycle adapter = new AdapterWeatherCycle(this);
		adapter.setData(objModelWeather);
		adapterWeatherRoot.put(cityId, adapter);
		// Loading->Finish
		finishRequestCity(cityId);
		resetAllWeatherInfo();
		requestNextCity();
		// 标记到主Activity
		LinkCityData city = getLinkCity(vPageBar.getIndex());
		String strPid = null;
		if (city != null) {
			strPid = city.pid;
		}
		// Detail repainting and the network toast apply only when the loaded city is the page now
		// shown. Data for a background page is just stored.
		if (cityId != null && strPid != null && cityId.equals(strPid)) {
			// 修改详情数据
			if (layoutMainWeatherRoot.getVisibility() == View.VISIBLE) {
				paintWeatherMain();
			}
			// 提示未连网
			if (dataSrcType == 2) {
				ToolUtils.toastNoHaveNet(this);
			}
		}
	}

	@Override
	protected void paintError(String pid, int error) {
		// Same bookkeeping as paintSucc, so a failed city is dropped from the queue and loading
		// moves on to the next one.
		finishRequestCity(pid);
		resetAllWeatherInfo();
		requestNextCity();
		// 标记到主Activity
		LinkCityData city = getLinkCity(vPageBar.getIndex());
		String strPid = city != null ? city.pid : null;
		if (pid != null && strPid != null && pid.equals(strPid)) {
			// Error 0 shows the no-network toast and 1 the unstable-network toast; any other code
			// stays silent.
			switch (error) {
			case 0:
				ToolUtils.toastNoHaveNet(this);
				break;
			case 1:
				ToolUtils.toastUnquietNet(this);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fills the detail view from the current page's adapter. It does nothing when that city has no
	 * data, leaving the previous contents.
	 */
	private void paintWeatherMain() {
		AdapterWeatherCycle adapter = getAdapter(vPageBar.getIndex());
		if (adapter != null && adapter.getData() != null) {
			vMainText4.setText(adapter.getData().getDate());
			// 获取天气
			String strWeather = adapter.getData().getWeather();
			String rc = adapter.getData().getRc();
			String rl = adapter.getData().getRl();
			// 设置背景
			int index = ToolUtils.getWeatherImageIndex(this, strWeather);
			int ni = ToolUtils.getWeatherNightImageResID(rc, rl, index, true);
			if (ni < 0) {
				vMainWeatherBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR[index]);
			} else {
				vMainWeatherBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR_NIGHT[ni]);
			}
			// Title
			vMainText1.setText(strWeather);
			String strcity = adapter.getData().getCity();
			vMainTitle.setText(strcity);
			String temp = adapter.getData().getTemp();
			vMainText3.setText(temp);
			vMainText2.setShadowLayer(6, 0, 0, Color.WHITE);
			// An offset of 0 shows the live sktq reading, rounded by getNearTemp and given the
			// degree sign, unless it is empty or already equals the no-data text. Any other offset
			// shows the first part of the temp range split by getTemp.
			if (adapter.getData().getOffset() == 0) {
				String sktq = adapter.getData().getSktq();
				if (TextUtils.isEmpty(sktq)) {
					vMainText2.setText(getResources().getString(R.string.app_no_sktq));
				} else {
					if (sktq.equals(getResources().getString(R.string.app_no_sktq))) {
						vMainText2.setText(sktq);
					} else {
						vMainText2.setText(ToolUtils.getNearTemp(sktq) + getResources().getString(R.string.temp_flag));
						vMainText2.setTextColor(Color.WHITE);
					}
				}
			} else {
				if (!TextUtils.isEmpty(temp)) {
					vMainText2.setText(ToolUtils.getTemp(temp)[0]);
					vMainText2.setTextColor(Color.WHITE);
				}
			}

			// The two arrays are parallel: each display title pairs with the JSON key at the same
			// index, which AdapterWeatherMain uses to read the model.
			String[] keyTitle = getResources().getStringArray(R.array.act_weather_main_listview_key);
			String[] keyValue = getResources().getStringArray(R.array.act_weather_main_listview_json_key);
			adapterGuide.setWeatherInfo(keyTitle, keyValue, adapter.getData());
			// Setting the adapter again makes the list rebuild its rows from the new info.
			vListGuide.setAdapter(adapterGuide);
		}
	}

	@Override
	protected void onHandler(int what) {
		// Message 1000 hides the refresh button and shows the updating text. Message 1001 shows
		// the button and the formatted update time of the current page. Message 1003 shows the
		// button with the updating text.
		switch (what) {
		case 1000:
			setRefreshVisibility(false);
			String strUpdate = getResources().getString(R.string.act_weather_cycle_update);
			vUpdateTime.setText(strUpdate);
			break;
		case 1001:
			setRefreshVisibility(true);
			String strTime = ModelWeather.ToolUtils.getTime_MDHM(this, getUpdateTime(vPageBar.getIndex()));
			if (TextUtils.isEmpty(strTime)) {
				vUpdateTime.setText(null);
			} else {
				String strUpdateTime = getResources().getString(R.string.act_weather_update_time, strTime);
				vUpdateTime.setText(strUpdateTime);
			}
			break;
		case 1003:
			setRefreshVisibility(true);
			String strWait = getResources().getString(R.string.act_weather_cycle_update);
			vUpdateTime.setText(strWait);
			break;
		}
	}

	private void setRefreshVisibility(boolean show) {
		if (show) {
			vBtnRefresh.setVisibility(View.VISIBLE);
		} else {
			vBtnRefresh.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置开关Bitmap
	 * 
	 * @param blnCheck
	 */
	private void setFriendChecked(boolean blnCheck) {
		// The switch reuses the GPS on and off images for its two states.
		if (blnCheck) {
			vFriendSwitch.setImageResource(R.drawable.btn_gps_on);
		} else {
			vFriendSwitch.setImageResource(R.drawable.btn_gps_off);
		}
	}

	/**
	 * 获取报告气温开关
	 * 
	 * @param pid
	 */
	private void resetFriendSwitch(String pid) {
		// Opens db lazily, so this method also works if called before db is set.
		if (db == null) {
			db = new ToolsDB();
			db.openDB(this);
		}
		// The filter is built as "_posID=<pid> AND flag=1", and any matching row turns the switch
		// on.
		ArrayList<UserData> info = db.getFriend("_posID=" + pid + " AND flag=1");
		if (info != null && info.size() > 0) {
			blnChecked = true;
		} else {
			blnChecked = false;
		}
		setFriendChecked(blnChecked);
	}

	/**
	 * 更新亲友列表
	 * 
	 * @param pid
	 */
	private void resetFriendInfo(String pid) {
		// Flag-0 rows are the friends stored for this pid. The adapter is set again so the list
		// redraws.
		ArrayList<UserData> info = db.getFriend("_posID=" + pid + " AND flag=0");
		adapterFriend.setData(info);
		vFriendList.setAdapter(adapterFriend);
	}

	/**
	 * Returns the live map, not a copy, so callers see and change the same entries this activity
	 * uses.
	 */
	public HashMap<String, AdapterWeatherCycle> getAdapterRoot() {
		return adapterWeatherRoot;
	}

	public String getPid(int position) {
		LinkCityData city = getLinkCity(position);
		if (city != null) {
			return city.pid;
		} else {
			return null;
		}
	}

	/**
	 * Null when the position maps to no city or that city has not loaded yet.
	 */
	public AdapterWeatherCycle getAdapter(int position) {
		String pid = getPid(position);
		return pid != null ? adapterWeatherRoot.get(pid) : null;
	}

	/**
	 * With GPS on, index 0 builds a new LinkCityData from archive slots 1 (name) and 0 (pid) on
	 * each call, and index k maps to linked city k - 1. For example, 3 linked cities give valid
	 * indexes 0 to 3, and 4 returns null. With GPS off, index maps directly. The index must not be
	 * negative.
	 */
	public LinkCityData getLinkCity(int index) {
		LinkCityData ret = null;
		// 使用GPS功能时第一项为GPS城市
		boolean blnGps = (Boolean) objConfig.getArchiveData(2);
		if (blnGps) {
			switch (index) {
			case 0:
				ret = new LinkCityData();
				ret.name = (String) objConfig.getArchiveData(1);
				ret.pid = (String) objConfig.getArchiveData(0);
				break;
			default:
				if (objLinkCity != null && objLinkCity.size() > 0 && index < objLinkCity.size() + 1) {
					ret = objLinkCity.get(index - 1);
				}
				break;
			}
		} else {
			if (objLinkCity != null && index < objLinkCity.size()) {
				ret = objLinkCity.get(index);
			}
		}
		return ret;
	}

	public int getLinkCityNums() {
		int ret = 0;
		// The count includes the GPS page, so it matches the index range getLinkCity accepts.
		boolean blnGps = (Boolean) objConfig.getArchiveData(2);
		if (blnGps) {
			ret++;
		}
		if (objLinkCity != null) {
			ret += objLinkCity.size();
		}
		return ret;
	}

	/**
	 * 根据标识符获取Index
	 * 
	 * @param id
	 * @return
	 */
	private int getLinkCityIndex(String id) {
		int ret = 0;
		int nums = 0;
		if (objLinkCity != null) {
			nums = objLinkCity.size();
		}
		for (int i = 0; i < nums; i++) {
			String pid = objLinkCity.get(i).pid;
			if (pid.equals(id)) {
				ret = i;
				// 打开GPS功能
				boolean blnGps = (Boolean) objConfig.getArchiveData(2);
				if (blnGps) {
					ret++;
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * 请求下一个城市
	 */
	private void requestNextCity() {
		int nums = 0;
		if (objLoadLeak != null) {
			nums = objLoadLeak.size();
		}
		for (int i = 0; i < nums; i++) {
			String pid = objLoadLeak.get(i);
			AdapterWeatherCycle adapter = adapterWeatherRoot.get(pid);
			if (adapter == null) {
				requestData(pid, false);
				break;
			}
		}
	}

	/**
	 * 完成请求任务城市
	 * 
	 * @param pid
	 */
	private void finishRequestCity(String pid) {
		objLoadLeak.remove(pid);
	}

	/**
	 * Setting the same adapter again makes the gallery rebuild its items from the updated map.
	 * Re-selecting the page bar's index keeps it on the current page.
	 */
	private void resetAllWeatherInfo() {
		vCycleWeatherGallery.setAdapter(vCycleWeatherGallery.getAdapter());
		int index = vPageBar.getIndex();
		vCycleWeatherGallery.setSelection(index);
	}

	/**
	 * 获取当前城市更新时间
	 * 
	 * @param position
	 * @return
	 */
	private String getUpdateTime(int position) {
		String ret = null;
		AdapterWeatherCycle adapter = getAdapter(position);
		if (adapter != null && adapter.getData() != null) {
			String pubTime = adapter.getData().getPubTime();
			String skTime = adapter.getData().getSkTime();

			if (TextUtils.isEmpty(pubTime.trim())) {
				return null;
			}
			String strTime = pubTime.trim();
			String[] time = strTime.split(" ");
			if (time.length != 2) {
				return null;
			}

			ret = time[0];
			boolean suc = false;
			if (!TextUtils.isEmpty(skTime)) {
				String[] date1 = skTime.split(":");
				if (date1 != null && date1.length == 2) {
					// suc is set before the time parts are parsed, so a malformed pubTime time or
					// a parse failure still yields pubTime's date plus skTime.
					suc = true;
					String[] date2 = time[1].split(":");
					if (date2.length == 2) {
						try {
							int nHour1 = Integer.parseInt(date1[0]);
							int nMinute1 = Integer.parseInt(date1[1]);
							int nHour2 = Integer.parseInt(date2[0]);
							int nMinute2 = Integer.parseInt(date2[1]);
							if (nHour1 < nHour2 || (nHour1 == nHour2 && nMinute1 < nMinute2)) {
								ret = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (suc) {
				ret = ret + " " + skTime;
			} else {
				ret = strTime;
			}
		}
		return ret;
	}

	private void doSetCity(int position) {
		LinkCityData city = getLinkCity(position);
		// city is used without a null check, so this needs a valid page index.
		String pid = city.pid;
		String name = city.name;
		ToolUtils.gotoSetCity(this, name, pid);
	}

	private void doWeatherRange(int position) {
		LinkCityData city = getLinkCity(position);
		String pid = city.pid;
		String name = city.name;
		AdapterWeatherCycle adapter = adapterWeatherRoot.get(pid);
		// Does nothing until the city has data, because the night flag needs its rc and rl values.
		if (adapter != null && adapter.getData() != null) {
			String rc = adapter.getData().getRc();
			String rl = adapter.getData().getRl();
			boolean night = ToolUtils.isNight(rc, rl);
			String param = night ? "night" : null;
			ToolUtils.gotoWeatherRange(this, name, pid, param);
		}
	}

	private void doWeatherMain(int position) {
		String pid = getPid(position);
		AdapterWeatherCycle adapter = getAdapterRoot().get(pid);
		// An unloaded city only starts a request here; the detail view is not opened when the data
		// arrives later.
		if (adapter == null) {
			requestData(pid, false);
		} else {
			openDialog();
		}
	}

	private void doRefresh(int position) {
		// Resets the inherited retry counter before forcing a new request for this page.
		nTrysNums = 0;
		String pid = getPid(position);
		requestData(pid, true);
	}

	public String getSendContent(int position) {
		String ret = null;
		String content = null;
		AdapterWeatherCycle adapter = getAdapter(position);
		if (adapter != null && adapter.getData() != null) {
			int dayOffset = adapter.getData().getOffset();
			// Offsets above 5 are refused with a toast and return null.
			if (dayOffset > 5) {
				Toast.makeText(this, R.string.send_weather_sms_error, Toast.LENGTH_SHORT).show();
				return null;
			}
			if (layoutCycleWeatherRoot.getVisibility() == View.VISIBLE) {
				int SEND_DAYS = 3;
				// Caps the days so that offset plus days never exceeds 5. An offset of 2 gives 3
				// days, 3 gives 2, 4 gives 1, and 5 gives 0 days with an empty list.
				int days = dayOffset + SEND_DAYS > 5 ? 5 - dayOffset : SEND_DAYS;
				StringBuilder weather = new StringBuilder();
				for (int i = 0; i < days; i++) {
					weather.append(adapter.getData().getDate(i) + ", ");
					weather.append(adapter.getData().getWeather(i) + ", ");
					weather.append(adapter.getData().getTemp(i));
					weather.append("; ");
				}
				content = getResources().getString(R.string.send_weather_sms_cycle, adapter.getData().getCity(), weather.toString());
			} else {
				String city = adapter.getData().getCity();
				String date = adapter.getData().getDate();
				String strWeather = adapter.getData().getWeather();
				String temp = adapter.getData().getTemp();
				String wind = adapter.getData().getWind();
				content = getResources().getString(R.string.send_weather_sms_main, city, date, strWeather, temp, wind);
			}
			ret = content;
		} else {
			Toast.makeText(this, R.string.send_weather_sms_error, Toast.LENGTH_SHORT).show();
		}
		return ret;
	}

	private void doSend(int position) {
		// A null content from getSendContent is passed on to callSms unchanged.
		ToolsSend.callSms(this, null, getSendContent(position));
	}

	/*******************************************************************************
	 * Menu节点
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids Menu.FIRST through Menu.FIRST + 8 are the ones onOptionsItemSelected switches
		// on, so both lists must change together.
		menuCycle = menu.add(Menu.NONE, Menu.FIRST, 0, R.string.menu_cycle);
		menuDetail = menu.add(Menu.NONE, Menu.FIRST + 1, 0, R.string.menu_detail);
		menu.add(Menu.NONE, Menu.FIRST + 2, 0, R.string.menu_range);
		menu.add(Menu.NONE, Menu.FIRST + 3, 0, R.string.menu_new);
		menu.add(Menu.NONE, Menu.FIRST + 4, 0, R.string.menu_reload);
		menuReportOn = menu.add(Menu.NONE, Menu.FIRST + 5, 0, R.string.menu_report_on);
		menuReportOff = menu.add(Menu.NONE, Menu.FIRST + 6, 0, R.string.menu_report_off);
		menu.add(Menu.NONE, Menu.FIRST + 7, 0, R.string.menu_sms);
		menu.add(Menu.NONE, Menu.FIRST + 8, 0, R.string.menu_about);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each view pair and each report pair shows only the item that leads away from the current
		// state.
		if (layoutCycleWeatherRoot.getVisibility() == View.VISIBLE) {
			menuCycle.setVisible(false);
			menuDetail.setVisible(true);
		} else {
			menuCycle.setVisible(true);
			menuDetail.setVisible(false);
		}
		if (isCloseFriend()) {
			menuReportOn.setVisible(true);
			menuReportOff.setVisible(false);
		} else {
			menuReportOn.setVisible(false);
			menuReportOff.setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST: {
			// 切换周期气温
			closeDialog();
			break;
		}
		case Menu.FIRST + 1: {
			// 切换天气详情
			doWeatherMain(vPageBar.getIndex());
			break;
		}
		case Menu.FIRST + 2: {
			// 天气范围
			doWeatherRange(vPageBar.getIndex());
			break;
		}
		case Menu.FIRST + 3: {
			// 新建城市
			doSetCity(vPageBar.getIndex());
			break;
		}
		case Menu.FIRST + 4: {
			// 重新加载
			doRefresh(vPageBar.getIndex());
			break;
		}
		case Menu.FIRST + 5: {
			// 报告开
			openFriend();
			break;
		}
		case Menu.FIRST + 6: {
			// 报告关
			closeFriend();
			break;
		}
		case Menu.FIRST + 7: {
			// SMS
			doSend(vPageBar.getIndex());
			break;
		}
		case Menu.FIRST + 8: {
			// about
			ToolUtils.gotoAbout(this);
			break;
		}
		}
		// Returns true for every item, including ids not listed.
		return true;
	}

	public void openContacts() {
		// Picks one phone entry. The result comes back as a data URI that onActivityResult
		// resolves with getOneContact.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("vnd.android.cursor.dir/phone_v2");
		startActivityForResult(intent, 20);
	}

	/*******************************************************************************
	 * Friend动画旋转
	 */
	/**
	 * 转换Friend显示
	 * 
	 * @param layout
	 */
	public void switchFriend(FrameLayout layout) {
		final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
		final int start = lp.topMargin;
		if (start < N_FRIEND_LAYOUT_UP_NORMAL) {
			applyStateBarMoveAni(layout, start, N_FRIEND_LAYOUT_UP);
		} else if (start > N_FRIEND_LAYOUT_DOWN_NORMAL) {
			applyStateBarMoveAni(layout, start, N_FRIEND_LAYOUT_DOWN);
		} else {
			// 当前打开
			if (nFriendLayoutY == N_FRIEND_LAYOUT_UP) {
				applyStateBarMoveAni(layout, start, N_FRIEND_LAYOUT_DOWN);
			}
			// 当前关闭
			else {
				applyStateBarMoveAni(layout, start, N_FRIEND_LAYOUT_UP);
			}
		}
	}

	/**
	 * 打开Friend
	 */
	public void openFriend() {
		// Animates from wherever the panel is now, so it also finishes a partial drag.
		final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutFriendWeatherRoot.getLayoutParams();
		final int start = lp.topMargin;
		applyStateBarMoveAni(layoutFriendWeatherRoot, start, N_FRIEND_LAYOUT_UP);
	}

	/**
	 * 关闭Friend
	 */
	public void closeFriend() {
		final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutFriendWeatherRoot.getLayoutParams();
		final int start = lp.topMargin;
		applyStateBarMoveAni(layoutFriendWeatherRoot, start, N_FRIEND_LAYOUT_DOWN);
	}

	/**
	 * Uses exact equality with DOWN, so any panel part-way through a drag or animation counts as
	 * open.
	 */
	public boolean isCloseFriend() {
		final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutFriendWeatherRoot.getLayoutParams();
		final int start = lp.topMargin;
		return start == N_FRIEND_LAYOUT_DOWN;
	}

	/**
	 * 播放列表动画
	 * 
	 * @param layout
	 * @param start
	 * @param end
	 */
	private void applyStateBarMoveAni(final FrameLayout layout, final int start, final int end) {
		StateBarMoveAnimation ani = new StateBarMoveAnimation(layout, start, end);
		ani.setDuration(300);
		ani.setInterpolator(new DecelerateInterpolator());
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				nFriendLayoutY = end;
				// 打开
				if (nFriendLayoutY == N_FRIEND_LAYOUT_UP) {
					vBarTips.setImageResource(R.drawable.i_bottom_arrow_down);
				}
				// 关闭
				else if (nFriendLayoutY == N_FRIEND_LAYOUT_DOWN) {
					vBarTips.setImageResource(R.drawable.i_bottom_arrow_up);
				}
				// Clears the finished animation from the layout.
				layout.clearAnimation();
			}
		});
		layout.startAnimation(ani);
	}

	private void showDeleteFriend(final int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null);
		builder.setMessage(R.string.app_weather_friend_delete_title);
		builder.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The confirm button deletes the friend by id, then reloads the list of the
				// current page. The cancel button only closes the dialog.
				db.deleteFriend(id);
				String pid = getPid(vPageBar.getIndex());
				resetFriendInfo(pid);
			}
		});
		builder.setNegativeButton(R.string.app_exit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/*******************************************************************************
	 * Dialog动画旋转
	 */
	/**
	 * 打开详情
	 */
	public void openDialog() {
		// 动画正在运行
		if (blnRotateFlag) {
			return;
		}
		// 亲友列表没有关闭
		else if (nFriendLayoutY != N_FRIEND_LAYOUT_DOWN) {
			return;
		}
		blnRotateFlag = true;
		// The detail view is painted before the flip so it already has content when it turns
		// visible halfway through.
		paintWeatherMain();
		applyRotation(layoutCycleWeatherRoot, layoutMainWeatherRoot, 0);
	}

	/**
	 * 关闭详情
	 */
	public void closeDialog() {
		// 动画正在运行
		if (blnRotateFlag) {
			return;
		}
		// 亲友列表没有关闭
		else if (nFriendLayoutY != N_FRIEND_LAYOUT_DOWN) {
			return;
		}
		blnRotateFlag = true;
		// Closing uses the mirrored sequence, 360 to 270 then 90 to 0, so the view turns back the
		// way it came.
		applyRotation(layoutMainWeatherRoot, layoutCycleWeatherRoot, 2);
	}

	/**
	 * Each flip has two halves of 300 ms. Half 0 or 2 turns "from" edge-on, then hides it, shows
	 * "to" and starts half 1 or 3 on "to". blnRotateFlag is cleared only after the second half.
	 * For example, opening runs 0 to 90 on the cycle view, then 270 to 360 on the detail view.
	 */
	private void applyRotation(final View from, final View to, final int ani) {
		WindowManager windowManager = getWindowManager();
		int width = windowManager.getDefaultDisplay().getWidth();
		int height = windowManager.getDefaultDisplay().getHeight();

		// 计算中心点
		final float centerX = width / 2;
		final float centerY = height / 2;
		float StartDegree, EndDegree;
		boolean visible;
		switch (ani) {
		case 0:
			StartDegree = 0.0f;
			EndDegree = 90.0f;
			visible = true;
			break;
		case 1:
			StartDegree = 270.0f;
			EndDegree = 360.0f;
			visible = false;
			break;
		case 2:
			StartDegree = 360.0f;
			EndDegree = 270.0f;
			visible = true;
			break;
		case 3:
			StartDegree = 90.0f;
			EndDegree = 0.0f;
			visible = false;
			break;
		default:
			StartDegree = 0.0f;
			EndDegree = 0.0f;
			visible = false;
			break;
		}
		Rotate3dAnimation animation = new Rotate3dAnimation(StartDegree, EndDegree, centerX, centerY, 500, visible);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				switch (ani) {
				case 0:
				case 2:
					from.setVisibility(View.GONE);
					to.setVisibility(View.VISIBLE);
					from.clearAnimation();
					applyRotation(to, from, ani + 1);
					break;
				case 1:
				case 3:
					blnRotateFlag = false;
					break;
				}
			}
		});
		switch (ani) {
		case 0:
		case 2:
			// The first half accelerates and the second decelerates, so the two halves join at
			// full speed when the views swap.
			animation.setInterpolator(new AccelerateInterpolator());
			break;
		case 1:
		case 3:
			animation.setInterpolator(new DecelerateInterpolator());
			break;
		}
		from.startAnimation(animation);
	}
}
