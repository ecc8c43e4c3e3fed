/*
 * Shows another user's profile, or the viewer's own, as a header of user details above four tabbed
 * fragments, and lets the viewer follow, unfollow, message or edit. Each request goes through
 * getContent with a string key. taskWorking matches that key in params[0] to build the HTTP call,
 * and taskComplete matches it again to update the header or the current fragment. The profile id
 * comes from the launching intent and the viewer id from SharedData. The follow state, friend
 * count and friend_verify loaded by setUserData are kept in fields that the follow, unfollow and
 * click handlers then read and change.
 */
package com.elberex.assist;

import mivitro.activity.ChatActivity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.adapter.AcceptPagerAdapter;
import com.elberex.fragment.MyFragment;
import com.elberex.fragment.PHistroyRemarkFrament;
import com.elberex.fragment.PTaskFragment;
import com.elberex.fragment.PTopicFragment;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.view.CircleTransformt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own background-task listener, click listener and pull-to-refresh listener, so every
 * callback below is dispatched on a string key or a view id rather than on separate listener
 * objects.
 */
public class PersonActivity extends BaseActivity implements TaskListener,View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{

    private ViewPager viewPager;
    private TabLayout topbar_title_tab1;
    private List<String> list_title = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();
    private AcceptPagerAdapter pagerAdapter;
    private MyFragment myFragment;
    private PTopicFragment topicFragment;
    private PTaskFragment taskFragment;
    private PHistroyRemarkFrament histroyRemarkFrament;
    private TextView friendsTv, nameTv, astroTv, ageTv, schoolTv, levelTv, rankTv, friendNumTv;
    private ImageView iconIv,sexIv,vipIv;
    private ImageButton personBackImgbtn;
    /**
     * Loaded by setUserData, then flipped by a successful follow or unfollow response; onClick
     * uses it to choose between following and opening chat, or between unfollowing and doing
     * nothing.
     */
    private boolean followed;
    /**
     * Friend count shown in friendNumTv; a successful follow adds one and an unfollow subtracts
     * one locally, without reloading the profile.
     */
    private int friends;
    /**
     * user_id is the signed-in viewer and person_id is the profile being shown; when they are
     * equal the screen is in own-profile mode. name is later sent to the chat screen, and
     * friend_verify picks the follow button label.
     */
    private String user_id,person_id,from,friend_verify,name;
    private TextView personContributeTv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AppBarLayout appBarLayout;
    /**
     * Filter chosen for the last refresh request, kept so taskComplete can work out which tab's
     * fragment should receive the refreshed data.
     */
    private String typeStr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        // On API 21 and above the layout extends under a transparent status bar, so the header
        // draws behind it.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setAsyncListener(this);
        init();
        // The progress dialog is removed in taskComplete, which every request key reaches.
        showProgressDlg();
        getContent("info.json");

    }
    private void init() {
        user_id = SharedData.getInstance().getString("user_id");
        person_id = this.getIntent().getStringExtra("user_id");
        from = this.getIntent().getStringExtra("from");
        // person_id comes from the intent extra "user_id", while user_id is the stored viewer id;
        // the two are compared later to detect the viewer's own profile.
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        topbar_title_tab1 = (TabLayout) findViewById(R.id.tabLayout);
        friendsTv = (TextView)findViewById(R.id.person_friends_text);
        iconIv = (ImageView)findViewById(R.id.person_icon_img);
        nameTv = (TextView)findViewById(R.id.person_name_text);
        vipIv = (ImageView)findViewById(R.id.person_vip_img);
        astroTv = (TextView)findViewById(R.id.person_astro_text);
        sexIv = (ImageView)findViewById(R.id.person_sex_img);
        ageTv = (TextView)findViewById(R.id.person_age_text);
        schoolTv = (TextView)findViewById(R.id.person_school_text);
        levelTv = (TextView)findViewById(R.id.person_level_text);
        rankTv = (TextView)findViewById(R.id.person_rank_text);
        friendNumTv = (TextView)findViewById(R.id.person_friendnum_text);
        personBackImgbtn = (ImageButton)findViewById(R.id.person_back_imgbtn);
        personContributeTv = (TextView)findViewById(R.id.person_contribute_tv);
        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        personBackImgbtn.setOnClickListener(this);
        personContributeTv.setOnClickListener(this);
        // With scale enabled, the refresh spinner travels from 20 px above the top to 100 px down,
        // so it shows below the transparent status bar.
        mSwipeRefreshLayout.setProgressViewOffset(true, -20, 100);
        appBarLayout = (AppBarLayout)findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the app bar is fully expanded; any negative offset means it
                // is partly collapsed, and pull-to-refresh is turned off then so a downward scroll
                // re-expands the header instead of starting a reload.
                if(verticalOffset>=0){
                    mSwipeRefreshLayout.setEnabled(true);
                }else{
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });

        iconIv.setOnClickListener(this);

        topbar_title_tab1.setTabMode(TabLayout.MODE_FIXED);
        myFragment = new MyFragment();
        // Every fragment receives both ids plus a type string, and the types are added in the same
        // order as the tabs, steams, topics, tasks and remarks. taskWorking's refresh switch
        // relies on this order to map a page index back to a filter.
        Bundle bundle1 = new Bundle();
        bundle1.putString("user_id",user_id);
        bundle1.putString("person_id",person_id);
        bundle1.putString("type","steams");
        myFragment.setArguments(bundle1);

        topicFragment = new PTopicFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("user_id",user_id);
        bundle2.putString("person_id",person_id);
        bundle2.putString("type","topics");
        topicFragment.setArguments(bundle2);

        taskFragment = new PTaskFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("user_id",user_id);
        bundle3.putString("person_id",person_id);
        bundle3.putString("type","tasks");
        taskFragment.setArguments(bundle3);

        histroyRemarkFrament = new PHistroyRemarkFrament();
        Bundle bundle4 = new Bundle();
        bundle4.putString("user_id",user_id);
        bundle4.putString("person_id",person_id);
        bundle4.putString("type","remarks");
        histroyRemarkFrament.setArguments(bundle4);

        fragmentList.add(myFragment);
        fragmentList.add(topicFragment);
        fragmentList.add(taskFragment);
        fragmentList.add(histroyRemarkFrament);

        list_title.add(getString(R.string.actionbar_me));
        list_title.add(getString(R.string.topic));
        list_title.add(getString(R.string.publish));
        list_title.add(getString(R.string.comment));
        topbar_title_tab1.addTab(topbar_title_tab1.newTab().setText(list_title.get(0)));
        topbar_title_tab1.addTab(topbar_title_tab1.newTab().setText(list_title.get(1)));
        topbar_title_tab1.addTab(topbar_title_tab1.newTab().setText(list_title.get(2)));
        topbar_title_tab1.addTab(topbar_title_tab1.newTab().setText(list_title.get(3)));


        pagerAdapter = new AcceptPagerAdapter(getSupportFragmentManager(),fragmentList,list_title);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 keeps all four pages alive, so the fragment fields stay attached when
        // taskComplete calls setRefresh on a page that is not visible.
        viewPager.setOffscreenPageLimit(4);
        topbar_title_tab1.setupWithViewPager(viewPager);
        // Opening from "backpack" jumps straight to index 3, the remarks page, without a scroll
        // animation.
        if(from!=null&&from.equals("backpack")){
            viewPager.setCurrentItem(3,false);
        }


    }

    @Override
    public String taskWorking(String[] params) {
        String response = null;
        // This local re-reads the stored viewer id and shadows the field of the same name.
        String user_id = SharedData.getInstance().getString("user_id");

        // The follow and unfollow keys end with a space, and onClick and taskComplete use the same
        // literals; changing any one copy stops the key from matching. The key is also appended to
        // the URL as it is.
        if(params[0].equals("follows.json ")){
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("follower_id",user_id);
            paramsMap.put("following_id",person_id);
            response = WebTool.post("https://www.service.example/api/v1/"+params[0],paramsMap);
        }else if(params[0].equals("info.json")){
            // The initial load always asks for the steams filter, page 1 with 10 items, so only
            // the header data is used from it here.
            response = WebTool.getResponseString("https://www.service.example/api/v1/users/"+person_id+"/info.json?filter=steams&viewer_id="+user_id+"&page=1&per_page=10",null);
        }else if(params[0].equals("follows/unfollow.json ")){
            response = WebTool.delete("https://www.service.example/api/v1/"+params[0]+"?follower_id="+user_id+"&following_id="+person_id);
        }else if(params[0].equals("refresh")){
            // The index is turned into a filter and stored in typeStr. For example, page 2 gives
            // "tasks", and taskComplete later maps "tasks" back to index 2 to call
            // taskFragment.setRefresh.
            int selectIndex = viewPager.getCurrentItem();
            switch (selectIndex){
                case 0:
                    typeStr = "steams";
                    break;
                case 1:
                    typeStr = "topics";
                    break;
                case 2:
                    typeStr = "tasks";
                    break;
                case 3:
                    typeStr = "remarks";
                    break;
                default:
                    typeStr = "steams";
                    break;
            }
            response = WebTool.getResponseString("https://www.service.example/api/v1/users/"+person_id+"/info.json?filter="+typeStr+"&viewer_id="+user_id+"&page=1&per_page=10",null);
        }

        // A key that matches no branch returns null.
        return response;
    }

    @Override
    public void taskComplete(String result, String[] params) {
        int selectIndex;
        // Both the dialog and the swipe spinner are cleared first, whatever the key, so neither is
        // left showing after an error.
        removeProgressDlg();
        mSwipeRefreshLayout.setRefreshing(false);
        // Follow and unfollow responses are parsed from the raw result, not through
        // AndroidTool.respeons. A code of 0 means success, and the server message is shown as a
        // toast in either case. If parsing fails, the code falls through to the respeons call
        // below, but neither branch after it matches these keys.
        if(params[0].equals("follows.json ")){
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if(code == 0){
                    friendsTv.setText("发消息");
                    personContributeTv.setVisibility(View.VISIBLE);
                    personContributeTv.setText("取消关注");
                    followed = true;
                    friends ++;
                    friendNumTv.setText(getString(R.string.friends)+" "+friends);
                }
                showToast(msg);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(params[0].equals("follows/unfollow.json ")){
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if(code == 0){
                    followed = false;
                    // friend_verify still holds the value from the last setUserData, so the
                    // restored follow button label matches the initial load: a rose or diamond
                    // prefix, or the plain attention text.
                    if(friend_verify.equals("rose")){
                        friendsTv.setText("送玫瑰 "+getString(R.string.attention));
                    }else if(friend_verify.equals("diamond")){
                        friendsTv.setText("送钻石"+getString(R.string.attention));
                    }else{
                        friendsTv.setText(R.string.attention);
                    }
                    personContributeTv.setVisibility(View.GONE);
                    friends --;
                    friendNumTv.setText(getString(R.string.friends)+" "+friends);
                }
                showToast(msg);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Only the load and refresh keys reach this point unless a follow or unfollow response
        // failed to parse; a null return skips all UI updates.
        String responseData = AndroidTool.respeons(this,result);
        if (responseData!=null){
            if(params[0].equals("info.json")){
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    JSONObject user = jsonObject.getJSONObject("user");
                    setUserData(user);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(params[0].equals("refresh")){
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    JSONObject user = jsonObject.getJSONObject("user");
                    setUserData(user);
                    // The filter is mapped back to its tab index, and the whole response object,
                    // not just the user, goes to that tab's fragment. An unknown filter gives -1,
                    // which matches no case, so no fragment is refreshed.
                    switch (typeStr){
                        case "steams":
                            selectIndex = 0;
                            break;
                        case "topics":
                            selectIndex = 1;
                            break;
                        case "tasks":
                            selectIndex = 2;
                            break;
                        case "remarks":
                            selectIndex = 3;
                            break;
                        default:
                            selectIndex = -1;
                            break;
                    }
                    switch (selectIndex){
                        case 0:
                            if(myFragment!=null){
                                myFragment.setRefresh(jsonObject);
                            }
                            break;
                        case 1:
                            if(topicFragment!=null){
                                topicFragment.setRefresh(jsonObject);
                            }
                            break;
                        case 2:
                            if(taskFragment!=null){
                                taskFragment.setRefresh(jsonObject);
                            }
                            break;
                        case 3:
                            if(histroyRemarkFrament!=null){
                                histroyRemarkFrament.setRefresh(jsonObject);
                            }
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Missing keys fall back to the org.json defaults: "" for strings, false for booleans and 0
     * for the friend count. So a missing gender shows the girl icon, and an empty friend_verify
     * gives the plain attention label.
     */
    public void setUserData(JSONObject user){

        String avatar = user.optString("avatar");
        String nickname = user.optString("nickname");
        name = user.optString("name");
        boolean vip = user.optBoolean("vip");
        String level = user.optString("level");
        String astro = user.optString("astro");
        String gender = user.optString("gender");
        String age = user.optString("age");
        String school = user.optString("school");
        String rank = user.optString("rank");
        friends = user.optInt("friends");
        followed = user.optBoolean("followed");
        friend_verify = user.optString("friend_verify");
        // On the viewer's own profile the secondary button becomes "edit". Only other profiles
        // register the click listener on friendsTv, which is also hidden here below.
        if(user_id.equals(person_id)){
            personContributeTv.setVisibility(View.VISIBLE);
            personContributeTv.setText("编辑");

        }else{
            friendsTv.setOnClickListener(this);
            if(followed) {
                personContributeTv.setVisibility(View.VISIBLE);
                personContributeTv.setText("取消关注");

            }else{
                personContributeTv.setVisibility(View.GONE);
            }
        }
        // The avatar key goes after the encoded "%40" prefix, and "-thumb128" is appended to the
        // Uri's string form, so Glide loads a plain String URL. It shows a placeholder until
        // loaded and crops the image to a circle.
        Glide.with(this).load(Uri.parse("https://cdn.service.example/%40"+avatar)+"-thumb128").placeholder(R.mipmap.uesr_placeholder).transform(new CircleTransformt(this)).into(iconIv);
        nameTv.setText(nickname);
        if(vip){
            vipIv.setVisibility(View.VISIBLE);
        }else{
            vipIv.setVisibility(View.GONE);
        }
        levelTv.setText(level);
        astroTv.setText(astro);
        if(gender.equals("male")){
            sexIv.setImageResource(R.mipmap.boy);
        }else{
            sexIv.setImageResource(R.mipmap.girl);
        }
        ageTv.setText(age+" "+getString(R.string.age));
        schoolTv.setText(school);
        // The rank is padded between separators; for example, rank 12 shows as "   |  排名  12  |
        // ".
        rankTv.setText("   |  排名  "+rank+"  |   ");
        friendNumTv.setText(getString(R.string.friends)+" "+friends);
        if(!user_id.equals(person_id)){
            friendsTv.setVisibility(View.VISIBLE);
            if(followed){
                friendsTv.setText(R.string.send_message);
            }else{
                if(friend_verify.equals("rose")){
                    friendsTv.setText("送玫瑰 "+getString(R.string.attention));
                }else if(friend_verify.equals("diamond")){
                    friendsTv.setText("送钻石"+getString(R.string.attention));
                }else{
                    friendsTv.setText(R.string.attention);
                }
            }
        }else{
            friendsTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.person_back_imgbtn:
                finish();
                break;
            case R.id.person_contribute_tv:
                // On the viewer's own profile this opens the profile editor. On another profile it
                // only sends an unfollow while followed; otherwise the view is GONE and the click
                // does nothing.
                if(user_id.equals(person_id)) {
                    //编辑
                    Intent intent = new Intent(this, ProfileActivity.class);
                    startActivity(intent);
                }else if(followed) {
                    //取消关注
                    showProgressDlg();
                    getContent("follows/unfollow.json ");
                }
                break;
            case R.id.person_friends_text:
                if(!followed){
                    //关注
                    showProgressDlg();
                    getContent("follows.json ");
                }else if(followed){
                    //发消息
                    Intent intent = new Intent(this,ChatActivity.class);
                    // The chat screen receives the user's name field, not person_id, under the
                    // "user_id" extra.
                    intent.putExtra("user_id",name);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner is stopped right away, because no request will be made to
        // reach taskComplete and clear it.
        if(!AndroidTool.isNetworkAvailable(this)){
            mSwipeRefreshLayout.setRefreshing(false);
            showToast("网络异常");
        }else{
            getContent("refresh");
        }
    }
}
