/*
 * Shows the signed-in user's level, the points still needed for the next level and the privileges
 * that level grants, above a two-page pager of task-points and ranking fragments. onCreate sets up
 * the views and the tab styling, then starts a "credit.json" request through getContent.
 * taskWorking fetches it for the stored user id. taskComplete parses the reply into the level
 * texts, hands the whole object to both fragments, and splits the permission list into pages of
 * four with dot indicators. onRestart repeats the request, so returning to this screen reloads
 * everything.
 */
package com.elberex.assist;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberex.adapter.AcceptPagerAdapter;
import com.elberex.bean.PermissionBean;
import com.elberex.fragment.PermissionFragment;
import com.elberex.fragment.RankListFragment;
import com.elberex.fragment.RankTaskFragment;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself through setAsyncListener, and both TaskListener methods branch on params[0],
 * the key given to getContent, so any other key yields no request and no update.
 */
public class RankActivity extends BaseActivity implements TaskListener {

    /** 查看所有权限 */
    private TextView more_per_tv;
    /** 空权限标识符 */
    private ImageView no_per_iv;
    /** 空权限提示信息 */
    private TextView no_per_tv;
    /** 当前等级 */
    private TextView current_lv_tv;
    /** 当前等级的分数 */
    private TextView current_exp_tv;
    /** 当前等级下一等级*/
    private TextView next_lv_tv;
    /** 当前等级上一等级*/
    private TextView before_lv_tv;
    /** 当前等级到下一等级所需要的分数*/
    private TextView rest_tv;
    /** 点选任务积分ViewPager */
    private ViewPager rank_vp;
    /** 权限ViewPager */
    private ViewPager per_vp;
    /** 任务积分 */
    private TextView task_tv;
    /** 排行榜 */
    private TextView list_tv;
    /**任务积分下划线*/
    private View view_gray01;
    /**排行榜下划线*/
    private View view_gray02;
    /** 任务积分菜单 */
    private RelativeLayout task_re;
    /** 排行榜菜单 */
    private RelativeLayout list_re;
    /**
     * Holds the two pages of rank_vp in a fixed order, task points at index 0 and ranking at index
     * 1; the tab click handlers and the page-selected styling depend on that order.
     */
    private List<Fragment> fragmentList;
    /** 用户登录后的id */
    private String user_id;
    /** 当前正在收集的一页特权*/
    private List<PermissionBean> permissionBeanList;
    /** （每一页权限的列表）转化为PermissionFragment */
    private List<PermissionFragment> permissionFragmentList;
    /** 页数指示器的父容器 */
    private LinearLayout llPoints;
    /**权限列表*/
    private List<List<PermissionBean>> mlist;
    /**
     * Level string from the last parsed reply; it is passed to LevelPerActivity and stamped on
     * each PermissionBean, and it stays null until a reply has been parsed.
     */
    private String level;

    /**
     * Kept as fields so taskComplete can push fresh data into the same instances the pager adapter
     * shows.
     */
    private RankTaskFragment rankTaskFragment;
    private RankListFragment rankListFragment;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        setStatusBarColor(R.color.topbar_bg);
        setAsyncListener(this);
        setTopbarLeftBackBtn();
        setTopbarTitle("任务积分", null);
        // The lists are created before initView because initView fills fragmentList for the
        // adapter.
        fragmentList = new ArrayList<Fragment>();
        user_id = SharedData.getInstance().getString("user_id");
        permissionBeanList = new ArrayList<PermissionBean>();
        permissionFragmentList = new ArrayList<PermissionFragment>();
        mlist = new ArrayList<List<PermissionBean>>();
		initView();
        // The dialog is removed in taskComplete; the refresh in onRestart does not show it.
        showProgressDlg();
        getContent("credit.json");
	}

	private void initView() {
        rank_vp = (ViewPager)findViewById(R.id.rank_vp);
        task_re = (RelativeLayout)findViewById(R.id.task_re);
        list_re = (RelativeLayout)findViewById(R.id.list_re);
        task_tv = (TextView)findViewById(R.id.task_tv);
        list_tv = (TextView)findViewById(R.id.list_tv);
        view_gray01 = findViewById(R.id.view_gray01);
        per_vp = (ViewPager)findViewById(R.id.per_vp);
        no_per_iv = (ImageView)findViewById(R.id.no_per_iv);
        no_per_tv = (TextView)findViewById(R.id.no_per_tv);
        llPoints = (LinearLayout)findViewById(R.id.ll_points);
        current_exp_tv = (TextView)findViewById(R.id.current_exp_tv);
        view_gray02 = findViewById(R.id.view_gray02);
        before_lv_tv = (TextView)findViewById(R.id.before_lv_tv);
        current_lv_tv = (TextView)findViewById(R.id.current_lv_tv);
        next_lv_tv = (TextView)findViewById(R.id.next_lv_tv);
        rest_tv = (TextView)findViewById(R.id.rest_tv);
        more_per_tv = (TextView)findViewById(R.id.more_per_tv);
        // Opens the full privilege list for the current level; before the first reply is parsed
        // the extra is null.
        more_per_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RankActivity.this, LevelPerActivity.class);
                intent.putExtra("level", level);
                startActivity(intent);
            }
        });

        rankTaskFragment = new RankTaskFragment();
        rankListFragment = new RankListFragment();
        fragmentList.add(rankTaskFragment);
        fragmentList.add(rankListFragment);
        AcceptPagerAdapter rankpagerAdapter = new AcceptPagerAdapter(getSupportFragmentManager(), fragmentList);
        rank_vp.setAdapter(rankpagerAdapter);

        // The page-change listener below fires only when the selection changes, so the bold title
        // and yellow underline for the starting page 0 are set here by hand.
        task_tv.setTextColor(getResources().getColor(R.color.black));
        task_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        list_tv.setTextColor(getResources().getColor(R.color.lightgray));
        list_tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        view_gray01.setBackgroundColor(getResources().getColor(R.color.borrow_yellow));
        view_gray02.setBackgroundColor(getResources().getColor(R.color.lightgray));
        rank_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is styled as the ranking page, which matches the two
                // fragments the adapter holds.
                if (position == 0) {
                    task_tv.setTextColor(getResources().getColor(R.color.black));
                    task_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    list_tv.setTextColor(getResources().getColor(R.color.lightgray));
                    list_tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    view_gray01.setBackgroundColor(getResources().getColor(R.color.borrow_yellow));
                    view_gray02.setBackgroundColor(getResources().getColor(R.color.lightgray));
                }
                else {
                    list_tv.setTextColor(getResources().getColor(R.color.black));
                    list_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    task_tv.setTextColor(getResources().getColor(R.color.lightgray));
                    task_tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    view_gray02.setBackgroundColor(getResources().getColor(R.color.borrow_yellow));
                    view_gray01.setBackgroundColor(getResources().getColor(R.color.lightgray));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The tab headers only move the pager; the restyling then happens in onPageSelected, so
        // the headers are never restyled directly.
        task_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rank_vp.setCurrentItem(0);
            }
        });

        list_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rank_vp.setCurrentItem(1);
            }
        });
	}

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the activity comes back from being stopped; user_id is not read again, so
        // it keeps the value from onCreate.
        getContent("credit.json");
    }

    @Override
    public String taskWorking(String[] params) {
        // The request key is also the last path segment after the user id, so the key string must
        // match the server's file name.
        if (params[0].equals("credit.json"))
            return WebTool.getResponseString("https://api.service-host.example/api/v1/users/" + user_id + "/" + params[0], null);
        return null;
    }

    @Override
    public void taskComplete(String data, String[] params) {
        if (params[0].equals("credit.json")) {
            removeProgressDlg();
            // respeons gets the raw body first, and only a non-null result is parsed; a null
            // leaves the screen as it was.
            String res = AndroidTool.respeons(this, data);
            if (res != null) {
                try {
                    // Every getJSONObject and getString call throws on a missing key, which jumps
                    // to the catch and skips the remaining updates. Because the ranking fragment
                    // receives the data before "user" is read, a reply without "user" still
                    // updates the ranking page but not the level texts.
                    JSONObject jsonObject = new JSONObject(res);
                    // 加载等级排名信息
                    rankListFragment.setData(jsonObject);

                    JSONObject user = jsonObject.getJSONObject("user");
                    // 加载当前等级信息
                    rankTaskFragment.setData(jsonObject);

                    // 当前等级
                    level = user.getString("level");
                    current_lv_tv.setText(level);
                    // 当前等级上一等级
                    JSONObject level_info = user.getJSONObject("level_info");
                    String pre_lv = level_info.getString("pre_lv");
                    before_lv_tv.setText(pre_lv);
                    // 当前等级下一等级
                    String next_lv = level_info.getString("next_lv");
                    next_lv_tv.setText(next_lv);
                    // 当前等级中的分数
                    String current_exp = user.getString("current_exp");
                    // 当前等级到下一等级所需要的分数
                    String rest_exp = user.getString("rest_exp");
                    current_exp_tv.setText("当前" + current_exp + "分  升级还需");
                    rest_tv.setText(rest_exp);

                    // A non-empty array hides the placeholder and rebuilds the privilege pages; an
                    // empty one shows the placeholder.
                    JSONArray perArray = jsonObject.getJSONArray("permissions");
                    if (perArray.length() > 0) {
                        no_per_iv.setVisibility(View.GONE);
                        no_per_tv.setVisibility(View.GONE);
                        mlist.clear();
                        // Chunks the beans into pages. A page is closed after every fourth bean
                        // and after the last one, so 9 permissions break at indices 3, 7 and 8 and
                        // give pages of 4, 4 and 1. Each closed list goes into mlist as is and a
                        // fresh list replaces it, so pages never share a list and the field is
                        // empty again after the loop.
                        for (int i=0; i<perArray.length(); i++) {
                            JSONObject perObject = perArray.getJSONObject(i);
                            PermissionBean bean = new PermissionBean(perObject.getString("icon_url"), perObject.getString("name"), perObject.getString("id"), level);
                            permissionBeanList.add(bean);
                            if ((i + 1) % 4 == 0 || i + 1 == perArray.length()) {
                                // 最多一页展示4个
                                mlist.add(permissionBeanList);
                                permissionBeanList = new ArrayList<PermissionBean>();
                            }
                        }
                        // Old fragments and dots are dropped first so a refresh does not append to
                        // the previous pages.
                        permissionFragmentList.clear();
                        llPoints.removeAllViews();
                        for (int i=0; i<mlist.size(); i++) {
                            PermissionFragment fragment = new PermissionFragment(RankActivity.this, mlist.get(i));
                            permissionFragmentList.add(fragment);

                            // Dots are added only when there is more than one page, so a single
                            // page shows no indicator. Each dot is 17 by 17 with a 5 left margin,
                            // and LayoutParams takes these values as raw pixels.
                            if (mlist.size() > 1) {
                                View viewpo = new View(RankActivity.this);
                                viewpo.setBackgroundResource(R.mipmap.circle_hollow);
                                LinearLayout.LayoutParams paramspo = new LinearLayout.LayoutParams(17, 17);
                                paramspo.leftMargin = 5;
                                viewpo.setLayoutParams(paramspo);
                                llPoints.addView(viewpo);
                            }
                        }
                        // Needs the same guard: with one page llPoints has no children and
                        // getChildAt(0) would return null. The first dot starts solid to mark page
                        // 0.
                        if (mlist.size() > 1)
                            llPoints.getChildAt(0).setBackgroundResource(R.mipmap.circle_solid);
                        // Each parsed reply with permissions replaces the previous adapter with a
                        // new one over the rebuilt fragment list.
                        AcceptPagerAdapter adapter = new AcceptPagerAdapter(getSupportFragmentManager(), permissionFragmentList);
                        per_vp.setAdapter(adapter);
                        // 页面滑动监听器
                        per_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                            @Override
                            public void onPageSelected(int position) {
                                // Marks only the selected dot solid and all others hollow. Dot
                                // index equals page index because one dot was added per page, in
                                // order.
                                if(mlist.size()>1) {
                                    for (int i = 0; i < llPoints.getChildCount(); i++) {
                                        if (i == position) {
                                            llPoints.getChildAt(i).setBackgroundResource(R.mipmap.circle_solid);
                                        } else {
                                            llPoints.getChildAt(i).setBackgroundResource(R.mipmap.circle_hollow);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                    }
                    else {
                        // In this branch the privilege pager and dots are left as they are.
                        no_per_iv.setVisibility(View.VISIBLE);
                        no_per_tv.setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
