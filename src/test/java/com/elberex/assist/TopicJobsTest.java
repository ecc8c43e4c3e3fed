package com.elberex.assist;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elberex.bean.PTopicBean;
import com.elberex.fragment.TopicFragment;
import com.elberex.service.TopicService;
import com.elberex.utility.SharedData;
import com.elberex.utility.WebTool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The topic jobs: the home topic feed, circles (join, post), short and long topics (like, comment,
 * reply, gift, vote, share), choosing circles on the first start and my circles.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {

    @Test
    public void topicFeedShowsHotCirclesAndTakesALikeAGiftAndAReport() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        String title = "食堂新开了窗口 " + System.nanoTime();
        post("topics.json", "circle_id", "1", "title", title);
        SharedData.getInstance().set("first_topic_start", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle(2500);
        TopicFragment feed = topicFragment(main);
        assertEquals(get("circles.json").getJSONArray("circles").getJSONObject(0).getString("name"),
                text(main, R.id.tt_tv1));
        ViewGroup list = (ViewGroup) feed.getScrollableView();
        // The first and the last topic row open their own topic.
        ListView rows = (ListView) list;
        for (int p : new int[]{rows.getHeaderViewsCount(), rows.getCount() - rows.getFooterViewsCount() - 1}) {
            rows.performItemClick(null, p, 0);
            assertEquals(((PTopicBean) rows.getItemAtPosition(p)).getId(),
                    shadowOf(main).getNextStartedActivity().getIntExtra("id", -1));
        }
        View row = row(main, list, title);
        row.findViewById(R.id.ftopic_love_linear).performClick();
        Backend.settle(1500);
        row = row(main, list, title);
        assertEquals("1", text(row, R.id.love_count_tv));

        row.findViewById(R.id.ftopic_gift_linear).performClick();
        Dialog gift = ShadowDialog.getLatestDialog();
        gift.findViewById(R.id.dgift_three_rose_linear).performClick();
        gift.findViewById(R.id.dgift_admire_btn).performClick();
        Backend.settle(1500);
        assertEquals("赞赏成功", ShadowToast.getTextOfLatestToast());
        row = row(main, list, title);
        assertEquals("3", text(row, R.id.ftopic_gift_count_tv));

        row.findViewById(R.id.ftopic_report_linear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("topic", report.getStringExtra("type"));
    }

    @Test
    public void browseCirclesJoinOneAndPostATopicWithAPhoto() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        TopicCircleActivity circles = Robolectric.buildActivity(TopicCircleActivity.class).setup().get();
        Backend.settle(1500);
        RecyclerView grid = (RecyclerView) circles.findViewById(R.id.circle_recyclerview);
        row(circles, grid, "考研互助").performClick();
        TopicListActivity list = Robolectric.buildActivity(TopicListActivity.class,
                shadowOf(circles).getNextStartedActivity()).setup().get();
        Backend.settle(1500);
        Button right = (Button) list.findViewById(R.id.topbar_right_btn);
        assertEquals("加入", right.getText().toString());
        right.performClick();
        Backend.settle(1500);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("发布", right.getText().toString());

        right.performClick();
        ContributeActivity write = Robolectric.buildActivity(ContributeActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        Backend.settle(1000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        write.findViewById(R.id.contribute_img1).performClick();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo());
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));
        ((EditText) write.findViewById(R.id.contribute_content_edit)).setText("有没有一起复习数学的");
        write.findViewById(R.id.pub_tv).performClick();
        assertTrue(write.isFinishing());

        Intent posting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(TopicService.class, posting).create().handleIntent();
        Backend.settle(1500);
        assertEquals("发送成功", text(list, R.id.progress_tv));
        assertNotNull(row(list, (RecyclerView) list.findViewById(R.id.swipe_target), "有没有一起复习数学的"));
        int id = get("circles/4.json").getJSONArray("topics").getJSONObject(0).getInt("id");
        assertEquals(1, get("topics/" + id + ".json").getJSONObject("topics").getJSONArray("image_urls").length());
    }

    @Test
    public void shortTopicTakesALikeAReplyACommentAGiftAndAShare() throws Exception {
        JSONObject author = Backend.loggedIn(Backend.newPhone(), "secret1");
        int id = post("topics.json", "circle_id", "1", "title", "晚上有人去图书馆吗").getJSONObject("data")
                .getJSONObject("topic").getInt("id");
        post("topics/" + id + "/comment.json", "topic_id", "" + id, "content", "我去");
        SharedData.getInstance().logout();
        NewTopicActivity guest = Robolectric.buildActivity(NewTopicActivity.class, new Intent().putExtra("id", id))
                .setup().get();
        Backend.settle(1500);
        row(guest, (RecyclerView) guest.findViewById(R.id.swipe_target), "我去").performClick();
        assertEquals("@" + author.getString("nickname"),
                ((EditText) guest.findViewById(R.id.topicdetails_comment_edit)).getHint().toString());
        Backend.loggedIn(Backend.newPhone(), "secret1");
        NewTopicActivity topic = Robolectric.buildActivity(NewTopicActivity.class, new Intent().putExtra("id", id))
                .setup().get();
        Backend.settle(1500);
        RecyclerView list = (RecyclerView) topic.findViewById(R.id.swipe_target);
        assertNotNull(row(topic, list, "晚上有人去图书馆吗"));

        topic.findViewById(R.id.topicdetails_like_relative).performClick();
        Backend.settle(1000);
        assertEquals("1", text(topic, R.id.topicdetails_like_text));

        row(topic, list, "我去").performClick();
        EditText edit = (EditText) topic.findViewById(R.id.topicdetails_comment_edit);
        assertEquals("@" + author.getString("nickname"), edit.getHint().toString());
        edit.setText("一起");
        topic.findViewById(R.id.topicdetails_send_btn).performClick();
        Backend.settle(1000);
        assertNotNull(row(topic, list, "回复" + author.getString("nickname") + ":一起"));
        edit.setText("带上我");
        topic.findViewById(R.id.topicdetails_send_btn).performClick();
        Backend.settle(1000);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(topic, R.id.topicdetails_message_text));

        topic.findViewById(R.id.newtopic_reward_linear).performClick();
        Dialog gift = ShadowDialog.getLatestDialog();
        gift.findViewById(R.id.dgift_one_daimond_linear).performClick();
        gift.findViewById(R.id.dgift_admire_btn).performClick();
        Backend.settle(1000);
        assertEquals("1", text(topic, R.id.newtopic_reward_count_tv));

        topic.findViewById(R.id.topbar_right_btn).performClick();
        assertEquals("没有安装应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longTopicTakesAVoteALikeACommentAndAGift() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        TopicdetailsActivity topic = Robolectric.buildActivity(TopicdetailsActivity.class,
                new Intent().putExtra("id", 1)).setup().get();
        Backend.settle(1500);
        pageLoaded(topic);
        ViewGroup options = (ViewGroup) topic.findViewById(R.id.header_noticket_listview);
        row(topic, options, "代买饭菜").findViewById(R.id.noticket_choice_img).performClick();
        topic.findViewById(R.id.header_isbtn_linear).performClick();
        Backend.settle(1000);
        assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
        pageLoaded(topic);
        assertEquals("我已投票", text(topic, R.id.header_vote_text));
        JSONObject poll = get("topics/1.json").getJSONObject("topics");
        assertEquals(poll.getJSONArray("option_count").getJSONObject(1).getInt("value") + "票",
                text(row(topic, options, "代买饭菜"), R.id.ticket_count_text));

        topic.findViewById(R.id.topicdetails_like_relative).performClick();
        Backend.settle(1000);
        assertEquals(get("topics/1.json").getJSONObject("topics").getString("likes"),
                text(topic, R.id.topicdetails_like_text));

        ((EditText) topic.findViewById(R.id.topicdetails_comment_edit)).setText("希望多些代取快递的");
        topic.findViewById(R.id.topicdetails_send_btn).performClick();
        Backend.settle(1000);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        topic.onRefresh();
        Backend.settle(1000);
        pageLoaded(topic);
        assertNotNull(row(topic, (ViewGroup) topic.findViewById(R.id.swipe_target), "希望多些代取快递的"));

        topic.findViewById(R.id.topic_reward_linear).performClick();
        Dialog gift = ShadowDialog.getLatestDialog();
        gift.findViewById(R.id.dgift_one_rose_linear).performClick();
        gift.findViewById(R.id.dgift_admire_btn).performClick();
        Backend.settle(1000);
        assertEquals(get("topics/1.json").getJSONObject("topics").getString("gifts"),
                text(topic, R.id.topic_reward_count_tv));
    }

    @Test
    public void aMultiChoicePollCountsEveryTickedOption() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        TopicdetailsActivity topic = Robolectric.buildActivity(TopicdetailsActivity.class,
                new Intent().putExtra("id", 3)).setup().get();
        Backend.settle(1500);
        pageLoaded(topic);
        ViewGroup options = (ViewGroup) topic.findViewById(R.id.header_noticket_listview);
        row(topic, options, "上午").findViewById(R.id.noticket_choice_img).performClick();
        row(topic, options, "晚上").findViewById(R.id.noticket_choice_img).performClick();
        topic.findViewById(R.id.header_isbtn_linear).performClick();
        Backend.settle(1000);
        pageLoaded(topic);
        assertEquals("1票", text(row(topic, options, "上午"), R.id.ticket_count_text));
        assertEquals("1票", text(row(topic, options, "晚上"), R.id.ticket_count_text));
        JSONObject poll = get("topics/3.json").getJSONObject("topics");
        assertEquals(1, poll.getJSONArray("option_count").getJSONObject(0).getInt("value"));
        assertEquals(1, poll.getJSONArray("option_count").getJSONObject(2).getInt("value"));
    }

    @Test
    public void firstLoggedInStartAsksForInterestCirclesAndJoinsThem() throws Exception {
        JSONObject me = Backend.loggedIn(Backend.newPhone(), "secret1");
        SharedData.getInstance().set("first_topic_start", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectCircleActivity.class.getName(), ask.getComponent().getClassName());
        assertFalse(SharedData.getInstance().getBooleanDefValueTrue("first_topic_start"));

        SelectCircleActivity pick = Robolectric.buildActivity(SelectCircleActivity.class, ask).setup().get();
        Backend.settle(1500);
        RecyclerView grid = (RecyclerView) pick.findViewById(R.id.circle_recyclerview);
        row(pick, grid, "吃货联盟").performClick();
        row(pick, grid, "运动健身").performClick();
        pick.findViewById(R.id.circle_confirm_btn).performClick();
        Backend.settle(1000);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pick.isFinishing());
        String mine = get("users/" + me.getInt("id") + "/circles.json").getJSONArray("circles").toString();
        assertTrue(mine.contains("吃货联盟") && mine.contains("运动健身") && !mine.contains("考研互助"));
    }

    @Test
    public void myCirclesListsTheJoinedOnesAndLeavesOne() throws Exception {
        JSONObject me = Backend.loggedIn(Backend.newPhone(), "secret1");
        post("circles/subscribe.json", "user_id", me.getString("id"), "circle_id[]", "3");
        MyTopicActivity my = Robolectric.buildActivity(MyTopicActivity.class).setup().get();
        Backend.settle(1500);
        assertEquals("话题圈(2)", text(my, R.id.tv_title));
        ListView list = (ListView) my.findViewById(R.id.swipe_target);
        View parttime = row(my, list, "兼职吐槽");
        list.getOnItemLongClickListener().onItemLongClick(list, parttime, list.indexOfChild(parttime), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        Backend.settle(1000);
        assertEquals("已退出圈子", ShadowToast.getTextOfLatestToast());
        assertNull(row(my, list, "兼职吐槽"));
        assertEquals(0, get("users/" + me.getInt("id") + "/circles.json").getJSONArray("circles").length());

        list.performItemClick(row(my, list, "校园广场"), 0, 0);
        assertEquals(1, shadowOf(my).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void likesAreCountedPerUser() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        int id = post("topics.json", "circle_id", "1", "title", "周末去爬山").getJSONObject("data")
                .getJSONObject("topic").getInt("id");
        post("topics/" + id + "/comment.json", "topic_id", "" + id, "content", "算我一个");
        post("topics/" + id + "/like.json", "target", "topic", "target_id", "" + id);
        Backend.loggedIn(Backend.newPhone(), "secret1");
        NewTopicActivity topic = Robolectric.buildActivity(NewTopicActivity.class, new Intent().putExtra("id", id))
                .setup().get();
        Backend.settle(1500);
        topic.findViewById(R.id.topicdetails_like_relative).performClick();
        Backend.settle(1000);
        assertEquals("2", text(topic, R.id.topicdetails_like_text));
        topic.findViewById(R.id.topicdetails_like_relative).performClick();
        Backend.settle(1000);
        assertEquals("1", text(topic, R.id.topicdetails_like_text));
        // A comment's likes are its own, although the short topic screen sends them under the comment's id.
        ViewGroup comments = (ViewGroup) topic.findViewById(R.id.swipe_target);
        row(topic, comments, "算我一个").findViewById(R.id.topicitem_onclick_relative).performClick();
        Backend.settle(1000);
        assertEquals("1", text(row(topic, comments, "算我一个"), R.id.topicitem_count_text));
        assertEquals(1, get("topics/" + id + ".json").getJSONObject("topics").getInt("likes"));
    }

    @Test
    public void onlyMembersPostAndChoosingNoCircleIsRefused() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        TopicListActivity list = Robolectric.buildActivity(TopicListActivity.class, new Intent().putExtra("id", 2))
                .setup().get();
        Backend.settle(1500);
        assertEquals("加入", ((Button) list.findViewById(R.id.topbar_right_btn)).getText().toString());
        Intent posting = new Intent().putStringArrayListExtra("url_list", new ArrayList<String>())
                .putExtra("circle_id", "2").putExtra("content", "能发吗");
        Robolectric.buildIntentService(TopicService.class, posting).create().handleIntent();
        Backend.settle(500);
        assertEquals("发送失败", text(list, R.id.progress_tv));
        assertEquals("请先加入该圈子", ShadowToast.getTextOfLatestToast());

        SelectCircleActivity pick = Robolectric.buildActivity(SelectCircleActivity.class).setup().get();
        Backend.settle(1500);
        pick.findViewById(R.id.circle_confirm_btn).performClick();
        Backend.settle(1000);
        assertEquals("请选择圈子", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());
    }

    @Test
    public void aCircleListsTenTopicsAPageAndLoadsTheRest() throws Exception {
        JSONObject me = Backend.loggedIn(Backend.newPhone(), "secret1");
        post("circles/subscribe.json", "user_id", me.getString("id"), "circle_id[]", "5");
        for (int i = 0; i < 11; i++) {
            post("topics.json", "circle_id", "5", "title", "美食推荐 " + i);
        }
        TopicListActivity list = Robolectric.buildActivity(TopicListActivity.class, new Intent().putExtra("id", 5))
                .setup().get();
        Backend.settle(1500);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.swipe_target);
        assertEquals(11, rows.getAdapter().getItemCount());
        list.onLoadMore();
        Backend.settle(1000);
        assertEquals(12, rows.getAdapter().getItemCount());
        list.onLoadMore();
        assertEquals(list.getString(R.string.data_done), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The article's web page has finished loading (the device's web view tells the screen so). */
    private static void pageLoaded(TopicdetailsActivity a) {
        WebView page = (WebView) a.findViewById(R.id.topicdetails_markdownView);
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
    }

    private static JSONObject get(String path) throws Exception {
        return new JSONObject(WebTool.getResponseString(Backend.API + path, null)).getJSONObject("data");
    }

    /** Posts as the logged-in user; returns the whole answer. */
    private static JSONObject post(String path, String... form) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < form.length; i += 2) {
            map.put(form[i], form[i + 1]);
        }
        return new JSONObject(WebTool.post(Backend.API + path, map));
    }

    private static TopicFragment topicFragment(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof TopicFragment) {
                    return (TopicFragment) child;
                }
            }
            if (f instanceof TopicFragment) {
                return (TopicFragment) f;
            }
        }
        throw new AssertionError("no topic tab");
    }

    /** A small JPEG in the app's files, as the photo picker hands back. */
    private static String photo() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick" + System.nanoTime() + ".jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f.getAbsolutePath();
    }

    /** Lays the screen out and returns the list row showing the text. */
    private static View row(Activity a, ViewGroup list, String text) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean contains(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
