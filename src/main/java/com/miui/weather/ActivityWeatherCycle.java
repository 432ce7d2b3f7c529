/*
 * Drives a swipeable per-city weather screen with three layers: a gallery of city forecasts, a
 * detail panel that flips in over it, and a friends panel that slides up from the bottom and lists
 * contacts saved for each city. City slots are an optional GPS slot read from ToolsArchive
 * followed by the linked cities from the database, and every index-based lookup goes through
 * getLinkCity so the GPS offset is applied the same way everywhere. Forecasts load one city at a
 * time: initData queues every other city, and each paintSucc or paintError drops the finished id,
 * rebuilds the gallery and requests the next uncached id. Loaded forecasts are cached in
 * adapterWeatherRoot by city id, which the selection handler, the detail panel and the SMS text
 * all read.
 */
package com.miui.weather;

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
import com.miui.weather.model.AdapterFriend;
import com.miui.weather.model.AdapterWeatherCycle;
import com.miui.weather.model.AdapterWeatherCycleScroll;
import com.miui.weather.model.AdapterWeatherMain;
import com.miui.weather.model.LinkCityData;
import com.miui.weather.model.ModelWeather;
import com.miui.weather.model.UserData;
import com.miui.weather.model.WidgetData;
import com.weather.Whole.tools.ToolUtils;
import com.miui.weather.tools.ToolsArchive;
import com.miui.weather.tools.ToolsDB;
import com.miui.weather.tools.ToolsSend;
import com.weather.Whole.update.WeatherRefreshScheduler;
import com.weather.Whole.view.ViewGallery;
import com.miui.weather.view.ViewPageBar;
import com.miui.weather.view.ViewWeatherBg;
import com.weather.Whole.view.ViewWeatherFg;
import com.weather.Whole.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityWeatherCycle extends ActivityParentWeather {

	// 好友天气区域展开极限值
	private static int N_FRIEND_LAYOUT_UP = 72;// 顶部
	private static int N_FRIEND_LAYOUT_DOWN = 672;// 底部
	/**
	 * Snap thresholds used by switchFriend: a released panel whose top is above UP_NORMAL snaps
	 * open, one below DOWN_NORMAL snaps closed, and anything in between toggles away from its last
	 * resting position.
	 */
	private static int N_FRIEND_LAYOUT_UP_NORMAL = 261;
	private static int N_FRIEND_LAYOUT_DOWN_NORMAL = 539;

	// 周期天气信息
	private HashMap<String, AdapterWeatherCycle> adapterWeatherRoot;
	/**
	 * Linked cities from the database; null when none are stored, in which case the GPS slot, if
	 * enabled, is the only slot.
	 */
	private ArrayList<LinkCityData> objLinkCity;
	/**
	 * City ids still waiting for a background load, walked in order by requestNextCity;
	 * finishRequestCity removes an id when its load ends, whether it succeeded or failed.
	 */
	private ArrayList<String> objLoadLeak;

	private int nWidgetId = 0;
	/**
	 * True while a flip rotation is running, so openDialog and closeDialog ignore taps until the
	 * second half of the flip ends.
	 */
	private boolean blnRotateFlag = false;

	// 从详情页等关联页面进来后，天气周期页的引导信息
	private String strName = null;
	/**
	 * When this equals strCityId, Back opens the range screen for that city instead of finishing
	 * the activity.
	 */
	private String strPid = null;

	// 好友天气是图层位置
	private int nFriendLayoutY = 0;
	// 好友天气开关状态
	private boolean blnChecked = false;
	// 触摸按下时的纵坐标
	private int nTouchY = 0;

	private ToolsArchive objConfig;

	/* 视图相关 */
	// bar图标
	private ImageView vBarTips;
	// 定位、刷新、更新时间
	private ImageView vBtnPosition;
	private ImageView vBtnRefresh;
	private TextView vUpdateTime;
	private FrameLayout layoutCycleWeatherRoot;
	private ViewWeatherBg vCycleWeatherBg;
	private ViewWeatherFg vCycleWeatherFg;
	private ViewGallery vCycleWeatherGallery;
	private ImageView vCycleGpsIcon;
	private TextView vCycleTitle;
	private ViewPageBar vPageBar;
	private ImageButton vCycleEditCity;
	private ImageButton vMainEditCity;
	private FrameLayout layoutMainWeatherRoot;
	private ViewWeatherBg vMainWeatherBg;
	private TextView vMainTitle;
	private TextView vMainText1;
	private TextView vMainText2;
	private TextView vMainText3;
	private TextView vMainText4;
	private ListView vListGuide;
	private AdapterWeatherMain adapterGuide;
	private View vOtherEmpty;
	private FrameLayout layoutFriendWeatherRoot;
	private ImageView vFriendSwitch;
	private TextView vFriendFastSms;
	private ImageView vFriendFastSmsEnter;
	private ImageView vFriendWeatherImage;
	private ListView vFriendList;
	private AdapterFriend adapterFriend;

	// 菜单项
	private MenuItem menuCycle;
	private MenuItem menuDetail;
	private MenuItem menuReportOn;
	private MenuItem menuReportOff;

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent only replaces what getIntent returns; nothing here reloads data from it.
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that carries data is handled as a contact pick for the current city: a
		// multi-select result arrives as a "numbers" array, and otherwise a single contact is read
		// from the result Uri.
		if (data != null) {
			String pid = getPid(vPageBar.getIndex());
			String[] phone = data.getStringArrayExtra("numbers");
			String[] name = null;
			if (phone != null) {
				name = ToolUtils.getContactName(this, phone);
				for (int i = 0; i < phone.length; i++) {
					// Each number is stored with the name at the same index; flag 0 marks a friend
					// row, while flag 1 rows mark the report switch (see vFriendSwitch).
					db.insertFriend(pid, name[i], phone[i], 0);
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

	@Override
	public void onBackPressed() {
		// Back closes layers from the top down: an open or half-dragged friends panel first, then
		// the detail panel, then returns to the range screen when that screen launched this page
		// for the current city.
		if (!isCloseFriend()) {
			closeFriend();
		} else if (layoutMainWeatherRoot.getVisibility() == View.VISIBLE) {
			closeDialog();
		} else if (strPid != null && strCityId != null && strPid.equals(strCityId)) {
			// 返回到详情页
			AdapterWeatherCycle adapter = adapterWeatherRoot.get(strPid);
			if (adapter != null && adapter.getData() != null) {
				String rc = adapter.getData().getRc();
				String rl = adapter.getData().getRl();
				boolean night = ToolUtils.isNight(rc, rl);
				// The night flag comes from the cached forecast, so the range screen opens in the
				// same day or night style.
				ToolUtils.gotoWeatherRange(this, strName, strPid, night ? "night" : null);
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

		// The null check covers a resume or pause before init has found the view; the foreground
		// animation only runs while the activity is in front.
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

		objConfig = ToolsArchive.getIntance(this);

		// 根布局
		layoutCycleWeatherRoot = (FrameLayout) findViewById(R.id.act_weather_cycle_layout_main);
		layoutMainWeatherRoot = (FrameLayout) findViewById(R.id.act_weather_main_layout_main);
		layoutFriendWeatherRoot = (FrameLayout) findViewById(R.id.act_weather_friend_layout_main);

		// 定位、刷新、更新时间
		vBtnPosition = (ImageView) findViewById(R.id.act_weather_cycle_position);
		vBtnRefresh = (ImageView) findViewById(R.id.act_weather_cycle_refresh);
		vUpdateTime = (TextView) findViewById(R.id.act_weather_cycle_time);
		// bar图标根据状态做变化
		vBarTips = (ImageView) findViewById(R.id.act_weather_cycle_bar_tips);

		// 天气组件
		vCycleWeatherBg = (ViewWeatherBg) findViewById(R.id.act_weather_cycle_bg);
		vCycleWeatherFg = (ViewWeatherFg) findViewById(R.id.act_weather_cycle_fg);
		vCycleWeatherGallery = (ViewGallery) findViewById(R.id.act_weather_cycle_gallery);
		// The gallery adapter is created once here; resetAllWeatherInfo later re-sets this same
		// instance to force a rebuild.
		AdapterWeatherCycleScroll adapterGallery = new AdapterWeatherCycleScroll(this);
		vCycleWeatherGallery.setAdapter(adapterGallery);
		// 布局排序的设置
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
		adapterFriend.setData(null);
		vFriendList.setAdapter(adapterFriend);

		vFriendList.setCacheColorHint(0);
		vFriendList.setDividerHeight(0);
		// 设置好友区域极限高度
		WindowManager windowManager = getWindowManager();
		int nHeight = windowManager.getDefaultDisplay().getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Worked example at density 2 and an 800 px screen: the panel height is 800 - 40 - 94 =
		// 666, DOWN = 800 - 118 - 40 = 642, DOWN_NORMAL = 542, UP = 800 - 40 - 666 = 94 (that is,
		// 47 dp) and UP_NORMAL = 194.
		int tmpHeight = (int) (density * 47);
		int nFLayoutHeight = nHeight - 40 - tmpHeight;

		tmpHeight = (int) (density * 59);
		N_FRIEND_LAYOUT_DOWN = nHeight - tmpHeight - 40;
		N_FRIEND_LAYOUT_DOWN_NORMAL = N_FRIEND_LAYOUT_DOWN - 100;
		N_FRIEND_LAYOUT_UP = nHeight - 40 - nFLayoutHeight;
		N_FRIEND_LAYOUT_UP_NORMAL = N_FRIEND_LAYOUT_UP + 100;

		// The panel starts closed, so isCloseFriend is true and openDialog is allowed from the
		// start.
		nFriendLayoutY = N_FRIEND_LAYOUT_DOWN;
		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) layoutFriendWeatherRoot.getLayoutParams();
		lParams.topMargin = N_FRIEND_LAYOUT_DOWN;
		lParams.height = nFLayoutHeight;
		layoutFriendWeatherRoot.setLayoutParams(lParams);

		new WeatherRefreshScheduler(this).refresh(0, 0);
	}

	@Override
	protected void initListener() {
		super.initListener();
		// bar图标根据状态做变化
		vUpdateTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Raw screen coordinates are used so that the drag offset does not depend on where
				// the touched view is positioned.
				int y = (int) event.getRawY();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN :
						nTouchY = y;
						break;
					case MotionEvent.ACTION_MOVE :
						// Example with the panel resting at 642: a finger moved up 100 px gives
						// 542; the result is clamped to the UP..DOWN range.
						int nY = nFriendLayoutY + y - nTouchY;
						if (nY < N_FRIEND_LAYOUT_UP) {
							nY = N_FRIEND_LAYOUT_UP;
						}
						if (nY > N_FRIEND_LAYOUT_DOWN) {
							nY = N_FRIEND_LAYOUT_DOWN;
						}

						FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) layoutFriendWeatherRoot.getLayoutParams();
						lParams.topMargin = nY;
						layoutFriendWeatherRoot.setLayoutParams(lParams);
						break;
					case MotionEvent.ACTION_UP :
					case MotionEvent.ACTION_CANCEL :
						// Total movement under 5 px is treated as a tap that toggles the panel; a
						// longer drag snaps it through switchFriend. nFriendLayoutY still holds
						// the old resting value until the animation ends.
						if (Math.abs(y - nTouchY) < 5) {
							// 处理为点击
							if (isCloseFriend()) {
								openFriend();
							} else {
								closeFriend();
							}
						} else {
							switchFriend(layoutFriendWeatherRoot);
						}
						break;
				}
				// Consuming every event keeps the MOVE and UP events coming to this listener.
				return true;
			}
		});

		vFriendSwitch.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The switch state is saved per city: turning it on inserts a flag 1 row
						// with no name or phone, and turning it off deletes that city's flag 1
						// rows.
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
					public void onClick(View v) {
						AdapterWeatherCycle adapter = getAdapter(vPageBar.getIndex());
						if (adapter != null && adapter.getData() != null) {
							String weatherTxt = adapter.getData().getWeather();
							// The quick SMS greeting is picked from weather_sms_content by the
							// same weather image index that chooses the background colours.
							int nId = ToolUtils.getWeatherImageIndex(ActivityWeatherCycle.this, weatherTxt);
							String[] arrGreetings = getResources().getStringArray(R.array.weather_sms_content);
							ToolsSend.callSms(ActivityWeatherCycle.this, null, arrGreetings[nId]);
						}
					}
				});

		vFriendList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						// The adapter's item id, not the list position, is passed as the database
						// row id to delete.
						showDeleteFriend((int) id);
						return true;
					}
				});

		vCycleEditCity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSetCity(vPageBar.getIndex());
			}
		});

		vMainEditCity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSetCity(vPageBar.getIndex());
			}
		});

		vBtnPosition.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doWeatherRange(vPageBar.getIndex());
					}
				});

		vBtnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doRefresh(vPageBar.getIndex());
			}
		});

		vOtherEmpty.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doRefresh(vPageBar.getIndex());
					}
				});

		vCycleWeatherGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						doWeatherMain(position);
					}
				});

		vCycleWeatherGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Runs on every gallery selection and brings the page bar, update time, background,
			// foreground animation, title and friends area in line with the city at that position.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				vPageBar.setIndexCurrent(position);
				String strDate = ModelWeather.ToolUtils.getTime_MDHM(ActivityWeatherCycle.this, getUpdateTime(position));
				if (TextUtils.isEmpty(strDate)) {
					vUpdateTime.setText(null);
				} else {
					vUpdateTime.setText(getResources().getString(R.string.act_weather_update_time, strDate));
				}

				LinkCityData city = getLinkCity(position);
				String pid = city.pid;
				String name = city.name;
				AdapterWeatherCycle adapter = adapterWeatherRoot.get(pid);
				if (adapter != null && adapter.getData() != null) {
					String weatherTxt = adapter.getData().getWeather();
					String rc = adapter.getData().getRc();
					String rl = adapter.getData().getRl();
					int weatherId = ToolUtils.getWeatherImageIndex(ActivityWeatherCycle.this, weatherTxt);
					// A negative night index means the day palette applies; otherwise the night
					// colour table is used instead.
					int weatherIdNight = ToolUtils.getWeatherNightImageResID(rc, rl, weatherId, true);
					if (weatherIdNight < 0) {
						vCycleWeatherBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR[weatherId]);
					} else {
						vCycleWeatherBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR_NIGHT[weatherIdNight]);
					}
					vCycleWeatherFg.setWeatherType(Config.N_ARRAY_WEATHER_ANI_STYLE[weatherId], Config.N_ARRAY_WEATHER_ANI_PARTICE[weatherId]);

					vCycleTitle.setText(adapter.getData().getCity());
					// 换一个城市滚屏，发生如下的改变：
					// 1:好友天气的城市改变
					// 2:发短信的天气状态改变
					// 3:快速短信内容要变更
					// 4:好友天气的开关状态改变
					String[] arrGreetings = getResources().getStringArray(R.array.weather_sms_content);
					adapterFriend.setWeather(pid);
					vFriendFastSms.setText(arrGreetings[weatherId]);
					// A negative icon value is subtracted from weather_1_mini (for example, -2
					// gives weather_1_mini + 2), while a non-negative value is added to w_1_b.
					// Both cases rely on the generated ids of each icon set being consecutive.
					int imageId = Config.N_ARRAY_FRIEND_WEATHER_ICON[weatherId];
					if (imageId < 0) {
						vFriendWeatherImage.setImageResource(R.drawable.weather_1_mini - imageId);
					} else {
						vFriendWeatherImage.setImageResource(R.drawable.w_1_b + imageId);
					}
				} else {
					// With no cached forecast yet, the stored city name is shown and the friend
					// weather text and icon are cleared.
					vCycleTitle.setText(name);
					adapterFriend.setWeather(null);
					vFriendFastSms.setText("");
					vFriendWeatherImage.setImageResource(0);
				}

				// Archive slot 2 holds the GPS-enabled Boolean; slots 0 and 1 hold the GPS city's
				// id and name (see getLinkCity).
				boolean blnGps = (Boolean) objConfig.getArchiveData(2);
				if (position == 0 && blnGps) {
					vCycleGpsIcon.setVisibility(View.VISIBLE);
				} else {
					vCycleGpsIcon.setVisibility(View.GONE);
				}
				// Both the switch and the friend list are reloaded from the database for the
				// selected city.
				resetFriendSwitch(pid);
				resetFriendInfo(pid);
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Tapping anywhere on the detail panel flips back to the gallery.
		layoutMainWeatherRoot.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						closeDialog();
					}
				});

	}

	@Override
	protected boolean initData() {
		super.initData();
		// Each call starts on the gallery side with the detail panel hidden.
		layoutCycleWeatherRoot.setVisibility(View.VISIBLE);
		layoutMainWeatherRoot.setVisibility(View.GONE);
		// 获取appWidgetId
		nWidgetId = getIntent().getIntExtra("intent_key_widget_id", 0);
		strClassName = getIntent().getStringExtra("intent_key_activity_src");
		// 目标是主页时
		strName = getIntent().getStringExtra("intent_key_activity_param_1");
		// 目标是详情时
		strPid = getIntent().getStringExtra("intent_key_activity_param_2");

		objLinkCity = db.getLinkCity(null);
		objLoadLeak = new ArrayList<String>();
		adapterWeatherRoot = new HashMap<String, AdapterWeatherCycle>();

		// Three entry routes: a plain launch with no source, a launch from a widget, or a launch
		// from some other named screen.
		if (TextUtils.isEmpty(strClassName)) {
			// With no linked city, the user is sent to city search and this activity finishes;
			// false is returned so the rest of setup is skipped.
			if (objLinkCity == null) {
				ToolUtils.gotoFindCity(this);
				this.finish();
				return false;
			} else {
				// The page bar's index is read before setNums and applied again afterwards.
				int nIndex = vPageBar.getIndex();
				vPageBar.setNums(getLinkCityNums());
				vPageBar.setIndexCurrent(nIndex);

				LinkCityData city = getLinkCity(nIndex);
				if (city == null) {
					// Fallback city id used when the slot is missing.
					strCityId = "101010100";
				} else {
					strCityId = city.pid;
				}
			}
		} else if (strClassName.equals("widget")) {
			if (objLinkCity == null) {
				ToolUtils.gotoFindCity(this);
				this.finish();
				return false;
			} else {
				// A widget launch selects the first city stored for that widget. getLinkCityIndex
				// returns 0 when that id is not in the linked list, so an unknown city lands on
				// slot 0.
				ArrayList<WidgetData> info = db.getWidget(nWidgetId);
				if (info == null) {
					strCityId = "101010100";
				} else {
					strCityId = info.get(0).pid;
					vPageBar.setNums(getLinkCityNums());
					vPageBar.setIndexCurrent(getLinkCityIndex(strCityId));
				}
			}
		} else {
			// For other sources, strCityId is used as it already stands when this runs.
			vPageBar.setNums(getLinkCityNums());
			vPageBar.setIndexCurrent(getLinkCityIndex(strCityId));

			// A launch from the report service opens the friends panel right away.
			if (strClassName.equals("ServiceReportWeather")) {
				openFriend();
			}
		}

		// The gallery is rebuilt here so that the selection handler runs for the chosen slot
		// before any background load.
		resetAllWeatherInfo();
		setRefreshVisibility(true);

		if (TextUtils.isEmpty(strCityId)) {
			strCityId = "101010100";
		}
		// Every slot other than the starting city is queued for background loading, the GPS slot
		// included. An id that appears twice is queued twice, and requestNextCity skips the second
		// copy once that city is cached.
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
		// The latest result from the parent's objModelWeather is cached under its own city id,
		// replacing any earlier entry for that id.
		String pid = objModelWeather.getCityId();

		AdapterWeatherCycle adapter = new AdapterWeatherCycle(this);
		adapter.setData(objModelWeather);
		adapterWeatherRoot.put(pid, adapter);

		// Order matters: the id leaves the queue, the gallery is rebuilt with the new data, and
		// only then is the next uncached city requested.
		finishRequestCity(pid);
		resetAllWeatherInfo();
		requestNextCity();

		LinkCityData city = getLinkCity(vPageBar.getIndex());
		String strPid = null;
		if (city != null) {
			strPid = city.pid;
		}
		// Only a result for the visible city refreshes an open detail panel; dataSrcType 2 also
		// shows the no-network toast.
		if (pid != null && strPid != null && pid.equals(strPid)) {
			if (layoutMainWeatherRoot.getVisibility() == View.VISIBLE) {
				paintWeatherMain();
			}
			if (dataSrcType == 2) {
				ToolUtils.toastNoHaveNet(this);
			}
		}
	}

	@Override
	protected void paintError(String pid, int error) {
		// Removing the failed id before requestNextCity is what stops it from being requested
		// again at once; this chain does not retry a failed city.
		finishRequestCity(pid);
		resetAllWeatherInfo();
		requestNextCity();

		LinkCityData city = getLinkCity(vPageBar.getIndex());
		String strPid = city != null ? city.pid : null;
		if (pid != null && strPid != null && pid.equals(strPid)) {
			// Error 0 and error 1 each show their own toast, and only for the visible city; other
			// codes and background failures stay silent.
			switch (error) {
				case 0 :
					ToolUtils.toastNoHaveNet(this);
					break;
				case 1 :
					ToolUtils.toastUnquietNet(this);
					break;
				default :
					break;
			}
		}
	}

	/**
	 * Fills the detail panel from the cached forecast of the current slot, and does nothing if
	 * that city has not loaded yet.
	 */
	private void paintWeatherMain() {
		AdapterWeatherCycle adapter = getAdapter(vPageBar.getIndex());
		if (adapter == null || adapter.getData() == null) {
			return;
		}
		vMainText4.setText(adapter.getData().getDate());

		String weatherTxt = adapter.getData().getWeather();
		String rc = adapter.getData().getRc();
		String rl = adapter.getData().getRl();
		int weatherId = ToolUtils.getWeatherImageIndex(this, weatherTxt);
		int weatherIdNight = ToolUtils.getWeatherNightImageResID(rc, rl, weatherId, true);
		// 详情页为直接修改View
		if (weatherIdNight < 0) {
			vMainWeatherBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR[weatherId]);
		} else {
			vMainWeatherBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR_NIGHT[weatherIdNight]);
		}
		vMainText1.setText(weatherTxt);

		String name = adapter.getData().getCity();
		vMainTitle.setText(name);
		String temp = adapter.getData().getTemp();
		vMainText3.setText(temp);

		vMainText2.setShadowLayer(6, 0, 0, Color.WHITE);
		// At offset 0 the live reading from getSktq is shown, rounded by getNearTemp with the
		// degree sign added; the placeholder string is shown as it is, and an empty reading
		// becomes the placeholder. At other offsets the first value of getTemp is shown. Text
		// colour is set to white only in the rounded-reading and getTemp branches.
		if (adapter.getData().getOffset() == 0) {
			String sktq = adapter.getData().getSktq();
			if (TextUtils.isEmpty(sktq)) {
				vMainText2.setText(getResources().getString(R.string.app_no_sktq));
			} else if (sktq.equals(getResources().getString(R.string.app_no_sktq))) {
				vMainText2.setText(sktq);
			} else {
				vMainText2.setText(ToolUtils.getNearTemp(sktq) + getResources().getString(R.string.temp_flag));
				vMainText2.setTextColor(Color.WHITE);
			}
		} else if (!TextUtils.isEmpty(temp)) {
			vMainText2.setText(ToolUtils.getTemp(temp)[0]);
			vMainText2.setTextColor(Color.WHITE);
		}

		// The two arrays are matched by index: each title is paired with the key of the value to
		// display.
		String[] keyTitle = getResources().getStringArray(R.array.act_weather_main_listview_key);
		String[] keyValue = getResources().getStringArray(R.array.act_weather_main_listview_json_key);
		adapterGuide.setWeatherInfo(keyTitle, keyValue, adapter.getData());
		// Setting the adapter again makes the list rebuild its rows from the new data.
		vListGuide.setAdapter(adapterGuide);
	}

	@Override
	protected void onHandler(int msgWhat) {
		// Refresh status from the parent: 1000 hides the refresh button and shows the updating
		// text; 1001 restores the button and shows the current slot's update time; 1003 restores
		// the button but keeps the updating text.
		switch (msgWhat) {
			case 1000 :
				setRefreshVisibility(false);
				vUpdateTime.setText(getResources().getString(R.string.act_weather_cycle_update));
				break;
			case 1001 :
				setRefreshVisibility(true);
				String strDate = ModelWeather.ToolUtils.getTime_MDHM(this, getUpdateTime(vPageBar.getIndex()));
				if (TextUtils.isEmpty(strDate)) {
					vUpdateTime.setText(null);
				} else {
					vUpdateTime.setText(getResources().getString(R.string.act_weather_update_time, strDate));
				}
				break;
			case 1003 :
				setRefreshVisibility(true);
				vUpdateTime.setText(getResources().getString(R.string.act_weather_cycle_update));
				break;
			default :
				break;
		}
	}

	private void setRefreshVisibility(boolean blnIsVisible) {
		if (blnIsVisible) {
			vBtnRefresh.setVisibility(ImageView.VISIBLE);
		} else {
			vBtnRefresh.setVisibility(ImageView.GONE);
		}
	}

	private void setFriendChecked(boolean blnCheck) {
		if (blnCheck) {
			vFriendSwitch.setImageResource(R.drawable.btn_gps_on);
		} else {
			vFriendSwitch.setImageResource(R.drawable.btn_gps_off);
		}
	}

	// 获取天气组件数据参数
	public HashMap<String, AdapterWeatherCycle> getAdapterRoot() {
		// Returns the live map itself, so callers read and share the same cache.
		return adapterWeatherRoot;
	}

	public String getPid(int position) {
		LinkCityData city = getLinkCity(position);
		// Null when the position has no slot.
		return (city != null) ? city.pid : null;
	}

	public AdapterWeatherCycle getAdapter(int position) {
		AdapterWeatherCycle adapter = null;
		String pid = getPid(position);
		if (pid != null) {
			adapter = adapterWeatherRoot.get(pid);
		}
		return adapter;
	}

	/**
	 * Maps a page index to a city. Example with GPS on and three linked cities: index 0 builds a
	 * new object from archive slots 0 and 1, index 2 returns list entry 1, and index 4 returns
	 * null. With GPS off, the index maps straight onto the list.
	 */
	public LinkCityData getLinkCity(int index) {
		LinkCityData ret = null;
		boolean blnGps = (Boolean) objConfig.getArchiveData(2);
		if (blnGps) {
			switch (index) {
				case 0 :
					ret = new LinkCityData();
					ret.name = (String) objConfig.getArchiveData(1);
					ret.pid = (String) objConfig.getArchiveData(0);
					break;
				default :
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
		boolean blnGps = (Boolean) objConfig.getArchiveData(2);
		// Slot count is one for GPS, if enabled, plus the number of linked cities.
		int nums = 0;
		if (blnGps) {
			nums++;
		}
		if (objLinkCity != null) {
			nums = nums + objLinkCity.size();
		}
		return nums;
	}

	/**
	 * Converts a city id to a page index, adding one when the GPS slot is in front. Example: GPS
	 * on and the id at list index 1 gives 2. An id not in the list gives 0.
	 */
	private int getLinkCityIndex(String pid) {
		int index = 0;
		int nums = 0;
		if (objLinkCity != null) {
			nums = objLinkCity.size();
		}
		for (int i = 0; i < nums; i++) {
			String id = objLinkCity.get(i).pid;
			if (id.equals(pid)) {
				index = i;
				boolean blnGps = (Boolean) objConfig.getArchiveData(2);
				if (blnGps) {
					index++;
				}
				break;
			}
		}
		return index;
	}

	/**
	 * Requests at most one city: the first queued id that is not cached yet. The next one follows
	 * when paintSucc or paintError calls this again.
	 */
	private void requestNextCity() {
		int nums = 0;
		if (objLoadLeak != null) {
			nums = objLoadLeak.size();
		}
		String pid;
		for (int i = 0; i < nums; i++) {
			pid = objLoadLeak.get(i);
			AdapterWeatherCycle adapter = adapterWeatherRoot.get(pid);
			if (adapter == null) {
				requestData(pid, false);
				break;
			}
		}
	}

	private void finishRequestCity(String pid) {
		// Removes only the first matching entry and does nothing if the id is absent.
		objLoadLeak.remove(pid);
	}

	private void resetAllWeatherInfo() {
		// Setting the same adapter again makes the gallery rebuild its items from the current
		// cache; the page bar index is then selected again, which runs the selection handler.
		vCycleWeatherGallery.setAdapter(vCycleWeatherGallery.getAdapter());
		int index = vPageBar.getIndex();
		vCycleWeatherGallery.setSelection(index);
	}

	private void resetFriendSwitch(String pos) {
		// The database is opened here if it is still null, because this can run from the selection
		// handler.
		if (db == null) {
			db = new ToolsDB();
			db.openDB(this);
		}

		// Any flag 1 row for this city means the report switch is on.
		ArrayList<UserData> objUD = db.getFriend("_posID=" + pos + " AND flag=1");
		if (objUD != null && objUD.size() > 0) {
			blnChecked = true;
		} else {
			blnChecked = false;
		}
		setFriendChecked(blnChecked);
	}

	private void resetFriendInfo(String pid) {
		// Flag 0 rows are the city's saved friend contacts.
		ArrayList<UserData> objUD = db.getFriend("_posID=" + pid + " AND flag=0");
		adapterFriend.setData(objUD);
		vFriendList.setAdapter(adapterFriend);
	}

	/**
	 * Builds the "date time" text for the update label. Example: a publish time of "<date> 08:00"
	 * with a live time of "07:30" gives today's date plus " 07:30", because the live time is
	 * earlier; a live time of "09:15" gives "<date> 09:15". Without a usable "h:m" live time, the
	 * trimmed publish time is returned. A publish time that does not split into exactly two parts
	 * gives null.
	 */
	private String getUpdateTime(int position) {
		String updateTime = null;
		AdapterWeatherCycle adapter = getAdapter(position);
		if (adapter != null && adapter.getData() != null) {
			String strPubTime = adapter.getData().getPubTime();
			String strSkTime = adapter.getData().getSkTime();
			if (TextUtils.isEmpty(strPubTime.trim())) {
				updateTime = null;
			} else {
				strPubTime = strPubTime.trim();
				String[] part = strPubTime.split(" ");
				if (part.length != 2) {
					updateTime = null;
				} else {
					String date = part[0];
					boolean blnFlag = false;
					String[] partSk;
					// 实况时间为"时:分"格式时，用发布日期加实况时间
					if (!TextUtils.isEmpty(strSkTime) && (partSk = strSkTime.split(":")) != null && partSk.length == 2) {
						blnFlag = true;
						String[] partPub = part[1].split(":");
						if (partPub.length == 2) {
							try {
								int nSkH = Integer.parseInt(partSk[0]);
								int nSkM = Integer.parseInt(partSk[1]);
								int nPubH = Integer.parseInt(partPub[0]);
								int nPubM = Integer.parseInt(partPub[1]);
								// 实况时间早于发布时间时，取当天日期
								if (nSkH < nPubH) {
									date = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
								} else if (nSkH == nPubH) {
									if (nSkM < nPubM) {
										date = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
									}
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}

						}
					}
					updateTime = (blnFlag ? (date + " " + strSkTime) : strPubTime);
				}

			}
		}
		return updateTime;
	}

	private void doSetCity(int pos) {
		// Opens the city editor with the slot's name and id.
		LinkCityData city = getLinkCity(pos);
		String pid = city.pid;
		String name = city.name;
		ToolUtils.gotoSetCity(this, name, pid);
	}

	/**
	 * Opens the range screen only for a city whose forecast is cached; otherwise nothing happens.
	 */
	private void doWeatherRange(int pos) {
		LinkCityData city = getLinkCity(pos);
		String pid = city.pid;
		String name = city.name;
		AdapterWeatherCycle adapter = adapterWeatherRoot.get(pid);
		if (adapter != null && adapter.getData() != null) {
			String rc = adapter.getData().getRc();
			String rl = adapter.getData().getRl();
			boolean night = ToolUtils.isNight(rc, rl);
			ToolUtils.gotoWeatherRange(this, name, pid, night ? "night" : null);
		}
	}

	/**
	 * An uncached city is requested in the background style (false) and no panel opens; a cached
	 * city flips to the detail panel.
	 */
	private void doWeatherMain(int pos) {
		String pid = getPid(pos);
		AdapterWeatherCycle adapter = getAdapterRoot().get(pid);
		if (adapter == null) {
			requestData(pid, false);
		} else {
			openDialog();
		}
	}

	private void doRefresh(int pos) {
		// Resets the parent's retry counter, then requests with true, where the background loads
		// pass false.
		nTrysNums = 0;
		String pid = getPid(pos);
		requestData(pid, true);
	}

	/**
	 * Returns null after a toast when the city has no data or its offset is beyond 5. On the
	 * gallery side the text lists up to three days: offset 0 gives 3 days, offset 3 gives 5 - 3 =
	 * 2 days, and offset 5 gives none. On the detail side it describes a single day, including the
	 * wind.
	 */
	public String getSendContent(int pos) {
		String strSendMsg = null;
		AdapterWeatherCycle adapter = getAdapter(pos);
		if (adapter == null || adapter.getData() == null) {
			Toast.makeText(this, R.string.send_weather_sms_error, Toast.LENGTH_SHORT).show();
		} else {
			int offset = adapter.getData().getOffset();
			if (offset > 5) {// T+5天外的数据
				Toast.makeText(this, R.string.send_weather_sms_error, Toast.LENGTH_SHORT).show();
			} else {
				if (layoutCycleWeatherRoot.getVisibility() == View.VISIBLE) {
					String strDate = null;
					String strWeather = null;
					String strTemp = null;
					offset = offset + 3 > 5 ? 5 - offset : 3;
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < offset; i++) {
						strDate = adapter.getData().getDate(i);
						builder.append(strDate + ", ");
						strWeather = adapter.getData().getWeather(i);
						builder.append(strWeather + ", ");
						strTemp = adapter.getData().getTemp(i);
						builder.append(strTemp);
						builder.append("; ");
					}
					strSendMsg = getResources().getString(R.string.send_weather_sms_cycle, adapter.getData().getCity(), builder.toString());
				} else {
					String strName = adapter.getData().getCity();
					String strDate = adapter.getData().getDate();
					String strWeather = adapter.getData().getWeather();
					String strTemp = adapter.getData().getTemp();
					String strWind = adapter.getData().getWind();
					strSendMsg = getResources().getString(R.string.send_weather_sms_main, strName, strDate, strWeather, strTemp, strWind);
				}
			}
		}
		return strSendMsg;
	}

	private void doSend(int pos) {
		// The content can be null when getSendContent showed its error toast.
		ToolsSend.callSms(this, null, getSendContent(pos));
	}

	// 初始化菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids run from Menu.FIRST to FIRST+8 and are matched in onOptionsItemSelected; four
		// of the items are kept in fields so their visibility can be switched.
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

	// 菜单显示状态
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Exactly one item of each pair is visible: gallery or detail, depending on the visible
		// panel, and report on or off, depending on the friends panel state.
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

	// 点菜单
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case Menu.FIRST :
				closeDialog();
				break;
			case Menu.FIRST + 1 :
				doWeatherMain(vPageBar.getIndex());
				break;
			case Menu.FIRST + 2 :
				doWeatherRange(vPageBar.getIndex());
				break;
			case Menu.FIRST + 3 :
				doSetCity(vPageBar.getIndex());
				break;
			case Menu.FIRST + 4 :
				doRefresh(vPageBar.getIndex());
				break;
			case Menu.FIRST + 5 :
				openFriend();
				break;
			case Menu.FIRST + 6 :
				closeFriend();
				break;
			case Menu.FIRST + 7 :
				doSend(vPageBar.getIndex());
				break;
			case Menu.FIRST + 8 :
				ToolUtils.gotoAbout(this);
				break;
		}
		return true;
	}

	public void openContacts() {
		// Picks from the phone-number directory; the result is handled in onActivityResult under
		// request code 20.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("vnd.android.cursor.dir/phone_v2");
		startActivityForResult(intent, 20);
	}

	/**
	 * Snaps a released panel. Example with UP 94, UP_NORMAL 194, DOWN_NORMAL 542 and DOWN 642: a
	 * release at 150 opens, 600 closes, and 400 goes to the side opposite its last resting
	 * position.
	 */
	public void switchFriend(FrameLayout layoutFriend) {
		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) layoutFriend.getLayoutParams();
		int nHeight = lParams.topMargin;
		if (nHeight < N_FRIEND_LAYOUT_UP_NORMAL) {
			applyStateBarMoveAni(layoutFriend, nHeight, N_FRIEND_LAYOUT_UP);
		} else if (nHeight > N_FRIEND_LAYOUT_DOWN_NORMAL) {
			applyStateBarMoveAni(layoutFriend, nHeight, N_FRIEND_LAYOUT_DOWN);
		} else {
			if (nFriendLayoutY == N_FRIEND_LAYOUT_UP) {
				applyStateBarMoveAni(layoutFriend, nHeight, N_FRIEND_LAYOUT_DOWN);
			} else {
				applyStateBarMoveAni(layoutFriend, nHeight, N_FRIEND_LAYOUT_UP);
			}
		}
	}

	public void openFriend() {
		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) layoutFriendWeatherRoot.getLayoutParams();
		// Animates from wherever the panel is now, so a half-dragged panel also ends fully open.
		int nHeight = lParams.topMargin;
		applyStateBarMoveAni(layoutFriendWeatherRoot, nHeight, N_FRIEND_LAYOUT_UP);
	}

	public void closeFriend() {
		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) layoutFriendWeatherRoot.getLayoutParams();
		int nHeight = lParams.topMargin;
		applyStateBarMoveAni(layoutFriendWeatherRoot, nHeight, N_FRIEND_LAYOUT_DOWN);
	}

	public boolean isCloseFriend() {
		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) layoutFriendWeatherRoot.getLayoutParams();
		int nHeight = lParams.topMargin;
		// Only an exact match with DOWN counts as closed; a panel resting open or caught mid-drag
		// counts as open.
		return nHeight == N_FRIEND_LAYOUT_DOWN;
	}

	private void applyStateBarMoveAni(final FrameLayout layout, int start, final int end) {
		// Moves the panel from start to end over 300 ms. When it ends, the new resting position is
		// recorded and the arrow icon changes only for the two end positions.
		StateBarMoveAnimation ani = new StateBarMoveAnimation(layout, start, end);
		ani.setDuration(300);
		ani.setInterpolator(new DecelerateInterpolator());
		ani.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				nFriendLayoutY = end;

				// bar图标根据状态做变化
				if (nFriendLayoutY == N_FRIEND_LAYOUT_UP) {
					vBarTips.setImageResource(R.drawable.i_bottom_arrow_down);
				} else if (nFriendLayoutY == N_FRIEND_LAYOUT_DOWN) {
					vBarTips.setImageResource(R.drawable.i_bottom_arrow_up);
				}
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
				// Deletes the friend row by its id, then reloads the list for whichever city is
				// selected at that moment.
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

	public void openDialog() {
		// A flip is allowed only when no flip is running and the friends panel rests closed. The
		// detail panel is painted before the first half so its content is ready when it becomes
		// visible.
		if (!blnRotateFlag && nFriendLayoutY == N_FRIEND_LAYOUT_DOWN) {
			blnRotateFlag = true;
			paintWeatherMain();
			applyRotation(layoutCycleWeatherRoot, layoutMainWeatherRoot, 0);
		}
	}

	public void closeDialog() {
		if (!blnRotateFlag && nFriendLayoutY == N_FRIEND_LAYOUT_DOWN) {
			blnRotateFlag = true;
			applyRotation(layoutMainWeatherRoot, layoutCycleWeatherRoot, 2);
		}
	}

	/**
	 * Two-stage flip: opening runs stage 0 (0 to 90 degrees) and then stage 1 (270 to 360);
	 * closing runs stage 2 (360 to 270) and then stage 3 (90 to 0). At the end of stage 0 or 2 the
	 * views swap visibility and the next stage starts on the view now shown; stage 1 or 3 clears
	 * blnRotateFlag.
	 */
	private void applyRotation(final View from, final View to, final int ani) {
		boolean blnIsAdd = false;
		float fFromDegress = 0;
		float fToDegress = 0;

		WindowManager windowManager = getWindowManager();
		int nWidth = windowManager.getDefaultDisplay().getWidth();
		int nHeight = windowManager.getDefaultDisplay().getHeight();
		// Integer division gives the screen centre as the pivot, for example 240 on a 480 px
		// width.
		float centerX = nWidth / 2;
		float centerY = nHeight / 2;

		switch (ani) {// 开关切换的动画
			case 0 :// 正向播放
				fFromDegress = 0;
				fToDegress = 90;
				blnIsAdd = true;
				break;
			case 1 :
				fFromDegress = 270;
				fToDegress = 360;
				break;
			case 2 :
				fFromDegress = 360;
				fToDegress = 270;
				blnIsAdd = true;
				break;
			case 3 :
				fFromDegress = 90;
				fToDegress = 0;
				break;
			default :
				break;
		}

		Rotate3dAnimation rotation = new Rotate3dAnimation(fFromDegress, fToDegress, centerX, centerY, 500f, blnIsAdd);
		rotation.setDuration(300);
		rotation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				switch (ani) {
					case 0 :
					case 2 :
						from.setVisibility(View.GONE);
						to.setVisibility(View.VISIBLE);
						from.clearAnimation();
						applyRotation(to, from, ani + 1);
						break;
					case 1 :
					case 3 :
						blnRotateFlag = false;
						break;
					default :
						break;
				}
			}
		});

		// The first half speeds up and the second slows down, so the two halves join smoothly at
		// the edge-on midpoint.
		switch (ani) {
			case 0 :
			case 2 :
				rotation.setInterpolator(new AccelerateInterpolator());
				break;
			case 1 :
			case 3 :
				rotation.setInterpolator(new DecelerateInterpolator());
				break;
			default :
				break;
		}
		from.startAnimation(rotation);
	}

}
