/*
 * Reads the "DO" extra, logs whether it is "volume" or "stopNotification", and finishes without
 * showing a screen.
 */
package com.alsavia.entrance_jp.Home.Audio;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class NotificationReturn extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry extras with a DO string, because getExtras() and equals are used
        // without null checks.
        String action = getIntent().getExtras().getString("DO");
        if(action.equals("volume"))
        {
            Log.e("NotificationReturnSlot","volume");

        }
        else if(action.equals("stopNotification"))
        {

            Log.e("NotificationReturnSlot","stopNotification");
        }

        finish();

    }
}
