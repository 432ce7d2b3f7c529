/*
 * Overlay that shows a weather notice carried by an Intent, with the head text from a string
 * resource and the title and body from two extras. The OK button sends the title and body, joined
 * by a comma, through ToolsSend.callSms and closes the overlay. The back image closes it and
 * clears the matching notification. Both the enter button and the main area open the weather
 * screen for the city named in the extras. Every handler casts context to ActivityReport, so the
 * dialog must be created from that activity.
 */
package com.miui.weather.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.weather.ActivityReport;
import com.weather.Whole.tools.ToolUtils;
import com.miui.weather.tools.ToolsSend;
import com.weather.Whole.R;

public class DialogReport extends ParentDialog
{
	private Intent intent = null;
	
	
	public DialogReport(Context context, int nRecUrl, Intent intent)
	{
		super(context, nRecUrl);
		this.intent = intent;
	}
	
	@Override
	public View initView(int nRecUrl)
	{
		View root   = objInflater.inflate(nRecUrl, null, false);
		
		Button btnOk   = (Button)root.findViewById(R.id.window_report_layout_bar_ok);
		ImageView btnBack = (ImageView)root.findViewById(R.id.window_report_layout_bar_Back);
		Button btnEnter = (Button)root.findViewById(R.id.window_report_layout_bar_enter);
		TextView txtHead = (TextView)root.findViewById(R.id.window_report_head);
		LinearLayout layoutMain = (LinearLayout)root.findViewById(R.id.window_report_layout_main);
		// Both text views are final so the click handlers can read the texts as they stand when
		// tapped.
		final TextView txtTitle = (TextView)root.findViewById(R.id.window_report_title);
		final TextView txtContext = (TextView)root.findViewById(R.id.window_report_content);
		
		btnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// With the title Rain and the body Heavy, the message text becomes Rain,Heavy.
				ToolsSend.callSms(context, null, txtTitle.getText() + "," + txtContext.getText());
				((ActivityReport)context).closeDialog();
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				((ActivityReport)context).closeDialog();
				NotificationManager objNotifyManager = (NotificationManager)context
				 	.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				// The notification id travels in the intent, and -1 marks it as absent, so in that
				// case no notification is cancelled.
				int id = intent.getIntExtra("intent_key_activity_src", -1);
				if (id > -1)
				{
					objNotifyManager.cancel(id);
				}
			}
		});
		
		
		btnEnter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				String name = intent.getStringExtra("intent_key_city_name");
				String pid = intent.getStringExtra("intent_key_city_id");
				ToolUtils.gotoWeatherCycle(context, ((ActivityReport)context).getLocalClassName(), name, pid);
			}
		});
		
		
		layoutMain.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				String name = intent.getStringExtra("intent_key_city_name");
				String pid = intent.getStringExtra("intent_key_city_id");
				ToolUtils.gotoWeatherCycle(context, ((ActivityReport)context).getLocalClassName(), name, pid);
			}
		});
		
		
		String head = context.getResources().getString(R.string.tip_weather);
		txtHead.setText(head);
		
		if (intent != null)
		{
			txtTitle.setText(intent.getStringExtra("intent_key_activity_param_1"));
			txtContext.setText(intent.getStringExtra("intent_key_activity_param_2"));
		}
		
		return root;
	}
	
	
}
