package com.elberex.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.elberex.assist.AttendGirlDayActivity;
import com.elberex.assist.Backend;
import com.elberex.assist.R;
import com.elberex.assist.WebViewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web-view version's page bridge, driven as its pages call it. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    /** An activity page's "take part" button opens the sign-up form; the form uploads a photo and signs up. */
    @Test
    public void signUpForActivity() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        final WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("title", "活动详情").putExtra("url", "https://www.taskapp.example/activities/girlday.html?id=3"))
                .setup().get();
        MessageCenter bridge = new MessageCenter();
        bridge.initialize(new CordovaInterface() {
            @Override
            public Activity getActivity() {
                return page;
            }

            @Override
            public ExecutorService getThreadPool() {
                return Executors.newSingleThreadExecutor();
            }
        }, null);
        JSONArray takePartIn = new JSONArray("[{\"action\":\"takePartIn\",\"param\":{\"activity_id\":3}}]");
        assertTrue(bridge.execute(MessageCenter.ACTION, takePartIn, new CallbackContext()));
        // A second tap within a second is not taken.
        assertTrue(bridge.execute(MessageCenter.ACTION, takePartIn, new CallbackContext()));
        Intent open = shadowOf(page).getNextStartedActivity();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("3", open.getStringExtra("activity_id"));

        AttendGirlDayActivity form = Robolectric.buildActivity(AttendGirlDayActivity.class, open).setup().get();
        form.findViewById(R.id.shcool_choose).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("content", "浙江大学"));
        form.findViewById(R.id.type_choose).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) form.findViewById(R.id.detail_edit)).setText("我来参加");
        form.findViewById(R.id.submit_btn).performClick();
        assertEquals("请选择一张照片", ShadowToast.getTextOfLatestToast());

        // A photo from the album.
        form.findViewById(R.id.picture_iv).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] bytes = jpeg.toByteArray();
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(bytes));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));

        form.findViewById(R.id.submit_btn).performClick();
        Backend.settle(2000);
        Dialog done = ShadowDialog.getLatestDialog();
        String status = ((TextView) done.findViewById(R.id.alert_message_text)).getText().toString();
        assertTrue(status, status.startsWith("报名成功"));
        done.findViewById(R.id.alert_ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(status.contains("第" + shadowOf(form).getResultIntent().getStringExtra("info") + "位"));

        // Signing up again is refused.
        form.findViewById(R.id.submit_btn).performClick();
        Backend.settle(2000);
        assertEquals("您已经报过名了", ShadowToast.getTextOfLatestToast());
    }


}
