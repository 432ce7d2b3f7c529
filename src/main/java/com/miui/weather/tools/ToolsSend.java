/*
 * Builds intents that open the SMS composer or place a phone call. Both methods start the activity
 * through the given Context.
 */
package com.miui.weather.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public   class ToolsSend  {

	/**
	 * @param mContext 上下文
	 * @param number 短信接收方
     * @param message 短信内容
	 * 功能/用法：发送短信
	 */
    public static void callSms(Context mContext, String number,String message) {
        // A null number opens the composer with no recipient; the "sms_body" extra pre-fills the
        // text in either case.
        final Uri uri;
        if (number == null) {
            uri = Uri.parse("sms:");
        } else {
            uri = Uri.fromParts("sms", number, null);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body",message);
        mContext.startActivity(intent);
    }
    
	/**
	 * @param mContext 上下文
	 * @param phone_num 通话号码
	 * 功能/用法：拨打某人电话
	 */
    public static void callPhone(Context mContext, String phone_num) {
    	// A null number does nothing. ACTION_CALL needs the call-phone permission, so a
    	// SecurityException is logged and caught like any other failure.
    	try {
			if (null != phone_num) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts(
						"tel", phone_num, null));
				
				mContext.startActivity(intent);

			}
		} catch (Exception e) {
			if (e instanceof SecurityException) {
				Log.d("ToolsSend",
						"Weather does not have persmission to make telephone call");
			}
			e.printStackTrace();
		}	
	}
}
