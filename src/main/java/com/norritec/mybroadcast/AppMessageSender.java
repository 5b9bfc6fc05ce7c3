package com.norritec.mybroadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Sends an app message to every open AppMessageReceiver of the same app: the action and the
 * target package are the package name.
 */
public class AppMessageSender {

    private final Context mContext;

    public AppMessageSender(Context context) {
        this.mContext = context;
    }

    public void send(AppMessage appMessage) {
        Intent intent = new Intent(mContext.getPackageName());
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(AppMessageReceiver.EXTRA_MESSAGE, appMessage.getString());
        mContext.sendBroadcast(intent);
    }

}
