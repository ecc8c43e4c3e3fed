/*
 * Shows the comments a user has received in a pull-to-refresh list, under a header with the user's
 * avatar, pendant, gender, name, comment count and star score. Every request goes through
 * getContent with a key string. taskWorking turns that key into an HTTP call, and taskComplete
 * parses the reply for the same key and updates the views. The initial load and refresh fetch page
 * 1 and rebuild the adapter, while load-more fetches the page after current_page, which each list
 * reply resets from its paging block. When the "from" extra is "backpack", tapping a comment asks
 * for confirmation and posts an erase request, and remark_id and remove_index carry the chosen row
 * from the dialog to the erase reply.
 */
package com.elberex.assist;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.adapter.RemarkAdapter;
import com.elberex.bean.RemarkEntity;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.view.CircleTransformt;
import com.elberex.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the task listener and the XListView listener, so pull gestures and server replies
 * all funnel into the same four request keys.
 */
public class HistoryRemarkActivity extends BaseActivity implements TaskListener,
        XListView.IXListViewListener {

    private XListView remark_lv;
    private RemarkAdapter adapter;
    private LinearLayout hearderViewLayout;
    /**
     * Rows backing the adapter. Page-1 loads replace it, and the erase dialog reads it at tap time
     * to find the id of the tapped row.
     */
    private List<RemarkEntity> remarkEntityList;
    /**
     * Holds only the entities parsed from the latest load-more page before they are handed to the
     * adapter.
     */
    private List<RemarkEntity> loadmorelist;
    private TextView remark_count_tv;
    private TextView user_name_tv;
    private ImageView user_icon_img;
    private ImageView user_gender_img;
    private ImageView pendant_iv;
    private ImageView star_img1;
    private ImageView star_img2;
    private ImageView star_img3;
    private ImageView star_img4;
    private ImageView star_img5;
    /**
     * Identifies whose comments are shown. It comes from the "user_id" extra and is concatenated
     * into every list URL.
     */
    private String user_id;
    /**
     * Id of the comment confirmed in the dialog. It is set just before the erase request and sent
     * as that request's remark_id field.
     */
    private String remark_id;
    /**
     * Page number last reported by the server. It stays 0 until the first reply is parsed.
     */
    private int current_page;
    /**
     * Overwritten in onCreate by the "from" extra, which may be null. Only the value "backpack"
     * enables erasing.
     */
    private String from = " ";
    /**
     * Adapter index of the row being erased, kept until the erase reply so the adapter can drop
     * that row on success.
     */
    private int remove_index;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historyremark);
        setTopbarTitle("历史评价", null);
        setStatusBarColor(R.color.topbar_bg);
        setAsyncListener(this);
        showTopbarLeftbtn(true);
        setTopbarLeftbtn(R.mipmap.topbar_back_creat, 0, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        remark_lv = (XListView) findViewById(R.id.lv);
        // Read before the first getContent, because taskWorking builds every comments URL from it.
        // A missing extra would put the text null into the path.
        user_id = getIntent().getStringExtra("user_id");
        remark_lv.setXListViewListener(this);
        remark_lv.setPullRefreshEnable(true);
        // Inflated with a null parent, so the header is built on its own and attached only by
        // addHeaderView below.
        hearderViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.remark_header, null);
        user_icon_img = (ImageView) hearderViewLayout
                .findViewById(R.id.user_icon_img);
        user_gender_img = (ImageView) hearderViewLayout
                .findViewById(R.id.user_gender_img);
        pendant_iv=(ImageView)hearderViewLayout.findViewById(R.id.pendant_iv);
        user_name_tv = (TextView) hearderViewLayout
                .findViewById(R.id.user_name_tv);
        remark_count_tv = (TextView) hearderViewLayout
                .findViewById(R.id.remark_count_tv);
        star_img1 = (ImageView) hearderViewLayout
                .findViewById(R.id.user_star_img1);
        star_img2 = (ImageView) hearderViewLayout
                .findViewById(R.id.user_star_img2);
        star_img3 = (ImageView) hearderViewLayout
                .findViewById(R.id.user_star_img3);
        star_img4 = (ImageView) hearderViewLayout
                .findViewById(R.id.user_star_img4);
        star_img5 = (ImageView) hearderViewLayout
                .findViewById(R.id.user_star_img5);
        // Added before any setAdapter call, since older platform ListView versions reject
        // addHeaderView once an adapter is set. This header is why clicked positions are offset in
        // the item listener.
        remark_lv.addHeaderView(hearderViewLayout);
        remarkEntityList = new ArrayList<RemarkEntity>();
        loadmorelist = new ArrayList<RemarkEntity>();
        from = getIntent().getStringExtra("from");
        // Starts the first page-1 load. Its reply fills the header and creates the adapter.
        getContent("comments.json");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidTool.isAddTime("judgement");
        // onPageStart here and onPageEnd in onPause use the same page name, so the analytics
        // library can time how long this screen is shown.
        MobclickAgent.onPageStart("judgement");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("judgement");
        MobclickAgent.onPause(this);
    }

    @Override
    public String taskWorking(String[] params) {
        String result = null;
        if (params[0].equals("comments.json")) {
            result = WebTool.getResponseString("https://www.api-host.example/api/v1/users/"
                    + user_id + "/" + params[0] + "?type=receive&page=1", null);
        } else if (params[0].equals("loadmore")) {
            // The next page is requested without advancing the counter. taskComplete sets it to
            // the server's current_page, so the server's value is what the next load-more uses.
            int next_page = current_page + 1;
            result = WebTool.getResponseString("https://www.api-host.example/api/v1/users/"
                    + user_id + "/" + "comments.json?type=receive&page="
                    + next_page, null);
        } else if (params[0].equals("erase")) {
            // Tells the server which comment to erase, using the id the confirm handler stored
            // just before calling getContent.
            HashMap<String, String> params2 = new HashMap<String, String>();
            params2.put("remark_id", remark_id);
            // The coupon id comes from the launching intent, not from the tapped row.
            String card_id = getIntent().getStringExtra("card_id");
            result = WebTool.post("https://www.api-host.example/api/v1/coupons/" + card_id + "/use", params2);
        } else if (params[0].equals("refresh")) {
            // Same request as the initial load; only the reply handling differs.
            result = WebTool.getResponseString("https://www.api-host.example/api/v1/users/" + user_id + "/" + "comments.json?type=receive&page=1", null);
        }
        return result;
    }

    @Override
    public void taskComplete(String data, String[] params) {
        if (params[0].equals("comments.json")) {
            String resul = AndroidTool.respeons(this, data);
            if (resul != null){
                try {
                    JSONObject jsonObject = new JSONObject(resul);
                    JSONObject paging = jsonObject.getJSONObject("paging");
                    // paging decides whether pull-to-load is offered. For example, current_page 1
                    // of total_pages 3 enables it, and 3 of 3 disables it. optInt gives 0 for a
                    // missing key, so a reply without paging counts compares 0 < 0 and disables
                    // loading.
                    current_page = paging.optInt("current_page");
                    int total_pages = paging.optInt("total_pages");
                    // Unlike the optInt calls above, getInt throws if total_count is absent, which
                    // skips everything after it.
                    int total_count = paging.getInt("total_count");
                    if (current_page < total_pages) {
                        // Posted through a Handler created on the current thread, so the footer
                        // change runs after this callback returns rather than during it.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                remark_lv.setPullLoadEnable(true);
                            }
                        });
                    } else {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                remark_lv.setPullLoadEnable(false);
                            }
                        });
                    }
                    JSONObject userobject = jsonObject.getJSONObject("user");
                    // Avatar and pendant paths are appended to the CDN host after the
                    // percent-encoded @ and passed through CircleTransformt before loading into
                    // the header.
                    Glide.with(this)
                            .load("https://cdn.api-host.example/%40"
                                    + userobject.getString("avatar"))
                            .transform(new CircleTransformt(this))
                            .into(user_icon_img);
                    Glide.with(this)
                            .load("https://cdn.api-host.example/%40"
                                    + userobject.getString("avatar_pendant"))
                            .transform(new CircleTransformt(this))
                            .into(pendant_iv);
                    // Any gender value other than exactly "male" shows the girl icon.
                    String gender = userobject.getString("gender");
                    if (gender.equals("male")) {
                        user_gender_img
                                .setBackgroundResource(R.mipmap.boy);
                    } else {
                        user_gender_img
                                .setBackgroundResource(R.mipmap.girl);
                    }
                    // Shows the total across all pages, e.g. (12), not the number of comments on
                    // this page.
                    remark_count_tv.setText("(" + total_count + ")");
                    user_name_tv.setText(userobject.getString("nickname"));
                    // A missing remark_score falls back to 1, which setStar shows as one star.
                    long remark_score = userobject.optLong("remark_score",1);
                    setStar(remark_score);
                    JSONArray remarkarray = jsonObject
                            .getJSONArray("comments");
                    // An empty page gives the list a single placeholder entity built with "none"
                    // instead of real comments.
                    if (remarkarray.length() > 0) {
                        remarkEntityList = getRemarkList(remarkarray);
                    } else if (remarkarray.length() == 0) {
                        RemarkEntity remarkEntity = new RemarkEntity("none");
                        // Appended to the list created in onCreate, which is still empty on this
                        // first load.
                        remarkEntityList.add(remarkEntity);
                    }
                    // A fresh adapter is made for each page-1 load. Later load-more replies feed
                    // this same adapter through setData.
                    adapter = new RemarkAdapter(remarkEntityList, this);
                    remark_lv.setAdapter(adapter);
                    // Erasing is offered only when real comments arrived and the screen was opened
                    // with from equal to "backpack". Putting the literal first keeps a null extra
                    // from throwing.
                    if(remarkarray.length() > 0 & "backpack".equals(from)){
                        remark_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                // List positions include the header rows
                                if (position > 1){
                                    // Position 2 is the first comment, so tapping position 5
                                    // passes adapter row 3 to setPosition, and that row stays
                                    // marked while the dialog is open.
                                    adapter.setPosition(position-2);
                                    adapter.notifyDataSetChanged();
                                    showAlertDlg("消除差评",R.string.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Read from the remarkEntityList field at tap time, so
                                            // it reflects the most recent page-1 list.
                                            remark_id = remarkEntityList.get(
                                                    position - 2).getId();
                                            remove_index = position -2;
                                            removeAlertDlg();
                                            // The progress dialog shown here is removed first
                                            // thing in the erase branch of taskComplete.
                                            showProgressDlg();
                                            getContent("erase");
                                        }
                                    }, R.string.cancel, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // -1 clears the marked row on cancel, the same value
                                            // used after a successful erase.
                                            adapter.setPosition(-1);
                                            adapter.notifyDataSetChanged();
                                            removeAlertDlg();
                                        }
                                    },true);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (params[0].equals("loadmore")){
            // Stops the footer spinner before the reply is checked, so it stops even when the
            // reply is rejected or fails to parse.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    remark_lv.stopLoadMore();
                }
            });
            String resul = AndroidTool.respeons(this, data);
            if (resul != null){
                try {
                    JSONObject jsonObject = new JSONObject(resul);
                    JSONObject paging = jsonObject.getJSONObject("paging");
                    current_page = paging.optInt("current_page");
                    int total_pages = paging.optInt("total_pages");
                    // Once the server reports the last page, load-more is switched off until a
                    // refresh reply enables it again.
                    if (current_page < total_pages) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                remark_lv.setPullLoadEnable(true);
                            }
                        });
                    } else {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                remark_lv.setPullLoadEnable(false);
                            }
                        });
                    }
                    JSONArray remarkarray = jsonObject
                            .getJSONArray("comments");
                    // Only the entities parsed from this page are handed to the adapter created by
                    // the last page-1 load.
                    loadmorelist = getRemarkList(remarkarray);
                    adapter.setData(loadmorelist);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if (params[0].equals("erase")) {
            try {
                // Closed before parsing, so the progress dialog goes away even if the reply is not
                // valid JSON.
                removeProgressDlg();
                JSONObject jsonObject = new JSONObject(data);
                // code 0 means success. optInt also gives 0 when code is missing, so a reply
                // without code is treated as success.
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if (code == 0) {
                    adapter.setPosition(-1);
                    // Drops the row saved in remove_index by the confirm handler, then detaches
                    // the click listener. After that, no further erase can start on this activity
                    // instance, because refresh does not reattach the listener.
                    adapter.remove(remove_index);
                    showToast("消除成功");
                    remark_lv.setOnItemClickListener(null);
                } else {
                    showToast(msg);
                    // On failure the server's msg is shown, and the same tap-to-erase listener
                    // used on first load is attached again so the user can retry.
                    remark_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            if (position > 1) {
                                adapter.setPosition(position-2);
                                adapter.notifyDataSetChanged();
                                showAlertDlg("消除差评",R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        remark_id = remarkEntityList.get(
                                                position - 2).getId();
                                        remove_index = position -2;
                                        removeAlertDlg();
                                        showProgressDlg();
                                        getContent("erase");
                                    }
                                }, R.string.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        adapter.setPosition(-1);
                                        adapter.notifyDataSetChanged();
                                        removeAlertDlg();
                                    }
                                },true);
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (params[0].equals("refresh")) {
            // Stops the refresh header before the reply is checked, so a rejected reply still ends
            // the pull.
            remark_lv.stopRefresh();
            String resul = AndroidTool.respeons(this, data);
            if (resul != null) {
                try {
                    JSONObject jsonObject = new JSONObject(resul);
                    JSONObject paging = jsonObject.getJSONObject("paging");
                    current_page = paging.optInt("current_page");
                    int total_pages = paging.optInt("total_pages");
                    int total_count = paging.getInt("total_count");
                    if (current_page < total_pages) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                remark_lv.setPullLoadEnable(true);
                            }
                        });
                    } else {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                remark_lv.setPullLoadEnable(false);
                            }
                        });
                    }
                    JSONObject userobject = jsonObject.getJSONObject("user");
                    Glide.with(this)
                            .load("https://cdn.api-host.example/%40"
                                    + userobject.getString("avatar"))
                            .transform(new CircleTransformt(this))
                            .into(user_icon_img);
                    Glide.with(this)
                            .load("https://cdn.api-host.example/%40"
                                    + userobject.getString("avatar_pendant"))
                            .transform(new CircleTransformt(this))
                            .into(pendant_iv);
                    String gender = userobject.getString("gender");
                    if (gender.equals("male")) {
                        user_gender_img
                                .setBackgroundResource(R.mipmap.boy);
                    } else {
                        user_gender_img
                                .setBackgroundResource(R.mipmap.girl);
                    }
                    remark_count_tv.setText("(" + total_count + ")");
                    user_name_tv.setText(userobject.getString("nickname"));
                    long remark_score = userobject.optLong("remark_score",1);
                    setStar(remark_score);
                    JSONArray remarkarray = jsonObject
                            .getJSONArray("comments");
                    if (remarkarray.length() > 0) {
                        remarkEntityList = getRemarkList(remarkarray);
                    } else if (remarkarray.length() == 0) {
                        RemarkEntity remarkEntity = new RemarkEntity("none");
                        // Unlike the first-load branch, a new list is created, so the placeholder
                        // does not sit beside rows from an earlier load.
                        remarkEntityList = new ArrayList<RemarkEntity>();
                        remarkEntityList.add(remarkEntity);
                    }
                    // A new adapter replaces the old one and drops any load-more pages. An item
                    // click listener set earlier stays on the list and reads this new adapter
                    // through the field.
                    adapter = new RemarkAdapter(remarkEntityList, this);
                    remark_lv.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one RemarkEntity per array element from its from_user, task and own fields. Each
     * element is parsed in its own try, so an element missing any of these keys is skipped. For
     * example, 10 elements with one lacking task give 9 entities, and adapter rows then line up
     * with the entities rather than the array.
     */
    public List<RemarkEntity> getRemarkList(JSONArray remarkarray) {
        List<RemarkEntity> list = new ArrayList<RemarkEntity>();
        for (int i = 0; i < remarkarray.length(); i++) {
            try {
                JSONObject object = remarkarray.getJSONObject(i);
                String owner_icon_url = object.getJSONObject("from_user")
                        .getString("avatar");
                String owner_gender = object.getJSONObject("from_user")
                        .getString("gender");
                String task_name = object.getJSONObject("task").getString(
                        "name");
                String task_creat_time = object.getJSONObject("task").getString(
                        "created_at");
                String rating = object.getString("rating");
                String remark_time = object.getString("created_at");
                String remark_content = object.getString("content");
                // This id is what the erase dialog later sends as remark_id.
                String id = object.getString("id");
                RemarkEntity entity = new RemarkEntity(id,owner_icon_url,
                        owner_gender, task_name, task_creat_time, rating,
                        remark_time, remark_content);
                list.add(entity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Maps the score to visible stars by half-point bands: up to 1.5 one star, up to 2.5 two, up
     * to 3.5 three, up to 4.5 four, up to 5 five. Because the score is a long, 3 falls in the
     * 2.5–3.5 band and shows three stars. Scores below 1 or above 5 match no band and change
     * nothing. Stars are only ever made visible here, never hidden.
     */
    public void setStar(long remark_score){
        if (remark_score == 1 || remark_score > 1 && remark_score < 1.5) {
            star_img1.setVisibility(View.VISIBLE);
        } else if (remark_score == 1.5 || remark_score > 1.5 && remark_score < 2.5) {
            star_img1.setVisibility(View.VISIBLE);
            star_img2.setVisibility(View.VISIBLE);
        } else if (remark_score == 2.5 || remark_score > 2.5 && remark_score < 3.5) {
            star_img1.setVisibility(View.VISIBLE);
            star_img2.setVisibility(View.VISIBLE);
            star_img3.setVisibility(View.VISIBLE);
        } else if (remark_score == 3.5 || remark_score > 3.5 && remark_score < 4.5) {
            star_img1.setVisibility(View.VISIBLE);
            star_img2.setVisibility(View.VISIBLE);
            star_img3.setVisibility(View.VISIBLE);
            star_img4.setVisibility(View.VISIBLE);
        } else if (remark_score == 4.5 || remark_score > 4.5 && remark_score < 5
                || remark_score == 5) {
            star_img1.setVisibility(View.VISIBLE);
            star_img2.setVisibility(View.VISIBLE);
            star_img3.setVisibility(View.VISIBLE);
            star_img4.setVisibility(View.VISIBLE);
            star_img5.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        getContent("refresh");
    }

    @Override
    public void onLoadMore() {
        getContent("loadmore");
    }
}
