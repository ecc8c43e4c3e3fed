/*
 * Shows a list of topics under a header of up to three hot circles, and lets the user open, like,
 * gift and report topics. Loading starts in onViewCreated, which registers the fragment with
 * MainActivity and asks it for "topics.json". Requests come back through taskWorking, which builds
 * the call for each tag, and taskComplete, which hands lists to isTopic and applies like or gift
 * results to a row. isTopic fills topics_list and hotCircle_list and picks the adapter. The list
 * header takes position 0, so a row's list position is one above its topics_list index. The gift
 * dialog and the header share onClick, which tells them apart by view id.
 */
package com.elberex.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.elberex.adapter.NotMessageAdapter;
import com.elberex.adapter.TopicsAdapter;
import com.elberex.assist.MainActivity;
import com.elberex.assist.NewTopicActivity;
import com.elberex.assist.R;
import com.elberex.assist.ReportActivity;
import com.elberex.assist.TopicCircleActivity;
import com.elberex.assist.TopicListActivity;
import com.elberex.assist.TopicdetailsActivity;
import com.elberex.bean.HotCircleBean;
import com.elberex.bean.PTopicBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.TaskManager;
import com.elberex.utility.WebTool;
import com.elberex.value.MessageBean;
import com.elberex.view.CircleTransformt;
import com.elberex.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer, TaskListener,
        XListView.IXListViewListener, View.OnClickListener {
    private static final  String  TAG="TopicFragment";
    private XListView topic_listview;
    private MainActivity mainActivity;
    private TopicsAdapter adapter;
    private View view,top_view;
    private NotMessageAdapter notAdapter;
    /**
     * Set only from the response's paging object: page is the last page loaded and total_pages the
     * page count. Both stay 0 until a list arrives, so a "down" request before then sends nothing,
     * because 0 < 0 is false.
     */
    private int page, total_pages;
    private Button moreBtn;
    private ImageView iv1, iv2, iv3;
    private TextView tv1, tv2, tv3;

    /**
     * Option rows of the most recent gift dialog. They are null until setGift runs, and
     * setDialogBg checks for that.
     */
    LinearLayout  oneRoseLinear, threeRoseLinear,oneDaimondLinear,threeDaimondLinear;
    private Dialog dialog;
    //发送礼物参数
    private int gift_count;
    /**
     * Gift choice read by the send_gifts.json request. onClick sets topic_type to "rose" or
     * "diamond" and gift_count to 1 or 3.
     */
    private String topic_type;


    private List<String> topic_list;

    /**
     * Rows behind the TopicsAdapter, in list order. On a refresh the hot topics come first, then
     * the page's topics, and each load-more page is appended after them. The list is created on
     * the first isTopic call.
     */
    private List<PTopicBean> topics_list;
    private List<MessageBean> notlist;

    private TaskManager taskManager;

    /**
     * Becomes true only once, the first time setUserVisibleHint sees the fragment visible while
     * topic_list is still null.
     */
    private boolean mHasLoadedOnce = false;
    private boolean headerAdded = false;
    /**
     * Hot circles in response order. Entries 0 to 2 back the three header icons, and onClick reads
     * their ids.
     */
    private List<HotCircleBean> hotCircle_list = new ArrayList<HotCircleBean>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view and the header are inflated once and kept, so a later onCreateView returns
        // the same views. The header is inflated without a parent because addHeaderView attaches
        // it.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_topic, container, false);
            top_view=inflater.inflate(R.layout.fragment_topiccircle_top,null,false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        topic_listview = (XListView) view.findViewById(R.id.swipe_target);/*布局 swipe_target*/
        moreBtn=(Button)top_view.findViewById(R.id.tt_more_btn);
        iv1=(ImageView)top_view.findViewById(R.id.tt_iv1);
        iv2=(ImageView)top_view.findViewById(R.id.tt_iv2);
        iv3=(ImageView)top_view.findViewById(R.id.tt_iv3);
        tv1=(TextView) top_view.findViewById(R.id.tt_tv1);
        tv2=(TextView)top_view.findViewById(R.id.tt_tv2);
        tv3=(TextView)top_view.findViewById(R.id.tt_tv3);
        {//------------注册点击事件
            iv1.setOnClickListener(this);
            iv2.setOnClickListener(this);
            iv3.setOnClickListener(this);
            moreBtn.setOnClickListener(this);
        }
        {
            topic_listview.setFocusable(false);
            // The header takes list position 0, so item position i maps to topics_list index i -
            // 1. It is added here once, before any adapter is set in isTopic.
            if (!headerAdded) {
                topic_listview.addHeaderView(top_view);
                headerAdded = true;
            }
        }
        // The hosting activity must be a MainActivity. The fragment registers as its async
        // listener and asks it for the first page, which is handled in taskComplete under the
        // "topics.json" tag.
        mainActivity = (MainActivity) getActivity();
        mainActivity.setAsyncListener(this);
        mainActivity.getContent("topics.json");

        // Runs requests started through getContent, such as likes from setLove and gift sends.
        // onclickLike goes through the activity instead.
        taskManager = new TaskManager(this);

        topic_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the list position, and 0 is the header. Position 3 opens topics_list[2]. A
                // "short" topic opens NewTopicActivity, a "long" one opens TopicdetailsActivity,
                // and any other type opens nothing. The position, not the list index, is passed as
                // "index"; setLike, setComment and setGiftRefresh later subtract 1 from it.
                if (i > 0 && topics_list.size() > 0) {
                    if (topics_list.get(i - 1).getTopic_type().equals("short")) {
                        Intent intent = new Intent(mainActivity, NewTopicActivity.class);
                        intent.putExtra("topics", "topics");
                        intent.putExtra("index", "" + i);
                        intent.putExtra("id", topics_list.get(i - 1).getId());
                        startActivity(intent);
                    } else if (topics_list.get(i - 1).getTopic_type().equals("long")) {
                        Intent intent = new Intent(mainActivity, TopicdetailsActivity.class);
                        intent.putExtra("id", topics_list.get(i - 1).getId());
                        intent.putExtra("topics", "topics");
                        intent.putExtra("index", "" + i);
                        startActivity(intent);
                    }
                }
            }
        });
        topic_listview.setXListViewListener(this);
        //关闭上拉加载和下拉刷新
       topic_listview.setPullLoadEnable(false);
       topic_listview.setPullRefreshEnable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the start and end of the "topic" page to the analytics agent, paired with
        // onPause.
        MobclickAgent.onPageStart("topic");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("topic");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The hint is set before the superclass runs. It only counts as a first load when
        // isVisible is true and topic_list is null.
        setUserVisibleHint(true);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 首次对用户可见时记录已加载
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisible() && isVisibleToUser && !this.mHasLoadedOnce && topic_list == null) {
            this.mHasLoadedOnce = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View getScrollableView() {
        // The list is the view returned to ScrollableHelper as this container's scrollable view.
        return topic_listview;
    }


    @Override
    public String taskWorking(String[] params) {
        // params[0] picks the request, and every request sends the stored user_id. An unknown tag
        // returns null, and so does "down" on the last page.
        String resStr = null, user_id = SharedData.getInstance().getString("user_id");
        if (params[0].equals("topics.json")) {
            resStr = WebTool.getResponseString("https://www.assist-app.example/api/v1/topics.json?user_id=" + user_id + "&filter=circle",null);
        } else if (params[0].equals("like.json")) {
            // Params are "like.json", the target, the target id and the row index. The index is
            // not sent; only taskComplete uses it.
            HashMap<String, String> vars = new HashMap<String, String>();
            vars.put("user_id", user_id);
            vars.put("target", params[1]);
            vars.put("target_id", params[2]);
            resStr = WebTool.post("https://www.assist-app.example/api/v1/topics/" + params[2] + "/like.json", vars);
        } else if (params[0].equals("down")) {
            // On the last page no request is made and null is returned. The next page is asked
            // for without raising page; paging.current_page sets it when the response is parsed.
            if (page < total_pages) {
                resStr = WebTool.getResponseString("https://www.assist-app.example/api/v1/topics.json?user_id=" + user_id + "&page=" + (page + 1) + "&filter=circle",null);
            }
        } else if (params[0].equals("send_gifts.json")) {
            // Gift type and count come from the fields set in the dialog, not from params.
            // params[1] is the topic id and params[2] the row index that taskComplete uses.
            HashMap<String, String> vars = new HashMap<String, String>();
            vars.put("user_id", user_id);
            vars.put("gift_type", topic_type);
            vars.put("gift_count", "" + gift_count);
            resStr = WebTool.post("https://www.assist-app.example/api/v1/topics/" + params[1] + "/send_gifts.json", vars);
        }
        return resStr;
    }

    @Override
    public void taskComplete(String data1, String[] params) {
        Log.e(TAG,"taskComplete: "+data1);
        // The raw response is logged, then passed through AndroidTool.respeons. Only a non-null
        // result is handled, so a null leaves every list unchanged.
        String data = AndroidTool.respeons(mainActivity, data1);
        if (data != null) {
            if (params[0].equals("topics.json")) {
                // The first page is loaded as a refresh, so isTopic clears both lists before
                // rebuilding them.
                if (!isTopic(data, "refresh"))
                    mainActivity.showToast("载入失败");
            } else if (params[0].equals("like.json")) {
                try {
                    JSONObject node = new JSONObject(data);
                    // params[3] is used as a topics_list index as it stands, without the header
                    // offset that setLike subtracts. The reply's "likes" and "user_voted" replace
                    // the row's values.
                    topics_list.get(Integer.valueOf(params[3])).setLikes(node.optInt("likes"));
                    topics_list.get(Integer.valueOf(params[3])).setUser_liked(node.optBoolean("user_voted"));

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // When the reply carries a "credit" object, its description and credit value
                    // are shown in the activity's like dialog.
                    if (node.has("credit")) {
                        JSONObject credit = node.getJSONObject("credit");
                        String description = credit.optString("description");
                        String score = credit.optString("credit");
                        mainActivity.showLikeDialog(description, score);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            } else if (params[0].equals("down")) {
                // The footer's loading state is ended through a posted runnable, before the page
                // is parsed.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        topic_listview.stopLoadMore();
                    }
                });
                if (!isTopic(data, "down"))
                    mainActivity.showToast("载入失败");
            } else if (params[0].equals("send_gifts.json")) {
                try {
                    JSONObject node = new JSONObject(data);
                    // params[2] indexes topics_list directly. The reply's gifts count and
                    // user_send_gift flag replace the row's values.
                    topics_list.get(Integer.parseInt(params[2])).setGifts(node.optInt("gifts"));
                    topics_list.get(Integer.parseInt(params[2])).setUser_send_gifts(node.optBoolean("user_send_gift"));
                    adapter.notifyDataSetChanged();
                    mainActivity.showToast("赞赏成功");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public boolean isTopic(String data, String type) {
        // A "refresh" empties both lists before parsing. A "down" keeps them and appends. The
        // first call only creates topics_list.
        if (topics_list == null)
            topics_list = new ArrayList<PTopicBean>();
        else {
            if (type.equals("refresh")){
                topics_list.clear();
                hotCircle_list.clear();
            }


        }
        try {
            JSONObject node = new JSONObject(data);
            JSONObject paging = node.getJSONObject("paging");


            // page takes the server's current_page. If a load-more returns page 2, the next "down"
            // asks for page 3.
            page = paging.optInt("current_page");
            total_pages = paging.optInt("total_pages");
            // Load-more stays on only while pagerIndex, one above page, is at most total_pages.
            // Page 2 of 3 gives 3 and keeps it on; page 3 of 3 gives 4 and turns it off. Page 0
            // with total_pages 0 gives 1 and also turns it off.
            pagerIndex=page;
            pagerIndex++;
            if (pagerIndex >= total_pages&&pagerIndex!=total_pages){
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        topic_listview.setPullLoadEnable(false);
                    }
                });
            }else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        topic_listview.setPullLoadEnable(true);
                    }
                });
            }
            //热门圈子
           JSONArray  hot_circle=node.getJSONArray("hot_circle");
            // hot_circle is read on every call, including "down", where hotCircle_list is not
            // cleared, so a later page's circles are appended after the first ones. Only entries 0
            // to 2 are drawn into the header icons and names. Further entries are kept but not
            // shown.
            for(int k=0;k<hot_circle.length();k++){
                HotCircleBean cBean=new HotCircleBean();
                cBean.setId(hot_circle.getJSONObject(k).optInt("id"));
                cBean.setImage_url(hot_circle.getJSONObject(k).optString("image_url"));
                hotCircle_list.add(cBean);
                switch (k){
                    case 0:
                        Glide.with(getActivity()).load(Uri.parse("https://cdn.assist-app.example/%40" + hot_circle.getJSONObject(k).optString("image_url"))).into(iv1);
                        tv1.setText(hot_circle.getJSONObject(k).optString("name"));
                        break;
                    case 1:
                        Glide.with(getActivity()).load(Uri.parse("https://cdn.assist-app.example/%40" + hot_circle.getJSONObject(k).optString("image_url"))).into(iv2);
                        tv2.setText(hot_circle.getJSONObject(k).optString("name"));
                        break;
                    case 2:
                        Glide.with(getActivity()).load(Uri.parse("https://cdn.assist-app.example/%40" + hot_circle.getJSONObject(k).optString("image_url"))).into(iv3);
                        tv3.setText(hot_circle.getJSONObject(k).optString("name"));
                        break;
                    default:break;
                }
            }

            // Hot topics are parsed only on a refresh and are added before the regular topics, so
            // they sit at the top of the list.
            if (type.equals("refresh")) {
                JSONArray hot_topics = node.getJSONArray("hot_topics");
                for (int j = 0; j < hot_topics.length(); j++) {
                    PTopicBean tBean = new PTopicBean();
                    tBean.setId(hot_topics.getJSONObject(j).optInt("id"));
                    tBean.setTitle(hot_topics.getJSONObject(j).optString("title"));
                    tBean.setLikes(hot_topics.getJSONObject(j).optInt("likes"));
                    tBean.setTopic_comment_count(hot_topics.getJSONObject(j).optInt("topic_comment_count"));
                    tBean.setVote_judge(hot_topics.getJSONObject(j).optBoolean("vote_judge"));
                    tBean.setOnline(hot_topics.getJSONObject(j).optBoolean("online"));
                    tBean.setAuthor(hot_topics.getJSONObject(j).optString("author"));
                    tBean.setAvatar(hot_topics.getJSONObject(j).optString("avatar"));
                    tBean.setAuthor_id(hot_topics.getJSONObject(j).optString("author_id"));
                    tBean.setCreated_at(hot_topics.getJSONObject(j).optInt("created_at"));
                    tBean.setUser_liked(hot_topics.getJSONObject(j).optBoolean("user_liked"));
                    tBean.setUser_send_gifts(hot_topics.getJSONObject(j).optBoolean("user_send_gifts"));
                    tBean.setBanner_url(hot_topics.getJSONObject(j).optString("banner_url"));
                    tBean.setGifts(hot_topics.getJSONObject(j).optInt("gifts"));
                    // topic_type is set only when the key is present. A row without it keeps the
                    // bean's default type and opens nothing on click.
                    if (hot_topics.getJSONObject(j).has("topic_type"))
                        tBean.setTopic_type(hot_topics.getJSONObject(j).optString("topic_type"));
                    topics_list.add(tBean);
                }
            }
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
                tBean.setAvatar(topics.getJSONObject(i).optString("avatar"));
                tBean.setAuthor_id(topics.getJSONObject(i).optString("author_id"));
                tBean.setCreated_at(topics.getJSONObject(i).optInt("created_at"));
                tBean.setUser_liked(topics.getJSONObject(i).optBoolean("user_liked"));
                tBean.setUser_send_gifts(topics.getJSONObject(i).optBoolean("user_send_gifts"));
                tBean.setBanner_url(topics.getJSONObject(i).optString("banner_url"));
                tBean.setGifts(topics.getJSONObject(i).optInt("gifts"));
                if (topics.getJSONObject(i).has("topic_type"))
                    tBean.setTopic_type(topics.getJSONObject(i).optString("topic_type"));
                topics_list.add(tBean);
            }
        } catch (JSONException e1) {
            // A missing "paging", "hot_circle" or "topics", or "hot_topics" on a refresh, throws
            // here. The method then returns false, and the rows parsed so far stay in topics_list.
            e1.printStackTrace();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            return false;
        }

        // With no topics, a one-row placeholder adapter is shown instead. The adapter field is set
        // to null, so setLike, setComment and setGiftRefresh do nothing.
        if (topics_list.size() == 0) {
            adapter = null;
            notlist = new ArrayList<MessageBean>();
            MessageBean bean = new MessageBean();
            notlist.add(bean);
            notAdapter = new NotMessageAdapter(notlist, LayoutInflater.from(mainActivity), "topic", 0);
            topic_listview.setAdapter(notAdapter);
        } else if (adapter == null) {
            adapter = new TopicsAdapter(mainActivity, topics_list, this);
            topic_listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Sends the like through MainActivity. setLove sends the same params through this fragment's
     * taskManager instead.
     */
    public void onclickLike(int topic_id, int index) {
        mainActivity.getContent("like.json", "topic", "" + topic_id, "" + index);
    }

    public void getContent(String... params) {
        // Before onViewCreated the task manager is null, so the call is dropped.
        if (taskManager != null) {
            taskManager.getContent(params);
        }
    }

    /**
     * index is a list position, as passed to the detail screens. "3" updates topics_list[2] and
     * marks it liked. Nothing happens while the placeholder adapter is shown or before the view
     * exists.
     */
    public void setLike(String index, String count) {
        if (adapter != null && topic_listview != null) {
            topics_list.get(Integer.parseInt(index) - 1).setLikes(Integer.parseInt(count));
            topics_list.get(Integer.parseInt(index) - 1).setUser_liked(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same position rule as setLike; count replaces the row's comment count.
     */
    public void setComment(String index, String count) {
        if (adapter != null && topic_listview != null) {
            topics_list.get(Integer.parseInt(index) - 1).setTopic_comment_count(Integer.parseInt(count));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same position rule as setLike; count replaces the row's gift total.
     */
    public void setGiftRefresh(String index, String count) {
        if (adapter != null && topic_listview != null) {
            topics_list.get(Integer.parseInt(index) - 1).setGifts(Integer.parseInt(count));
            adapter.notifyDataSetChanged();
        }
    }

    public void setLove(int id, int index) {
        getContent("like.json", "topic", "" + id, "" + index);
    }

    public void setReport(final int id) {
        // Asks for confirmation first. OK opens ReportActivity with the id as a string and the
        // type "topic"; cancel only closes the prompt.
        mainActivity.showAlertDlg("是否要举报该话题", R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("id", "" + id);
                intent.putExtra("type", "topic");
                startActivity(intent);
                mainActivity.removeAlertDlg();
            }
        }, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.removeAlertDlg();
            }
        }, false);
    }

    /**
     * The four option views are re-bound to this dialog's views on every call. topic_type and
     * gift_count are reset here, so each dialog starts with no choice.
     */
    public void setGift(final int id, String url, final int index) {
        dialog = new Dialog(getActivity(), R.style.topicdialog);
        topic_type = null;
        gift_count = 0;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_send_gift, null);
        ImageView iconIv;
        Button admireBtn;

        iconIv = (ImageView) view.findViewById(R.id.dgift_icon_iv);
        oneRoseLinear = (LinearLayout) view.findViewById(R.id.dgift_one_rose_linear);
        threeRoseLinear = (LinearLayout) view.findViewById(R.id.dgift_three_rose_linear);
        oneDaimondLinear = (LinearLayout) view.findViewById(R.id.dgift_one_daimond_linear);
        threeDaimondLinear = (LinearLayout) view.findViewById(R.id.dgift_three_daimond_linear);
        admireBtn = (Button) view.findViewById(R.id.dgift_admire_btn);
        // Loads the image at url with the "-center128" suffix into a round icon, showing a
        // placeholder until it arrives.
        Glide.with(mainActivity).load(Uri.parse("https://cdn.assist-app.example/%40" + url + "-center128")).
                placeholder(R.mipmap.uesr_placeholder).transform(new CircleTransformt(getActivity())).into(iconIv);

        // The fragment's onClick handles these four options by view id.
        oneRoseLinear.setOnClickListener(this);
        threeRoseLinear.setOnClickListener(this);
        oneDaimondLinear.setOnClickListener(this);
        threeDaimondLinear.setOnClickListener(this);

        admireBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs a chosen gift type. The dialog closes only after the request has
                // been started.
                if (topic_type != null && topic_type.length() > 0) {
                    getContent("send_gifts.json", "" + id, "" + index);
                    dialog.dismiss();
                } else {
                    mainActivity.showToast("请选择礼物");
                }

            }
        });

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is 90% of the display width, truncated, so 1080 px gives 972. The height
        // follows the content.
        lp.width = (int) (d.getWidth() * 0.9);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);
        dialog.show();
    }

    //点击礼物类型
    @Override
    public void onClick(View v) {
        // Handles clicks from both the gift dialog options and the header. Each gift option clears
        // all four highlights through setDialogBg, highlights itself, then sets the type and
        // count: one rose gives rose and 1, three diamonds give diamond and 3.
        switch (v.getId()) {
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
            case R.id.tt_more_btn:
                //点击更多按钮
                Intent intent=new Intent(getActivity(),TopicCircleActivity.class);
                startActivity(intent);
                break;
            // Each icon opens its hot circle only when the list holds that entry.
            case R.id.tt_iv1:
                // 点击icon1
                if (hotCircle_list.size() > 0) {
                    Intent intent1=new Intent(getActivity(),TopicListActivity.class);
                    intent1.putExtra("id",hotCircle_list.get(0).getId());
                    startActivity(intent1);
                }
                break;
            case R.id.tt_iv2:
                if (hotCircle_list.size() > 1) {
                    Intent intent2=new Intent(getActivity(),TopicListActivity.class);
                    intent2.putExtra("id",hotCircle_list.get(1).getId());
                    startActivity(intent2);
                }
                break;
            case R.id.tt_iv3:
                if (hotCircle_list.size() > 2) {
                    Intent intent3=new Intent(getActivity(),TopicListActivity.class);
                    intent3.putExtra("id",hotCircle_list.get(2).getId());
                    startActivity(intent3);
                }
                break;
        }
    }

    // 控制对话框背景
    public void setDialogBg() {
        // Returns early until setGift has bound all four option rows.
        if (oneRoseLinear == null || threeRoseLinear == null || oneDaimondLinear == null || threeDaimondLinear == null)
            return;
        oneRoseLinear.setBackgroundResource(R.drawable.rect_topic_gift);
        threeRoseLinear.setBackgroundResource(R.drawable.rect_topic_gift);
        oneDaimondLinear.setBackgroundResource(R.drawable.rect_topic_gift);
        threeDaimondLinear.setBackgroundResource(R.drawable.rect_topic_gift);
    }
    /**
     * Written only in isTopic, where it is set to page plus one for the load-more check.
     */
    private int pagerIndex = 1;
    /**
     * Pull-to-refresh is turned off in onViewCreated.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        //加载更多
        if(AndroidTool.isNetworkAvailable(getContext())){
            mainActivity.updateCacheRefresh("down");

        }else {
            mainActivity.showToast("网络异常");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    topic_listview.stopLoadMore();
                }
            },1500);
        }

    }
}
