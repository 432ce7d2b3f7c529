/*
 * Supplies the weather app's update settings: fixed URLs for the version XML and the APK, and
 * dialog texts looked up in string resources by the numeric ids BasicVersionChecker uses.
 */
package com.weather.Whole.update;

import android.content.Context;

import com.weather.Whole.R;

public class WeatherVersionChecker extends BasicVersionChecker {

	private Context mContext;
	
	public WeatherVersionChecker(Context context){
		mContext = context;
	}
	
	@Override
	public CharSequence getLocalizedText(int textId) {
		CharSequence text;
		
		// Ids 1 to 4 are the dialog title, message, accept label and decline label; 11 is the
		// download progress text and 12 the failure text. Any other id yields an empty string.
		switch(textId){
		case 1:
			text = mContext.getText(R.string.app_upgradeTitle);
			break;
		case 2:
			text = mContext.getText(R.string.app_upgradeDetail);
			break;
		case 3:
			text = mContext.getText(R.string.app_upgradeYes);
			break;
		case 4:
			text = mContext.getText(R.string.app_upgradeNo);
			break;
		case 11:
			text = mContext.getText(R.string.app_upgradeDownloading);
			break;
		case 12:
			text = mContext.getText(R.string.app_upgradeFailed);
			break;
		default:
			text = "";
		}
		
		return text;
	}
	

	@Override
	public String getRemoteApkFileUrl(int remoteVersion) {
		return "https://updates.example/weather/Weather.apk";
	}

	@Override
	public String getVersionableFileUrl() {
		return "https://updates.example/weather/android.xml?uuid=dev";
	}
}
