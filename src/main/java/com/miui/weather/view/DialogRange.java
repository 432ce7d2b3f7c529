/*
 * Overlay listing the linked cities. setDB supplies the database helper and the current city id,
 * and initView, run from show, loads every linked city and hands that list with the id to an
 * AdapterRangeCity.
 */
package com.miui.weather.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.miui.weather.model.AdapterRangeCity;
import com.miui.weather.tools.ToolsDB;
import com.weather.Whole.R;

public class DialogRange extends ParentDialog
{
	private ToolsDB db         = null;
	private String   pid        = null;
	
	
	public DialogRange(Context context, int nRecUrl)
	{
		super(context, nRecUrl);
	}
	
	/**
	 * 设置推出层参数
	 * @param db  数据库工具
	 * @param pid 城市ID
	 */
	public void setDB(ToolsDB db, String pid)
	{
		this.db = db;
		this.pid = pid;
	}
	
	@Override
	public View initView(int nRecUrl)
	{
		View root   = objInflater.inflate(nRecUrl, null, false);
		ListView list = (ListView)root.findViewById(R.id.window_range_list);
		list.setCacheColorHint(0);
		list.setDividerHeight(0);
		AdapterRangeCity adapter = new AdapterRangeCity(context);
		// db must be set through setDB before show, or this call fails on a null db.
		adapter.setInfo(db.getLinkCity(null), pid);
		list.setAdapter(adapter);
		
		return root;
	}
	
	
}
