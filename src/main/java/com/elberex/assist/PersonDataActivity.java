/*
 * Shows one user's profile screen. onCreate records the "user_id" extra, shows a progress dialog
 * and calls getContent with the "info.json" key. taskWorking turns that key into a GET on the
 * user's info endpoint, and taskComplete turns the response into screen content. taskComplete
 * parses the "user" object into the level, experience, rank, VIP, avatar, gender, birthday and
 * school views, and wires the click handlers. Tapping the avatar opens ProfileActivity when
 * user_id matches the id kept in SharedData; otherwise it opens PhotoActivity with the avatar path
 * and a bitmap list that a Glide callback fills later. setStar maps a score to golden star
 * backgrounds.
 */
package com.elberex.assist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.view.CircleTransformt;
import com.elberex.view.CustomProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonDataActivity extends BaseActivity implements TaskListener {

    private TextView exp_tv;
    private TextView lv_tv;
    private TextView rank_tv;
    private ImageView vip_iv;
    private CustomProgressBar customProgressBar;
    private ImageView user_icon_img;
    private TextView user_name_tv;
    private TextView gender_tv;
    private TextView birth_tv;
    private TextView school_tv;
    private RelativeLayout history_re;
    private TextView history_tv;
    /**
     * Id of the profiled user, taken from the "user_id" intent extra. It builds the request URL,
     * decides which avatar click handler is set and is forwarded to HistoryRemarkActivity.
     */
    private String user_id;
    private ImageView user_sex_img;
    /**
     * setStar only paints these golden, from the first star upward, and never resets one, so a
     * star gilded once stays gilded.
     */
    private ImageView star_img1;
    private ImageView star_img2;
    private ImageView star_img3;
    private ImageView star_img4;
    private ImageView star_img5;
    private ImageView pendant_iv;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persondata);
        setTopbarTitle("个人信息",null);
        showTopbarLeftbtn(true);
        setTopbarLeftBackBtn();
        // Registers this activity to receive taskWorking and taskComplete for requests started
        // with getContent.
        setAsyncListener(this);
        setStatusBarColor(R.color.topbar_bg);
        this.user_id = getIntent().getStringExtra("user_id");

        // The dialog stays up until taskComplete removes it for the "info.json" key.
        showProgressDlg();

        initView();


        // The string passed here reaches both callbacks as args[0], and each acts only when it
        // equals "info.json".
        getContent("info.json");
    }

    private void initView() {
        this.exp_tv = (TextView) findViewById(R.id.exp_tv);
        this.lv_tv = (TextView) findViewById(R.id.lv_tv);
        this.rank_tv = (TextView) findViewById(R.id.rank_tv);
        this.vip_iv = (ImageView) findViewById(R.id.vip_iv);
        this.customProgressBar = (CustomProgressBar) findViewById(R.id.level_progress);

        this.user_icon_img = (ImageView) findViewById(R.id.user_icon_img);
        this.user_sex_img = (ImageView) findViewById(R.id.user_sex_img);
        this.user_name_tv = (TextView) findViewById(R.id.user_nickname_text);
        this.gender_tv = (TextView) findViewById(R.id.gender_tv);
        this.birth_tv = (TextView) findViewById(R.id.birth_tv);
        this.school_tv = (TextView) findViewById(R.id.school_tv);
        this.history_re = (RelativeLayout) findViewById(R.id.history_re);
        this.history_tv =(TextView) findViewById(R.id.history_tv);
        this.pendant_iv = (ImageView) findViewById(R.id.pendant_iv);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name "person_info" is used both here and in onPause, so onPageStart and
        // onPageEnd report the same page.
        AndroidTool.isAddTime("person_info");
        MobclickAgent.onPageStart("person_info");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("person_info");
        MobclickAgent.onPause(this);
    }

    @Override
    public String taskWorking(String[] args) {
        // Any other key yields a null result.
        if (args[0].equals("info.json")) {
            // The user id is concatenated as is; if the extra was absent it becomes the text
            // "null" in the path.
            String url = "https://www.api-host.example/api/v1/users/" + this.user_id + "/" + args[0];
            return WebTool.getResponseString(url, null);

        }
        return null;
    }

    @Override
    public void taskComplete(String result, String[] args) {
        if (args[0].equals("info.json")) {
            // The dialog is removed before parsing, so it also goes away when the response is
            // rejected or malformed.
            removeProgressDlg();
            // respeons returns the body to parse, or null; on null no view is filled.
            String data = AndroidTool.respeons(this, result);
            if (data != null) {
                try {
                    JSONObject json = new JSONObject(data);
                    // Every field is read with getString, which throws JSONException for a missing
                    // key. The catch then skips all later updates and leaves views already set as
                    // they are.
                    JSONObject userobj = json.getJSONObject("user");
                    userobj.getString("remark_score");
                    String level = userobj.getString("level");
                    String cur_exp = userobj.getString("current_exp");
                    String level_exp = userobj.getString("level_exp");
                    String rank = userobj.getString("rank");
                    // Example: current_exp "30" and level_exp "100" show "30/100" and set the bar
                    // to max 100, progress 30.
                    this.exp_tv.setText(cur_exp + "/" + level_exp);
                    this.lv_tv.setText(level);
                    rank_tv.setText(rank);
                    // Only the exact text "true" shows the VIP badge; any other value leaves the
                    // badge's visibility as the layout set it.
                    String is_vip = userobj.getString("vip");
                    if (null != is_vip) {
                        if (is_vip.equals("true")) {
                            this.vip_iv.setVisibility(View.VISIBLE);
                        }
                    }

                    // parseInt throws NumberFormatException for non-integer text, and the
                    // JSONException catch does not handle that exception.
                    this.customProgressBar.setMax(Integer.parseInt(level_exp));

                    this.customProgressBar.setProgress(Integer.parseInt(cur_exp));

                    // Circular-cropped avatar with a placeholder shown until it loads; the next
                    // call loads the "avatar_pendant" path into its own view.
                    Glide.with(this).load("https://cdn.media-host.example/%40" + userobj.getString("avatar")).
                            placeholder(R.mipmap.uesr_placeholder).transform(new BitmapTransformation[]{new CircleTransformt(this)}).into(this.user_icon_img);

                    Glide.with(this).load("https://cdn.media-host.example/%40" + userobj.getString("avatar_pendant")).into(this.pendant_iv);


                    // Both lists are captured by the avatar click handler. urllist holds the
                    // avatar path and list_bitmap its thumbnail at the same index 0, because
                    // PhotoActivity reads them by position.
                    final ArrayList<Bitmap> list_bitmap = new ArrayList<Bitmap>();
                    final ArrayList<String> urllist = new ArrayList<String>();

                    urllist.add(userobj.getString("avatar"));
                    // placeholder slot, filled once the avatar bitmap has loaded
                    list_bitmap.add(null);

                    // Third load of the same avatar, decoded to a bitmap for a 128 by 128 target.
                    // The callback fills slot 0 only when the bitmap arrives, so a tap before then
                    // passes a null entry.
                    Glide.with(PersonDataActivity.this).load("https://cdn.media-host.example/%40" + userobj.getString("avatar"))
                            .asBitmap().fitCenter().into(new SimpleTarget<Bitmap>(128, 128) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            list_bitmap.set(0,bitmap);
                        }
                    });

                    // The comparison with the id kept in SharedData picks the handler: a match
                    // opens ProfileActivity, and any other id opens the photo viewer.
                    if (user_id.equals(SharedData.getInstance().getString("user_id"))) {
                        user_icon_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AndroidTool.isAddLine("user_info");

                                Intent intent = new Intent(PersonDataActivity.this, ProfileActivity.class);
                                startActivity(intent);

                            }
                        });

                    } else {
                        user_icon_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AndroidTool.isAddLine("avatar");
                                Intent intent = new Intent(PersonDataActivity.this, PhotoActivity.class);
                                // The extra names "pocPath", "bitmap" and "currentIndex" must
                                // match the keys PhotoActivity reads in onCreate.
                                intent.putStringArrayListExtra("pocPath", urllist);

                                intent.putParcelableArrayListExtra("bitmap", list_bitmap);

                                intent.putExtra("currentIndex", 0);
                                startActivity(intent);
                            }
                        });
                    }

                    String gender = userobj.getString("gender");
                    // Any value other than "male", including an empty string, takes the second
                    // branch.
                    if (gender.equals("male")) {
                        user_icon_img.setBackgroundResource(R.mipmap.boy);
                        this.gender_tv.setText("男");

                    } else {
                        user_icon_img.setBackgroundResource(R.mipmap.girl);
                        this.gender_tv.setText("女");
                    }
                    user_name_tv.setText(userobj.getString("nickname"));

                    String birthStr = userobj.getString("birthday");
                    // JSON null comes back from getString as the text "null", so it is filtered
                    // along with the empty string; either case shows a single space.
                    if (!birthStr.isEmpty() && !"null".equals(birthStr)) {
                        birth_tv.setText(userobj.getString("birthday"));
                    } else {
                        birth_tv.setText(" ");
                    }

                    String schoolStr = userobj.getString("school");
                    if (!schoolStr.isEmpty() && !"null".equals(schoolStr)) {
                        school_tv.setText(userobj.getString("school"));
                    } else {
                        school_tv.setText(" ");
                    }

                    history_tv.setText("历史评价");
                    // Opens HistoryRemarkActivity for the same user_id.
                    history_re.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AndroidTool.isAddLine("judgement");

                            Intent intent = new Intent(PersonDataActivity.this, HistoryRemarkActivity.class);
                            intent.putExtra("user_id", user_id);
                            startActivity(intent);
                        }
                    });



                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Star count by score: [1, 1.5) one, [1.5, 2.5) two, [2.5, 3.5) three, [3.5, 4.5) four, [4.5,
     * 5] five; below 1 or above 5 nothing changes. Example: 3.7 falls in the fourth branch and
     * gilds stars 1 to 4. The boxed Float is unboxed for each comparison, so a null argument
     * throws NullPointerException.
     */
    public void setStar(Float remark_score) {
        if (remark_score == 1.0
                || (remark_score > 1.0 && (remark_score < 1.5))) {
            star_img1.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
        } else if ((remark_score == 1.5)
                || (remark_score > 1.5 && remark_score < 2.5)) {
            star_img1.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
            star_img2.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
        } else if (remark_score == 2.5
                || (remark_score > 2.5 && remark_score < 3.5)) {
            star_img1.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
            star_img2.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
            star_img3.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
        } else if (remark_score == 3.5
                || (remark_score > 3.5 && remark_score < 4.5)) {
            star_img1.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
            star_img2.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
            star_img3.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
            star_img4.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
        } else if (remark_score == 4.5
                || (remark_score > 4.5 && remark_score < 5)
                || remark_score == 5) {
            star_img1.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
            star_img2.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
            star_img3.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
            star_img4.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
            star_img5.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
        }
    }
}
