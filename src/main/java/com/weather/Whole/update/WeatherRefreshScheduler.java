/*
 * Ties the refresh scheduler to the weather app by building each refresh task with a new
 * WeatherVersionChecker for the scheduler's context.
 */
package com.weather.Whole.update;

import android.content.Context;

public class WeatherRefreshScheduler extends BasicRefreshScheduler {

	public WeatherRefreshScheduler(Context context) {
		super(context);
	}

	@Override
	protected BasicRefreshTask getDefaultRefreshTask(int refreshMode) {
		return new BasicRefreshTask(this, mContext, refreshMode, new WeatherVersionChecker(mContext));
	}

}
