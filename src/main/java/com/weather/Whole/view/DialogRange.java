/*
 * Shows an overlay listing the linked cities read from ToolsDB, with pid handed to the adapter
 * along with them. setDB must run before show, because initView reads both fields and uses db
 * directly.
 */
package com.weather.Whole.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.weather.Whole.R;
import com.weather.Whole.model.AdapterRangeCity;
import com.weather.Whole.tools.ToolsDB;

public class DialogRange extends ParentDialog{
	private ToolsDB db;
	private String pid;
	
	public DialogRange(Context context, int url) {
		super(context, url);
		
	}

	public void setDB(ToolsDB db, String pid){
			
		this.db=db;
		this.pid = pid;
	}
	
	@Override
	public View initView(int url) {

        View ret = objInflater.inflate(url, null, false);

        ListView list = (ListView)ret.findViewById(R.id.window_range_list);
        // A zero cache colour hint and a zero divider height give the list no solid scrolling
        // background and no gaps between rows.
        list.setCacheColorHint(0);
        list.setDividerHeight(0);
        
        AdapterRangeCity adapter = new AdapterRangeCity(context);
        adapter.setInfo(db.getLinkCity(null),pid);
        list.setAdapter(adapter);
       return ret;
        
	}


}
