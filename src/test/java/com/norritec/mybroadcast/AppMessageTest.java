/*
 * Checks message delivery between two receivers opened on the application context. One sent
 * message reaches both open receivers. After the second receiver is closed, another send reaches
 * only the first.
 */
package com.norritec.mybroadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppMessageTest {

    @Test
    public void aSentMessageReachesEveryOpenReceiverUntilClosed() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> got = new ArrayList<>();
        AppMessageReceiver first = new AppMessageReceiver(context);
        first.open(new OnMessage() {
            @Override
            public void OnMessage(AppMessage appMessage) {
                got.add("1:" + appMessage.getType() + "/" + appMessage.getName());
            }
        });
        AppMessageReceiver second = new AppMessageReceiver(context);
        second.open(new OnMessage() {
            @Override
            public void OnMessage(AppMessage appMessage) {
                got.add("2:" + appMessage.getType() + "/" + appMessage.getName());
            }
        });

        AppMessage message = new AppMessage();
        message.setType("REFRESH");
        message.setName("NOTIFICATION");
        new AppMessageSender(context).send(message);
        // Runs queued main-looper work so delivery has happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        assertEquals("1:REFRESH/NOTIFICATION", got.get(0));

        second.close();
        // A second close on the same receiver must not throw.
        second.close();
        new AppMessageSender(context).send(message);
        shadowOf(Looper.getMainLooper()).idle();
        // Two earlier deliveries plus one to the still-open first receiver make three.
        assertEquals(3, got.size());
        first.close();
    }
}
