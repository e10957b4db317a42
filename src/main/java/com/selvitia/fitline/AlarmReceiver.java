/*
 * Broadcast receiver whose onReceive does nothing; it carries a one-day delay constant of 24 × 60
 * × 60 × 1000 milliseconds.
 */
package com.selvitia.fitline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    public static final int CHECK_PROFILES_DELAY_MILLIS = 86400000; // 24h in ms

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
