/*
 * Shows one circle's topics in a pull-to-refresh, load-more list, and lets the user like a topic,
 * send a gift, report a topic, join the circle or open a topic. Each request goes out through
 * getContent with a first token, and taskWorking and taskComplete both branch on that token, so
 * the two methods must agree on the token strings and on where each argument sits. setTopic parses
 * the circle, paging and topics blocks into topics_list. The adapter and both event-bus handlers
 * then read and edit that list by position. The gift dialog shares topic_type and gift_count with
 * onClick and with the send_gifts request, and both buses are registered in onCreate and
 * unregistered in onDestroy.
 */
package com.elberex.assist;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;
import com.elberex.adapter.BaseRecyclerAdapter;
import com.elberex.adapter.PlaceholderAdapter;
import com.elberex.adapter.TopicListAdapter;
import com.elberex.bean.PTopicBean;
import com.elberex.bean.PlaceHolderBean;
import com.elberex.bean.TopicBean;
import com.elberex.bean.TopicListBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.AppBus;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.view.CircleTransformt;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipetoloadlayout.OnLoadMoreListener;
import swipetoloadlayout.OnRefreshListener;
import swipetoloadlayout.SwipeToLoadLayout;

public class TopicListActivity extends BaseActivity implements TaskListener, View.OnClickListener, OnRefreshListener,
        OnLoadMoreListener {
    /**
     * Circle id read from the launching intent's "id" extra; it is used in every circle URL and
     * passed on to ContributeActivity as a string.
     */
    private int id;
    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private TopicListAdapter adapter;
    /**
     * Shared backing list: setTopic rebuilds it or appends to it, and the like, gift and bus
     * handlers change entries by index and then notify the adapter.
     */
    private List<PTopicBean> topics_list = new ArrayList<>();//帖子列表
    /**
     * Set from the server's paging block in setTopic. The "down" request fetches the page after it.
     */
    private int current_page;
    /**
     * Compared for equality with current_page in onLoadMore; for example current_page 3 and
     * total_pages 3 stops further loading.
     */
    private int total_pages;
    /**
     * Header view inflated once in init; it is added to the adapter only when setTopic first
     * creates the adapter.
     */
    private View topiclist_top;
    private TextView titleTv;
    private ImageView iconIv;
    private Dialog dialog;
    /**
     * Rebound to new views each time setGift builds a dialog; setDialogBg checks all four for null
     * before resetting their backgrounds.
     */
    private LinearLayout oneRoseLinear, threeRoseLinear, oneDaimondLinear, threeDaimondLinear;
    /**
     * Holds "rose" or "diamond" once onClick runs, and is sent as gift_type by the send_gifts
     * request.
     */
    private String topic_type;//礼物类型
    /**
     * Either 1 or 3, set together with topic_type by onClick. setGift clears both.
     */
    private int gift_count;//礼物数量
    /**
     * Publish status label, shown and updated by onEvent.
     */
    private TextView progress_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topiclist);
        setAsyncListener(this);
        setStatusBarColor(R.color.topbar_bg);
        setTopbarLeftBackBtn();
        // getExtras() is read directly, so the launching intent must carry an extras bundle with
        // an int "id".
        id = getIntent().getExtras().getInt("id");
        // init must run before the first request so that the swipe layout, header views and
        // progress label exist when taskComplete and setTopic use them.
        init();
        showProgressDlg();
        // The first load uses the ".json" token, which taskComplete handles as a refresh that
        // replaces topics_list.
        getContent(".json", "" + id);
        // greenrobot EventBus delivers TopicBean to onEvent, and AppBus delivers TopicListBean to
        // setContent, which carries Otto's @Subscribe.
        EventBus.getDefault().register(this);
        AppBus.getInstance().register(this);
    }

    private void init() {
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        topiclist_top = LayoutInflater.from(TopicListActivity.this).inflate(R.layout.topiclist_top, null);
        topiclist_top.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT));
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        swipeToLoadLayout.setOnRefreshListener(this);
        titleTv = (TextView) topiclist_top.findViewById(R.id.topiclisttop_title_tv);
        iconIv = (ImageView) topiclist_top.findViewById(R.id.topiclisttop_icon_iv);
        progress_tv= (TextView) findViewById(R.id.progress_tv);
    }

    /**
     * 网络请求
     *
     * @param tokens 请求参数
     * @return 返回的数据
     */
    @Override
    public String taskWorking(String[] tokens) {
        // Stays null when tokens[0] matches none of the branches below.
        String response = null;
        String user_id = SharedData.getInstance().getString("user_id");
        if (tokens[0].equals(".json")) {//话题列表
            response = WebTool.getResponseString("https://www.app.example/api/v1/circles/" + id + tokens[0]
                    + "?user_id=" + user_id, null);
        } else if (tokens[0].equals("like.json")) {//点赞
            HashMap<String, String> paramsMap_feed = new HashMap<>();
            paramsMap_feed.put("user_id", user_id);
            paramsMap_feed.put("target", tokens[1]);
            paramsMap_feed.put("target_id", tokens[2]);
            response = WebTool.post("https://www.app.example/api/v1/topics/" + tokens[2] + "/like.json",
                    paramsMap_feed);
        } else if (tokens[0].equals("send_gifts.json")) {//赠送礼物
            HashMap<String, String> paramsMap_feed = new HashMap<>();
            paramsMap_feed.put("user_id", user_id);
            paramsMap_feed.put("gift_type",topic_type);
            paramsMap_feed.put("gift_count",""+ gift_count);
            response = WebTool.post("https://www.app.example/api/v1/topics/" + tokens[1] + "/send_gifts.json",
                    paramsMap_feed);
        } else if (tokens[0].equals("down")) {//加载更多
            // Asks for the page after current_page, so current_page 2 requests page=3; setTopic
            // then stores the server's new current_page.
            int next_page = current_page + 1;
            response = WebTool.getResponseString("https://www.app.example/api/v1/circles/" + id + ".json?user_id="
                    + user_id + "&page=" + next_page, null);
        }else if (tokens[0].equals("circles/subscribe.json")){//关注
            HashMap<String, String> paramsMap_feed = new HashMap<>();
            paramsMap_feed.put("user_id", user_id);
            paramsMap_feed.put("circle_id[]", "" + id);
            response = WebTool.post("https://www.app.example/api/v1/" + tokens[0], paramsMap_feed);
        }
        return response;
    }

    /**
     * 返回数据转化
     *
     * @param result 网络地址请求后返回的数据
     * @param tokens 请求参数
     */
    @Override
    public void taskComplete(String result, String[] tokens) {
        // Both swipe indicators and the progress dialog are stopped first for every finished
        // request, whatever its outcome.
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
        removeProgressDlg();
        // When respeons returns null, none of the handlers below run.
        String status = AndroidTool.respeons(TopicListActivity.this, result);
        if (status!=null){
            if (tokens[0].equals(".json")) {
                try {
                    JSONObject node = new JSONObject(status);
                    setTopic(node, "refresh");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (tokens[0].equals("like.json")) {//点赞
                try {
                    JSONObject node = new JSONObject(status);
                    // tokens[3] is the list index passed by setLove; the server's likes count and
                    // user_voted flag overwrite that entry.
                    topics_list.get(Integer.valueOf(tokens[3])).setLikes(node.optInt("likes"));
                    topics_list.get(Integer.valueOf(tokens[3])).setUser_liked(node.optBoolean("user_voted"));
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // An optional credit block is shown as a toast of its description followed by
                    // its credit value.
                    if (node.has("credit")) {
                        JSONObject credit = node.getJSONObject("credit");
                        String description = credit.optString("description");
                        String score = credit.optString("credit");
                        showToast(description + score);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (tokens[0].equals("send_gifts.json")) {//赠送礼物
                try {
                    JSONObject node = new JSONObject(status);
                    // tokens[2] is the index passed by the admire button in setGift.
                    topics_list.get(Integer.parseInt(tokens[2])).setGifts(node.optInt("gifts"));
                    topics_list.get(Integer.parseInt(tokens[2])).setUser_send_gifts(node.optBoolean("user_send_gift"));
                    adapter.notifyDataSetChanged();
                    showToast("赞赏成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (tokens[0].equals("down")) {
                try {
                    JSONObject node = new JSONObject(status);
                    // Load mode appends the next page to topics_list rather than clearing it.
                    setTopic(node, "load");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (tokens[0].equals("circles/subscribe.json")) {//关注成功，显示发表按钮
                // After a join, the right top-bar button becomes the publish action, the same one
                // setTitle shows for subscribed users.
                setTopbarRightbtn(0, R.string.publish, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(TopicListActivity.this, ContributeActivity.class);
                        intent.putExtra("id", "" + id);
                        startActivity(intent);
                    }
                });
                showToast("关注成功");
            }
        }

    }

    /**
     * 话题列表
     *
     * @param type refresh 刷新 / load 加载
     */
    public void setTopic(JSONObject node, String type) throws JSONException {
        // circle, paging and topics are required; if one is missing, JSONException goes up to
        // taskComplete, which only prints it, and any steps already done stay in place.
        JSONObject circle = node.getJSONObject("circle");
        titleTv.setText(circle.optString("description"));
        setTitle(circle);
        if (type.equals("refresh")) {
            // Only a refresh clears the list; a load appends to it.
            topics_list.clear();
        }
        Glide.with(this).load(Uri.parse("https://cdn.app.example/%40" + circle.optString("image_url") +
                "-center128")).into(iconIv);
        JSONObject paging = node.getJSONObject("paging");
        // Both fall back to 0 when absent, in which case onLoadMore sees them as equal.
        total_pages = paging.optInt("total_pages");
        current_page = paging.optInt("current_page");
        JSONArray topics = node.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            PTopicBean tBean = new PTopicBean();
            tBean.setId(topics.getJSONObject(i).optInt("id"));
            tBean.setTitle(topics.getJSONObject(i).optString("title"));
            tBean.setLikes(topics.getJSONObject(i).optInt("likes"));
            tBean.setTopic_comment_count(topics.getJSONObject(i).optInt("topic_comment_count"));
            tBean.setVote_judge(topics.getJSONObject(i).optBoolean("vote_judge"));
            tBean.setOnline(topics.getJSONObject(i).optBoolean("online"));
            tBean.setAuthor(topics.getJSONObject(i).optString("author"));
            tBean.setAuthor_id(topics.getJSONObject(i).optString("author_id"));
            tBean.setAvatar(topics.getJSONObject(i).optString("avatar"));
            tBean.setCreated_at(topics.getJSONObject(i).optInt("created_at"));
            tBean.setUser_liked(topics.getJSONObject(i).optBoolean("user_liked"));
            tBean.setUser_send_gifts(topics.getJSONObject(i).optBoolean("user_send_gifts"));
            tBean.setBanner_url(topics.getJSONObject(i).optString("banner_url"));
            tBean.setGifts(topics.getJSONObject(i).optInt("gifts"));
            // topic_type is set only when the key is present; otherwise the bean keeps its own
            // default.
            if (topics.getJSONObject(i).has("topic_type")){
                tBean.setTopic_type(topics.getJSONObject(i).optString("topic_type"));
            }
            topics_list.add(tBean);
        }
        Log.e("ddgg", "setTopic: "+topics_list.size()+adapter );
        // An empty result shows a single placeholder row with a fixed message and turns load-more
        // off.
        if (topics_list.size() < 1) {
            swipeToLoadLayout.setLoadMoreEnabled(false);
            PlaceholderAdapter pAdapter = new PlaceholderAdapter();
            PlaceHolderBean pBean = new PlaceHolderBean();
            pBean.setCluesText("还没有内容哦");
            List<PlaceHolderBean> pList = new ArrayList<>();
            pList.add(pBean);
            recyclerView.setAdapter(pAdapter);
            pAdapter.addData(pList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }else {
            // Load-more is on only when the list holds at least 10 topics; 9 topics turns it off
            // and 10 turns it on.
            if (topics_list.size() > 9) {
                swipeToLoadLayout.setLoadMoreEnabled(true);
            } else {
                swipeToLoadLayout.setLoadMoreEnabled(false);
            }
            // The adapter is built once, with the header added before addData; later results clear
            // it and re-add the whole list rather than only the new page.
            if (adapter == null) {
                adapter = new TopicListAdapter(TopicListActivity.this);
                adapter.addHeaderView(topiclist_top);
                recyclerView.setAdapter(adapter);
                adapter.addData(topics_list);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClick() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A short topic opens NewTopicActivity and a long one opens
                        // TopicdetailsActivity; both get the position as a string index plus the
                        // topic id, and other types open nothing.
                        if (topics_list.get(position).getTopic_type().equals("short")){
                            Intent intent = new Intent(TopicListActivity.this, NewTopicActivity.class);
                            intent.putExtra("topic", "topic");
                            intent.putExtra("index", "" + position);
                            intent.putExtra("id", topics_list.get(position).getId());
                            startActivity(intent);
                        }else if (topics_list.get(position).getTopic_type().equals("long")){
                            Intent intent = new Intent(TopicListActivity.this, TopicdetailsActivity.class);
                            intent.putExtra("topic", "topic");
                            intent.putExtra("index", "" + position);
                            intent.putExtra("id", topics_list.get(position).getId());
                            startActivity(intent);
                        }
                    }
                });
            } else {
                adapter.clearData();
                adapter.addData(topics_list);
            }
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(JSONObject circle) {
        // Runs on every setTopic, so the right button follows the latest user_subscribed flag.
        setTopbarTitle(circle.optString("name"), null);
        if (circle.optBoolean("user_subscribed")) {
            setTopbarRightbtn(0, R.string.publish, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TopicListActivity.this, ContributeActivity.class);
                    intent.putExtra("id", "" + id);
                    startActivity(intent);
                }
            });
        } else {
            // When not subscribed, a logged-in user gets a join button that sends the subscribe
            // request; otherwise LoginActivity starts at once.
            if (SharedData.getInstance().isLogin()) {
                setTopbarRightbtn(0, R.string.join, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgressDlg();
                        getContent("circles/subscribe.json");
                    }
                });
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 点赞
     */
    public void setLove(int id, int index) {
        // The fourth token carries the list index so that taskComplete can update the right entry;
        // the id parameter here hides the circle id field.
        getContent("like.json", "topic", "" + id, "" + index);
    }

    /**
     * 举报
     *
     * @param id 帖子id
     */
    public void setReport(final int id) {
        // Confirming opens ReportActivity with the topic id as a string and type "topic"; both
        // buttons close the alert.
        showAlertDlg("是否要举报该话题", R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TopicListActivity.this, ReportActivity.class);
                intent.putExtra("id", "" + id);
                intent.putExtra("type", "topic");
                startActivity(intent);
                removeAlertDlg();
            }
        }, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAlertDlg();
            }
        }, false);
    }

    /**
     * 赠送礼物弹窗
     */
    public void setGift(final int id, String url, final int index) {
        // Each call builds a new dialog and rebinds the four option fields to its views.
        // topic_type and gift_count are cleared so a new choice is needed.
        topic_type = null;
        gift_count = 0;
        dialog = new Dialog(TopicListActivity.this, R.style.topicdialog);
        View view = LayoutInflater.from(TopicListActivity.this).inflate(R.layout.dialog_send_gift, null);
        ImageView iconIv = (ImageView) view.findViewById(R.id.dgift_icon_iv);
        oneRoseLinear = (LinearLayout) view.findViewById(R.id.dgift_one_rose_linear);
        threeRoseLinear = (LinearLayout) view.findViewById(R.id.dgift_three_rose_linear);
        oneDaimondLinear = (LinearLayout) view.findViewById(R.id.dgift_one_daimond_linear);
        threeDaimondLinear = (LinearLayout) view.findViewById(R.id.dgift_three_daimond_linear);
        Button admireBtn = (Button) view.findViewById(R.id.dgift_admire_btn);
        // The url is loaded as a circular image with a placeholder, using the same CDN pattern as
        // the circle icon.
        Glide.with(this).load(Uri.parse("https://cdn.app.example/%40" + url + "-center128")).
                placeholder(R.mipmap.uesr_placeholder).transform(new CircleTransformt(this)).into(iconIv);
        oneRoseLinear.setOnClickListener(this);
        threeRoseLinear.setOnClickListener(this);
        oneDaimondLinear.setOnClickListener(this);
        threeDaimondLinear.setOnClickListener(this);
        admireBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only after onClick has picked a gift, and the dialog closes
                // then; otherwise it stays open and shows a toast.
                if (topic_type != null && topic_type.length() > 0) {
                    getContent("send_gifts.json", "" + id,"" + index);
                    dialog.dismiss();
                }else{
                    showToast("请选择礼物");
                }
            }
        });
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is 90% of the display width, so 1080 px gives 972, and its height wraps its
        // content.
        lp.width = (int) (d.getWidth() * 0.9);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);
        dialog.show();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void onClick(View view) {
        // Each option clears all four highlights through setDialogBg, highlights itself and
        // records the type and count, so the last tap wins.
        switch (view.getId()) {
            case R.id.dgift_one_rose_linear:
                setDialogBg();
                oneRoseLinear.setBackgroundResource(R.drawable.rect_topic_gift_select);
                topic_type = "rose";
                gift_count = 1;
                break;
            case R.id.dgift_three_rose_linear:
                setDialogBg();
                threeRoseLinear.setBackgroundResource(R.drawable.rect_topic_gift_select);
                topic_type = "rose";
                gift_count = 3;
                break;
            case R.id.dgift_one_daimond_linear:
                setDialogBg();
                oneDaimondLinear.setBackgroundResource(R.drawable.rect_topic_gift_select);
                topic_type = "diamond";
                gift_count = 1;
                break;
            case R.id.dgift_three_daimond_linear:
                setDialogBg();
                threeDaimondLinear.setBackgroundResource(R.drawable.rect_topic_gift_select);
                topic_type = "diamond";
                gift_count = 3;
                break;
        }
    }

    /**
     * Events from other screens carry a string index into topics_list and a string count;
     * Integer.parseInt throws NumberFormatException if either is not numeric.
     */
    @Subscribe
    public void setContent(TopicListBean topic) {
        // A like also marks the topic as liked, while comment and gift events only replace their
        // counts.
        if (topic.getType().equals("like")) {
            topics_list.get(Integer.parseInt(topic.getIndex())).setLikes(Integer.parseInt(topic
                    .getCount()));
            topics_list.get(Integer.parseInt(topic.getIndex())).setUser_liked(true);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (topic.getType().equals("comment")) {
            topics_list.get(Integer.parseInt(topic.getIndex())).setTopic_comment_count(Integer.parseInt
                    (topic.getCount()));
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (topic.getType().equals("gift")) {
            topics_list.get(Integer.parseInt(topic.getIndex())).setGifts(Integer.parseInt(topic.getCount
                    ()));
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs on the main thread because it changes progress_tv.
     */
    @de.greenrobot.event.Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(TopicBean topic) {
        //发布中
        if (topic.getType().equals("doing")) {
            progress_tv.setVisibility(View.VISIBLE);
        } else if (topic.getType().equals("done")) {//发布完成
            // getIndex() carries the outcome here; on failure the label keeps its visibility and
            // shows a failure text.
            if (topic.getIndex().equals("failure")) {
                progress_tv.setText("发送失败");
            } else {
                // On success the list is reloaded with the ".json" token, and the label is shown,
                // given an exit animation and set to GONE straight away.
                getContent(".json");
                progress_tv.setVisibility(View.VISIBLE);
                progress_tv.setText("发送成功");
                progress_tv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_out));
                progress_tv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from both buses so that no further events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        AppBus.getInstance().unregister(this);
    }

    public void setDialogBg() {
        // The null check covers calls made before any gift dialog has been built.
        if (oneRoseLinear != null && threeRoseLinear != null && oneDaimondLinear != null && threeDaimondLinear != null) {
            oneRoseLinear.setBackgroundResource(R.drawable.rect_topic_gift);
            threeRoseLinear.setBackgroundResource(R.drawable.rect_topic_gift);
            oneDaimondLinear.setBackgroundResource(R.drawable.rect_topic_gift);
            threeDaimondLinear.setBackgroundResource(R.drawable.rect_topic_gift);
        }
    }

    @Override
    public void onRefresh() {
        if (!AndroidTool.isNetworkAvailable(this)) {
            swipeToLoadLayout.setRefreshing(false);
            showToast("网络异常");
        } else {
            // Passes the same ".json" token that taskComplete treats as a refresh.
            updateCacheRefresh(".json");
        }
    }

    @Override
    public void onLoadMore() {
        if (!AndroidTool.isNetworkAvailable(this)) {
            swipeToLoadLayout.setLoadingMore(false);
            showToast("网络异常");
        } else {
            // Stops when the current page equals the total; for page 1 of 1 the done toast shows
            // and no request is made.
            if (current_page == total_pages) {
                swipeToLoadLayout.setLoadingMore(false);
                showToast(R.string.data_done);
            } else {
                getContent("down");
            }
        }
    }
}
