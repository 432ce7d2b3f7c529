/*
 * Fills in BasicVersionChecker for the weather app with fixed URLs for the version file and the
 * package, and with dialog texts taken from string resources by key. It keeps its own Context from
 * the constructor, which getLocalizedText reads for every lookup.
 */
package com.miui.weather.update;

import android.content.Context;

import com.weather.Whole.R;

public class WeatherVersionChecker extends BasicVersionChecker {
    private Context mContext;

    public WeatherVersionChecker(Context context) {
        mContext = context;
    }

    @Override
    public String getVersionableFileUrl() {
        return "https://update.weather-app.example/weather/android.xml?uuid=dev";
    }

    @Override
    public String getRemoteApkFileUrl(int remoteVersion) {
        // The same package URL is returned whatever remoteVersion is passed.
        return "https://update.weather-app.example/weather/Weather.apk";
    }

    @Override
    public CharSequence getLocalizedText(int key) {
        CharSequence ret = "";

        // Keys other than 1 to 4, 11 and 12 match no case and return the empty string.
        switch (key) {
            case 11:
                ret = mContext.getText(R.string.app_upgradeDownloading);
                break;

            case 12:
                ret = mContext.getText(R.string.app_upgradeFailed);
                break;

            case 1:
                ret = mContext.getText(R.string.app_upgradeTitle);
                break;

            case 2:
                ret = mContext.getText(R.string.app_upgradeDetail);
                break;

            case 3:
                ret = mContext.getText(R.string.app_upgradeYes);
                break;

            case 4:
                ret = mContext.getText(R.string.app_upgradeNo);
                break;
        }
        return ret;
    }
}
