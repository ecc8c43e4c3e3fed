package com.elberex.broadcastreceiver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elberex.assist.Backend;
import com.elberex.assist.MainActivity;
import com.elberex.assist.NewTopicActivity;
import com.elberex.assist.NoticaActivity;
import com.elberex.assist.TaskDetailActivity;
import com.elberex.assist.TopicdetailsActivity;
import com.elberex.assist.WebViewActivity;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A tap on a push notification opens the main screen and, on top of it, the screen the push names. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void tapOpensTheNamedScreen() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        Intent task = tap("{\"type\":\"task\",\"task_id\":\"17\",\"owner_id\":\"3\",\"employee_id\":\"4\"}", TaskDetailActivity.class);
        assertEquals("17", task.getStringExtra("task_id"));
        assertEquals("hybrid", task.getStringExtra("from"));
        tap("{\"t\":\"system\"}", NoticaActivity.class);
        assertEquals(5, tap("{\"t\":\"topic\",\"t_type\":\"short\",\"t_id\":5}", NewTopicActivity.class).getIntExtra("id", 0));
        assertEquals(6, tap("{\"t\":\"topic\",\"t_type\":\"long\",\"t_id\":\"6\"}", TopicdetailsActivity.class).getIntExtra("id", 0));
        Intent page = tap("{\"type\":\"activity\",\"website_url\":\"activities/9.html\",\"activity_id\":\"9\"}", WebViewActivity.class);
        assertEquals("https://www.taskapp.example/activities/9.html", page.getStringExtra("url"));
        assertEquals("9", page.getStringExtra("activity_id"));
        assertEquals("push", page.getStringExtra("from"));
        Intent afs = tap("{\"t\":\"afs\",\"w_u\":\"afs/2.html\",\"a_id\":\"2\"}", WebViewActivity.class);
        assertEquals("false", afs.getStringExtra("istopbar"));
        assertEquals("activityDetail", afs.getStringExtra("action"));
        assertEquals("https://www.taskapp.example/afs/2.html", afs.getStringExtra("url"));
    }

    @Test
    public void pushesWithoutATarget() {
        // An update, or a kind this version does not know, only brings up the main screen.
        tap("{\"type\":\"update\",\"url\":\"x\"}", null);
        tap("{\"t\":\"coupon\"}", null);
        // A payload that is not JSON opens nothing.
        send("not json");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Sends the tap with the payload and returns the screen opened over the main screen (null when only the
     * main screen opened), after opening it as Android would.
     */
    private static Intent tap(String extra, Class<? extends Activity> target) {
        send(extra);
        // The newest start comes first.
        Intent next = target == null ? null : shadowOf(app()).getNextStartedActivity();
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStartedActivity());
        if (target == null) {
            return null;
        }
        assertEquals(target.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Robolectric.buildActivity(target, next).setup();
        return next;
    }


    private static void send(String extra) {
        app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.elberex.assist")
                .setPackage("com.elberex.assist").putExtra(JPushInterface.EXTRA_EXTRA, extra));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
