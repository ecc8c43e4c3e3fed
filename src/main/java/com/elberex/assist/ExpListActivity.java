/*
 * Shows a credit leaderboard in a pull-to-refresh list, with a header for the current user's own
 * credit, rank and avatar. The same ranking request is sent on start and on each pull. It is
 * tagged either /ranking.json or refresh, so taskComplete knows whether to close the progress
 * dialog or stop the refresh animation. Both paths parse the reply through setData, which rebuilds
 * the list and fills the header.
 */
package com.elberex.assist;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elberex.adapter.ExpAdapter;
import com.elberex.bean.ExpBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.view.CircleTransform;
import com.elberex.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpListActivity extends BaseActivity implements TaskListener, XListView.IXListViewListener {

    private ExpAdapter adapter;
    private List<ExpBean> expBeanList;
    private XListView lv;
    /**
     * Read once in onCreate from SharedData and placed in the ranking URL path.
     */
    private String user_id;
    private RelativeLayout head_view;
    private TextView my_rank_tv;
    private TextView my_exp_tv;
    private ImageView my_icon_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explist);
        setStatusBarColor(R.color.topbar_bg);
        showTopbarLeftbtn(true);
        setTopbarLeftBackBtn();
        setAsyncListener(this);
        setTopbarTitle("积分速榜", null);

        user_id = SharedData.getInstance().getString("user_id");
        expBeanList = new ArrayList<>();
        lv= (XListView) findViewById(R.id.exp_lv);
        lv.setPullLoadEnable(false);
        lv.setXListViewListener(this);
        head_view= (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.exp_headview,null);
        // The inflated header scrolls as the first row of the list rather than staying fixed above
        // it.
        lv.addHeaderView(head_view);
        my_rank_tv= (TextView) findViewById(R.id.my_rank_tv);
        my_exp_tv= (TextView) findViewById(R.id.my_exp_tv);
        my_icon_iv= (ImageView) findViewById(R.id.my_icon_iv);
        // Loads the board once on start; user_id must already be read above, because taskWorking
        // puts it in the URL.
        getContent("/ranking.json");

    }

    /**
     * Both tags fetch the same per-user ranking URL; any other tag returns null.
     */
    @Override
    public String taskWorking(String[] params) {
        if (params[0].equals("/ranking.json")||params[0].equals("refresh")) {
                return WebTool.getResponseString("https://www.service.example/api/v1"+
                        "/users/"+user_id+"/ranking.json", null);
            }
        return null;
    }

    /**
     * Only a non-null result from AndroidTool.respeons is parsed; otherwise the list and header
     * keep their current contents. The refresh branch posts stopRefresh onto the current thread's
     * looper instead of calling it inline. Unlike the first load, it does not close the progress
     * dialog.
     */
    @Override
    public void taskComplete(String data, String[] params) {
        if (params[0].equals("/ranking.json")) {
            removeProgressDlg();
            String data1 = AndroidTool.respeons(this,data);
            if (data1!= null) {
                try {
                    JSONObject jsonObject=new JSONObject(data1);
                    setData(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if (params[0].equals("refresh")){
            Log.e("dadsad","走到这了");
            new Handler().post(new Runnable() {
                public void run() {
                    lv.stopRefresh();
                }
            });
            String data1 = AndroidTool.respeons(this,data);
            if (data1!= null) {
                try {
                    JSONObject jsonObject=new JSONObject(data1);
                    setData(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
        /**
         * Clears the list and refills it from the ranking array, taking avatar, credit and
         * nickname from each entry. getString throws on any missing key, which ends the method at
         * that point: entries already added stay in the list and the header is not updated. The
         * header gets credit and rank as text and the avatar from the CDN path with the avatar
         * value appended. Picasso loads the avatar, and CircleTransform cuts it to a circle.
         */
        public void setData(JSONObject data){
        try {
        JSONArray ranking=data.getJSONArray("ranking");
            expBeanList.clear();
        for (int i = 0; i < ranking.length(); i++) {
            String avatar=ranking.getJSONObject(i).getString("avatar");
            String credit=ranking.getJSONObject(i).getString("credit");
            String nickname=ranking.getJSONObject(i).getString("nickname");
            ExpBean expBean=new ExpBean(avatar,nickname,credit);
            expBeanList.add(expBean);
            adapter = new ExpAdapter(this, expBeanList);
            lv.setAdapter(adapter);
        }
        JSONObject user=data.getJSONObject("user");
            String avatar=user.getString("avatar");
            String credit=user.getString("credit");
            String rank=user.getString("rank");
            my_exp_tv.setText(credit);
            my_rank_tv.setText(rank);
            Picasso.with(this).load("https://cdn.service.example/%40" + avatar).
                    transform(new CircleTransform()).
                    into(my_icon_iv);
        } catch (JSONException e) {
            e.printStackTrace();
        }

}
    /**
     * When offline, no request is made; the refresh indicator is stopped after 2000 ms instead, so
     * the pull gesture still ends.
     */
    @Override
    public void onRefresh() {
        if (AndroidTool.isNetworkAvailable(this)) {
            getContent("refresh");
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    lv.stopRefresh();
                }
            }, 2000);
            }
        }

    /**
     * Left empty; onCreate turns pull-to-load off.
     */
    @Override
    public void onLoadMore() {

    }
}
