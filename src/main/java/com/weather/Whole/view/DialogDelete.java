/*
 * Shows a confirmation overlay for removing a linked city. The host ActivitySetCity creates it,
 * passes the city name and id through setParam, then calls show, which builds the view. Confirming
 * asks the activity to delete the city by id and close the dialog; going back only closes it.
 */
package com.weather.Whole.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weather.Whole.ActivitySetCity;
import com.weather.Whole.R;

public class DialogDelete extends ParentDialog{
	private String name  = null;
	private String pid  = null;
	
	public DialogDelete(Context context, int url) {
		super(context, url);
		
	}

	/**
	 * Call this before show. initView reads name while it builds the message, so without this call
	 * the text is formatted with null.
	 */
	public void setParam(String name, String pid){
		
		this.name = name;
		this.pid = pid;
	}
	
	@Override
	public View initView(int url) {

        View ret = objInflater.inflate(url, null, false);
        
        Button btnOk = (Button)ret.findViewById(R.id.window_delete_layout_bar_ok);
        Button btnBack = (Button)ret.findViewById(R.id.window_delete_layout_bar_Back);
        TextView txtContent = (TextView)ret.findViewById(R.id.window_delete_content);
        
        String content = context.getResources().getString(R.string.act_set_city_delete_city,name);
        txtContent.setText(content);
        
		btnOk.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				((ActivitySetCity)context).deleteLinkCity(pid);
				((ActivitySetCity)context).closeDialogDeleteLinkCity();
			}
		});
        
        btnBack.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				((ActivitySetCity)context).closeDialogDeleteLinkCity();
			}
		});
        
       return ret;
        
	}


}
