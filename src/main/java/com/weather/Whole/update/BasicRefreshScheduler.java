/*
 * Base class for refresh schedulers. refresh accepts only schedule mode 0, replaces refresh mode 0
 * with the default mode 8, and executes the task that the subclass returns from
 * getDefaultRefreshTask.
 */
package com.weather.Whole.update;

import android.content.Context;

public abstract class BasicRefreshScheduler {
	
	protected Context mContext;

	public BasicRefreshScheduler(Context context) {
		mContext = context;
	}

	public void refresh(int refreshMode, int scheduleMode) {
		// only immediate refresh (0) is supported
		if (scheduleMode == 0) {
			
			if(refreshMode == 0){
				refreshMode = getDefaultRefreshMode();
			}
				
			refreshInternal(refreshMode);
		} else {
			// Any nonzero schedule mode throws UnsupportedOperationException.
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * 8 is the bit that BasicRefreshTask tests to decide whether to run the version check.
	 */
	protected int getDefaultRefreshMode(){
		// version check
		return 8;
	}
	
	protected void refreshInternal(int refreshMode){
		getDefaultRefreshTask(refreshMode).execute();
	}
	
	protected abstract BasicRefreshTask getDefaultRefreshTask(int refreshMode);
}
