/*
 * Sends push SDK broadcasts to the app's own package, each with a JSON extra whose "key" field
 * names a target, then reads which activity the app started. For an opened notification, a key
 * made of a class name with an optional query becomes an explicit intent, and each query pair
 * becomes a string extra. A web address opens Web with the whole key as "href". The other push
 * actions start nothing.
 */
package com.ralmedor.wenwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;

public class MyReceiverTest extends AppTest {

    /** Broadcasts a push action as the push service does, and returns what the app started. */
    private static Intent push(String action, String key) {
        // setPackage limits delivery to this app's receivers. The JSON is built by string
        // concatenation, so a key must not contain a double quote.
        context().sendBroadcast(new Intent(action).setPackage(context().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"key\": \"" + key + "\"}"));
        // Idling the main looper delivers the broadcast before the started intent is read. The
        // intent is taken from the Application because the receiver starts activities from the
        // application context.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((Application) context()).getNextStartedActivity();
    }

    @Test
    public void openingANotificationStartsItsKey() {
        // The key "…index.Detail?id=3&from=1" splits into the component Detail plus the extras id
        // = "3" and from = "1". Both extras are strings, not ints.
        Intent i = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "com.ralmedor.wenwan.index.Detail?id=3&from=1");
        assertEquals("com.ralmedor.wenwan.index.Detail", i.getComponent().getClassName());
        assertEquals("3", i.getStringExtra("id"));
        assertEquals("1", i.getStringExtra("from"));
        // Starting an activity from a receiver needs FLAG_ACTIVITY_NEW_TASK. The mask checks that
        // bit and ignores any other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        i = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "http://app.example/wenwan/art/main");
        assertEquals("com.ralmedor.wenwan.web.Web", i.getComponent().getClassName());
        assertEquals("http://app.example/wenwan/art/main", i.getStringExtra("href"));
        // A web address keeps its query inside href instead of having it split into extras.
        i = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "http://app.example/wenwan/art/main?id=2");
        assertEquals("com.ralmedor.wenwan.web.Web", i.getComponent().getClassName());
        assertEquals("http://app.example/wenwan/art/main?id=2", i.getStringExtra("href"));
        // A bare class name with no query still resolves to its activity.
        i = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "com.ralmedor.wenwan.me.MeSignIn");
        assertEquals("com.ralmedor.wenwan.me.MeSignIn", i.getComponent().getClassName());
    }

    @Test
    public void theOtherActionsOnlyLog() {
        for (String action : new String[]{JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.ACTION_MESSAGE_RECEIVED,
                JPushInterface.ACTION_NOTIFICATION_RECEIVED}) {
            // The same key that opens MeSignIn when a notification is opened starts nothing for
            // these three actions.
            assertNull(push(action, "com.ralmedor.wenwan.me.MeSignIn"));
        }
    }
}
