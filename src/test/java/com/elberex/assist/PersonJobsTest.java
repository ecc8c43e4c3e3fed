package com.elberex.assist;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elberex.fragment.MyFragment;
import com.elberex.fragment.PHistroyRemarkFrament;
import com.elberex.fragment.PTaskFragment;
import com.elberex.fragment.PTopicFragment;

import com.elberex.utility.SharedData;
import com.elberex.utility.WebTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import mivitro.sample.LoginSampleHelper;
import swipetoloadlayout.SwipeToLoadLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The person and profile jobs, driven through their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonJobsTest {

    @Test
    public void homePageWithFollowAndUnfollow() throws Exception {
        JSONObject other = Backend.loggedIn(Backend.newPhone(), "secret1");
        call("POST", "topics.json", "circle_id", "1", "author", other.getString("id"), "title", "周末一起去爬山");
        call("POST", "users/" + other.getString("id") + "/friend_verify.json", "setting", "diamond");
        JSONObject me = Backend.loggedIn(Backend.newPhone(), "secret1");

        PersonActivity page = open(PersonActivity.class, new Intent().putExtra("user_id", other.getString("id")));
        assertEquals(other.getString("nickname"), text(page, R.id.person_name_text));
        assertEquals("送钻石关注", text(page, R.id.person_friends_text));
        assertEquals(page.getString(R.string.friends) + " 0", text(page, R.id.person_friendnum_text));
        RecyclerView steams = list(page, MyFragment.class);
        assertEquals(1, steams.getAdapter().getItemCount());

        page.findViewById(R.id.person_friends_text).performClick();
        Backend.settle(800);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("发消息", text(page, R.id.person_friends_text));
        assertEquals(page.getString(R.string.friends) + " 1", text(page, R.id.person_friendnum_text));
        assertEquals(other.getInt("id"), call("GET", "users/" + me.getString("id") + "/friends.json")
                .getJSONArray("friends").getJSONObject(0).getInt("id"));

        page.findViewById(R.id.person_contribute_tv).performClick();
        Backend.settle(800);
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("送钻石关注", text(page, R.id.person_friends_text));
        assertEquals(0, call("GET", "users/" + me.getString("id") + "/friends.json").getJSONArray("friends").length());

        PersonActivity own = open(PersonActivity.class, new Intent().putExtra("user_id", me.getString("id")));
        assertEquals(View.GONE, own.findViewById(R.id.person_friends_text).getVisibility());
        assertEquals("编辑", text(own, R.id.person_contribute_tv));
        own.findViewById(R.id.person_contribute_tv).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPersonsTopicsTabLoadsThePageAfterTheFirstTen() throws Exception {
        JSONObject other = Backend.loggedIn(Backend.newPhone(), "secret1");
        for (int i = 0; i < 12; i++) call("POST", "topics.json", "circle_id", "1", "title", "跑腿心得 " + i);
        Backend.loggedIn(Backend.newPhone(), "secret1");
        PersonActivity page = open(PersonActivity.class, new Intent().putExtra("user_id", other.getString("id")));
        RecyclerView topics = list(page, PTopicFragment.class);
        assertEquals(10, topics.getAdapter().getItemCount());
        ((SwipeToLoadLayout) topics.getParent()).setLoadingMore(true);
        Backend.settle(800);
        assertEquals(12, topics.getAdapter().getItemCount());

        Intent opened = loadMoreAndTapTheSixthRow(page, list(page, MyFragment.class));
        int sixth = call("GET", "users/" + other.getString("id") + "/info.json?filter=topics&page=1&per_page=10")
                .getJSONArray("topics").getJSONObject(5).getInt("id");
        assertEquals(sixth, opened.getIntExtra("id", 0));
    }

    @Test
    public void aPersonsTasksTabOpensAFirstPageTaskAfterLoadingMore() throws Exception {
        JSONObject other = Backend.loggedIn(Backend.newPhone(), "secret1");
        for (int i = 0; i < 12; i++) {
            call("POST", "users/" + other.getString("id") + "/tasks.json", "task[name]", "旧书 " + i, "task[price]", "1",
                    "task[addr]", "三号楼", "task[task_type]", "sell", "tag", "二手",
                    "task[begin_at]", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        }
        Backend.loggedIn(Backend.newPhone(), "secret1");
        PersonActivity page = open(PersonActivity.class, new Intent().putExtra("user_id", other.getString("id")));
        RecyclerView tasks = list(page, PTaskFragment.class);
        assertEquals(10, tasks.getAdapter().getItemCount());
        Intent opened = loadMoreAndTapTheSixthRow(page, tasks);
        String sixth = call("GET", "users/" + other.getString("id") + "/info.json?filter=tasks&page=1&per_page=10")
                .getJSONArray("tasks").getJSONObject(5).getString("id");
        assertEquals(sixth, opened.getStringExtra("task_id"));
    }

    /** Pulls a tab's list up for its second page, then taps its sixth row, one of the first page: what the tap opens. */
    private static Intent loadMoreAndTapTheSixthRow(PersonActivity page, RecyclerView list) throws Exception {
        ((SwipeToLoadLayout) list.getParent()).setLoadingMore(true);
        Backend.settle(800);
        assertEquals(12, list.getAdapter().getItemCount());
        list.scrollToPosition(5);
        row(list, 5).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void aPersonsTaskCardAnswersTheFirstTap() throws Exception {
        JSONObject me = Backend.loggedIn(Backend.newPhone(), "secret1");
        call("POST", "users/" + me.getString("id") + "/tasks.json", "task[name]", "帮取快递", "task[price]", "5",
                "task[addr]", "图书馆", "task[begin_at]", String.valueOf(System.currentTimeMillis() / 1000 + 86400),
                "task[task_type]", "buy", "tag", "快递");
        PersonActivity own = open(PersonActivity.class, new Intent().putExtra("user_id", me.getString("id")));
        row(list(own, PTaskFragment.class), 0).findViewById(R.id.get_btn).performClick();
        assertEquals("您不能抢自己创建的任务哦！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eraseBadReviewWithCard() throws Exception {
        JSONObject me = Backend.loggedIn(Backend.newPhone(), "secret1");
        JSONObject other = Backend.loggedIn(Backend.newPhone(), "secret1");
        review(me, other, "1", "态度很差");
        login(me);
        String card = card(me, "erase_remark");

        PersonActivity page = open(PersonActivity.class, new Intent().putExtra("user_id", me.getString("id"))
                .putExtra("from", "backpack").putExtra("card_id", card));
        RecyclerView remarks = list(page, PHistroyRemarkFrament.class);
        assertEquals(2, remarks.getAdapter().getItemCount());
        row(remarks, 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        Backend.settle(800);
        assertEquals("消除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, remarks.getAdapter().getItemCount());
        assertEquals(0, call("GET", "users/" + me.getString("id") + "/comments.json?type=receive&page=1")
                .getJSONArray("comments").length());
    }

    @Test
    public void editProfile() throws Exception {
        JSONObject me = Backend.loggedIn(Backend.newPhone(), "secret1");
        String id = me.getString("id");
        LoginSampleHelper.getInstance().initIMKit(me.getString("name"), "app-key");
        ProfileActivity profile = open(ProfileActivity.class, new Intent());
        assertEquals(me.getString("nickname"), text(profile, R.id.name_tv));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profile.findViewById(R.id.head_v).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(profile).getNextStartedActivity();
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // The crop app writes the cropped picture where the crop intent asks.
        Intent crop = shadowOf(profile).getNextStartedActivity();
        byte[] cropped = Files.readAllBytes(photo().toPath());
        shadowOf(profile.getContentResolver()).registerInputStreamSupplier(
                (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), () -> new ByteArrayInputStream(cropped));
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Backend.settle(1500);

        profile.findViewById(R.id.name_tv).performClick();
        EditActivity edit = open(EditActivity.class, shadowOf(profile).peekNextStartedActivity());
        type(edit, R.id.name_edit, "小明同学");
        edit.findViewById(R.id.topbar_right_btn).performClick();
        back(profile, edit);

        profile.findViewById(R.id.gender_tv).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Backend.settle(800);

        profile.findViewById(R.id.birth_tv).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2000, 4, 10);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle(800);

        profile.findViewById(R.id.school_tv).performClick();
        ChooseSchoolActivity school = open(ChooseSchoolActivity.class, shadowOf(profile).peekNextStartedActivity());
        // A search cancelled by its icon brings the provinces back.
        type(school, R.id.search_edit, "浙江");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Backend.settle(800);
        assertEquals(View.GONE, school.findViewById(R.id.province_lv).getVisibility());
        school.findViewById(R.id.search_cancel).performClick();
        assertEquals(View.VISIBLE, school.findViewById(R.id.province_lv).getVisibility());
        pick(school, R.id.province_lv, "浙江");
        pick(school, R.id.school_lv, "浙江大学");
        school.findViewById(R.id.topbar_right_btn).performClick();
        back(profile, school);

        profile.findViewById(R.id.location_tv).performClick();
        ChooseLocationActivity area = open(ChooseLocationActivity.class, shadowOf(profile).peekNextStartedActivity());
        pick(area, R.id.province_lv, "浙江");
        pick(area, R.id.city_lv, "杭州市");
        pick(area, R.id.area_lv, "西湖区");
        area.findViewById(R.id.topbar_right_btn).performClick();
        back(profile, area);
        assertEquals("修改个人信息成功!", ShadowToast.getTextOfLatestToast());

        JSONObject user = call("GET", "users/" + id + ".json").getJSONObject("user");
        assertTrue(user.getString("avatar").startsWith("/res/ugc/"));
        assertEquals("小明同学", user.getString("nickname"));
        assertEquals("female", user.getString("gender"));
        assertEquals("2000-5-10", user.getString("birthday"));
        assertEquals("金牛座", user.getString("astro"));
        assertEquals("浙江大学", user.getString("school"));
        assertEquals("浙江-杭州市-西湖区", user.getString("province") + "-" + user.getString("city") + "-" + user.getString("district"));
        assertEquals("金牛座", text(profile, R.id.constellation_tv));

        profile.findViewById(R.id.email_linear).performClick();
        EmailActivity email = open(EmailActivity.class, shadowOf(profile).getNextStartedActivity());
        ((EditText) email.findViewById(R.id.email_edit1)).setText("xiaoming@example.com");
        email.findViewById(R.id.eamil_btn).performClick();
        Backend.settle(800);
        assertEquals("邮箱认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(email.isFinishing());

        profile.findViewById(R.id.emergency_contact_linear).performClick();
        EmergencyContactActivity contact = open(EmergencyContactActivity.class, shadowOf(profile).getNextStartedActivity());
        type(contact, R.id.address_et, "浙江杭州");
        type(contact, R.id.name_et, "王老师");
        type(contact, R.id.phone_et, "13800000001");
        type(contact, R.id.name_et2, "李四");
        type(contact, R.id.phone_et2, "13800000002");
        type(contact, R.id.card_et2, "11010519491231002X");
        contact.findViewById(R.id.relation_linear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_teacher_relative).performClick();
        contact.findViewById(R.id.relation_linear2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_father_relative).performClick();
        contact.findViewById(R.id.confirm_upload_btn).performClick();
        Backend.settle(800);
        assertEquals("紧急联系上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals("950004", call("GET", "users/" + id + ".json").getJSONObject("user")
                .getJSONObject("validate_user_borrow").getString("validate"));
    }

    @Test
    public void verifyIdentity() throws Exception {
        JSONObject me = Backend.loggedIn(Backend.newPhone(), "secret1");
        RealNameActivity realName = open(RealNameActivity.class, new Intent());
        type(realName, R.id.service_pwd_et, "123456");
        type(realName, R.id.dormitory_et, "5号楼301");
        realName.findViewById(R.id.confrim_upload_btn).performClick();
        Backend.settle(800);
        assertTrue(realName.isFinishing());

        SchoolRoolActivity status = open(SchoolRoolActivity.class, new Intent());
        type(status, R.id.stauts_et, "A1B2C3D4E5F6G7H8");
        status.findViewById(R.id.confrim_upload_btn).performClick();
        Backend.settle(800);
        assertEquals("学籍提交成功", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        VideoApproveActivity video = open(VideoApproveActivity.class, new Intent());
        // Nothing picked yet: the confirm button sends nothing.
        video.findViewById(R.id.confirm_upload_btn).performClick();
        assertFalse(video.isFinishing());
        for (int side : new int[]{R.id.idcard_positive_img, R.id.idcard_reverse_img}) {
            video.findViewById(side).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_relative).performClick();
            shadowOf(video).receiveResult(shadowOf(video).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(photo())));
        }
        video.findViewById(R.id.video_approve_img).performClick();
        shadowOf(video).receiveResult(shadowOf(video).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", photo().getPath()));
        video.findViewById(R.id.confirm_upload_btn).performClick();
        Backend.settle(1500);
        if (!video.isFinishing()) {
            // the video's upload ended before a photo's: the button now offers to send again
            video.findViewById(R.id.confirm_upload_btn).performClick();
            Backend.settle(800);
        }
        assertEquals("视频认证成功", ShadowToast.getTextOfLatestToast());

        JSONObject status2 = call("GET", "users/" + me.getString("id") + "/credit.json").getJSONObject("status");
        for (String k : new String[]{"realname_auth", "mobile_auth", "school_auth", "video_auth"}) assertTrue(k, status2.getBoolean(k));
    }

    @Test
    public void wearPendant() throws Exception {
        JSONObject me = Backend.loggedIn(Backend.newPhone(), "secret1");
        PendantActivity pendants = open(PendantActivity.class, new Intent());
        ListView list = (ListView) pendants.findViewById(R.id.lv);
        assertEquals(4, list.getAdapter().getCount());
        list.getAdapter().getView(3, null, list).findViewById(R.id.re1).performClick();
        assertEquals("高等级头像，去升级获取吧！！", ShadowToast.getTextOfLatestToast());
        list.getAdapter().getView(1, null, list).findViewById(R.id.re1).performClick();
        Backend.settle(800);
        assertEquals("佩戴成功", ShadowToast.getTextOfLatestToast());
        View worn = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, worn.findViewById(R.id.used_iv01).getVisibility());
        JSONObject user = call("GET", "users/" + me.getString("id") + ".json").getJSONObject("user");
        assertEquals("萌新上路", user.getString("pendant_name"));
        assertEquals(user.getString("avatar_pendant"), SharedData.getInstance().getString("avatar_pendant"));
    }

    @Test
    public void levelTasksHistoryAndPrivileges() throws Exception {
        JSONObject me = Backend.loggedIn(Backend.newPhone(), "secret1");
        call("POST", "utilities/credit.json", "user_id", me.getString("id"), "type", "login");
        call("PUT", "users/" + me.getString("id") + ".json?user[nickname]=" + Uri.encode("阿强"));

        RankActivity rank = open(RankActivity.class, new Intent());
        assertEquals("LV1", text(rank, R.id.current_lv_tv));
        assertEquals("LV2", text(rank, R.id.next_lv_tv));
        assertEquals("当前7分  升级还需", text(rank, R.id.current_exp_tv));
        assertEquals("43", text(rank, R.id.rest_tv));
        assertEquals("已领取", text(rank, R.id.button_nick));
        for (int tick : new int[]{R.id.sign_done_iv, R.id.topic_apply_done_iv, R.id.topic_com_done_iv,
                R.id.share_done_iv, R.id.publish_done_iv, R.id.topic_sup_done_iv}) {
            assertFalse(rank.findViewById(tick).isShown());
        }
        rank.findViewById(R.id.topic_apply_re).performClick();
        assertEquals("LV2才可申请话题哦,\n快去做任务,获积分升级吧！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message_text)).getText().toString());
        ListView history = (ListView) rank.findViewById(R.id.lv);
        assertEquals(2, wrapped(history).getCount());

        rank.findViewById(R.id.lin01).performClick();
        PermissionInsActivity privilege = open(PermissionInsActivity.class, shadowOf(rank).getNextStartedActivity());
        assertEquals("头像挂件", text(privilege, R.id.name_tv));
        assertEquals("查看我的挂件", text(privilege, R.id.to_backpack_btn));

        rank.findViewById(R.id.more_per_tv).performClick();
        LevelPerActivity all = open(LevelPerActivity.class, shadowOf(rank).getNextStartedActivity());
        assertEquals(5, ((ListView) all.findViewById(R.id.lv)).getAdapter().getCount());
    }

    @Test
    public void drawerShowsLevelExperienceRankAndBalance() throws Exception {
        JSONObject me = Backend.loggedIn(Backend.newPhone(), "secret1");
        String id = me.getString("id");
        String no = call("POST", "orders/pay_order.json", "user_id", id, "amount", "8").getJSONObject("order").getString("order_no");
        call("POST", "orders/notify.json", "out_trade_no", no, "trade_status", "TRADE_SUCCESS");
        SharedData.getInstance().set("first_topic_start", false);
        MainActivity main = open(MainActivity.class, new Intent());

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        Backend.settle(1500);
        JSONObject level = call("GET", "users/" + id + "/credit.json").getJSONObject("user");
        assertEquals("LV1", text(main, R.id.lv_tv));
        assertEquals(level.getString("current_exp") + "/50", text(main, R.id.exp_tv));
        assertEquals(call("GET", "users/" + id + "/ranking.json").getJSONObject("user").getString("rank"), text(main, R.id.rank_tv));
        assertEquals("8.00元", text(main, R.id.wallet_tv));
    }

    @Test
    public void olderPersonDataScreenShowsTheCard() throws Exception {
        JSONObject other = Backend.loggedIn(Backend.newPhone(), "secret1");
        call("PUT", "users/" + other.getString("id") + ".json?user[school]=" + Uri.encode("浙江大学") + "&user[birthday]=2000-05-01");
        Backend.loggedIn(Backend.newPhone(), "secret1");

        PersonDataActivity page = open(PersonDataActivity.class, new Intent().putExtra("user_id", other.getString("id")));
        assertEquals(other.getString("nickname"), text(page, R.id.user_nickname_text));
        assertEquals("LV1", text(page, R.id.lv_tv));
        assertEquals("5/50", text(page, R.id.exp_tv));
        assertEquals("浙江大学", text(page, R.id.school_tv));
        assertEquals("2000-05-01", text(page, R.id.birth_tv));
    }

    @Test
    public void notificationsReadDeleteAndOpen() throws Exception {
        JSONObject me = Backend.loggedIn(Backend.newPhone(), "secret1");
        JSONObject other = Backend.loggedIn(Backend.newPhone(), "secret1");
        review(me, other, "5", "很准时");
        login(me);
        call("POST", "users/validate_email.json", "user[phone]", me.getString("phone"), "email", "me@example.com");

        NoticaActivity notices = open(NoticaActivity.class, new Intent());
        ListView list = (ListView) notices.findViewById(R.id.swipe_target);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(notices).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), opened.getComponent().getClassName());

        notices.findViewById(R.id.notica_system_linear).performClick();
        Backend.settle(800);
        assertEquals(1, list.getAdapter().getCount());
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        Backend.settle(800);
        assertEquals(0, call("GET", "notifications/system.json?page=1&per_page=10&user_id=" + me.getString("id"))
                .getJSONArray("notifications").length());

        notices.findViewById(R.id.notica_comment_linear).performClick();
        Backend.settle(800);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(notices).getNextStartedActivity());
    }

    @Test
    public void giftsFriendsInviteRankingAndReviewHistory() throws Exception {
        JSONObject other = Backend.loggedIn(Backend.newPhone(), "secret1");
        JSONObject me = Backend.loggedIn(Backend.newPhone(), "secret1");
        call("POST", "follows.json", "follower_id", me.getString("id"), "following_id", other.getString("id"));
        String topic = call("POST", "topics.json", "circle_id", "1", "author", me.getString("id"), "title", "晒晒宿舍")
                .getJSONObject("topic").getString("id");
        review(me, other, "2", "来得太晚");
        call("POST", "topics/" + topic + "/send_gifts.json", "user_id", other.getString("id"), "gift_type", "rose", "gift_count", "3");
        login(me);

        GiftActivity gifts = open(GiftActivity.class, new Intent());
        assertEquals("玫瑰 *3", text(gifts, R.id.mygift_rose_count_tv));
        assertEquals("钻石 *0", text(gifts, R.id.mygift_diamond_count_tv));
        gifts.findViewById(R.id.mygift_lucky_btn).performClick();
        assertEquals("https://www.app-host.example/activities/lottery.html?id=2&type=gift",
                shadowOf(gifts).getNextStartedActivity().getStringExtra("url"));

        FriendsActivity friends = open(FriendsActivity.class, new Intent());
        RecyclerView rows = (RecyclerView) friends.findViewById(R.id.swipe_target);
        assertEquals(1, rows.getAdapter().getItemCount());
        row(rows, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        Backend.settle(800);
        assertEquals("取消好友关注成功", ShadowToast.getTextOfLatestToast());

        InviteActivity invite = open(InviteActivity.class, new Intent().putExtra("invite_code", me.getString("invite")));
        assertEquals(me.getString("invite"), text(invite, R.id.invite_tv));

        ExpListActivity ranking = open(ExpListActivity.class, new Intent());
        JSONObject place = call("GET", "users/" + me.getString("id") + "/ranking.json").getJSONObject("user");
        assertEquals(place.getString("rank"), text(ranking, R.id.my_rank_tv));
        assertEquals(place.getString("credit"), text(ranking, R.id.my_exp_tv));

        HistoryRemarkActivity history = open(HistoryRemarkActivity.class, new Intent().putExtra("user_id", me.getString("id"))
                .putExtra("from", "backpack").putExtra("card_id", card(me, "erase_remark")));
        ListView remarks = (ListView) history.findViewById(R.id.lv);
        assertEquals(1, wrapped(remarks).getCount());
        remarks.performItemClick(null, 2, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        Backend.settle(800);
        assertEquals("消除成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.settle(1200);
        return activity;
    }

    /** Hands the result the child screen set back to the screen that started it, and lets its request run. */
    private static void back(Activity parent, Activity child) throws InterruptedException {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivity(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        Backend.settle(800);
    }

    /** Taps the row of a picker list that shows the name, and lets its request run. */
    private static void pick(Activity a, int listId, String name) throws InterruptedException {
        ListView list = (ListView) a.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Backend.settle(800);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The list's own adapter, inside the header and footer wrapper. */
    private static ListAdapter wrapped(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** A small JPEG file, as the album or camera hands it over. */
    private static File photo() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The list of the PersonActivity tab that the fragment class shows. */
    private static RecyclerView list(PersonActivity page, Class<?> tab) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return (RecyclerView) f.getView().findViewById(R.id.swipe_target);
        }
        throw new AssertionError("no tab " + tab);
    }

    /** The row view at the adapter position, laid out. */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void login(JSONObject user) throws Exception {
        SharedData.getInstance().setUserData(user, true);
        SharedData.getInstance().setWalletData(user.getJSONObject("wallet"));
    }

    /** A request that must succeed; its data. */
    private static JSONObject call(String method, String path, String... form) throws Exception {
        JSONObject reply = reply(method, path, form);
        assertEquals(reply.optString("msg"), 0, reply.getInt("code"));
        return reply.optJSONObject("data");
    }

    /** A request to the stand-in as the logged-in user; the form goes into the query for GET, PUT and DELETE. */
    private static JSONObject reply(String method, String path, String... form) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            map.put(form[i], form[i + 1]);
            query.append(query.length() == 0 && !path.contains("?") ? "?" : "&").append(form[i]).append('=').append(form[i + 1]);
        }
        String url = Backend.API + path, body;
        if (method.equals("POST")) body = WebTool.post(url, map);
        else if (method.equals("PUT")) body = WebTool.put(url + query);
        else if (method.equals("DELETE")) body = WebTool.delete(url + query);
        else body = WebTool.getResponseString(url + query, null);
        return new JSONObject(body);
    }

    /** The id of the user's card with the precondition, from the wallet's coupons. */
    private static String card(JSONObject user, String precondition) throws Exception {
        String wallet = user.getJSONObject("wallet").getString("id");
        JSONArray coupons = call("GET", "wallets/" + wallet + "/coupons.json?wallet_id=" + wallet + "&type=bag").getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (precondition.equals(coupons.getJSONObject(i).optString("precondition"))) return coupons.getJSONObject(i).getString("id");
        }
        throw new AssertionError("no " + precondition + " card");
    }

    /** A task the owner sells and the taker buys (paid with the taker's new-user coupon), done; the taker reviews the owner. */
    private static void review(JSONObject owner, JSONObject taker, String rating, String text) throws Exception {
        String o = owner.getString("id"), t = taker.getString("id");
        login(owner);
        String task = call("POST", "users/" + o + "/tasks.json", "task[name]", "旧台灯", "task[price]", "1",
                "task[addr]", "三号楼", "task[task_type]", "sell", "tag", "二手",
                "task[begin_at]", String.valueOf(System.currentTimeMillis() / 1000 + 3600)).getJSONObject("task").getString("id");
        login(taker);
        call("PUT", "users/" + o + "/tasks/" + task + ".json", "task_action", "seize", "action_user_id", t);
        JSONObject order = call("POST", "orders.json", "order[task_id]", task);
        call("PUT", "orders/" + order.getJSONObject("order").getString("order_no") + ".json", "order[source]", "wallet",
                "order[task_id]", task, "order[user_id]", t,
                "order[coupon_id]", order.getJSONArray("coupons").getJSONObject(0).getString("id"));
        call("PUT", "users/" + o + "/tasks/" + task + ".json", "task_action", "confirm_done", "action_user_id", t);
        call("POST", "users/" + t + "/comments.json", "comment", text, "user_id", t, "target_user_id", o,
                "rating", rating, "task_id", task);
    }
}
