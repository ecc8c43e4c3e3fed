/*
 * Shows one topic. The topic id comes from the launching intent; the activity fetches the topic
 * JSON, renders its article as markdown in the list header, and then fills the like count, comment
 * count, vote block, gift senders and comment list. Every server call is started with getContent,
 * whose first string names the action. taskWorking turns that action into an HTTP request, and
 * taskComplete dispatches the response on the same action string. The remaining fields hold state
 * across calls: reply mode (isreply, comment_id), the vote choices (list_ticket, list_check) and
 * the gift choice (topic_type, gift_count). When the intent carries a "topic" or "topics" extra,
 * changes to likes, comments and gifts are posted on AppBus together with the intent's "index".
 */
package com.elberex.assist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.adapter.CommentAdapter;
import com.elberex.adapter.NotMessageAdapter;
import com.elberex.adapter.TicketAdapter;
import com.elberex.bean.TopicBean;
import com.elberex.bean.TopicListBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.AppBus;
import com.elberex.utility.ShareUtil;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.value.MessageBean;
import com.elberex.value.TicketValue;
import com.elberex.value.TopicdetailsValue;
import com.elberex.view.CircleTransformt;
import com.elberex.view.HorizontalView;
import com.elberex.view.MarkdownView;
import com.elberex.view.MyListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipetoloadlayout.OnRefreshListener;
import swipetoloadlayout.SwipeToLoadLayout;

/**
 * Acts as its own async listener, click listener and refresh listener, so one instance handles
 * network results, taps on the like and reward views and the gift-dialog options, and
 * pull-to-refresh.
 */
public class TopicdetailsActivity extends BaseActivity implements TaskListener, View.OnClickListener, OnRefreshListener {
    private static final String TAG = "TopicdetailsActivity";
    private SwipeToLoadLayout swipeToLoadLayout;
    private ListView topicdetails_list;
    private TextView header_vote_text;
    private TextView topic_reward_count_tv;
    private LinearLayout topicdetails_isticket_linear;
    private EditText topicdetails_comment_edit;
    private Button topicdetails_send_btn;
    /**
     * Topic id read from the "id" extra, or 0 when the extra is missing. It is used in the request
     * paths, in the share link and as the gift target.
     */
    private int id;
    private CommentAdapter adapter;
    private TextView ticket_title_text,choice_type_text;
    private MyListView header_noticket_listview;
    private LinearLayout header_isbtn_linear, topic_reward_linear;
    private TicketAdapter noVote_adpter;
    private TicketAdapter vote_adpter;
    private LinearLayout traceroute_rootview;
    /**
     * Vote options of the current topic. initList creates it lazily and clears and refills it on
     * each load, so both ticket adapters keep pointing at the same list. checkBtn and the vote
     * button read and change its checked flags.
     */
    private List<TicketValue> list_ticket;
    /**
     * Comments shown in the list, newest first after a local post. CommentAdapter is built on this
     * exact list, so it is cleared and refilled in place and never reassigned once the adapter
     * exists.
     */
    private List<TopicdetailsValue> list_comment = new ArrayList<>();
    /**
     * Keys of the options checked when the vote button is pressed. The vote.json branch of
     * taskWorking turns them into the request and then empties the list.
     */
    private ArrayList<String> list_check = new ArrayList<>();
    private InputMethodManager imm;
    /**
     * Server id of the comment being answered. The tap on another user's comment sets it, and the
     * reply request reads it.
     */
    private int comment_id;
    private static final int REPLY_COMMETN = 22;
    /**
     * True while the input box is answering a comment. It is set by tapping another user's comment
     * and cleared on send, on the back key, or when a touch outside the box hides the keyboard.
     */
    private boolean isreply = false;
    private RelativeLayout topicdetails_like_relative, topicdetails_message_relative;
    private TextView topicdetails_message_text, topicdetails_like_text;
    private ImageView topicdetails_like_img, topicdetails_message_img;
    /**
     * True while the list shows CommentAdapter rather than the empty-placeholder adapter. Item
     * taps only start a reply while it is true.
     */
    private boolean ismessage = false;
    private int show_count = 0;
    /**
     * Last known like state of the topic for this user. While it is true, a tap on the like view
     * sends no request.
     */
    private boolean userliked = false;
    private String icon_url;
    /**
     * Gift kind chosen in the gift dialog ("rose" or "diamond"). setGift sets it to null so that a
     * choice is needed before sending.
     */
    private String topic_type;
    /**
     * Number of gifts chosen in the dialog, 1 or 3. It is sent together with topic_type.
     */
    private int gift_count;
    private NotMessageAdapter notAdapter;
    private List<MessageBean> notlist;
    private Dialog dialog;
    private LinearLayout oneRoseLinear, threeRoseLinear, oneDaimondLinear, threeDaimondLinear;
    private String avatar;
    private HorizontalView topic_horiziontalview;
    /**
     * Avatars of the gift senders. It is cleared before each refill, both in initList and after a
     * gift response.
     */
    private List<String> iconUrl_list = new ArrayList<>();
    /**
     * Taken from the "iscomment" extra. When it is true, the list jumps once to its first row
     * after the header as soon as the markdown has displayed.
     */
    private boolean iscomment;
    private ShareUtil shareUtil;
    /**
     * Taken from the last parsed topic and used by the share button. An empty summary makes
     * sharing fall back to the stored "share_desc" text.
     */
    private String title, summary;
    private MarkdownView topicdetails_markdownView;
    boolean vote_judge;


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case REPLY_COMMETN:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topicdetails);
        setAsyncListener(this);
        //==========================================
        setTopbarTitle("话题详情", null);
        shareUtil = new ShareUtil(TopicdetailsActivity.this);
        setTopbarRightbtn(R.mipmap.share, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share payload is built from the last parsed topic: summary or the stored
                // fallback text, icon_url, title, and the topic's .html page built from id. The
                // share result goes to umShareListener.
                if (show_count == 0) {
                    AndroidTool.isAddLine("share");
                    String shareContent;
                    if (summary != null && summary.length() > 0) {
                        shareContent = summary;
                    } else {
                        shareContent = SharedData.getInstance().getString("share_desc");
                    }
                    String shareIconUrl = icon_url;
                    String shareTitle = title;
                    String shareWebsiteUrl = "https://www.topicapp.example/api/v1/topics/" + id + ".html";
                    shareUtil.shareConfig(shareContent, shareIconUrl, shareTitle, shareWebsiteUrl, umShareListener);
                }
            }
        });
        //==========================================
        setStatusBarColor(R.color.topbar_bg);
        setTopbarLeftBackBtn();
        Intent intent = getIntent();
        // The topic request below and every later action depend on this id, so it must be read
        // before getContent is called.
        id = intent.getIntExtra("id", 0);
        iscomment = intent.getBooleanExtra("iscomment", false);

        // The dialog shown here is removed once the article page finishes loading, when the
        // topic load fails, or by a non-topicDetail response.
        showProgressDlg();
        // The topicDetail response is handled in taskComplete, which hands it to isTopicdetail and
        // later to initList.
        getContent("topicDetail", "" + id);
        initView();
        initEvent();
    }

    /**
     * Finds the views and adds the header and footer to the list. Because the header sits at list
     * position 0, list row i maps to list_comment.get(i - 1), which the item-click handler relies
     * on.
     */
    private void initView() {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        topicdetails_list = (ListView) findViewById(R.id.swipe_target);
        View view = LayoutInflater.from(this).inflate(R.layout.list_topicdetails_header, null);
        View view_foot = LayoutInflater.from(this).inflate(R.layout.list_topicdetails_foot, null);
        header_noticket_listview = (MyListView) view.findViewById(R.id.header_noticket_listview);
        topicdetails_markdownView = (MarkdownView) view.findViewById(R.id.topicdetails_markdownView);
        topicdetails_isticket_linear = (LinearLayout) view.findViewById(R.id.topicdetails_isticket_linear);
        choice_type_text = (TextView) view.findViewById(R.id.choice_type_text);
        ticket_title_text = (TextView) view.findViewById(R.id.ticket_title_text);
        header_vote_text = (TextView) view.findViewById(R.id.header_vote_text);
        header_isbtn_linear = (LinearLayout) view.findViewById(R.id.header_isbtn_linear);
        topic_horiziontalview = (HorizontalView) view.findViewById(R.id.topic_horiziontalview);
        topic_reward_count_tv = (TextView) view.findViewById(R.id.topic_reward_count_tv);
        topic_reward_linear = (LinearLayout) view.findViewById(R.id.topic_reward_linear);
        topicdetails_comment_edit = (EditText) findViewById(R.id.topicdetails_comment_edit);
        topicdetails_send_btn = (Button) findViewById(R.id.topicdetails_send_btn);
        topicdetails_message_text = (TextView) findViewById(R.id.topicdetails_message_text);
        topicdetails_like_text = (TextView) findViewById(R.id.topicdetails_like_text);
        topicdetails_like_img = (ImageView) findViewById(R.id.topicdetails_like_img);
        topicdetails_message_img = (ImageView) findViewById(R.id.topicdetails_message_img);
        topicdetails_like_relative = (RelativeLayout) findViewById(R.id.topicdetails_like_relative);
        topicdetails_message_relative = (RelativeLayout) findViewById(R.id.topicdetails_message_relative);

        // The header is added before any adapter is set, so it stays visible whichever adapter
        // initList later puts on the list.
        topicdetails_list.addHeaderView(view);
        topicdetails_list.addFooterView(view_foot);

        topicdetails_like_relative.setOnClickListener(this);
        topic_reward_linear.setOnClickListener(this);
        swipeToLoadLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is used. The whole comment list comes back with each topicDetail
        // response, so no paged loading is wired.
        swipeToLoadLayout.setLoadMoreEnabled(false);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Records the page visit and its time for analytics, paired with the onPageEnd/onPause
        // calls below.
        AndroidTool.isAddTime("task_detail");
        MobclickAgent.onPageStart("task_detail"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("task_detail");
        MobclickAgent.onPause(this);
    }

    /**
     * Wires up the input box, the send button, the comment taps for replies and the back key, all
     * of which share the isreply state.
     */
    private void initEvent() {
        topicdetails_comment_edit.addTextChangedListener(new TextWatcher() {
            String tmp = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tmp = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Swaps the bottom bar. Any text shows the send button and hides the like and
                // comment icons; an empty box brings the icons back. For example, typing "a" shows
                // send, and deleting it restores the icons.
                if (topicdetails_comment_edit.getText().toString().length() > 0) {
                    topicdetails_send_btn.setVisibility(View.VISIBLE);
                    topicdetails_like_relative.setVisibility(View.GONE);
                    topicdetails_message_relative.setVisibility(View.GONE);
                } else {
                    topicdetails_send_btn.setVisibility(View.GONE);
                    topicdetails_like_relative.setVisibility(View.VISIBLE);
                    topicdetails_message_relative.setVisibility(View.VISIBLE);
                }
            }

            // tmp tracks the latest text. The box itself is not rewritten here.
            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                if (!str.equals(tmp)) {
                    tmp = str;
                }
            }

            ;
        });

        topicdetails_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting needs a login. Without one, LoginActivity is opened with request code
                // 204. onActivityResult only forwards to the share SDK, so the comment is not sent
                // afterwards.
                if (!SharedData.getInstance().isLogin()) {
                    Intent intent = new Intent(TopicdetailsActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 204);
                } else {
                    String str = topicdetails_comment_edit.getText().toString();
                    // Trimming means a whitespace-only entry counts as empty. It then takes the
                    // toast branch and the box is cleared.
                    str = str.trim();
                    if (str != null && str.length() >= 1) {   //去掉首尾空白后仍有内容
                        // In reply mode the text is sent as a reply to comment_id, and reply mode
                        // ends at once, so the next send is an ordinary comment.
                        if (isreply) {
                            getContent("taskcomments/reply.json", str);
                            AndroidTool.isAddLine("reply");
                            isreply = false;
                        } else {
                            AndroidTool.isAddLine("comment");
                            getContent("comment.json", str);
                        }
                        // The box is cleared as soon as the request starts, not when it succeeds.
                        topicdetails_comment_edit.setText("");
                        topicdetails_comment_edit.setHint("评论几句吧");
                    } else {
                        showToast("评论不能为空");
                        topicdetails_comment_edit.setText("");
                        topicdetails_comment_edit.setHint("评论几句吧");
                    }
                }
            }
        });


        topicdetails_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Replies are possible only while real comments are shown. Position i counts the
                // header as 0, so i from 1 to list_comment.size() picks comment i-1; the header
                // and the footer at size+1 fall outside. For example, i = 3 picks
                // list_comment.get(2). Comments whose from_user_id equals the stored user_id are
                // ignored.
                if (ismessage) {
                    String user_id = SharedData.getInstance().getString("user_id");
                    if (i >= 1 && i <= list_comment.size() && !String.valueOf(list_comment.get(i - 1).getFrom_user_id()).equals(user_id)) {
                        //回复他人评论：输入框获取焦点并弹出软键盘
                        topicdetails_comment_edit.setFocusable(true);
                        topicdetails_comment_edit.requestFocus();
                        imm = (InputMethodManager) topicdetails_comment_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Toggles the soft keyboard, which opens it here because the box has just
                        // taken focus.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        comment_id = list_comment.get(i - 1).getId();
                        isreply = true;
                        // The hint shows the nickname being answered until reply mode ends.
                        topicdetails_comment_edit.setHint("@" + list_comment.get(i - 1).getNikename());
                    }
                }
            }
        });

        topicdetails_comment_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Releasing the back key inside the box leaves reply mode and clears the draft.
                // Returning false lets the back press carry on as usual.
                if (KeyEvent.KEYCODE_BACK == i && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    isreply = false;
                    topicdetails_comment_edit.setHint("评论几句吧");
                    topicdetails_comment_edit.setText("");
                }
                return false;
            }
        });

        traceroute_rootview = (LinearLayout) findViewById(R.id.traceroute_rootview);
        traceroute_rootview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = traceroute_rootview.getRootView().getHeight() - traceroute_rootview.getHeight();
                if (heightDiff > 10) {
                    //软键盘被弹出
                } else {
                    //软键盘被收起
                }
            }
        });
    }

    /**
     * Runs the HTTP call for action strings[0] and returns the raw response, or null for an action
     * it does not know. Each branch builds the form fields that request needs. Some branches read
     * fields set on the UI side (id, comment_id, list_check, topic_type, gift_count), so those
     * must be set before getContent is called.
     */
    @Override
    public String taskWorking(String[] strings) {
        String responseData = null;
        String user_id = SharedData.getInstance().getString("user_id");
        if (strings[0].equals("topicDetail")) {
            responseData = WebTool.getResponseString("https://www.topicapp.example/api/v1/topics/" + strings[1] + ".json?user_id=" + user_id, null);
        } else if (strings[0].equals("like.json")) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", user_id);
            hashMap.put("target", strings[1]);
            hashMap.put("target_id", strings[2]);
            responseData = WebTool.post("https://www.topicapp.example/api/v1/topics/" + id + "/like.json", hashMap);
        } else if (strings[0].equals("comment.json")) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("topic_id", id + "");
            hashMap.put("user_id", user_id);
            hashMap.put("content", strings[1]);
            responseData = WebTool.post("https://www.topicapp.example/api/v1/topics/" + id + "/comment.json", hashMap);
        } else if (strings[0].equals("taskcomments/reply.json")) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", user_id);
            hashMap.put("comment_id", comment_id + "");
            hashMap.put("comment", strings[1]);
            responseData = WebTool.post("https://www.topicapp.example/api/v1//taskcomments/reply.json", hashMap);
        } else if (strings[0].equals("vote.json")) {
            String url = "";
            HashMap<String, String> hashMap = new HashMap<>();
            // Each checked key becomes a repeated query pair. For keys a and b, url is
            // "&target_id[]=a&target_id[]=b". The list is then emptied, so the next vote starts
            // from nothing.
            for (int i = 0; i < list_check.size(); i++) {
                url += "&target_id[]=" + list_check.get(i);
            }
            list_check.clear();
            hashMap.put("id", id + "");
            hashMap.put("user_id", user_id);
            responseData = WebTool.post("https://www.topicapp.example/api/v1/topics/" + id + "/vote.json?" + url, hashMap);
        } else if (strings[0].equals("utilities/credit.json")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", SharedData.getInstance().getString("user_id"));
            map.put("type", "share");
            map.put("incident", "topic");
            map.put("sid", id + "");
            responseData = WebTool.post("https://www.topicapp.example/api/v1/" + strings[0], map);
        } else if (strings[0].equals("send_gifts.json")) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", user_id);
            hashMap.put("gift_type", topic_type);
            hashMap.put("gift_count", gift_count + "");
            responseData = WebTool.post("https://www.topicapp.example/api/v1/topics/" + strings[1] + "/send_gifts.json", hashMap);
        }
        return responseData;
    }

    /**
     * Receives each response with the same action array that started it. It first stops the
     * pull-to-refresh spinner, then lets AndroidTool.respeons reduce the raw text s to the data
     * payload, or null, before dispatching by action.
     */
    @Override
    public void taskComplete(String s, String[] strings) {
        Log.e(TAG, "taskComplete: " + s);
        swipeToLoadLayout.setRefreshing(false);
        // For topicDetail the progress dialog is kept until the markdown page finishes loading
        // (see isTopicdetail) or the load fails; every other action closes it as soon as its
        // response arrives.
        String data = AndroidTool.respeons(TopicdetailsActivity.this, s);
        if (!strings[0].equals("topicDetail") || data == null) {
            removeProgressDlg();
        }
        if (data != null) {
            // A topic that fails to parse closes the dialog that was kept open for it and shows a
            // load-failure toast.
            if (strings[0].equals("topicDetail")) {
                boolean reslut = isTopicdetail(data);
                if (!reslut) {
                    removeProgressDlg();
                    showToast("载入失败");
                }
            } else if (strings[0].equals("comment.json")) {
                setCommentData(data);
            } else if (strings[0].equals("taskcomments/reply.json")) {
                setCommentData(data);
            } else if (strings[0].equals("like.json")) {
                // For a comment like, strings[3] is the list_comment index given to commentLike.
                // The entry at that index takes the server's like count and state, and the adapter
                // redraws.
                if (strings[1].equals("comment")) {
                    try {
                        JSONObject node = new JSONObject(data);
                        list_comment.get(Integer.valueOf(strings[3])).setComments_likes(node.optInt("likes"));
                        list_comment.get(Integer.valueOf(strings[3])).setIslike(node.optBoolean("user_voted"));
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (strings[1].equals("topic")) {
                    try {
                        JSONObject node = new JSONObject(data);

                        // The new topic like count is shown here and posted on AppBus for
                        // whichever list screen opened this one, marked as a "like" update.
                        topicdetails_like_text.setText(node.optInt("likes") + "");
                        if (getIntent().hasExtra("topic")) {
                            AppBus.getInstance().post(new TopicListBean(getIntent().getStringExtra("index"), node.optInt("likes") + "", "like"));
                        }
                        if (getIntent().hasExtra("topics")) {
                            AppBus.getInstance().post(new TopicBean(getIntent().getStringExtra("index"), node.optInt("likes") + "", "like"));
                        }
                        //判断用户是否点赞
                        userliked = node.optBoolean("user_voted", false);
                        if (userliked) {
                            topicdetails_like_img.setImageResource(R.mipmap.topic_like_chosen);
                        } else {
                            topicdetails_like_img.setImageResource(R.mipmap.topic_like);
                        }
                        // When liking earns credit, the toast shows the credit's description
                        // followed by the number of points.
                        if (node.has("credit")) {
                            JSONObject credit = node.getJSONObject("credit");
                            String event = credit.optString("event");
                            String description = credit.optString("description");
                            String credit_num = credit.optString("credit");
                            showToast(description + "+" + credit_num + "分");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (strings[0].equals("vote.json")) {
                // The vote response is parsed as a full topic. The markdown therefore reloads, and
                // initList redraws the vote block in its voted form once the page has finished.
                boolean reslut = isTopicdetail(data);
                if (reslut) {
                    showToast("投票成功");
                }
            } else if (strings[0].equals("utilities/credit.json")) {
                try {
                    // Reads the raw response s rather than data, taking the description and point
                    // count from data.credit for the toast.
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getJSONObject("data").getJSONObject("credit") != null || jsonObject.getJSONObject("data").getJSONObject("credit").length() > 0) {
                        JSONObject creditobject = jsonObject.getJSONObject("data").getJSONObject("credit");
                        String creditstr = creditobject.getString("description");
                        String creditscor = creditobject.getString("credit");
                        showToast(creditstr + "积分+" + creditscor);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (strings[0].equals("send_gifts.json")) {
                try {
                    // The gift response holds the new total and sender list. Both are shown as
                    // initList shows them, and the total is posted on AppBus as a "gift" update.
                    JSONObject node = new JSONObject(data);
                    if (getIntent().hasExtra("topic")) {
                        AppBus.getInstance().post(new TopicListBean(getIntent().getStringExtra("index"), node.optInt("gifts") + "", "gift"));
                    }
                    if (getIntent().hasExtra("topics")) {
                        AppBus.getInstance().post(new TopicBean(getIntent().getStringExtra("index"), node.optInt("gifts") + "", "gift"));
                    }
                    if (node.optInt("gifts") > 0) {
                        topic_reward_count_tv.setVisibility(View.VISIBLE);
                        topic_reward_count_tv.setText(node.optInt("gifts") + "");
                    } else {
                        topic_reward_count_tv.setVisibility(View.GONE);
                    }
                    // getJSONArray throws when gift_sender is missing. The catch then skips the
                    // avatars and the success toast, but the count shown above has already been
                    // updated.
                    JSONArray gift_sender = node.getJSONArray("gift_sender");
                    int rest_sender_count = node.optInt("rest_sender_count");
                    iconUrl_list.clear();
                    for (int j = 0; j < gift_sender.length(); j++) {
                        String avatar = gift_sender.getJSONObject(j).optString("avatar");
                        iconUrl_list.add(avatar);
                    }
                    if (iconUrl_list.size() > 0) {
                        topic_horiziontalview.setVisibility(View.VISIBLE);
                        topic_horiziontalview.setData(iconUrl_list, rest_sender_count);
                    } else {
                        topic_horiziontalview.setVisibility(View.GONE);
                    }
                    showToast("赞赏成功");


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds a just-posted comment or reply from its response. A reply response carries a
     * "taskcomments" object with comment_num inside it; a comment response carries a "comments"
     * object with comment_num at the top level. The new entry goes to index 0, so it shows first.
     * Replies return without a toast. Comments, and responses with neither key, end in a toast
     * that shows earned credit when present and a plain success message otherwise.
     */
    public void setCommentData(String data) {
        TopicdetailsValue topValue = new TopicdetailsValue();
        try {
            JSONObject node = new JSONObject(data);
            if (node.has("taskcomments") || node.has("comments")) {
                JSONObject comments = null;
                if (node.has("taskcomments")) {
                    comments = node.getJSONObject("taskcomments");
                } else if (node.has("comments")) {
                    comments = node.getJSONObject("comments");
                }
                // This local id is the comment's own id and hides the topic id field within this
                // method.
                int id = comments.optInt("id");
                if (comments.has("reply_id")) {
                    int reply_id = comments.optInt("reply_id");
                    String to_user = comments.optString("to_user");
                    topValue.setReply_id(reply_id);
                    topValue.setTo_user(to_user);
                }
                String comment_num;
                if (node.has("taskcomments")) {
                    comment_num = comments.optString("comment_num");
                } else if (node.has("comments")) {
                    comment_num = node.optString("comment_num");
                } else {
                    comment_num = "0";
                }
                if (getIntent().hasExtra("topic")) {
                    AppBus.getInstance().post(new TopicListBean(getIntent().getStringExtra("index"), comment_num + "", "comment"));
                }
                if (getIntent().hasExtra("topics")) {
                    AppBus.getInstance().post(new TopicBean(getIntent().getStringExtra("index"), comment_num + "", "comment"));
                }
                topicdetails_message_text.setText(comment_num);

                int from_user_id = comments.optInt("from_user_id");
                String content = comments.optString("content");
                int comments_likes = comments.optInt("likes");
                boolean user_liked = comments.optBoolean("user_liked");
                long created_at = comments.optLong("created_at", 0);
                // getJSONObject("user") throws when the user object is missing. The catch below
                // then drops the comment without adding it.
                String nickname = comments.getJSONObject("user").optString("nickname");
                String avatar = comments.getJSONObject("user").optString("avatar");
                boolean vip = comments.getJSONObject("user").optBoolean("vip");
                String level = comments.getJSONObject("user").optString("level");

                topValue.setId(id);
                topValue.setFrom_user_id(from_user_id);
                topValue.setAvatar(avatar);
                topValue.setComments_content(content);
                topValue.setComments_likes(comments_likes);
                topValue.setIslike(user_liked);
                topValue.setTime(AndroidTool.settime(created_at));
                topValue.setNikename(nickname);
                topValue.setIsvip(vip);
                topValue.setLevel(level);
                // Adding to the shared list is enough for CommentAdapter to see the new row once
                // notified.
                list_comment.add(0, topValue);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (node.has("taskcomments")) {
                    return;
                }
            }
            String description = "";
            String credit_num = null;
            if (node.has("credit")) {
                JSONObject credit = node.getJSONObject("credit");
                description = credit.optString("description");
                credit_num = credit.optString("credit");
            }
            showToast(credit_num != null && credit_num.length() > 0 ? description + "+" + credit_num + "分" : "评论成功");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the topic and stores title, icon_url, summary and avatar for sharing and gifts. It
     * loads the article into the header web view and arranges for initList to run. Returns false
     * only when the JSON or its "topics" object cannot be read.
     */
    public boolean isTopicdetail(String data) {
        try {
            JSONObject node = new JSONObject(data);
            JSONObject topics = node.getJSONObject("topics");
            title = topics.optString("title");
            icon_url = topics.optString("icon_url");
            summary = topics.optString("summary");
            long creat_at = topics.optLong("created_at");
            String article = topics.optString("article");
            avatar = topics.optString("avatar");
            String author = topics.optString("author");
            // Two layouts are used. When both author and avatar are present (not empty and not the
            // text "null"), an HTML header with avatar image, author name and time is used.
            // Otherwise a markdown heading with the time is used. Title, avatar and author are
            // HTML-encoded; the article body is inserted as received. Both layouts append the same
            // base styles.
            if (article != null && article.length() > 0) {
                if (!author.equals("null") && author.length() != 0
                        && !avatar.equals("null") && avatar.length() != 0) {
                    topicdetails_markdownView.loadMarkdown("###" + TextUtils.htmlEncode(title) +
                            "\r\n<div class='avatar'><img src='https://cdn.topicapp.example/%40" + TextUtils.htmlEncode(avatar) +
                            "' alt='图片描述'/></div><div class='userInfo'>" + TextUtils.htmlEncode(author) + "</div><div style='margin:10px 0 0 10px;color:#888;font-size:.8rem;clear:both;'>" +
                            AndroidTool.settime(creat_at) + "</div><div style='clear: both;'></div><div class='articleCon'>" + article
                            + "</div><style>*{margin:0;padding:0;} blockquote{border-left: 2px solid #009a61;background: #f6f6f6;padding-left: 5px;margin:0 10px;font-size:.9rem;" +
                            "color:#666;}blockquote p{margin:0 2px;}  h3{line-height:24px;margin:20px 10px 10px;} h5{color:#888;margin:0" +
                            " 10px 10px;}p{margin:0px 10px;color:#333;} img { width:100%; display:block;margin:10px 0;} .avatar {float: left; width: 1.6rem;height: 1.6rem; border-radius: 1.6rem;overflow: hidden;margin-left:10px;} .avatar img {" +
                            "width: 100%;height: 100%;display: block; margin: 0;}.userInfo{margin-top: .2rem;float:left;}.articleCon{margin:0 10px;font-size:.9rem;color:#333;}" +
                            "</style>");

                } else {
                    topicdetails_markdownView.loadMarkdown("###" + TextUtils.htmlEncode(title) + "\r\n#####" + AndroidTool.settime(creat_at) + "\r\n" + article
                            + "<style>" +
                            "*{margin:0;padding:0;}" +
                            "blockquote{border-left: 2px solid #009a61;background: #f6f6f6;padding-left: 5px;margin:0 10px;font-size:.9rem;" +
                            "color:#666;}" +
                            "blockquote p{margin:0 2px;}" +
                            " img { width:100%; display:block;margin:10px 0;}" +
                            " h3{line-height:24px;margin:20px 10px 10px;} " +
                            "h5{color:#888;margin:0 10px 10px;}" +
                            "p{margin:0px 10px;color:#333;}" +
                            "</style>");
                }
            }
            // Replaced on every load, so each finished page (first open and every pull-to-refresh)
            // runs initList with the topics and node parsed in this call. The progress dialog
            // shown in onCreate is removed here, or below when there is no article. taskComplete
            // leaves it up for topicDetail so it stays visible until the article has rendered.
            topicdetails_markdownView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    removeProgressDlg();
                    initList(topics, node);
                }
            });

            // Called after the markdown has displayed. The iscomment flag is cleared on first use,
            // so later refreshes do not jump the list again.
            topicdetails_markdownView.setDf(new MarkdownView.DisplayFinish() {
                @Override
                public void After() {
                    if (iscomment) {
                        iscomment = false;
                        topicdetails_list.setSelection(1);
                    }
                }
            });
            if (article == null || article.length() == 0) {
                removeProgressDlg();
                initList(topics, node);
            }
            // True only means the topics object parsed. Counts, votes, gifts and comments are
            // filled by initList when the page finishes loading, or at once without an article.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fills the screen from one parsed topic: the like and comment counts, the like icon, the vote
     * block, the gift row and the comment list. It is reached only from isTopicdetail, either
     * after the page has loaded or at once when there is no article. Any JSONException stops the
     * parsing part-way, but the adapter choice at the end still runs on whatever list_comment
     * holds.
     */
    private void initList(JSONObject topics, JSONObject node) {
        try {
            int likes = topics.optInt("likes");
            topicdetails_like_text.setText(likes + "");

            int topic_comment_count = topics.optInt("topic_comment_count");
            topicdetails_message_text.setText(topic_comment_count + "");
            userliked = topics.optBoolean("user_liked", false);
            if (userliked) {
                topicdetails_like_img.setImageResource(R.mipmap.topic_love);
            } else {
                topicdetails_like_img.setImageResource(R.mipmap.topic_love_white);
            }

            //是否有投票
            vote_judge = topics.optBoolean("vote_judge", false);
            // The vote block stays hidden unless vote_judge is true. A topic without a vote skips
            // all option parsing.
            if (vote_judge) {
                topicdetails_isticket_linear.setVisibility(View.VISIBLE);
                boolean multi_choice = topics.optBoolean("multi_choice", false);
                if (multi_choice) {
                    choice_type_text.setText("（单选）");
                } else {
                    choice_type_text.setText("（多选）");
                }
                // option, option_count and option_percent are read with the same index, so each of
                // the latter two must have at least as many entries as option; a shorter array
                // throws and ends the parsing here.
                boolean user_voted = topics.optBoolean("user_voted", false);
                JSONArray option = topics.getJSONArray("option");
                JSONArray option_count = topics.getJSONArray("option_count");
                JSONArray option_percent = topics.getJSONArray("option_percent");

                if (list_ticket == null) {
                    list_ticket = new ArrayList<>();
                } else {
                    list_ticket.clear();
                }

                // Before voting, each option keeps its key for sending and can be checked. After
                // voting, each option shows its count and percent instead and has no key.
                if (!user_voted) {
                    for (int i = 0; i < option.length(); i++) {
                        TicketValue ticketValue = new TicketValue();
                        String key = option.getJSONObject(i).optString("key");
                        String value = option.getJSONObject(i).optString("value");
                        ticketValue.setKey(key);
                        ticketValue.setValue(value);
                        list_ticket.add(ticketValue);
                    }
                    // Each mode has its own adapter, created once and bound to list_ticket. A
                    // later load in the same mode only notifies it.
                    if (noVote_adpter == null) {
                        noVote_adpter = new TicketAdapter(this, list_ticket, user_voted, multi_choice);
                        header_noticket_listview.setAdapter(noVote_adpter);
                    } else {
                        noVote_adpter.notifyDataSetChanged();
                    }
                    header_vote_text.setText("投票");
                    header_vote_text.setTextColor(getResources().getColor(R.color.white));
                    header_isbtn_linear.setBackgroundResource(R.drawable.rect_gray);
                    // Gathers the keys of the checked options into list_check and starts the vote.
                    // If nothing is checked, the request carries no target ids.
                    header_isbtn_linear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (int i = 0; i < list_ticket.size(); i++) {
                                if (list_ticket.get(i).ischecked()) {
                                    list_check.add(list_ticket.get(i).getKey());
                                }
                            }
                            AndroidTool.isAddLine("vote");
                            getContent("vote.json");
                        }
                    });
                } else {
                    for (int i = 0; i < option.length(); i++) {
                        TicketValue ticketValue = new TicketValue();
                        String value = option.getJSONObject(i).optString("value");
                        int count = option_count.getJSONObject(i).optInt("value");
                        String percent = option_percent.getJSONObject(i).optString("value");
                        ticketValue.setValue(value);
                        ticketValue.setCount(count);
                        ticketValue.setPercent(percent);
                        list_ticket.add(ticketValue);
                    }
                    if (vote_adpter == null) {
                        vote_adpter = new TicketAdapter(this, list_ticket, user_voted);
                        header_noticket_listview.setAdapter(vote_adpter);
                    } else {
                        vote_adpter.notifyDataSetChanged();
                    }
                    header_vote_text.setText("我已投票");
                    header_isbtn_linear.setBackgroundResource(R.color.white);
                    header_vote_text.setTextColor(getResources().getColor(R.color.usertext));
                }
                String vote_name = topics.optString("vote_name");

                ticket_title_text.setText(vote_name);
            }
            // gift_sender is required here. If it is missing, the gift counts and the comment
            // parsing below are skipped.
            JSONArray gift_sender = topics.getJSONArray("gift_sender");
            int gifts = topics.optInt("gifts");
            int rest_sender_count = topics.optInt("rest_sender_count");
            iconUrl_list.clear();
            for (int j = 0; j < gift_sender.length(); j++) {
                String avatar = gift_sender.getJSONObject(j).optString("avatar");
                iconUrl_list.add(avatar);
            }
            if (iconUrl_list.size() > 0) {
                topic_horiziontalview.setVisibility(View.VISIBLE);
                topic_horiziontalview.setData(iconUrl_list, rest_sender_count);
            } else {
                topic_horiziontalview.setVisibility(View.GONE);
            }
            if (gifts > 0) {
                topic_reward_count_tv.setVisibility(View.VISIBLE);
                topic_reward_count_tv.setText(gifts + "");
            } else {
                topic_reward_count_tv.setVisibility(View.GONE);
            }

            // Comments are replaced only when the response has a "comments" array. Otherwise the
            // previous list stays as it is.
            if (node.has("comments")) {
                if (this.list_comment == null) {
                    list_comment = new ArrayList<>();
                } else {
                    list_comment.clear();
                }

                JSONArray comments = node.getJSONArray("comments");
                for (int i = 0; i < comments.length(); i++) {
                    TopicdetailsValue topValue = new TopicdetailsValue();
                    int id = comments.getJSONObject(i).optInt("id");
                    if (comments.getJSONObject(i).has("reply_id")) {
                        int reply_id = comments.getJSONObject(i).optInt("reply_id");
                        String to_user = comments.getJSONObject(i).optString("to_user");
                        topValue.setReply_id(reply_id);
                        topValue.setTo_user(to_user);
                    }
                    int from_user_id = comments.getJSONObject(i).optInt("from_user_id");
                    String content = comments.getJSONObject(i).optString("content");
                    int comments_likes = comments.getJSONObject(i).optInt("likes");
                    boolean user_liked = comments.getJSONObject(i).optBoolean("user_liked");
                    long created_at = comments.getJSONObject(i).optLong("created_at", 0);
                    String nickname = comments.getJSONObject(i).getJSONObject("user").optString("nickname");
                    String avatar = comments.getJSONObject(i).getJSONObject("user").optString("avatar");
                    boolean vip = comments.getJSONObject(i).getJSONObject("user").optBoolean("vip");
                    String level = comments.getJSONObject(i).getJSONObject("user").optString("level");
                    topValue.setId(id);
                    topValue.setFrom_user_id(from_user_id);
                    topValue.setAvatar(avatar);
                    topValue.setComments_content(content);
                    topValue.setComments_likes(comments_likes);
                    topValue.setIslike(user_liked);
                    topValue.setTime(AndroidTool.settime(created_at));
                    topValue.setNikename(nickname);
                    topValue.setIsvip(vip);
                    topValue.setLevel(level);
                    list_comment.add(topValue);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no comments, a one-row placeholder adapter is shown, built on a single empty
        // MessageBean. ismessage is set to false so that taps do not start replies.
        if (list_comment.size() == 0) {
            topicdetails_list.setEnabled(true);
            ismessage = false;
            notlist = new ArrayList<>();
            MessageBean bean = new MessageBean();
            notlist.add(bean);
            notAdapter = new NotMessageAdapter(notlist, LayoutInflater.from(this), "comments", 0);
            topicdetails_list.setAdapter(notAdapter);
        } else {
            topicdetails_list.setEnabled(true);
            // The comments adapter is created once, because it holds list_comment itself; it is put
            // back on the list when the placeholder showed.
            if (adapter == null) {
                adapter = new CommentAdapter(this, list_comment, "long");
                topicdetails_list.setAdapter(adapter);
            } else {
                if (!ismessage) {
                    topicdetails_list.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
            ismessage = true;
        }
    }

    //触摸屏幕同时也关闭软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The hit box runs from the view's window position down by its height, and horizontally to the
     * full display width. For example, a box at y 1500 and 100 tall keeps the keyboard for a touch
     * at y 1550 but hides it for a touch at y 800. Any focused view that is not an EditText
     * returns false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            WindowManager wm = this.getWindowManager();
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = wm.getDefaultDisplay().getWidth();
            // 保留点击EditText的事件
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Hiding the keyboard also ends reply mode and clears the draft, so text typed before touching
     * outside the box is lost.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            isreply = false;
            topicdetails_comment_edit.setText("");
            topicdetails_comment_edit.setHint("评论几句吧");
        }
    }


    /**
     * Starts a like for one comment. index is its position in list_comment; it travels as
     * strings[3] so that taskComplete can update that entry.
     */
    public void commentLike(int given_id, int index) {
        //comment,topic
        getContent("like.json", "comment", given_id + "", index + "");
    }

    /**
     * Keeps one option checked: every other option is unchecked, then option i is checked. For
     * example, i = 2 among four options leaves 0, 1 and 3 unchecked. i must be a valid index into
     * list_ticket.
     */
    public void checkBtn(int i) {

        for (int j = 0; j < list_ticket.size(); j++) {
            if (i != j) {
                list_ticket.get(j).setIschecked(false);
            }
        }
        list_ticket.get(i).setIschecked(true);
        if (noVote_adpter != null) {
            noVote_adpter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the result of the share started from the top bar.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A finished share asks for share credit, but only when a user id is stored.
            if (SharedData.getInstance().getString("user_id") != null) {
                getContent("utilities/credit.json");
            }
        }

        /**
         * @descrption 分享错误的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                // Shows the text after the last full-width colon in the error's string. When there
                // is no such colon, the whole string is shown.
                String[] errorStr = t.toString().split("：");
                showToast(errorStr[errorStr.length-1]);
            }
        }
        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };
    /**
     * A new dialog and new option views are built on every call. topic_type and gift_count are
     * cleared so a new choice is needed.
     */
    public void setGift(final int id, String url) {
        topic_type = null;
        gift_count = 0;
        dialog = new Dialog(this, R.style.topicdialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_send_gift, null);
        ImageView iconIv = (ImageView) view.findViewById(R.id.dgift_icon_iv);
        oneRoseLinear = (LinearLayout) view.findViewById(R.id.dgift_one_rose_linear);
        threeRoseLinear = (LinearLayout) view.findViewById(R.id.dgift_three_rose_linear);
        oneDaimondLinear = (LinearLayout) view.findViewById(R.id.dgift_one_daimond_linear);
        threeDaimondLinear = (LinearLayout) view.findViewById(R.id.dgift_three_daimond_linear);
        Button admireBtn = (Button) view.findViewById(R.id.dgift_admire_btn);

        // The sender's avatar is loaded from the image CDN with a size suffix, shown in a circle,
        // with a placeholder until it arrives.
        Glide.with(this).load(Uri.parse("https://cdn.topicapp.example/%40" + url + "-center128"))
                .placeholder(R.mipmap.uesr_placeholder)
                .transform(new CircleTransformt(this)).into(iconIv);

        oneRoseLinear.setOnClickListener(this);
        threeRoseLinear.setOnClickListener(this);
        oneDaimondLinear.setOnClickListener(this);
        threeDaimondLinear.setOnClickListener(this);
        admireBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending needs a chosen gift kind. id is the topic id captured when the dialog
                // was built, and the dialog closes as soon as the request starts.
                if (topic_type != null && topic_type.length() > 0) {
                    getContent("send_gifts.json", id + "");
                    dialog.dismiss();
                } else {
                    showToast("请选择礼物");
                }
            }
        });
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        WindowManager m = this.getWindowManager();
        Display d = m.getDefaultDisplay();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog width is 90 percent of the display; a 1080 px wide screen gives 972 px.
        lp.width = (int) (d.getWidth() * 0.9);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);
        dialog.show();
    }

    /**
     * Every click routed here needs a login first, including the gift options inside the dialog,
     * and goes to LoginActivity with code 204 otherwise.
     */
    @Override
    public void onClick(View view) {
        if (!SharedData.getInstance().isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 204);
        } else {
            switch (view.getId()) {
                case R.id.topicdetails_like_relative:
                    //点赞
                    AndroidTool.isAddLine("like");
                    if (!SharedData.getInstance().isLogin()) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivityForResult(intent, 204);
                    } else {
                        // A like is only sent while userliked is false, so a like cannot be taken
                        // back from this view.
                        if (!userliked) {
                            getContent("like.json", "topic", "" + id);
                        }
                    }
                    break;
                case R.id.dgift_one_rose_linear:
                    // Each gift option first resets all four backgrounds, then highlights itself
                    // and records the kind and count. For example, a tap on three diamonds gives
                    // "diamond" and 3.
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
                case R.id.topic_reward_linear:
                    // Opens the gift dialog for this topic using the avatar from the last parsed
                    // topic.
                    setGift(id, avatar);
                    break;
            }
        }
    }

    /**
     * The null check covers clicks that come before any gift dialog has been built.
     */
    public void setDialogBg() {
        if (oneRoseLinear != null && threeRoseLinear != null && oneDaimondLinear != null && threeDaimondLinear != null) {
            oneRoseLinear.setBackgroundResource(R.drawable.rect_topic_gift);
            threeRoseLinear.setBackgroundResource(R.drawable.rect_topic_gift);
            oneDaimondLinear.setBackgroundResource(R.drawable.rect_topic_gift);
            threeDaimondLinear.setBackgroundResource(R.drawable.rect_topic_gift);
        }
    }

    /**
     * Offline, the spinner is stopped at once with a network toast. Otherwise the topicDetail
     * action runs again through updateCacheRefresh, and taskComplete stops the spinner when the
     * response arrives.
     */
    @Override
    public void onRefresh() {
        if (!AndroidTool.isNetworkAvailable(this)) {
            swipeToLoadLayout.setRefreshing(false);
            showToast("网络异常");
        } else {
            updateCacheRefresh("topicDetail", "" + id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //覆写这个方法实现回调
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results to the share SDK so that umShareListener gets its callbacks. The login
        // result with code 204 gets no other handling here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }
}
