package com.elberex.assist;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elberex.pickerview.lib.WheelView;
import com.elberex.utility.SharedData;
import com.elberex.utility.WebTool;
import com.elberex.view.CreateTaskDialog;
import com.elberex.view.ImageGroupView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the time, picker and pager classes, the picture grid and create-task panel, and what the launcher shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayRulesTest {

    private static JSONObject post(String path, String... kv) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) form.put(kv[i], kv[i + 1]);
        return new JSONObject(WebTool.post(Backend.API + path, form)).getJSONObject("data");
    }

    private static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** TimeFormat and AndroidTool times on the task detail screen: time left, age, day, comment time. */
    @Test
    public void taskAndCommentTimes() throws Exception {
        JSONObject me = Backend.loggedIn(Backend.newPhone(), "abc123");
        long now = System.currentTimeMillis() / 1000;
        String[][] cases = {
                {String.valueOf(now + 26 * 3600 + 1800), "剩余1天2时"},
                {String.valueOf(now + 1800), "剩余(29|30)分\\d+秒"},
                {String.valueOf(now - 3600), new SimpleDateFormat("yyyy-MM-dd").format(new Date())},
        };
        for (String[] c : cases) {
            String id = post("users/" + me.getString("id") + "/tasks.json", "task[name]", "取快递",
                    "task[price]", "3", "task[addr]", "图书馆", "task[addr_memo]", "三楼",
                    "task[latitude]", "30.5", "task[longitude]", "114.3", "task[begin_at]", c[0],
                    "task[task_type]", "buy", "tag", "快递").getJSONObject("task").getString("id");
            long said = 0;
            if (c == cases[0]) {
                said = post("taskcomments.json", "comment", "几点到？", "user_id", me.getString("id"),
                        "task_id", id).getJSONObject("taskcomment").getLong("created_at");
            }
            TaskDetailActivity d = Robolectric.buildActivity(TaskDetailActivity.class,
                    new Intent().putExtra("task_id", id)).setup().get();
            Backend.settle(1500);
            String left = text(d, R.id.task_limit_time);
            assertTrue(left, left.matches(c[1]));
            String age = text(d, R.id.task_time);
            assertTrue(age, age.matches("\\d+秒前"));
            if (said != 0) {
                ListView comments = (ListView) d.findViewById(R.id.comment_lv);
                String shown = text(comments.getAdapter().getView(0, null, comments), R.id.tv_com_time);
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(said * 1000);
                assertTrue(shown, shown.contains(String.format(":%02d", at.get(Calendar.MINUTE)))
                        && shown.contains(String.valueOf(at.get(Calendar.DAY_OF_MONTH))));
            }
        }
    }

    /** A drag on a WheelView as a finger would make it: dy pixels, up when negative. */
    private static void drag(View wheel, int dy) {
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int i = 1; i <= 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 10, 100 + dy * i / 4, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    private static String shown(View picker, int id) {
        WheelView w = (WheelView) picker.findViewById(id);
        return w.getAdapter().getItem(w.getCurrentItem());
    }

    /**
     * The publish screen's time picker: it opens on the date already chosen, the day follows the
     * month's length, and the picked time is written back in the screen's form.
     */
    @Test
    public void publishTimePicker() throws Exception {
        ExpressPublishActivity p = Robolectric.buildActivity(ExpressPublishActivity.class).setup().get();
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        ((TextView) p.findViewById(R.id.txt_date)).setText(year + "-01-31 08:05");
        p.findViewById(R.id.date_re).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(Arrays.asList(String.valueOf(year), "01", "31", "08", "05"), Arrays.asList(
                shown(picker, R.id.views_time_year), shown(picker, R.id.views_time_month),
                shown(picker, R.id.views_time_day), shown(picker, R.id.views_time_hour),
                shown(picker, R.id.views_time_min)));

        drag(picker.findViewById(R.id.views_time_month), -60);
        int february = YearMonth.of(year, 2).lengthOfMonth();
        assertEquals("02", shown(picker, R.id.views_time_month));
        assertEquals(String.valueOf(february), shown(picker, R.id.views_time_day));
        picker.findViewById(R.id.views_time_submit).performClick();
        assertEquals(year + "-02-" + february + " 08:05", text(p, R.id.txt_date));
    }

    /** The publish screen refuses a money that is no number, such as a lone decimal point. */
    @Test
    public void publishRefusesAMoneyThatIsNoNumber() throws Exception {
        ExpressPublishActivity p = Robolectric.buildActivity(ExpressPublishActivity.class).setup().get();
        ((EditText) p.findViewById(R.id.desc_edit)).setText("取快递");
        ((EditText) p.findViewById(R.id.txt_money)).setText(".");
        p.findViewById(R.id.pub_tv).performClick();
        assertEquals("任务金额至少为1元钱!", ShadowToast.getTextOfLatestToast());
    }

    /** The launcher on a normal start: no update, reconnect or enter controls, and Back asks before leaving. */
    @Test
    public void launcherOnANormalStart() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Backend.settle(2500);
        for (int id : new int[]{R.id.update_progress, R.id.update_text, R.id.reconnect_btn, R.id.button}) {
            assertFalse(home.findViewById(id).isShown());
        }
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.touch_to_exit), ShadowToast.getTextOfLatestToast());
    }

    /** The first start: after the guide the launcher opens the main screen once, also when it is back in front. */
    @Test
    public void launcherOpensTheMainScreenOnceAfterTheGuide() throws Exception {
        SharedData.getInstance().set("first_start", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent guide = null;
        for (int i = 0; i < 40 && guide == null; i++) {
            Backend.settle(250);
            guide = shadowOf(home.get()).getNextStartedActivity();
        }
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        home.pause().stop().restart();
        shadowOf(home.get()).receiveResult(guide, Activity.RESULT_OK, null);
        home.resume();
        Backend.settle(3500);
        assertEquals(MainActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    /** The photo pager over the publish screen's pictures: the trash removes the page shown. */
    @Test
    public void photoPagerDeletesThePageShown() throws Exception {
        ArrayList<String> photos = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"));
        showBigViewPagerActivity v = Robolectric.buildActivity(showBigViewPagerActivity.class, new Intent()
                .putStringArrayListExtra("imageList", photos).putExtra("deleteId", 2).putExtra("tag", "earnmoney"))
                .setup().get();
        ViewPager pager = (ViewPager) v.findViewById(R.id.vp);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("○ ● ○", text(v, R.id.dots));

        v.findViewById(R.id.topbar_right_btn).performClick();
        Backend.settle(100);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, pager.getChildCount());
        v.findViewById(R.id.topbar_left_btn).performClick();
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/c.jpg"),
                shadowOf(v).getResultIntent().getStringArrayListExtra("vpList"));
    }

    /** The short topic's picture grid: updates in one frame leave one grid. */
    @Test
    public void imageGridRebuiltTwiceInOneFrameShowsOneGrid() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ImageGroupView grid = new ImageGroupView(a);
        a.setContentView(grid);
        grid.setmUrl("a.jpg");
        grid.setmUrl("b.jpg");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, grid.getChildCount());
    }

    /** The create-task panel from its context alone: opens on its own layout, rows in sp, cancel closes it. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void createTaskPanelOpensScalesItsRowsOnceAndCancels() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        CreateTaskDialog panel = new CreateTaskDialog(a);
        panel.show();
        panel.setData(Arrays.asList("跑腿"));
        ViewGroup row = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.parent_linear)).getChildAt(0);
        assertEquals(48f, ((TextView) row.getChildAt(0)).getTextSize(), 0.5f);
        panel.findViewById(R.id.pop_cancel_relative).performClick();
        assertFalse(panel.isShowing());
    }
}
