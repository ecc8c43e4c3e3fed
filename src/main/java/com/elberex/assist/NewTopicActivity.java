/*
 * Shows one topic's detail screen. The header holds the author, title, images, like count and gift
 * senders, a comment list sits under it, and a bottom bar offers liking, commenting, replying and
 * sending gifts. Every server call goes through getContent with a key such as topicDetail,
 * like.json or comment.json. taskWorking turns that key and its extra params into an HTTP request,
 * and taskComplete branches on the same key to update views. The topic id, comment list, reply
 * flag with its comment_id, and chosen gift type and count are shared fields. Counts changed here
 * are also posted on the app bus, tagged with the intent's index extra.
 */
package com.elberex.assist;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.elberex.adapter.BaseRecyclerAdapter;
import com.elberex.adapter.NewTopicAdapter;
import com.elberex.adapter.NewTopicImgAdapter;
import com.elberex.adapter.PlaceholderAdapter;
import com.elberex.bean.PlaceHolderBean;
import com.elberex.bean.TopicBean;
import com.elberex.bean.TopicListBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.AppBus;
import com.elberex.utility.ShareUtil;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.value.TicketValue;
import com.elberex.value.TopicdetailsValue;
import com.elberex.view.CircleTransformt;
import com.elberex.view.HorizontalView;
import com.elberex.view.ImageGroupView;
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
 * Acts as the async task listener, the pull-to-refresh listener, the click handler for the like
 * area, reward area and gift options, and the image-tap listener of the header's image group.
 */
public class NewTopicActivity extends BaseActivity implements TaskListener,OnRefreshListener,View.OnClickListener,ImageGroupView.ImgIndexListeren {

    private InputMethodManager imm;
    private View newtopic_top;
    private ImageView iconIv, loveIv, topicdetails_like_img, topicdetails_message_img;
    private ImageGroupView imageGroupView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView topicdetails_list;
    private NewTopicAdapter adapter;
    private NewTopicImgAdapter imgAdapter;
    private EditText topicdetails_comment_edit;
    private Button topicdetails_send_btn;
    private TextView titleTv, nameTv, timeTv, loveCountTv, rewardCountTv;
    private HorizontalView horizontalView;
    /**
     * isreply is set when the user taps someone else's comment and picks the reply endpoint on
     * send. It is cleared on send, on back-key release and whenever the keyboard is hidden by an
     * outside touch.
     */
    private boolean iscomment, isreply = false, ismessage = false;

    /**
     * The share button acts only while show_count is 0, its initial value; nothing in this class
     * assigns it.
     */
    private int show_count = 0;
    /**
     * Topic id from the intent extra "id", 0 when absent. It is used by the detail, like, gift,
     * comment and share-credit requests.
     */
    private int id;
    private int topic_user_id;
    /**
     * Id of the comment being replied to, stored by an item tap and sent by the reply request.
     */
    private int comment_id;
    private String title, summary;
    private String icon_url;
    /**
     * Gift kind picked in the gift dialog ("rose" or "diamond"), reset to null each time the
     * dialog is built and sent as gift_type.
     */
    private String topic_type;
    private String avatar;// 发布话题用户的avatar
    private ShareUtil shareUtil;

    private boolean userliked = false;
    boolean vote_judge;

    /**
     * Rows backing NewTopicAdapter: rebuilt from each detail response, with a new comment or reply
     * inserted at index 0. Item-click positions and commentLike indexes are looked up in this
     * list.
     */
    private List<TopicdetailsValue> list_comment = new ArrayList();

    /**
     * Topic image URLs, handed both to the header image group and to PhotoActivity when an image
     * is tapped.
     */
    private List<String> list_url = new ArrayList<>();
    /**
     * Avatar values of gift senders for horizontalView, cleared and refilled by every detail and
     * gift response.
     */
    private List<String> iconUrl_list = new ArrayList<>();
    private RelativeLayout topicdetails_like_relative, topicdetails_message_relative;
    private TextView topicdetails_message_text, topicdetails_like_text;
    /**
     * Number of gifts chosen with topic_type, 1 or 3 after a pick and 0 after setGift resets it.
     */
    private int gift_count;
    /**
     * The four gift options are fields so onClick and setDialogBg can reach them after setGift
     * builds the dialog; they are null until the first dialog opens.
     */
    private LinearLayout newtopicRewardLinear,oneRoseLinear,threeRoseLinear,oneDaimondLinear,threeDaimondLinear;
    private Dialog dialog;
    private List<TicketValue> list_ticket;
    private LinearLayout traceroute_rootview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before initEvent because initEvent attaches listeners to views that init
        // looks up; the detail request comes last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newtopic);
        setStatusBarColor(R.color.topbar_bg);
        setTopbarTitle("话题详情",null);
        setAsyncListener(this);
        setTopbarLeftBackBtn();
        shareUtil = new ShareUtil(this);
        // The right top-bar button shares the topic title, icon_url and a web page URL carrying
        // the topic id; umShareListener receives the outcome.
        setTopbarRightbtn(R.mipmap.share, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (show_count == 0) {
                    AndroidTool.isAddLine("share");
                    // The share text is read from shared storage under "share_desc" rather than
                    // from the topic.
                    String shareContent = SharedData.getInstance().getString("share_desc");
                    String shareIconUrl = icon_url;
                    String shareTitle = title;
                    String shareWebsiteUrl = "https://www.topicsapp.example/activities/topic.html?id=" + id;
                    shareUtil.shareConfig(shareContent, shareIconUrl, shareTitle, shareWebsiteUrl, umShareListener);
                }
            }
        });
        id = getIntent().getIntExtra("id", 0);
        init();
        initEvent();
        // Loads the topic; the response reaches setTopicData through taskComplete.
        getContent("topicDetail", "" + id);

    }

    public void init()
    {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        topicdetails_list = (RecyclerView) findViewById(R.id.swipe_target);

        // The header is inflated with no parent, which drops its root layout params, so full width
        // and wrapped height are set explicitly before it is added to an adapter as a header view.
        newtopic_top = LayoutInflater.from(this).inflate(R.layout.newtopic_top, null);
        newtopic_top.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        iconIv = (ImageView) newtopic_top.findViewById(R.id.newtopic_icon_iv);
        nameTv = (TextView) newtopic_top.findViewById(R.id.newtopic_name_tv);
        timeTv = (TextView) newtopic_top.findViewById(R.id.newtopic_time_tv);
        loveIv = (ImageView) newtopic_top.findViewById(R.id.newtopic_love_iv);
        loveCountTv = (TextView) newtopic_top.findViewById(R.id.newtopic_love_count_tv);
        titleTv = (TextView) newtopic_top.findViewById(R.id.newtopic_title_tv);
        imageGroupView = (ImageGroupView) newtopic_top.findViewById(R.id.newtopic_imagegroup);
        newtopicRewardLinear = (LinearLayout) newtopic_top.findViewById(R.id.newtopic_reward_linear);
        rewardCountTv = (TextView) newtopic_top.findViewById(R.id.newtopic_reward_count_tv);
        horizontalView = (HorizontalView) newtopic_top.findViewById(R.id.newtopic_horiziontalview);

        // These bottom-bar views come from the activity layout, not from the header.
        topicdetails_comment_edit = (EditText) findViewById(R.id.topicdetails_comment_edit);
        topicdetails_send_btn = (Button) findViewById(R.id.topicdetails_send_btn);

        topicdetails_message_text = (TextView) findViewById(R.id.topicdetails_message_text);
        topicdetails_like_text = (TextView) findViewById(R.id.topicdetails_like_text);
        topicdetails_like_img = (ImageView) findViewById(R.id.topicdetails_like_img);
        topicdetails_message_img = (ImageView) findViewById(R.id.topicdetails_message_img);
        topicdetails_like_relative = (RelativeLayout) findViewById(R.id.topicdetails_like_relative);
        topicdetails_message_relative = (RelativeLayout) findViewById(R.id.topicdetails_message_relative);

        // Like and comment-count buttons start visible; the text watcher hides them while the box
        // holds text.
        topicdetails_like_relative.setVisibility(View.VISIBLE);
        topicdetails_message_relative.setVisibility(View.VISIBLE);
        // Only the like area is wired to onClick here; the comment-count area has no click
        // handler.
        topicdetails_like_relative.setOnClickListener(this);

        // Avatar tap opens the author's profile with topic_user_id as a string, which is 0 until
        // the detail response has arrived.
        iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewTopicActivity.this,PersonActivity.class);
                intent.putExtra("user_id",topic_user_id+"");
                startActivity(intent);
            }
        });
        //下拉刷新
        swipeToLoadLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is enabled, since all comments arrive in one detail response.
        swipeToLoadLayout.setLoadMoreEnabled(false);

    }


    private void initEvent() {
        // Swaps the bottom bar by text length. Typing "a" shows the send button and hides the like
        // and comment-count areas; deleting back to empty reverses it.
        topicdetails_comment_edit.addTextChangedListener(new TextWatcher() {

            String tmp = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tmp = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // tmp tracks the latest text. The box itself is not rewritten here.
                if (!str.equals(tmp)) {
                    tmp = str;
                }
            }
        });
        // Not logged in opens LoginActivity for result 204. Otherwise the text is trimmed first,
        // so "  hi " is sent as "hi" while "   " shows the empty-comment toast.
        topicdetails_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SharedData.getInstance().isLogin()) {
                    Intent intent = new Intent(NewTopicActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 204);
                } else {
                    String content = topicdetails_comment_edit.getText().toString();
                    content = content.trim();
                    if (content != null && content.length() >= 1) {
                        // Reply mode uses comment_id from the last item tap, and isreply is
                        // cleared right after dispatch so the next send is a plain comment.
                        if (isreply) {
                            getContent("taskcomments/reply.json", content);
                            AndroidTool.isAddLine("reply");
                            isreply = false;
                        } else {
                            AndroidTool.isAddLine("comment");
                            getContent("comment.json", content);
                        }
                        // Clearing the text fires the watcher, which hides the send button and
                        // shows the like area again.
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

        // On back-key release the pending reply and text are dropped; returning false lets the
        // back key still do its normal work.
        topicdetails_comment_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    isreply = false;
                    topicdetails_comment_edit.setHint("评论几句吧");
                    topicdetails_comment_edit.setText("");
                }
                return false;
            }
        });

        // Reward area opens the gift dialog through onClick, which checks login first.
        newtopicRewardLinear.setOnClickListener(this);

    }


    @Override
    public String taskWorking(String[] params) {
        String info = null;
        String user_id = SharedData.getInstance().getString("user_id");

        // GET with the topic id from params[1] and the user_id query, so flags such as user_liked
        // are answered for this user.
        if (params[0].equals("topicDetail")) {
            info = WebTool.getResponseString("https://www.topicsapp.example/api/v1/topics/" + params[1] + ".json?" + "user_id=" + user_id, null);
        } else if (params[0].equals("like.json")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", user_id);
            map.put("target", params[1]);
            map.put("target_id", params[2]);
            info = WebTool.post("https://www.topicsapp.example/api/v1/topics/" + params[2] + "/like.json", map);
        }
        else if (params[0].equals("send_gifts.json"))
        {
            // Gift type and count come from the fields set in the dialog, not from params;
            // params[1] is the topic id captured by setGift.
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", user_id);
            map.put("gift_type", topic_type);
            map.put("gift_count", gift_count + "");
            info = WebTool.post("https://www.topicsapp.example/api/v1/topics/" + params[1] + "/send_gifts.json", map);

        }
        else if (params[0].equals("comment.json"))
        {
            // The topic id comes from the field, and params[1] is the trimmed comment text.
            HashMap<String, String> map = new HashMap<>();
            map.put("topic_id", id + "");
            map.put("user_id", user_id);
            map.put("content", params[1]);
            info = WebTool.post("https://www.topicsapp.example/api/v1/topics/" + id + "/comment.json", map);
        } else if (params[0].equals("taskcomments/reply.json")) {
            // The reply target is the comment_id field; the text goes under the "comment" key.
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", user_id);
            map.put("comment_id", comment_id + "");
            map.put("comment", params[1]);
            info = WebTool.post("https://www.topicsapp.example/api/v1/" + "/taskcomments/reply.json", map);
        }
        else if (params[0].equals("utilities/credit.json"))
        {
            // Records a share credit for this topic after a successful share; the URL path is the
            // key itself.
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", SharedData.getInstance().getString("user_id"));
            map.put("type", "share");
            map.put("incident", "topic");
            map.put("sid", id+"");
            info = WebTool.post("https://www.topicsapp.example/api/v1/" + params[0], map);
        }
        return info;
    }

    @Override
    public void taskComplete(String result, String[] params) {

        JSONObject node = null;
        // The raw result is first passed through AndroidTool.respeons, and a null result skips all
        // handling. The refresh spinner is stopped for every finished task, whatever its key.
        result = AndroidTool.respeons(this, result);
        swipeToLoadLayout.setRefreshing(false);
        if (result != null) {
            if (params[0].equals("topicDetail")) {
                try {
                    // A JSON error in the detail response is only logged, leaving the views as
                    // they were.
                    node = new JSONObject(result);
                    setTopicData(node);


                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            } else if (params[0].equals("like.json")) {
                // For comment likes params[3] is the row index passed to commentLike. That row's
                // count and liked flag are replaced with the server's values, then the whole list
                // is redrawn.
                if (params[1].equals("comment")) {
                    try {
                        node = new JSONObject(result);
                        list_comment.get(Integer.valueOf(params[3])).setComments_likes(node.optInt("likes"));
                        list_comment.get(Integer.valueOf(params[3])).setIslike(node.optBoolean("user_voted"));
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        showToast("点赞成功");
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }

                } else if (params[1].equals("topic")) {
                    try {
                        node = new JSONObject(result);
                        // Both the header and the bottom-bar like count and heart icon take the
                        // server's likes and user_voted.
                        loveCountTv.setText(node.optString("likes"));
                        topicdetails_like_text.setText(node.optString("likes"));
                        int isLove = node.optBoolean("user_voted") ? R.mipmap.topic_love : R.mipmap.topic_love_white;
                        loveIv.setImageResource(isLove);
                        topicdetails_like_img.setImageResource(isLove);
                        // Depending on whether the opener passed a "topic" or a "topics" extra,
                        // the new count is posted as a TopicListBean or TopicBean with the
                        // intent's index and the kind "like".
                        if (getIntent().hasExtra("topic")) {
                            AppBus.getInstance().post(new TopicListBean(getIntent().getStringExtra("index"), node.optInt("likes") + "", "like"));
                        }
                        if (getIntent().hasExtra("topics")) {
                            AppBus.getInstance().post(new TopicBean(getIntent().getStringExtra("index"), node.optInt("likes") + "", "like"));
                        }
                        // When the response carries a credit object, the toast shows its
                        // description followed by its credit value instead of the plain success
                        // text.
                        if (node.has("credit")){
                            JSONObject credit = node.getJSONObject("credit");
                            String description = credit.optString("description");
                            String score = credit.optString("credit");
                            showToast(description + score);
                        }else {
                            showToast("点赞成功");
                        }
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else if (params[0].equals("send_gifts.json")) {
                try {
                    // gifts is the topic's new gift total, posted with kind "gift" and shown only
                    // when above 0.
                    node = new JSONObject(result);
                    if (getIntent().hasExtra("topic")) {
                        AppBus.getInstance().post(new TopicListBean(getIntent().getStringExtra("index"), node.optInt("gifts") + "", "gift"));
                    }
                    if (getIntent().hasExtra("topics")) {
                        AppBus.getInstance().post(new TopicBean(getIntent().getStringExtra("index"), node.optInt("gifts") + "", "gift"));
                    }
                    if (node.optInt("gifts")>0){
                        rewardCountTv.setVisibility(View.VISIBLE);
                        rewardCountTv.setText(node.optInt("gifts") + "");
                    }else {
                        rewardCountTv.setVisibility(View.GONE);
                    }
                    // getJSONArray throws when gift_sender is missing, which jumps to the catch
                    // and skips the success toast.
                    JSONArray gift_sender = node.getJSONArray("gift_sender");
                    int rest_sender_count = node.optInt("rest_sender_count");

                    iconUrl_list.clear();
                    for (int j = 0; j < gift_sender.length(); j++) {
                        iconUrl_list.add(gift_sender.getJSONObject(j).optString("avatar"));
                    }
                    if (iconUrl_list.size()>0){
                        horizontalView.setVisibility(View.VISIBLE);
                        horizontalView.setData(iconUrl_list,rest_sender_count);
                    }else {
                        horizontalView.setVisibility(View.GONE);
                    }
                    showToast("赞赏成功");

                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (params[0].equals("comment.json")) {

               // Both comment and reply responses share setCommentData, which tells them apart by
               // their JSON keys.
               setCommentData(result);

            } else if (params[0].equals("taskcomments/reply.json")) {

                setCommentData(result);

            }
        }


    }

    /**
     * Adds the comment or reply just sent. A reply response wraps it in "taskcomments" with
     * comment_num inside, a comment response in "comments" with comment_num at the top level. The
     * new row is put at index 0 and the adapter is refilled or created; replies return before the
     * credit toast.
     */
    public void setCommentData(String result) {

        TopicdetailsValue topValue = new TopicdetailsValue();
        try {
            JSONObject node = new JSONObject(result);
            // With neither key no row is added, and only the credit toast part below runs.
            if (node.has("taskcomments") || node.has("comments")) {
                JSONObject comments = null;
                if (node.has("taskcomments")) {
                    comments = node.getJSONObject("taskcomments");
                } else if (node.has("comments")) {
                    comments = node.getJSONObject("comments");
                }

                // This local id shadows the topic id field within this block.
                int id = comments.optInt("id");
                // reply_id and to_user are set only when the server includes reply_id.
                if (comments.has("reply_id")) {
                    int reply_id = comments.optInt("reply_id");
                    String to_user = comments.optString("to_user");
                    topValue.setReply_id(reply_id);
                    topValue.setTo_user(to_user);
                }

                String comment_num = "0";
                if (node.has("taskcomments")) {
                    comment_num = comments.optString("comment_num");
                } else if (node.has("comments")) {
                    comment_num = node.optString("comment_num");
                }

                // The new comment count is posted with kind "comment" under whichever extra the
                // opener passed.
                if (getIntent().hasExtra("topic")) {
                    AppBus.getInstance().post(new TopicListBean(getIntent().getStringExtra("index"), comment_num, "comment"));
                }
                if (getIntent().hasExtra("topics")) {
                    AppBus.getInstance().post(new TopicBean(getIntent().getStringExtra("index"), comment_num, "comment"));
                }

                // This label shows the comment_num read above for either response kind.
                topicdetails_message_text.setText(comment_num);
                int from_user_id = comments.optInt("from_user_id");
                String content = comments.optString("content");
                int comments_likes = comments.optInt("likes");
                boolean user_liked = comments.optBoolean("user_liked");
                long created_at = comments.optLong("created_at", 0);
                // A missing user object makes getJSONObject throw, so the comment is not added and
                // no toast appears.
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
                // Index 0 puts the newest comment at the top, just under the header.
                list_comment.add(0, topValue);

                // The adapter is still null when the list was showing the placeholder. The else
                // branch then installs NewTopicAdapter in its place and adds the header again.
                if (adapter != null) {
                    adapter.clearData();
                    adapter.addData(list_comment);
                } else {
                    adapter = new NewTopicAdapter("short");
                    topicdetails_list.setAdapter(adapter);
                    adapter.addData(list_comment);
                    adapter.addHeaderView(newtopic_top);
                    // Same reply-on-tap behaviour as in setListComment: focus the box, toggle the
                    // keyboard, store the comment id and show "@nickname" as the hint.
                    adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClick() {
                        @Override
                        public void onItemClick(View view, int position) {
                            String user_id = SharedData.getInstance().getString("user_id");
                            // Tapping one's own comment does nothing.
                            if (!String.valueOf(list_comment.get(position).getFrom_user_id()).equals(user_id)) {
                                topicdetails_comment_edit.setFocusable(true);
                                topicdetails_comment_edit.requestFocus();
                                imm = (InputMethodManager) topicdetails_comment_edit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                comment_id = list_comment.get(position).getId();
                                isreply = true;
                                topicdetails_comment_edit.setHint("@" + list_comment.get(position).getNikename());
                            }
                        }
                    });
                    topicdetails_list.setLayoutManager(new LinearLayoutManager(this));
                    topicdetails_list.setItemAnimator(new DefaultItemAnimator());
                }

                // Replies end here, so a reply shows no toast while a plain comment does.
                if (node.has("taskcomments")) {
                    return;
                }
            }

            // With a credit of description "X" and credit "5" the toast reads "X+5分"; a null or
            // empty score falls back to the comment-success text.
            String description = "";
            String score = null;
            if (node.has("credit"))
            {
                JSONObject credit = node.getJSONObject("credit");
                description = credit.optString("description");
                score = credit.optString("credit");
            }
            showToast((score !=null && score.length()>0) ? description+"+"+score+"分" : "评论成功");

        } catch (org.json.JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Fills the header from the "topics" object, then rebuilds the comment list from the top-level
     * "comments" array. A JSONException stops the fill part-way and is logged by taskComplete.
     */
    public void setTopicData(JSONObject node) throws JSONException {
        JSONObject topics = node.getJSONObject("topics");
        // topic_user_id feeds the avatar tap, and title feeds the share button.
        topic_user_id = topics.optInt("author_id");
        title = topics.optString("title");

        String likes = topics.optString("likes");
        String topic_comment_count = topics.optString("topic_comment_count");
        int gifts = topics.optInt("gifts");

        // image_urls and gift_sender are read with getJSONArray, so a missing key throws before
        // any view below is updated.
        JSONArray image_urls = topics.getJSONArray("image_urls");

        String author = topics.optString("author");
        // The author's avatar is kept in a field for the gift dialog's icon.
        avatar = topics.optString("avatar");
        String created_at = topics.optString("created_at");
        boolean user_liked = topics.optBoolean("user_liked");
        topics.optBoolean("user_send_gifts");
        JSONArray gift_sender = topics.getJSONArray("gift_sender");
        int rest_sender_count = topics.optInt("rest_sender_count");

        if (gifts>0){
            rewardCountTv.setVisibility(View.VISIBLE);
            rewardCountTv.setText(gifts+"");
        }else {
            rewardCountTv.setVisibility(View.GONE);
        }

        titleTv.setText(title);
        nameTv.setText(author);
        timeTv.setText(AndroidTool.settime(Long.parseLong(created_at)));
        loveCountTv.setText(likes);
        topicdetails_like_text.setText(likes);
        // user_liked selects the filled or white heart for both heart icons.
        int isGift = user_liked ? R.mipmap.topic_love : R.mipmap.topic_love_white;
        loveIv.setImageResource(isGift);

        topicdetails_like_img.setImageResource(isGift);

        topicdetails_message_text.setText(topic_comment_count);

        iconUrl_list.clear();
        for (int j = 0; j < gift_sender.length(); j++) {
            iconUrl_list.add(gift_sender.getJSONObject(j).optString("avatar"));
        }

        if (iconUrl_list.size()>0){
            horizontalView.setVisibility(View.VISIBLE);
            horizontalView.setData(iconUrl_list,rest_sender_count);
        }else {
            horizontalView.setVisibility(View.GONE);
        }

        // The author avatar is loaded by Glide from the CDN path built from avatar, with a
        // placeholder, and passed through CircleTransformt.
        Glide.with(this).load(Uri.parse("https://cdn.topicsapp.example/%40" + avatar + "-thumb128")).placeholder(R.mipmap.uesr_placeholder).transform(new BitmapTransformation[]{new CircleTransformt(this)}).into(iconIv);

        JSONArray comments = node.getJSONArray("comments");

        // The image list is rebuilt only when the count differs, so a refresh returning the same
        // number of images keeps the earlier URLs and listener.
        if (list_url.size() != image_urls.length()) {
            list_url.clear();
            for (int i = 0; i < image_urls.length(); i++) {
                String mUrl = image_urls.getString(i);
                list_url.add(mUrl);
            }
            imageGroupView.setmUrls(list_url);
            imageGroupView.setImgIndexListeren(this);
        }

        setListComment(comments);
        }

    /**
     * Clears list_comment and refills it in server order. Each entry needs a "user" object, or
     * getJSONObject throws and the rest of the list is not built.
     */
    public void setListComment(JSONArray comments) throws JSONException {

        list_comment.clear();
        for (int i = 0; i < comments.length(); i++) {
            TopicdetailsValue value = new TopicdetailsValue();
            int id = comments.getJSONObject(i).optInt("id");
            if (comments.getJSONObject(i).has("reply_id")) {
                int reply_id = comments.getJSONObject(i).optInt("reply_id");
                String to_user = comments.getJSONObject(i).optString("to_user");
                value.setReply_id(reply_id);
                value.setTo_user(to_user);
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

            value.setId(id);
            value.setFrom_user_id(from_user_id);
            value.setAvatar(avatar);
            value.setComments_content(content);
            value.setComments_likes(comments_likes);
            value.setIslike(user_liked);
            value.setTime(AndroidTool.settime(created_at));
            value.setNikename(nickname);
            value.setIsvip(vip);
            value.setLevel(level);

            list_comment.add(value);

        }

        // With no comments, a PlaceholderAdapter with one no-comments bean and the same header
        // takes over the RecyclerView, so the topic header still shows.
        if (list_comment.size() == 0) {
            PlaceholderAdapter pAdapter = new PlaceholderAdapter();
            PlaceHolderBean pBean = new PlaceHolderBean();
            pBean.setCluesText("还没有评论哦");
            List<PlaceHolderBean> pList = new ArrayList<>();
            pList.add(pBean);
            topicdetails_list.setAdapter(pAdapter);
            pAdapter.addData(pList);
            pAdapter.addHeaderView(newtopic_top);
            topicdetails_list.setLayoutManager(new LinearLayoutManager(this));
            topicdetails_list.setItemAnimator(new DefaultItemAnimator());
        } else {
            // The first non-empty load creates the adapter and its tap handler; later refreshes
            // refill it in place.
            if (adapter == null) {
                adapter = new NewTopicAdapter("short");
                topicdetails_list.setAdapter(adapter);
                adapter.addData(list_comment);
                adapter.addHeaderView(newtopic_top);
                adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClick() {
                    @Override
                    public void onItemClick(View view, int position) {

                        String user_id = SharedData.getInstance().getString("user_id");
                        // A tap on a comment whose from_user_id equals the stored user_id does
                        // nothing, so users cannot reply to themselves.
                        if (!String.valueOf(list_comment.get(position).getFrom_user_id()).equals(user_id)) {
                            topicdetails_comment_edit.setFocusable(true);
                            topicdetails_comment_edit.requestFocus();
                            imm = (InputMethodManager) topicdetails_comment_edit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            comment_id = list_comment.get(position).getId();
                            isreply = true;
                            topicdetails_comment_edit.setHint("@" + list_comment.get(position).getNikename());
                        }
                    }
                });
                topicdetails_list.setLayoutManager(new LinearLayoutManager(this));
                topicdetails_list.setItemAnimator(new DefaultItemAnimator());
            } else {
                adapter.clearData();
                adapter.addData(list_comment);
            }
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down the focused view is checked; the event is always passed on to super
        // afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The box counts from its window-relative left, top and bottom to the full display width. With
     * left 20, top 1800, height 120 on a 1080-wide display, (1000, 1850) is inside and keeps the
     * keyboard, while (500, 1700) hides it. Edges count as outside because the checks are strict.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            WindowManager wm = getWindowManager();
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = wm.getDefaultDisplay().getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * Besides hiding the keyboard, this drops reply mode and any typed text; a null token does
     * nothing.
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
     * Sends a like for comment id, echoing the row index in params[3] so taskComplete can update
     * that row.
     */
    public void commentLike(int id, int index) {
        getContent("like.json", "comment", id + "", index + "");
    }

    @Override
    public void onRefresh() {
        // Offline, the spinner is stopped here at once; online, the topic detail is reloaded
        // through updateCacheRefresh.
        if (!AndroidTool.isNetworkAvailable(this)) {
            swipeToLoadLayout.setRefreshing(false);
            showToast("网络异常");
        } else {
            updateCacheRefresh("topicDetail", id + "");
        }
    }

    /**
     * Builds a fresh gift dialog on each call and clears any earlier pick; id is captured for the
     * admire button, and url is the author's avatar value. The option fields are reassigned to
     * this dialog's views.
     */
    public void setGift(final int id, String url)
    {
        topic_type = null;
        gift_count = 0;
        dialog = new Dialog(this,R.style.topicdialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_send_gift,null);
        ImageView iconIv = (ImageView) view.findViewById(R.id.dgift_icon_iv);
        oneRoseLinear = (LinearLayout) view.findViewById(R.id.dgift_one_rose_linear);
        threeRoseLinear= (LinearLayout) view.findViewById(R.id.dgift_three_rose_linear);
        oneDaimondLinear = (LinearLayout) view.findViewById(R.id.dgift_one_daimond_linear);
        threeDaimondLinear = (LinearLayout) view.findViewById(R.id.dgift_three_daimond_linear);
        Button admireBtn = (Button) view.findViewById(R.id.dgift_admire_btn);

        Glide.with(this).load(Uri.parse("https://cdn.topicsapp.example/%40" + url + "-center128")).placeholder(R.mipmap.uesr_placeholder).transform(new BitmapTransformation[]{new CircleTransformt(this)}).into(iconIv);

        oneRoseLinear.setOnClickListener(this);
        threeRoseLinear.setOnClickListener(this);
        oneDaimondLinear.setOnClickListener(this);
        threeDaimondLinear.setOnClickListener(this);

        // Sending needs a pick made in this dialog; the dialog closes only when a request is sent.
        admireBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // topic_type and gift_count are cleared when the dialog is built, so a pick in
                // this dialog is needed.
                if (topic_type == null || topic_type.length()<=0)
                {
                    showToast("请选择礼物");
                }else {
                    getContent("send_gifts.json",id+"");
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高

        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  //获取对话框当前的参数值

        // The dialog is 90% of the display width, so a 1080-pixel display gives 972.
        lp.width = (int) (d.getWidth() * 0.9); //宽度设置为屏幕的0.9
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = 0;// 新位置X坐标
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);
        dialog.show();
    }

    @Override
    public void onClick(View v) {

        if (!SharedData.getInstance().isLogin())
        {
            Intent intent = new Intent(NewTopicActivity.this,LoginActivity.class);
            startActivityForResult(intent,204);
        }else {
            switch (v.getId())
            {
                case R.id.topicdetails_like_relative:
                    // Topic like is sent only while userliked is false.
                    if (!userliked) {
                        getContent("like.json", "topic", "" + id);
                    }
                    break;
                case R.id.dgift_one_rose_linear:
                    // Each gift option resets all four backgrounds before highlighting itself, so
                    // exactly one shows as picked.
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
                case R.id.newtopic_reward_linear:
                    setGift(id,avatar);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The option views are null until setGift has run once, so the reset is skipped until then.
     */
    public void setDialogBg()
    {
        if (oneRoseLinear !=null && threeRoseLinear != null && oneDaimondLinear != null && threeDaimondLinear !=null)
        {
            oneRoseLinear.setBackgroundResource(R.drawable.rect_topic_gift);
            threeRoseLinear.setBackgroundResource(R.drawable.rect_topic_gift);
            oneDaimondLinear.setBackgroundResource(R.drawable.rect_topic_gift);
            threeDaimondLinear.setBackgroundResource(R.drawable.rect_topic_gift);
        }

    }
    @Override
    public void getPosition(int i) {

        Intent intent = new Intent(NewTopicActivity.this,PhotoActivity.class);
        intent.putStringArrayListExtra("pocPath",(ArrayList<String>) list_url);
        intent.putExtra("currentIndex",i);
        startActivity(intent);

    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A finished share requests the share credit only when a user_id is stored.
            if (SharedData.getInstance().getString("user_id") != null)
            {
                getContent("utilities/credit.json");
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            if (t != null) {
                // The toast shows the text after the last full-width colon in the error's string,
                // or the whole string when there is none.
                String[] errorStr = t.toString().split("：");
                showToast(errorStr[errorStr.length - 1]);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };
}
