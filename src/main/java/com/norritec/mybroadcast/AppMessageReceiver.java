/*
 * Listens for broadcasts whose action is the app's package name and passes each message string,
 * wrapped in an AppMessage, to the callback given to open; close unregisters.
 */
package com.norritec.mybroadcast;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class AppMessageReceiver {

    public static final String EXTRA_MESSAGE = "message";

    String action = "bridgeAction";

    Context mContext;
    OnMessage mOnMessage;

    public AppMessageReceiver(Context context) {
        this.mContext = context;
        // Replaces the "bridgeAction" default, so only this exact action string matches the
        // filter.
        this.action = context.getPackageName();
    }

    private final AppBroadcastReceiver appBroadcastReceiver = new AppBroadcastReceiver() {

        @Override
        public void onSend(String message) {
            AppMessage appMessage = new AppMessage(message);
            mOnMessage.OnMessage(appMessage);
        }

    };

    public void open(final OnMessage onMessage) {

        mOnMessage = onMessage;
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        // On API 33 and up, RECEIVER_NOT_EXPORTED stops other apps from delivering to this
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(appBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(appBroadcastReceiver, intentFilter);
        }

    }

    public void close() {

        try {
            // Throws IllegalArgumentException when nothing is registered, as when close precedes
            // open or is repeated; that case is ignored.
            mContext.unregisterReceiver(appBroadcastReceiver);
        } catch (IllegalArgumentException e) {
        }

    }

}
