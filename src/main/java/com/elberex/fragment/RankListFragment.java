/*
 * Lists a user's credit history in an XListView with pull-to-refresh and pull-to-load-more,
 * fetching JSON pages from a per-user endpoint. onViewCreated must run first: it wires the list,
 * creates the TaskManager with this fragment as its TaskListener, and reads user_id. A gesture
 * calls getContent with a mode in params[0]. taskWorking builds the request for that mode, and
 * taskComplete parses the answer. setData sets the adapter and total_pages, which later load-more
 * results depend on.
 */
package com.elberex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elberex.adapter.RankListAdapter;
import com.elberex.assist.R;
import com.elberex.assist.RankActivity;
import com.elberex.bean.RankListBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.TaskManager;
import com.elberex.utility.TimeFormat;
import com.elberex.utility.WebTool;
import com.elberex.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankListFragment extends Fragment implements XListView.IXListViewListener,TaskListener{
    private View view;
    private XListView lv;
    private RankActivity activity;
    private TaskManager taskManager;
    private RankListAdapter adapter;
    private String user_id;
    private String total_pages;//总共页数
    private List<RankListBean> list=new ArrayList<>();
    private List<RankListBean> list_loadmore=new ArrayList<>();
    /**
     * Next page to request on load-more. setData resets it to 2 because its rows count as the
     * first page, and each parsed load-more page adds one.
     */
    private int pagerIndex=2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null){
            view    = inflater.inflate(R.layout.fragment_ranklist,container,false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        lv=(XListView)view.findViewById(R.id.lv);
        lv.setXListViewListener(this);
        taskManager = new TaskManager(this);
        // The host context must be a RankActivity, which supplies showToast; any other host makes
        // this cast throw ClassCastException.
        activity=(RankActivity)view.getContext();
        user_id= SharedData.getInstance().getString("user_id");//获取userid
    }

    /**
     * Rebuilds list from the response's credit array and gives the list view a new adapter. A
     * JSONException stops partway, leaving list partly filled and the old adapter in place.
     */
    public void setData(JSONObject data){
        try {
            JSONArray rankarray=data.getJSONArray("credit");
            list.clear();
            for(int i=0;i<rankarray.length();i++) {
                JSONObject object = rankarray.getJSONObject(i);
                String type=object.getString("event");
                String creat_time=object.getString("created_at");
                String time= TimeFormat.getAgoTime(creat_time);
                // optInt yields 0 when credit is missing or not a number. Zero and positive scores
                // get a plus sign: 5 gives +5, 0 gives +0, and -3 stays -3.
                int score=object.optInt("credit");
                String credit;
                if (score>-1){
                    credit="+"+score;
                }else {
                    credit=""+score;
                }
                RankListBean bean=new RankListBean(type,time,credit);
                list.add(bean);
            }
            total_pages=data.getJSONObject("paging").getString("total_pages");//总共页数
            pagerIndex=2;
            // The test holds only when pagerIndex exceeds total_pages: with total_pages 1, index 2
            // switches load-more off, and with 2 or more it stays on. total_pages must parse as an
            // integer, or parseInt throws NumberFormatException, which this catch does not cover.
            if (pagerIndex>=Integer.parseInt(total_pages)&& pagerIndex!=Integer.parseInt(total_pages)){
                // A new Handler binds to the calling thread's Looper, so the change is queued and
                // runs after this method returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        lv.setPullLoadEnable(false);
                    }
                });
            }else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        lv.setPullLoadEnable(true);
                    }
                });
            }
            adapter=new RankListAdapter(getContext(),list);//为listview设置值
             lv.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //下拉刷新
    @Override
    public void onRefresh() {
        // Offline, the request is skipped, the toast shows at once, and the indicator is stopped
        // 1500 ms later; onLoadMore does the same for its own indicator.
        if (AndroidTool.isNetworkAvailable(getContext()))
            getContent("refresh");
        else
        {
            activity.showToast("网络异常");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lv.stopRefresh();
                }
            },1500);
        }
    }

   //上拉加载
    @Override
    public void onLoadMore() {
        if(AndroidTool.isNetworkAvailable(getContext()))
            getContent("loadmore");
        else
        {
            activity.showToast("网络异常");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lv.stopLoadMore();
                }
            },1500);
        }
    }


    public void getContent(String... params) {//执行加载更多或下拉刷新，获取网络数据
        if(taskManager != null) {
            taskManager.getContent(params);
        }
    }

    /**
     * Returns null for any mode other than refresh or loadmore. Loadmore adds page=pagerIndex as
     * read at this moment, and the index grows only after a result is parsed.
     */
    @Override
    public String taskWorking(String[] params) {
        String s = null;
        if ("refresh".equals(params[0])) {
            //下拉刷新

            s = WebTool.getResponseString("https://www.app-host.example/api/v1/users/" + user_id + "/credit.json", null);
        }else if ("loadmore".equals(params[0])) {
            //上拉加载

            s = WebTool.getResponseString("https://www.app-host.example/api/v1/users/" + user_id + "/credit.json?page=" + pagerIndex, null);
        }

        return s;

    }

    /**
     * Both modes stop their indicator first, then parse the answer only when AndroidTool.respeons
     * returns non-null. Refresh hands the object to setData, while loadmore builds list_loadmore
     * the way setData builds list.
     */
    @Override
    public void taskComplete(String data, String[] params) {
        if ("refresh".equals(params[0])) {

        if(params[0].equals("refresh")){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    lv.stopRefresh();
                }
            });
             data = AndroidTool.respeons(getContext(), data);
            if (data != null) {
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    setData(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        }else if ("loadmore".equals(params[0])) {


            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    lv.stopLoadMore();
                }
            });
            data = AndroidTool.respeons(getActivity(), data);
            if (data != null) {

                try {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            lv.stopLoadMore();
                        }
                    });
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray rankarray=jsonObject.getJSONArray("credit");
                    list_loadmore.clear();
                    for(int i=0;i<rankarray.length();i++)
                    {
                        JSONObject object=rankarray.getJSONObject(i);
                        String type=object.getString("event");
                        String creat_time=object.getString("created_at");
                        String time= TimeFormat.getAgoTime(creat_time);
                        int score=object.optInt("credit");//防错误
                        String credit;
                        if (score>-1){
                             credit="+"+score;

                        } else{
                            credit=""+score;
                        }
                       RankListBean bean=new RankListBean(type,time,credit);
                           // list_loadmore holds the rows of this page only, which setDatas
                           // appends.
                           list_loadmore.add(bean);
                    }
                    // Raised only after the whole page has parsed, so a JSONException makes the
                    // next load-more ask for the same page. With total_pages 3: after refresh the
                    // index is 2; page 2 makes it 3 and load-more stays on; page 3 makes it 4 and
                    // switches it off.
                    pagerIndex++;
                    if (pagerIndex>=Integer.parseInt(total_pages)&& pagerIndex!=Integer.parseInt(total_pages)){
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                lv.setPullLoadEnable(false);
                            }
                        });
                    }else {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                lv.setPullLoadEnable(true);
                            }
                        });
                    }
                    // adapter is created only in setData, so a load-more result must not arrive
                    // before setData has run once.
                    adapter.setDatas(list_loadmore);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
