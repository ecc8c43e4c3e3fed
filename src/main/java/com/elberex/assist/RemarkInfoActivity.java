/*
 * Shows the rating and task details of one comment tied to a task. onCreate reads task_id from the
 * intent and user_id from SharedData, then starts the getcomment request. taskWorking fetches that
 * comment over HTTP GET, and taskComplete extracts the comment object and passes it to initView.
 * initView looks up the views, fills the text fields, and calls setStar to colour the five star
 * icons. The views are looked up only in initView, so setStar must not run before it.
 */
package com.elberex.assist;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class RemarkInfoActivity extends BaseActivity implements TaskListener {

    private ImageView star_img1;
    private ImageView star_img2;
    private ImageView star_img3;
    private ImageView star_img4;
    private ImageView star_img5;
    private TextView tv_name;
    private TextView tv_task_name;
    private TextView tv_address;
    private TextView tv_price;
    private TextView tv_time;
    private TextView tv_re_ins;

    /**
     * Taken from the task_id intent extra; used in the request path.
     */
    private String task_id;
    private String user_id;
    /**
     * Rounded rating passed to setStar.
     */
    private Long remark_score;
    /**
     * Suffix appended to the address. It defaults to one space and is replaced only by a memo that
     * is non-empty and not the text "null". Example: addr "X" with no memo displays as "X ".
     */
    private String adder_memo=" ";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remarkinfo);
        setStatusBarColor(R.color.topbar_bg);
        showTopbarLeftbtn(true);
        setTopbarLeftBackBtn();
        setTopbarTitle("评价信息", null);
        setAsyncListener(this);
        task_id=getIntent().getStringExtra("task_id");
        user_id = SharedData.getInstance().getString("user_id");
        // The tag must match the getcomment checks in taskWorking and taskComplete.
        getContent("getcomment");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidTool.isAddTime("judgement");
        MobclickAgent.onPageStart("judgement");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("judgement");
        MobclickAgent.onPause(this);

    }


    // ----------------------------------------------------------
    // TaskListener Override
    // ----------------------------------------------------------
    @Override
    public String taskWorking(String[] param) {
        String result = null;
        if (param[0].equals("getcomment")) {
            // Builds users/{user_id}/comments/task/{task_id}.json under the API base. String
            // concatenation puts "null" into the path if either id is null.
            result = WebTool.getResponseString("https://www.api-service.example/api/v1/" + "users/" + user_id + "/comments/task/" + task_id + ".json", null);
        }
        return result;
    }

    @Override
    public void taskComplete(String result, String[] param) {
        // When AndroidTool.respeons returns null, nothing is filled and the views keep their
        // layout defaults.
        result= AndroidTool.respeons(RemarkInfoActivity.this,result);
        if (result != null) {
            if (param[0].equals("getcomment")) {

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // getJSONObject throws if comment is missing. The catch then only logs, and
                    // initView never runs.
                    JSONObject comment = jsonObject.getJSONObject("comment");
                    initView(comment);

                } catch (JSONException e) {
                    e.printStackTrace();

                }


            }
        }
    }

    private void initView(JSONObject jsonObject) {
        // Views are bound here rather than in onCreate, so the star fields stay null until the
        // first successful response reaches initView.
        star_img1 = (ImageView) findViewById(R.id.star_img1);
        star_img2 = (ImageView) findViewById(R.id.star_img2);
        star_img3 = (ImageView) findViewById(R.id.star_img3);
        star_img4 = (ImageView) findViewById(R.id.star_img4);
        star_img5 = (ImageView) findViewById(R.id.star_img5);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_task_name=(TextView) findViewById(R.id.tv_task_name);
        tv_address=(TextView)findViewById(R.id.tv_address);
        tv_price=(TextView)findViewById(R.id.tv_price);
        tv_time=(TextView) findViewById(R.id.tv_time);
        tv_re_ins=(TextView)findViewById(R.id.tv_re_ins);

        try {

            // content is optional; without it the remark text stays as laid out.
            if (jsonObject.has("content")) {
                tv_re_ins.setText(jsonObject.getString("content"));
            }

            // A missing rating defaults to 1. Any fraction is rounded half up, so 4.5 becomes 5 and
            // setStar only ever sees whole numbers.
            remark_score = Math.round(jsonObject.optDouble("rating",1d));

            setStar(remark_score);

            // task, its owner's nickname, name, addr, price and created_at are required. A missing
            // one throws out of the shared try, and fields already set keep their values.
            JSONObject taskobject=jsonObject.getJSONObject("task");
            tv_name.setText(taskobject.getJSONObject("owner").getString("nickname"));
            tv_task_name.setText(taskobject.getString("name"));
            //detail地址为null时异常
            if(taskobject.has("adder_memo")&&!(taskobject.getString("adder_memo").equals("null"))&&!taskobject.getString("adder_memo").isEmpty()) {
                adder_memo = taskobject.getString("adder_memo");
            }

            tv_address.setText(taskobject.getString("addr")+adder_memo);
            tv_price.setText(taskobject.getString("price"));

            String ct=taskobject.getString("created_at");
            // created_at must hold digits that Long.valueOf can parse. AndroidTool.settime then
            // formats the number for display.
            String time = AndroidTool.settime(Long.valueOf(ct));
            tv_time.setText(time);

        }catch (JSONException e) {
            e.printStackTrace();
            Log.e("*&*&*",e.toString());
        }

    }

    /**
     * Maps a whole-number score to golden stars from the left: 1 gives one, 2 gives two, up to 5
     * giving all five. Because the score is a long, each range holds only one integer; for
     * example, 2 falls in the 1.5 to 2.5 branch. Trace: a rating of 3.6 rounds to 4 and lands in
     * the 3.5 to 4.5 branch, giving four golden stars.
     */
    public void setStar(long remark_score) {
        if(remark_score==1||(remark_score>1&&remark_score<1.5)) {
            star_img1.setImageResource(R.mipmap.evaluatepage_star_golden);
            star_img2.setImageResource(R.mipmap.evaluatepage_star_grey);
            star_img3.setImageResource(R.mipmap.evaluatepage_star_grey);
            star_img4.setImageResource(R.mipmap.evaluatepage_star_grey);
            star_img5.setImageResource(R.mipmap.evaluatepage_star_grey);
        }else if ((remark_score==1.5)||(remark_score>1.5&&remark_score<2.5)) {
            star_img1.setImageResource(R.mipmap.evaluatepage_star_golden);
            star_img2.setImageResource(R.mipmap.evaluatepage_star_golden);
            star_img3.setImageResource(R.mipmap.evaluatepage_star_grey);
            star_img4.setImageResource(R.mipmap.evaluatepage_star_grey);
            star_img5.setImageResource(R.mipmap.evaluatepage_star_grey);
        }else if ((remark_score==2.5)||(remark_score>2.5&&remark_score<3.5)) {
            star_img1.setImageResource(R.mipmap.evaluatepage_star_golden);
            star_img2.setImageResource(R.mipmap.evaluatepage_star_golden);
            star_img3.setImageResource(R.mipmap.evaluatepage_star_golden);
            star_img4.setImageResource(R.mipmap.evaluatepage_star_grey);
            star_img5.setImageResource(R.mipmap.evaluatepage_star_grey);
        }else if ((remark_score==3.5)||(remark_score>3.5&&remark_score<4.5)) {
            star_img1.setImageResource(R.mipmap.evaluatepage_star_golden);
            star_img2.setImageResource(R.mipmap.evaluatepage_star_golden);
            star_img3.setImageResource(R.mipmap.evaluatepage_star_golden);
            star_img4.setImageResource(R.mipmap.evaluatepage_star_golden);
            star_img5.setImageResource(R.mipmap.evaluatepage_star_grey);
        }else if ((remark_score==4.5)||(remark_score>4.5&&remark_score<5)||remark_score==5) {
            star_img1.setImageResource(R.mipmap.evaluatepage_star_golden);
            star_img2.setImageResource(R.mipmap.evaluatepage_star_golden);
            star_img3.setImageResource(R.mipmap.evaluatepage_star_golden);
            star_img4.setImageResource(R.mipmap.evaluatepage_star_golden);
            star_img5.setImageResource(R.mipmap.evaluatepage_star_golden);
        }else {
            star_img1.setImageResource(R.mipmap.evaluatepage_star_grey);
            star_img2.setImageResource(R.mipmap.evaluatepage_star_grey);
            star_img3.setImageResource(R.mipmap.evaluatepage_star_grey);
            star_img4.setImageResource(R.mipmap.evaluatepage_star_grey);
            star_img5.setImageResource(R.mipmap.evaluatepage_star_grey);
        }
    }

}
