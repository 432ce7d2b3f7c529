/*
 * Starts system activities from the given context: callSms opens an SMS composer with a prefilled
 * body and an optional recipient, and callPhone places a call to a number.
 */
package com.weather.Whole.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class ToolsSend {

    private final static String TAG = "ToolsSend";

    public static void callSms(Context context,String number,String body){
        Uri smsto;
        if (null == number) {

            // With no number, the bare "sms:" URI leaves the recipient for the user to choose.
            smsto = Uri.parse("sms:");

        } else {

            smsto = Uri.fromParts("sms", number, null);

        }
        final Intent intent = new Intent(Intent.ACTION_SENDTO, smsto);
        intent.putExtra("sms_body", body);

        // Unlike callPhone, nothing is caught here, so an exception from startActivity reaches the
        // caller.
        context.startActivity(intent);
    }

    /**
     * Does nothing for a null phone. ACTION_CALL needs the CALL_PHONE permission, and a
     * SecurityException or any other failure is logged rather than thrown.
     */
    public static void callPhone(Context context, String phone) {
        if (phone != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phone, null));
                context.startActivity(intent);
            } catch (Exception e) {
                if(e instanceof SecurityException) {
                    Log.d(TAG, "Weather does not have persmission to make telephone call");
                }
                e.printStackTrace();
            }
        }
    }
}
