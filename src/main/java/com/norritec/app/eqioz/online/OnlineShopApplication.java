/*
 * Sets up OneSignal push notifications when the app process starts and reacts to them in two
 * places. When a notification arrives, the received handler broadcasts a refresh message to the
 * app's screens if the payload carries both a type and a value. When the user opens a
 * notification, the opened handler reads the same type and value pair to pick the screen to
 * launch. It saves some choices in AppSettings for the main activity. Both handlers are inner
 * classes so they can reach the application context.
 */
package com.norritec.app.eqioz.online;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.myutils.AppSettings;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class OnlineShopApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialization runs here in onCreate, before any activity starts, so both handlers are
        // registered for every notification. Notifications arriving while the app is in the
        // foreground are still shown in the tray. The device is unsubscribed when the user turns
        // notifications off.
        OneSignal.startInit(this)
                .autoPromptLocation(false)
                .setNotificationReceivedHandler(new PushNotificationReceivedHandler())
                .setNotificationOpenedHandler(new PushNotificationOpenedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    private class PushNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
        @Override
        public void notificationReceived(OSNotification notification) {
            JSONObject data = notification.payload.additionalData;
            String notificationID = notification.payload.notificationID;
            String title = notification.payload.title;
            String body = notification.payload.body;
            String smallIcon = notification.payload.smallIcon;
            String largeIcon = notification.payload.largeIcon;
            String bigPicture = notification.payload.bigPicture;
            String smallIconAccentColor = notification.payload.smallIconAccentColor;
            String sound = notification.payload.sound;
            String ledColor = notification.payload.ledColor;
            int lockScreenVisibility = notification.payload.lockScreenVisibility;
            String groupKey = notification.payload.groupKey;
            String groupMessage = notification.payload.groupMessage;
            String fromProjectNumber = notification.payload.fromProjectNumber;
            String rawPayload = notification.payload.rawPayload;

            Context mContext = OnlineShopApplication.this.getApplicationContext();

            // optString with a null fallback yields null for a missing key, so the refresh is sent
            // only when both keys are present. Their values are not inspected.
            if (data != null) {
                String type = data.optString("type", null);
                String value = data.optString("value", null);

                if (type != null && value != null) {
                    // Ask the running screens to refresh their notification state
                    AppMessage appMessage = new AppMessage();
                    appMessage.setType("REFRESH");
                    appMessage.setName("NOTIFICATION");
                    new AppMessageSender(mContext).send(appMessage);
                }
            }
        }
    }

    private class PushNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            Class mActivity = EqiozMainActivity.class;
            AppSettings appSettings = new AppSettings(getApplicationContext());

            if(data != null){
                String type = data.optString("type", null);
                String value = data.optString("value", null);

                // The type checks are separate ifs, but a type can equal only one of the three
                // strings, so at most one screen is started. A type other than fragment, url or
                // link starts nothing.
                if (type != null && value != null) {

                    if(type.equals("fragment")){

                        // login_detail reads as "false" when unset, so the fragment is saved only
                        // once a login detail has been stored. The check below saves customer_info
                        // regardless.
                        if(!appSettings.getString("login_detail","false").equals("false")){
                            appSettings.saveString("fragment", value);
                        }

                        if(value.equals("customer_info")){
                            appSettings.saveString("fragment", value);
                        }

                        Intent intent = new Intent(getApplicationContext(), mActivity);
                        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the
                        // application context rather than an activity. REORDER_TO_FRONT brings a
                        // running instance forward instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // The value also travels as an extra, so the main activity receives it
                        // even when the settings write above was skipped.
                        intent.putExtra("fragment", value);
                        startActivity(intent);
                    }

                    if(type.equals("url")){

                        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("openURL", value);
                        startActivity(intent);
                    }

                    if(type.equals("link")){

                        // The link reaches the main activity only through AppSettings; this intent
                        // carries no extra.
                        appSettings.saveString("link", value);

                        Intent intent = new Intent(getApplicationContext(), mActivity);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);

                    }

                } else {
                    // A payload missing type or value falls back to simply opening the main
                    // activity, as does a notification with no data at all below.
                    Intent intent = new Intent(getApplicationContext(), mActivity);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(getApplicationContext(), mActivity);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
    }
}
