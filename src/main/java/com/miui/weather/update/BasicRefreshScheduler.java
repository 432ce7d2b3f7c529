package com.miui.weather.update;

import android.content.Context;
import com.weather.Whole.update.BasicRefreshTask;

public abstract class BasicRefreshScheduler {
    protected Context mContext = null;

    public BasicRefreshScheduler(Context context) {
        mContext = context;
    }

    /**
     * Any scheduleMode other than 0 throws. A refreshMode of 0 is replaced by getDefaultRefreshMode(),
     * which is 8 unless overridden.
     */
    public void refresh(int refreshMode, int scheduleMode) {
        // only scheduleMode 0 is supported; refreshMode 0 selects the default mode
        if (scheduleMode != 0) {
            throw new UnsupportedOperationException();
        }
        refreshInternal(refreshMode == 0
                ? getDefaultRefreshMode()
                : refreshMode);
    }

    protected abstract BasicRefreshTask getDefaultRefreshTask(int refreshMode);

    protected int getDefaultRefreshMode() {
        return 8;
    }

    protected void refreshInternal(int refreshMode) {
        // A new task is executed on every refresh; the subclass must return a non-null task.
        getDefaultRefreshTask(refreshMode).execute();
    }
}
