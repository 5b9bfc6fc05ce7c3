package com.norritec.mybroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the text of an app message broadcast to onSend.
 */
public abstract class AppBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onSend(intent.getStringExtra(AppMessageReceiver.EXTRA_MESSAGE));
    }

    public abstract void onSend(String message);

}
