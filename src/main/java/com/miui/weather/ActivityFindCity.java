/*
 * Lets the user find a city by typing or by tapping the hot-city grid, then open its weather or
 * bind it to a widget. afterTextChanged turns the typed text into an SQL where clause.
 * setGridAdapter then refills the grid: four columns for hot cities, one column for search
 * results. With an empty search box, a level 0, 2 or 3 entry drills down through setSelect. Other
 * taps record the city and open its weather screen, or update the widget when the intent carried a
 * widget id. The ToolsDB opened in init serves every query and is closed in onDestroy.
 */
package com.miui.weather;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miui.weather.model.AdapterCityGrid;
import com.miui.weather.model.CityBase;
import com.weather.Whole.tools.ToolUtils;
import com.miui.weather.tools.ToolsDB;
import com.weather.Whole.R;

public class ActivityFindCity extends Activity implements TextWatcher {

	// 数据库
	private ToolsDB db;
	
	// 热门城市网格
	private GridView vFindCityGrid;
	// 城市查询关键字
	private EditText vFindKey;
	// 热门城市标题
	private TextView vHotTitle;
	// 取消
	private ImageButton vBtnClear;

	/**
	 * Zero means the screen was not opened to pick a city for a widget. It is read again from the
	 * intent on every onResume.
	 */
	private int nWidgetId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.act_find_city);

		init();
		initListener();

	}

	@Override
	public void onBackPressed() {
		
		// Back first clears a non-empty search, which fires afterTextChanged and restores the hot
		// list. The screen is left only when the box is already empty.
		if (TextUtils.isEmpty(vFindKey.getText())) {
			super.onBackPressed();
		} else {
	
			vFindKey.setText(null);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null) {
			db.close();
			db = null;
		}
	}


	private void init() {

		db = new ToolsDB();
		db.openDB(this);

		vFindCityGrid = (GridView) findViewById(R.id.act_find_city_grid);
		vFindKey = (EditText) findViewById(R.id.act_find_city_key);
		vFindKey.addTextChangedListener(this);
		vHotTitle = (TextView) findViewById(R.id.act_find_city_hot_title);
		vBtnClear = (ImageButton) findViewById(R.id.act_find_city_ok);
		// The clear button stays hidden until the search box holds text.
		vBtnClear.setVisibility(View.GONE);

		AdapterCityGrid adapter = new AdapterCityGrid(this);
		vFindCityGrid.setAdapter(adapter);

		
		// The grid shows this view instead whenever the adapter has no items.
		vFindCityGrid.setEmptyView(findViewById(R.id.act_find_city_empty));

		

	}

	private void initListener() {

		vBtnClear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				vFindKey.setText(null);
				vBtnClear.setVisibility(View.GONE);
				vHotTitle.setVisibility(View.VISIBLE);
			}
		});		
		
		// A touch on the grid hides the keyboard. Returning false lets the grid still handle its
		// own scrolling and item clicks.
		vFindCityGrid.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftKey();
				}

				return false;
			}
		});
		
		
		
		vFindCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				CityBase c = ((AdapterCityGrid)parent.getAdapter()).getItem(position);
				
		        String name = c.name;				
				String strPid = c.pid;
				
				String strSearch = null;
				
				// The level of the tapped city's pid decides the action. For level 0 with an empty
				// box, the first 5 pid characters become a posID prefix that lists the cities
				// under it. Levels 2 and 3 use the first 7 characters. substring throws if the pid
				// is shorter than that.
				switch(ToolUtils.getCityLevel(strPid)) {
				
				case 0:
				
					// While a search is active, a tap opens the weather directly instead of
					// drilling down.
					if(!TextUtils.isEmpty(vFindKey.getText())) {

						gotoCycle(name, strPid);
						return;
						
					} else {

						strSearch = strPid.substring(0, 5);
						setSelect(name,strSearch);
						return;
						
					}
						
				// Level 1, and any level not listed, leaves the switch and goes to the widget or
				// weather handling below.
				case 1:
					
					break;
					
				case 2:
				case 3:
					
					if(!TextUtils.isEmpty(vFindKey.getText())) {

						gotoCycle(name, strPid);
						return;
						
					} else {

						strSearch = strPid.substring(0, 7);
						setSelect(name,strSearch);
						return;
						
					}
					
				}					
				
				// When picking for a widget, the city is bound, the service refreshed and this screen
				// closed; the weather screen is not opened.
				if(nWidgetId > 0) {
					
					db.updateWidget(nWidgetId, strPid);

					ToolUtils.startServiceUpdate(ActivityFindCity.this, true);
					finish();
					return;
				}
	
				gotoCycle(name, strPid);
				return;

			}
		});
	}

	private void initData() {
		
		// Also resets the grid to the four-column hot list and clears the search box each time the
		// screen resumes.
		nWidgetId = getIntent().getIntExtra("intent_key_widget_id", 0);

		setGridAdapter(null, 4, false);
		if (vFindKey != null) {
	        
			vFindKey.setText(null);
		}

	}

	private void setSelect(String title,String code) {
		
		// The code is placed inside a quoted LIKE prefix, so every city whose posID starts with it
		// is listed.
		String select = "posID like '"+code+"%'";
		setGridAdapter(select,4,true);
		// The watcher is removed while the city name is written into the box. Otherwise the title
		// would be run as a new search query. It is added back afterwards.
		vFindKey.removeTextChangedListener(this);
		vFindKey.setText(title);
		
		vBtnClear.setVisibility(View.VISIBLE);
		vHotTitle.setVisibility(View.GONE);
		vFindKey.addTextChangedListener(this);
		
	}
	
	/**
	 * type sets both the grid's column count and the adapter's display type. Setting the adapter
	 * again makes the grid redraw with the new data.
	 */
	private void setGridAdapter(String select,int type,boolean first) {

		AdapterCityGrid adapter = (AdapterCityGrid) vFindCityGrid.getAdapter();
		
		vFindCityGrid.setNumColumns(type);
		if (select == null) {
			// A null clause means no search is active, so the hot cities are shown.
			adapter.setData(db.getHotCity());
		} else {
			adapter.setData(db.getCity(select));
		}
		
		adapter.setType(type);
		adapter.setFirst(first);
		vFindCityGrid.setAdapter(adapter);
		
	}

	private void hideSoftKey() {

		InputMethodManager im = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		if (im != null) {
			im.hideSoftInputFromWindow(vFindKey.getWindowToken(), 0);
		}

	}
	
	private void gotoCycle(String name, String pid) {
		
		// The city is inserted into the link table only when no row with this posID exists, so
		// repeated visits add no duplicates.
		if (db.getLinkCity("posID="+pid) == null) {
			db.insertLinkCity(name, pid);
		}
		
		// This activity's class name is passed along as the source screen.
		ToolUtils.gotoWeatherCycle(this,this.getLocalClassName(),name, pid);		

	}
	

	/**
	 * Drops every single quote so typed text cannot close the quoted LIKE literals built below.
	 * For example, xi'an becomes xian.
	 */
	private String stripSingleQuote(String text) {
		
		StringBuilder resultText = new StringBuilder();
		
		for(int index = 0; index < text.length(); index++){
			if(text.charAt(index) != '\'') {
				resultText.append(text.charAt(index));
			}
		}
		
		return resultText.toString();
	}
	

	@Override
	public void afterTextChanged(Editable edtChange) {

		
		String select = null;

		String strText = edtChange.toString();
		// The lowercase copy is used only to classify the first character and measure length. The
		// original-case text goes into the query.
		String strTextLowerCase = strText.toLowerCase();
		
		strText = stripSingleQuote(strText);
		strTextLowerCase = stripSingleQuote(strTextLowerCase);
		
		if (!TextUtils.isEmpty(strTextLowerCase)) {

			char ch = strTextLowerCase.charAt(0);
			// Digits: more than 4 characters searches area_code only. A single digit runs no query
			// and keeps the hot list. Two to four digits, such as 010, match phone_code or
			// area_code by prefix.
			if (ch >= '0' && ch <= '9') {

				if (strTextLowerCase.length() > 4) {

					select = "area_code like '" + strText + "%'";
				} else if (strTextLowerCase.length() < 2) {

					select = null;
				} else {

					select = "phone_code like '" + strText + "%' or area_code like '" + strText + "%'";
				}

			} else if (ch >= 'a' && ch <= 'z') {

				// A letter a–z (after lowercasing) searches the pinyin column by prefix.
				select = "pinyin like '" + strText + "%'";
			} else if (strTextLowerCase.length() < 2) {

				// Any other first character, such as a Chinese character, searches names
				// containing the text. From two characters on, the query also matches parent or
				// root by prefix.
				select = "name like '%"+ strText + "%'";
			} else {

				select = "name like '%"+ strText + "%' or parent like '" + strText + "%' or root like '" + strText + "%'";
			}

			vBtnClear.setVisibility(View.VISIBLE);
			vHotTitle.setVisibility(View.GONE);
			
		} else {
			
			vBtnClear.setVisibility(View.GONE);
			vHotTitle.setVisibility(View.VISIBLE);

		}

		// No clause means the four-column hot grid. Any clause shows the results in a
		// single-column list.
		if (select == null) {

			setGridAdapter(select, 4, false);
		} else {

			setGridAdapter(select, 1, false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
