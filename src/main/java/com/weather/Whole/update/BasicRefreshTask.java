/*
 * Runs an update check on a background thread and reacts on the UI thread. doInBackground calls
 * the version checker only when bit 8 of the mode is set. onPostExecute then asks the same checker
 * whether the remote version is newer and, if it is, shows the upgrade dialog.
 */
package com.weather.Whole.update;

import android.content.Context;
import android.os.AsyncTask;

public class BasicRefreshTask extends AsyncTask<Void , Void, Boolean> {
	
	private BasicVersionChecker mVersionChecker;
	
	private int mMode;
	
	private Context mContext;
	
	protected BasicRefreshScheduler mScheduler;
		
	public BasicRefreshTask(BasicRefreshScheduler scheduler, Context context, int mode, 
			BasicVersionChecker versionChecker){
		mScheduler = scheduler;
		mContext = context;
		mMode = mode;
		mVersionChecker = versionChecker;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// bit 8: version check
		if((mMode & 8) != 0){
			if(!mVersionChecker.checkNewVersion(mContext)){
				// A failed check makes the result false, but onPostExecute does not act on that
				// result.
				return false;
			}
		}
		
		
		return true;
	}
	
	
	@Override
	protected void onPostExecute(Boolean success){
		
		// Runs whether or not the check succeeded. If nothing was parsed, mRemoteAppVersion is
		// still -1 on a new checker and no dialog is shown.
		if(mVersionChecker.hasNewAppVersion(mContext)){
			mVersionChecker.startUpgrade(mContext);
		}
		
		super.onPostExecute(success);
	}

}
