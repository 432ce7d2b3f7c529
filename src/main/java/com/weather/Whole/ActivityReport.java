/*
 * Opens a report dialog sized to the display, passing on this activity's intent; closeDialog hides
 * the dialog and finishes the activity.
 */
package com.weather.Whole;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.weather.Whole.view.DialogReport;

public class ActivityReport extends Activity
{
	private DialogReport objReport = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		openDialog();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	public void openDialog()
    {
        WindowManager manager = this.getWindowManager();
        // Width and height are the full display size, passed with origin 0, 0 to show.
        int width = manager.getDefaultDisplay().getWidth();
        int height = manager.getDefaultDisplay().getHeight();
        
        objReport = new DialogReport(this, R.layout.dialog_report, getIntent());
        
        objReport.show(0, 0, width, height, 1.0F);
    }
	
	public void closeDialog()
	{
		if(objReport != null)
		{
			objReport.hide();
			objReport = null;
		}
		finish();
	}
}
