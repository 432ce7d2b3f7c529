/*
 * Overlay dialog that asks to confirm removing a linked city. The caller stores the city name and
 * id with setParam, then show in ParentDialog calls initView, which puts the name into the prompt
 * and wires both buttons back to the hosting ActivitySetCity.
 */
package com.miui.weather.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.weather.ActivitySetCity;
import com.weather.Whole.R;

public class DialogDelete extends ParentDialog
{
	private String name   = null;
	private String pid    = null;
	
	
	public DialogDelete(Context context, int nRecUrl)
	{
		super(context, nRecUrl);
	}
	
	/**
	 * 设置推出层参数
	 * @param name 删除联动城市名
	 * @param pid  删除联动城市ID
	 */
	public void setParam(String name, String pid)
	{
		// setParam must run before show, since initView formats the prompt from name when it
		// builds the view.
		this.name = name;
		this.pid  = pid;
	}
	
	@Override
	public View initView(int nRecUrl)
	{
		View root   = objInflater.inflate(nRecUrl, null, false);
		
		Button btnOk   = (Button)root.findViewById(R.id.window_delete_layout_bar_ok);
		Button btnBack = (Button)root.findViewById(R.id.window_delete_layout_bar_Back);
		TextView txtContent = (TextView)root.findViewById(R.id.window_delete_content);
		
		String content = context.getResources().getString(R.string.act_set_city_delete_city, name);
		txtContent.setText(content);
		
		// Deletes by pid first and only then closes the overlay. The cast means the dialog must be
		// created with an ActivitySetCity as its context, or the click throws a
		// ClassCastException.
		btnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				((ActivitySetCity)context).deleteLinkCity(pid);
				((ActivitySetCity)context).closeDialogDeleteLinkCity();
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				((ActivitySetCity)context).closeDialogDeleteLinkCity();
			}
		});
		
		return root;
	}
	
	
}
