/*
 * Shows a weather-report overlay whose title and body come from string extras of the intent given
 * to the constructor. Sending passes "title,body" to ToolsSend.callSms and closes the dialog. The
 * back image closes it and cancels the notification whose id the intent carries. The enter button
 * and the main area both open the weather screen for the city named in the intent. Each handler
 * casts the context to ActivityReport.
 */
package com.weather.Whole.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.Whole.ActivityReport;
import com.weather.Whole.R;
import com.weather.Whole.tools.ToolUtils;
import com.weather.Whole.tools.ToolsSend;

public class DialogReport extends ParentDialog{
	private Intent intent = null;
	
	public DialogReport(Context context, int url,Intent intent) {
		super(context, url);
		this.intent = intent;
	}

	@Override
	public View initView(int url) {

        View ret = objInflater.inflate(url, null, false);
        
        Button btnOk = (Button)ret.findViewById(R.id.window_report_layout_bar_ok);
        ImageView btnBack = (ImageView)ret.findViewById(R.id.window_report_layout_bar_Back);
        Button btnEnter = (Button)ret.findViewById(R.id.window_report_layout_bar_enter);
        TextView txtHead = (TextView)ret.findViewById(R.id.window_report_head);
        LinearLayout layoutMain = (LinearLayout)ret.findViewById(R.id.window_report_layout_main);
        final TextView txtTitle = (TextView)ret.findViewById(R.id.window_report_title);
        final TextView txtContext = (TextView)ret.findViewById(R.id.window_report_content);
        
        btnOk.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// The message is the two shown texts joined by a comma, so title "Rain" and body
				// "Heavy tonight" give "Rain,Heavy tonight". The null argument is passed to
				// callSms as it stands.
				ToolsSend.callSms(context, null, txtTitle.getText()+","+txtContext.getText());
				((ActivityReport)context).closeDialog();
			}
		});
        
        btnBack.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				((ActivityReport)context).closeDialog();
				
				NotificationManager objNotifyManager = null;
				objNotifyManager = (NotificationManager)DialogReport.this.context.getSystemService(Context.NOTIFICATION_SERVICE); 
			
				// -1 is the default when the extra is absent, so only an id of 0 or above leads to
				// a cancel.
				int id = intent.getIntExtra("intent_key_activity_src", -1);
				if (id>-1) {
					objNotifyManager.cancel(id);
				}
			}
		});
        
        btnEnter.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// The enter button and the main area run this same lookup and pass the activity's
				// local class name along with the city name and id from the intent.
				String name = intent.getStringExtra("intent_key_city_name");
				String pid = intent.getStringExtra("intent_key_city_id");
				
				ToolUtils.gotoWeatherCycle(DialogReport.this.context,((ActivityReport)DialogReport.this.context).getLocalClassName(),name,pid);
			}
		});
        
        layoutMain.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				String name = intent.getStringExtra("intent_key_city_name");
				String pid = intent.getStringExtra("intent_key_city_id");
				
				ToolUtils.gotoWeatherCycle(DialogReport.this.context,((ActivityReport)DialogReport.this.context).getLocalClassName(),name,pid);
			}
		});
        
        String head = context.getResources().getString(R.string.tip_weather);
        txtHead.setText(head);
        // Without an intent, the title and body keep whatever text the layout defines.
        if (intent!=null) {
        	txtTitle.setText(intent.getStringExtra("intent_key_activity_param_1") );
        	txtContext.setText(intent.getStringExtra("intent_key_activity_param_2") );
        }
        
       return ret;
        
	}


}
