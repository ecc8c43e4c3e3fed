/*
 * Shows one profile's topics in a paged list with load-more, and lets the viewer like, report or
 * send a gift for a topic. onCreateView reads the type, user_id and person_id arguments, registers
 * on the app bus and asks for the first page. Each request key passed to getContent is matched in
 * taskWorking, which builds the call, and again in taskComplete, which parses the reply. setData
 * turns topic JSON into the shared list behind the adapter, and positions in that list are the
 * indexes carried by like, gift and bus updates. The gift dialog keeps the picked gift kind and
 * count in fields until its button sends them.
 */
package com.elberex.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;
import com.elberex.adapter.BaseRecyclerAdapter;
import com.elberex.adapter.PTopicAdapter;
import com.elberex.adapter.PlaceholderAdapter;
import com.elberex.assist.NewTopicActivity;
import com.elberex.assist.PersonActivity;
import com.elberex.assist.R;
import com.elberex.assist.ReportActivity;
import com.elberex.assist.TopicdetailsActivity;
import com.elberex.bean.PTopicBean;
import com.elberex.bean.PlaceHolderBean;
import com.elberex.bean.TopicListBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.AppBus;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.view.CircleTransformt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipetoloadlayout.OnLoadMoreListener;
import swipetoloadlayout.SwipeToLoadLayout;

/**
 * Serves as the task listener for its own requests, the click listener for the four gift tiles,
 * and the load-more listener of the swipe layout.
 */
public class PTopicFragment extends PersonFrament implements TaskListener, View.OnClickListener,OnLoadMoreListener{

    /**
     * type is sent as the filter, user_id as the viewer and person_id as the profile in the path;
     * topic_type holds the picked gift kind, "rose" or "diamond", not a topic's type.
     */
    private String type,user_id,person_id,topic_type;
    private PTopicAdapter adapter;
    private PersonActivity mContext;
    /**
     * Holds every loaded topic in display order; the adapter is filled from it, and the index
     * arguments in likes, gifts and bus events are positions in it.
     */
    private List<PTopicBean> list = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Both are taken from the reply's paging block, and onLoadMore compares them to decide whether
     * another page exists.
     */
    private int current_page,total_pages;
    private Dialog dialog;
    /**
     * Point at the tiles of the most recent gift dialog and stay null until setGift first runs.
     */
    LinearLayout oneRoseLinear,threeRoseLinear,oneDaimondLinear,threeDaimondLinear;
    private SwipeToLoadLayout swipeToLoadLayout;

    private int gift_count;



    public PTopicFragment() {
    }

    public static PTopicFragment newInstance() {
        return new PTopicFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        type = getArguments().getString("type");
        user_id = getArguments().getString("user_id");
        person_id = getArguments().getString("person_id");
        // The host must be a PersonActivity, since its toast and alert dialog helpers are used
        // throughout.
        mContext = (PersonActivity) getActivity();
        setAsyncListener(this);
        initView(view);
        // Lets setContent receive TopicListBean posts; onDestroy removes the registration.
        AppBus.getInstance().register(this);
        return view;
    }

    public void initView(View view){
        recyclerView =  (RecyclerView)view.findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        // Only load-more is used here; a full reload arrives through setRefresh instead of a
        // pull-down.
        swipeToLoadLayout.setRefreshEnabled(false);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        getContent("info.json");
    }

    @Override
    public String taskWorking(String[] args) {
        String result = null;
        // The first load always asks for page 1 with 10 per page; current_page is then set from
        // the reply's paging block.
        if (args[0].equals("info.json")){
            result = WebTool.getResponseString("https://www.service.example/api/v1/users/"+person_id+"/info.json?filter="+type+"&viewer_id="+user_id+"&page=1&per_page=10",null);
        }else if (args[0].equals("down")){
            // The page counter is advanced before the request, so it points at the page being
            // fetched. taskComplete steps it back when the load fails.
            current_page++;
            result = WebTool.getResponseString("https://www.service.example/api/v1/users/"+person_id+"/info.json?filter="+type+"&viewer_id="+user_id+"&page="+current_page+"&per_page=10",null);
        }else if (args[0].equals("like.json")){
            HashMap<String,String> params = new HashMap<>();
            params.put("user_id",user_id);
            params.put("target",args[1]);
            params.put("target_id",args[2]);
            result = WebTool.post("https://www.service.example/api/v1/topics/"+args[2]+"/like.json",params);
        }else if (args[0].equals("send_gifts.json")){
            HashMap<String,String> params = new HashMap<>();
            params.put("user_id",user_id);
            params.put("gift_type",topic_type);
            params.put("gift_count",""+gift_count);
            result = WebTool.post("https://www.service.example/api/v1/topics/"+args[1]+"/send_gifts.json",params);
        }
        return result;
    }

    @Override
    public void taskComplete(String result, String[] args) {
        // Ends the load-more spinner after any reply, including like and gift replies, since all
        // share this callback.
        swipeToLoadLayout.setLoadingMore(false);
        // A null info is handled as a failed request; only the page load needs to undo state then.
        String info = AndroidTool.respeons(getActivity(),result);
        if (info != null){
            if (args[0].equals("info.json")){
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    setData(jsonObject,"refresh");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (args[0].equals("down")){
                try {
                    setData(new JSONObject(info),"down");
                } catch (JSONException e) {
                    // A reply that is not valid topic JSON also undoes the page advance, so the
                    // next load-more asks for the same page again.
                    current_page--;
                    e.printStackTrace();
                }
            }else if (args[0].equals("like.json")){
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    // The server's like count and voted flag replace the local ones at the index
                    // given by setLove; a credit block, when present, shows its description
                    // followed by its credit in a toast.
                    list.get(Integer.valueOf(args[3])).setLikes(jsonObject.optInt("likes"));
                    list.get(Integer.valueOf(args[3])).setUser_liked(jsonObject.optBoolean("user_voted"));
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    if (jsonObject.has("credit")){
                        JSONObject sub = jsonObject.getJSONObject("credit");
                        String descripion = sub.optString("description");
                        String credit = sub.optString("credit");
                        mContext.showToast(descripion+credit);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (args[0].equals("send_gifts.json")){
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    // args[2] is the list index that the admire button passed along with the topic
                    // id.
                    list.get(Integer.parseInt(args[2])).setGifts(jsonObject.optInt("gifts"));
                    list.get(Integer.parseInt(args[2])).setUser_send_gifts(jsonObject.optBoolean("user_send_gift"));
                    adapter.notifyDataSetChanged();
                    mContext.showToast("赞赏成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if (args[0].equals("down")){
            current_page--;
        }
    }


    /**
     * A num of "refresh" replaces the list and any other value appends to it. Each topic field
     * falls back to 0, an empty string or false when absent, and the whole accumulated list is
     * then handed to the adapter.
     */
    public void setData(JSONObject jsonObject,String num) throws JSONException {
        JSONArray topics = jsonObject.getJSONArray("topics");
        if (num.equals("refresh"))
            list.clear();
        // When the reply has no paging block, the previous page counters are kept.
        if (jsonObject.has("paging")){
            JSONObject sub = jsonObject.getJSONObject("paging");
            total_pages = sub.optInt("total_pages");
            current_page = sub.optInt("current_page");
        }
        for (int i=0;i<topics.length();i++){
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
            tBean.setTopic_type(topics.getJSONObject(i).optString("topic_type"));
            list.add(tBean);
        }
        // An empty result swaps in a one-row placeholder adapter with a hint text and turns
        // load-more off.
        if (list.size()<1){
            swipeToLoadLayout.setLoadMoreEnabled(false);
            PlaceholderAdapter pAdapter = new PlaceholderAdapter();
            PlaceHolderBean pBean = new PlaceHolderBean();
            pBean.setCluesText("还没有话题哦");
            List<PlaceHolderBean> pList = new ArrayList<>();
            pList.add(pBean);
            recyclerView.setAdapter(pAdapter);
            pAdapter.addData(pList);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }else {
            // With 10 per page, a first page of 10 topics gives size 10 and enables load-more,
            // while 7 topics disables it; after an appended page the size is already at least 10.
            if (list.size() > 9)
                swipeToLoadLayout.setLoadMoreEnabled(true);
            else
                swipeToLoadLayout.setLoadMoreEnabled(false);
            // The topic adapter and its click listener are created only on the first non-empty
            // load. Later loads refill it and put it back in place of a placeholder.
            if (adapter == null) {
                adapter = new PTopicAdapter(this);
                recyclerView.setAdapter(adapter);
                adapter.addData(list);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClick() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Short topics open NewTopicActivity and long ones TopicdetailsActivity,
                        // both with the topic id and the position as a string; any other
                        // topic_type does nothing on click.
                        if (list.get(position).getTopic_type().equals("short")) {
                            Intent intent = new Intent(mContext, NewTopicActivity.class);
                            intent.putExtra("topic", "topic");
                            intent.putExtra("index", "" + position);
                            intent.putExtra("id", list.get(position).getId());
                            startActivity(intent);
                        } else if (list.get(position).getTopic_type().equals("long")) {
                            Intent intent = new Intent(mContext, TopicdetailsActivity.class);
                            intent.putExtra("id",list.get(position).getId());
                            intent.putExtra("topic", "topic");
                            intent.putExtra("index", "" + position);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                if (recyclerView.getAdapter() != adapter)
                    recyclerView.setAdapter(adapter);
                // The full list is re-added rather than only the new page, so appended topics
                // follow the earlier ones in the same order.
                adapter.clearData();
                adapter.addData(list);
            }
        }
    }

    @Subscribe
    public void setContent(TopicListBean data) {
        // The index and count arrive as strings and are parsed here; a like event also marks the
        // topic as liked, and types other than like, comment and gift are ignored.
        if (data.getType().equals("like")){
            list.get(Integer.parseInt(data.getIndex())).setLikes(Integer.parseInt(data.getCount()));
            list.get(Integer.parseInt(data.getIndex())).setUser_liked(true);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }else if (data.getType().equals("comment")){
            list.get(Integer.parseInt(data.getIndex())).setTopic_comment_count(Integer.parseInt(data.getCount()));
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }else if (data.getType().equals("gift")){
            list.get(Integer.parseInt(data.getIndex())).setGifts(Integer.parseInt(data.getCount()));
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppBus.getInstance().unregister(this);
    }

    /**
     * Lets the host replace the list with a reply it fetched itself, handled exactly like the
     * first load.
     */
    public void setRefresh(JSONObject jsonObject){
        try {
            setData(jsonObject,"refresh");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Argument order must match taskWorking and taskComplete: key, target "topic", topic id, then
     * list index.
     */
    public void setLove(int id , int i){
        getContent("like.json","topic",""+id,""+i);
    }

    /**
     * Asks for confirmation first; confirming opens ReportActivity with the id as a string and
     * type "topic", and both buttons close the alert.
     */
    public void setReport(final int id){
        mContext.showAlertDlg("是否要举报该话题", R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),ReportActivity.class);
                intent.putExtra("id",""+id);
                intent.putExtra("type","topic");
                startActivity(intent);
                mContext.removeAlertDlg();
            }
        }, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.removeAlertDlg();
            }
        },false);
    }

    public void setGift(final int id, String url, final int index){
        // Clears the previous dialog's choice so the admire button refuses to send until a tile is
        // picked in this dialog.
        topic_type = null;
        gift_count = 0;
        // A new dialog is built on each call and the tile fields are pointed at its views, so
        // onClick and setDialogBg act on the latest dialog.
        dialog = new Dialog(getActivity(),R.style.topicdialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_send_gift,null);
        ImageView iconIv = (ImageView) view.findViewById(R.id.dgift_icon_iv);
        oneRoseLinear = (LinearLayout) view.findViewById(R.id.dgift_one_rose_linear);
        threeRoseLinear = (LinearLayout) view.findViewById(R.id.dgift_three_rose_linear);
        oneDaimondLinear = (LinearLayout) view.findViewById(R.id.dgift_one_daimond_linear);
        threeDaimondLinear = (LinearLayout) view.findViewById(R.id.dgift_three_daimond_linear);
        Button admireBtn = (Button) view.findViewById(R.id.dgift_admire_btn);
        // The avatar is loaded from the given url with a fixed size suffix and cropped to a
        // circle, showing the placeholder image while it loads.
        Glide.with(mContext).load(Uri.parse("https://cdn.service.example/%40" + url + "-center128"))
                .placeholder(R.mipmap.uesr_placeholder).transform(new CircleTransformt(getActivity())).into(iconIv);
        oneRoseLinear.setOnClickListener(this);
        threeRoseLinear.setOnClickListener(this);
        oneDaimondLinear.setOnClickListener(this);
        threeDaimondLinear.setOnClickListener(this);

        admireBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only once a tile has set a gift kind; otherwise a toast asks the user to
                // pick a gift and the dialog stays open.
                if (topic_type != null && topic_type.length()>0){
                    getContent("send_gifts.json",""+id,""+index);
                    dialog.dismiss();
                }else {
                    mContext.showToast("请选择礼物");
                }
            }
        });

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        dialogWindow.setGravity(Gravity.CENTER | Gravity.CENTER); // 设置居中
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog takes 90 percent of the display width, for example 972 pixels on a 1080 pixel
        // wide screen, and wraps its content in height.
        lp.width = (int) (d.getWidth() * 0.90);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Each tile first resets all four backgrounds, then highlights itself and records its
        // gift: one or three roses, or one or three diamonds.
        switch (v.getId()){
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

    public void setDialogBg(){
        // The null check covers calls made before any gift dialog has been built.
        if (oneRoseLinear != null && threeRoseLinear != null && oneDaimondLinear !=null && threeDaimondLinear !=null){
            oneRoseLinear.setBackgroundResource(R.drawable.rect_topic_gift);
            threeRoseLinear.setBackgroundResource(R.drawable.rect_topic_gift);
            oneDaimondLinear.setBackgroundResource(R.drawable.rect_topic_gift);
            threeDaimondLinear.setBackgroundResource(R.drawable.rect_topic_gift);
        }
    }

    @Override
    public void onLoadMore() {
        // Checks run in order: no network, then the last page already shown (for example
        // current_page 3 of total_pages 3), and only otherwise the next page is requested.
        if (!AndroidTool.isNetworkAvailable(mContext)) {
            swipeToLoadLayout.setLoadingMore(false);
            mContext.showToast("网络异常");
        }else if (current_page == total_pages){
            swipeToLoadLayout.setLoadingMore(false);
            mContext.showToast(R.string.data_done);
        }else
            getContent("down");
    }
}
