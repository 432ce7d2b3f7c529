package com.miui.weather.update;

import android.content.Context;
import com.weather.Whole.update.BasicRefreshTask;

public abstract class BasicRefreshScheduler {
    protected Context mContext = null;

    public BasicRefreshScheduler(Context context) {
        mContext = context;
    }

    /**
     * Any scheduler other than 0 throws. An access of 0 is replaced by getDefaultRefreshMode(),
     * which is 8 unless overridden.
     */
    public void refresh(int access, int scheduler) {
        // only scheduler 0 is supported; access 0 selects the default mode
        if (scheduler != 0) {
            throw new UnsupportedOperationException();
        }
        refreshInternal(access == 0
                ? getDefaultRefreshMode()
                : access);
    }

    protected abstract BasicRefreshTask getDefaultRefreshTask(int access);

    protected int getDefaultRefreshMode() {
        return 8;
    }

    protected void refreshInternal(int access) {
        // A new task is executed on every refresh; the subclass must return a non-null task.
        getDefaultRefreshTask(access).execute();
    }
}
