/*
 * Hosts an error-report dialog. onCreate opens a DialogReport built from this activity's launching
 * intent and sized to the whole display. closeDialog hides the dialog and finishes the activity.
 */
package com.miui.weather;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.miui.weather.view.DialogReport;
import com.weather.Whole.R;

/**
 * 错误报告<br>
 */
public class ActivityReport extends Activity {


	// 错误报告
	private DialogReport objReport = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        openDialog();
    }
    
    @Override
    protected void onDestroy() {
    	
    	super.onDestroy();
    }	
    
    
    /**
     * 打开错误报告的对话框
     */
    public void openDialog(){
    	
    	WindowManager manager = getWindowManager();
    	// The display size is passed so the dialog is placed at 0,0 and covers the full screen.
    	int width = manager.getDefaultDisplay().getWidth();
    	int height = manager.getDefaultDisplay().getHeight();
    	objReport = new DialogReport(this,R.layout.dialog_report,getIntent());
    	objReport.show(0,0,width,height,1.00f);

    }
    
    /**
     * 关闭错误报告的对话框
     */
    public void closeDialog(){
    	
    	if(objReport != null){
    		objReport.hide();
    		// Cleared so a second call skips hide but still finishes the activity.
    		objReport = null;
    	}
    	finish();
    }
	    
}
