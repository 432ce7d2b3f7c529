/*
 * Lets the user search for a city, or drill down from a grid of hot cities, and then open its
 * weather or bind it to a widget. Typing runs afterTextChanged, which picks a query from the first
 * character and the length and reloads the grid through setGridAdapter. Tapping a hot city narrows
 * the grid to ids sharing its prefix. The database is opened in init and closed in onDestroy.
 */
package com.weather.Whole;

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

import com.weather.Whole.model.AdapterCityGrid;
import com.weather.Whole.model.CityBase;
import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.tools.ToolsDB;

public class ActivityFindCity extends Activity implements TextWatcher
{
	/**
	 * Read from the intent on every resume; zero means no widget is waiting for a city.
	 */
	private int nWidgetId = 0;
	
	private EditText vFindKey = null;//查找城市名字的关键字
	private ImageButton vBtnClear = null;//清空关键词
	private GridView vFindCityGrid = null;//查找出来城市列表
	private TextView vHotTitle = null;
	private ToolsDB db = null;//数据库
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		setContentView(R.layout.act_find_city);
		init();
		initListener();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back first clears a typed key, which through afterTextChanged restores the hot city
		// grid; only an empty key leaves the screen.
		if(TextUtils.isEmpty(vFindKey.getText()))
		{
			super.onBackPressed();
		}
		else
		{
			vFindKey.setText(null);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		initData();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(db != null){db.close(); db = null;}
	}
	
	private void init()
	{
		db = new ToolsDB();
		db.openDB(this);
		
		vFindCityGrid = (GridView)findViewById(R.id.act_find_city_grid);
		vFindKey = (EditText)findViewById(R.id.act_find_city_key);
        vFindKey.addTextChangedListener(this);
        vHotTitle = (TextView)findViewById(R.id.act_find_city_hot_title);
        vBtnClear = (ImageButton)findViewById(R.id.act_find_city_ok);
        vBtnClear.setVisibility(View.GONE);
        
        AdapterCityGrid adapter = new AdapterCityGrid(this);
        vFindCityGrid.setAdapter(adapter);
    	vFindCityGrid.setEmptyView(findViewById(R.id.act_find_city_empty));
	}
	
	private void initListener()
	{
		vBtnClear.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				vFindKey.setText(null);

				vBtnClear.setVisibility(View.GONE);
				vHotTitle.setVisibility(View.VISIBLE);
			}
		});
		
		vFindCityGrid.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Only the first touch of a gesture hides the keyboard; returning false lets the
				// grid still scroll and handle item clicks.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					hideSoftKey();
				}
				return false;
			}
		});
		
		vFindCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				AdapterCityGrid adapter = (AdapterCityGrid)parent.getAdapter();
				CityBase cityBase = adapter.getItem(position);
				String strName = cityBase.name;
				String strCityID = cityBase.pid;
				int cityLevel = ToolUtils.getCityLevel(strCityID);
				
				switch(cityLevel)
				{
				case 0:{
					// With a key typed the grid holds search results, so the city is opened; with
					// an empty key it is a hot city and the grid narrows to ids sharing its first
					// 5 characters.
					if(!TextUtils.isEmpty(vFindKey.getText()))
					{
						gotoCycle(strName, strCityID);
					}
					else
					{
						String strKey = strCityID.substring(0, 5);
						setSelect(strName, strKey);
					}
					}break;
					
				case 2:
				case 3:{
					if(!TextUtils.isEmpty(vFindKey.getText()))
					{
						gotoCycle(strName, strCityID);
					}
					else
					{
						// Levels 2 and 3 narrow by the first 7 characters instead; the id must be
						// at least that long or substring throws.
						String strKey = strCityID.substring(0, 7);
						setSelect(strName, strKey);
					}
					}break;
					
				default:{
					// A positive widget id means the screen was opened for a widget. The city is
					// then bound to that widget, an update is started and this screen closes
					// instead of showing the weather.
					if(nWidgetId > 0)
					{
						db.updateWidget(nWidgetId, strCityID);
						ToolUtils.startServiceUpdate(ActivityFindCity.this, true);
						finish();
					}
					else
					{
						gotoCycle(strName, strCityID);
					}
					}break;
				}
				
			}
			
		});
	}
	
	private void initData()
	{
		nWidgetId = getIntent().getIntExtra("intent_key_widget_id", 0);
		setGridAdapter(null, 4, false);
		
		if(vFindKey != null){vFindKey.setText(null);}
	}
	
	private void setSelect(String strName, String strKey)
	{
		String strSql = "posID like '" + strKey + "%'";
		setGridAdapter(strSql, 4, true);
		// The watcher is removed while the name is written in, so afterTextChanged does not
		// replace the narrowed grid with a name search.
		vFindKey.removeTextChangedListener(this);
		vFindKey.setText(strName);
		vBtnClear.setVisibility(View.VISIBLE);
		vHotTitle.setVisibility(View.GONE);
		vFindKey.addTextChangedListener(this);
	}
	
	/**
	 * A null query loads the hot cities, any other string is used as the query condition; type is
	 * both the column count and the adapter's layout type.
	 */
	private void setGridAdapter(String strSql, int type, boolean first)
	{
		AdapterCityGrid adapter = (AdapterCityGrid)vFindCityGrid.getAdapter();
		
		vFindCityGrid.setNumColumns(type);
		if(strSql == null){adapter.setData(db.getHotCity());}
		else
		{
			adapter.setData(db.getCity(strSql));
		}
		adapter.setType(type);
		adapter.setFirst(first);
		
		vFindCityGrid.setAdapter(adapter);
	}
	
	private void hideSoftKey()
	{
		 InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
	  	 if(im != null){im.hideSoftInputFromWindow(vFindKey.getWindowToken(), 0);}
	}
	
	private void gotoCycle(String strCityName, String strCityId)
	{
		// A city is added to the link table only when no row has its posID, so repeated visits do
		// not create duplicates.
		if (db.getLinkCity("posID=" + strCityId) == null)
		{
			db.insertLinkCity(strCityName, strCityId);
		}
		
		ToolUtils.gotoWeatherCycle(this, getLocalClassName(), strCityName, strCityId);
	}
	
	/**
	 * Returns s with every single quote removed, e.g. "a'b'" becomes "ab"; a string of only quotes
	 * becomes empty.
	 */
	private String stripSingleQuote(String s) {
		StringBuilder result = new StringBuilder();

		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '\'')
				continue;

			result.append(s.charAt(i));
		}

		return result.toString();
	}

	@Override
	public void afterTextChanged(Editable s) 
	{
		String strSql = null;
		String strText = s.toString();
		// The lowercased key decides the branch, while the original text, also stripped of quotes,
		// goes into the query.
		String strKey = strText.toLowerCase();
		strText = stripSingleQuote(strText);
		strKey = stripSingleQuote(strKey);
        if(!TextUtils.isEmpty(strKey))
        {
        	char c = strKey.charAt(0);
        	if (c >= '0' && c <= '9')
            {  	
        		// Digits: more than 4 match area codes by prefix, a single digit shows the hot
        		// cities, and 2 to 4 match phone or area codes; e.g. "010" searches both columns.
        		if (strKey.length() > 4)
            	{
            		strSql = "area_code like '" + strText + "%'";
            	}
            	else if (strKey.length() < 2)
            	{
            		strSql = null;
            	}
            	else
            	{
            		strSql = "phone_code like '" + strText + "%'"
            			   + " or area_code like '" + strText + "%'";
            	}
            }
            else if ( c >= 'a' && c <= 'z')
            {
            	strSql = "pinyin like '" + strText + "%'";
            }
            else
            {
            	// Any other first character, such as a Chinese character, searches names
            	// containing the text; from 2 characters on it also matches parent and root by
            	// prefix.
            	if (strKey.length() < 2)
            	{
            		strSql = "name like '%" + strText + "%'";
            	}
            	else
            	{
            		strSql = "name like '%" + strText + "%'" + " or " 
            			   + "parent like '" + strText + "%'"
            			   + " or root like '" + strText + "%'";
            	}
            }

        	// A non-empty key shows the clear button and hides the hot title even when strSql
        	// stayed null for a single digit.
        	vBtnClear.setVisibility(View.VISIBLE);
        	vHotTitle.setVisibility(View.GONE);
        }
        else
        {
        	vBtnClear.setVisibility(View.GONE);
        	vHotTitle.setVisibility(View.VISIBLE);
        }     
        
        if(strSql == null){setGridAdapter(strSql, 4, false);}
        else
        {
        	setGridAdapter(strSql, 1, false);
        }
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
