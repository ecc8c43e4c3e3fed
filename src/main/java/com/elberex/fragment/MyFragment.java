/*
 * Shows one user's activity stream for the filter given in the "type" argument, grouped under the
 * keys of the reply's "steams" object, with pull-up load-more. Requests are named "info.json" for
 * page 1 and "down" for the next page. taskWorking builds the URL for each key, and taskComplete
 * parses the reply into setData. setData flattens every group into GiftBean items and either
 * replaces the list or appends to it. current_page and total_pages from the reply's paging object
 * decide whether onLoadMore asks for more, and shownList mirrors the adapter so a click can open
 * the matching topic screen.
 */
package com.elberex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elberex.adapter.BaseRecyclerAdapter;
import com.elberex.adapter.MyfragmentAdapter;
import com.elberex.adapter.PlaceholderAdapter;
import com.elberex.assist.NewTopicActivity;
import com.elberex.assist.PersonActivity;
import com.elberex.assist.R;
import com.elberex.assist.TopicdetailsActivity;
import com.elberex.bean.GiftBean;
import com.elberex.bean.PlaceHolderBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipetoloadlayout.OnLoadMoreListener;
import swipetoloadlayout.SwipeToLoadLayout;

public class MyFragment extends PersonFrament implements TaskListener, OnLoadMoreListener {
    private PersonActivity personActivity;
    private List<GiftBean> gList = new ArrayList<>();
    /**
     * Holds what the adapter is showing, in the same order, so a click position maps to its
     * GiftBean.
     */
    private List<GiftBean> shownList = new ArrayList<>();
    private RecyclerView recyclerView;
    private MyfragmentAdapter adapter;
    private String type, user_id;
    /**
     * Both stay 0 until a reply with a paging object arrives.
     */
    private int current_page, total_pages;
    private SwipeToLoadLayout swipeToLoadLayout;
    private String person_id;
    private NestedScrollView nestedscrollview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        // The fragment needs arguments holding "type", "user_id" and "person_id"; person_id picks
        // whose stream is loaded and user_id is sent as the viewer.
        type = getArguments().getString("type");
        user_id = getArguments().getString("user_id");
        person_id = getArguments().getString("person_id");
        personActivity = (PersonActivity) getActivity();
        setAsyncListener(this);
        initView(view);
        return view;
    }

    public void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        nestedscrollview = (NestedScrollView) view.findViewById(R.id.nestedscrollview);
        swipeToLoadLayout.setRefreshEnabled(false);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Only load-more is used here; refresh is off and the first page is requested at once.
        getContent("info.json");
    }


    @Override
    public String taskWorking(String[] params) {
        String s = null;
        if (params[0].equals("info.json")) {
            s = WebTool.getResponseString("https://www.service-host.example/api/v1/users/" + person_id + "/info.json?filter=" + type
                    + "&viewer_id=" + user_id + "&page=" + 1 + "&per_page=10", null);
        } else if (params[0].equals("down")) {
            // The page is advanced before the request. On success, paging.current_page from the
            // response overwrites it; on failure taskComplete steps it back.
            current_page++;
            s = WebTool.getResponseString("https://www.service-host.example/api/v1/users/" + person_id + "/info.json?filter=" + type
                    + "&viewer_id=" + user_id + "&page=" + current_page + "&per_page=10", null);
        }
        return s;
    }

    @Override
    public void taskComplete(String data, String[] params) {
        Log.e("ggg", "taskComplete: " + data);
        // The load-more spinner stops on every reply, whatever its key or content.
        swipeToLoadLayout.setLoadingMore(false);
        String data1 = null;
        data1 = AndroidTool.respeons(getActivity(), data);
        if (data1 != null) {
            if (params[0].equals("info.json")) {
                try {
                    JSONObject node = new JSONObject(data1);
                    setData(node, true);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else if (params[0].equals("down")) {
                try {
                    JSONObject node = new JSONObject(data1);
                    setData(node, false);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    current_page--;
                }
            }

        } else if (params[0].equals("down")) {
            // A "down" reply that yields nothing steps back the page taskWorking advanced, so the
            // same page is asked for again next time.
            current_page--;
        }

    }

    /**
     * The boolean parameter type shadows the String field of the same name; here true means a
     * first page that replaces the list, false a further page that is appended.
     */
    public void setData(JSONObject node, boolean type) throws JSONException {
        // The paging object is optional; when present, optInt gives 0 for a missing total_pages or
        // current_page.
        if (node.has("paging")) {
            JSONObject paging = node.getJSONObject("paging");
            total_pages = paging.optInt("total_pages");
            current_page = paging.optInt("current_page");
        }
        HashMap<String, String> hashMap = new HashMap<>();
        List<HashMap<String, String>> giftList = new ArrayList<>();
        List<String> keyList = new ArrayList<>();
        JSONObject steams = node.getJSONObject("steams");
        // giftList ends up holding the same single map once per key, and that map holds every key.
        // So looking up keyList.get(i) in giftList.get(i) still finds the i-th group.
        Iterator iterator = steams.keys();
        while (iterator.hasNext()) {
            String key = iterator.next() + "";
            keyList.add(key);
            hashMap.put(key, steams.get(key).toString());
            giftList.add(hashMap);
        }
        List<HashMap<String, List<GiftBean>>> hashMapList = new ArrayList<>();
        HashMap<String, List<GiftBean>> gHashMap = new HashMap<>();
        gList.clear();
        for (int i = 0; i < giftList.size(); i++) {
            // Each group's value must be a JSON array; anything else throws and aborts the whole
            // call.
            JSONArray jsonArray = new JSONArray(giftList.get(i).get(keyList.get(i)));
            for (int j = 0; j < jsonArray.length(); j++) {
                GiftBean giftBean = new GiftBean();
                giftBean.setAction(jsonArray.getJSONObject(j).optString("action"));
                giftBean.setCreated_at(jsonArray.getJSONObject(j).optInt("created_at"));
                giftBean.setImage_url(jsonArray.getJSONObject(j).optString("image_url"));
                giftBean.setName(jsonArray.getJSONObject(j).optString("name"));
                giftBean.setTarget(jsonArray.getJSONObject(j).optString("target"));
                giftBean.setTarget_id(jsonArray.getJSONObject(j).optInt("target_id"));
                giftBean.setTopic_name(jsonArray.getJSONObject(j).optString("topic_name"));
                if (jsonArray.getJSONObject(j).has("topic_type")) {
                    giftBean.setTopic_type(jsonArray.getJSONObject(j).optString("topic_type"));
                }
                // The first item of each group carries the group's key as its start time, so the
                // adapter can mark where a group begins. Later items only get isfirst false.
                if (j == 0) {
                    giftBean.setIsfirst(true);
                    giftBean.setStartTime(keyList.get(i));
                } else {
                    giftBean.setIsfirst(false);
                }
                gList.add(giftBean);
            }
            gHashMap.put(keyList.get(i), gList);
            hashMapList.add(gHashMap);
        }

        // A first page with no items at all shows a single placeholder row and turns load-more off.
        if (gList.size() == 0 && (type || adapter == null)) {
            swipeToLoadLayout.setLoadMoreEnabled(false);
            PlaceholderAdapter pAdapter = new PlaceholderAdapter();
            PlaceHolderBean pBean = new PlaceHolderBean();
            pBean.setCluesText("还没有内容哦");
            List<PlaceHolderBean> pList = new ArrayList<>();
            pList.add(pBean);
            recyclerView.setAdapter(pAdapter);
            pAdapter.addData(pList);
            recyclerView.setLayoutManager(new LinearLayoutManager(personActivity));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {

            // More than 9 items in this reply, counted over all groups, means a full page of 10,
            // so another page may exist. For example, 10 items enable load-more and 7 turn it off.
            if (gList.size() > 9) {
                swipeToLoadLayout.setLoadMoreEnabled(true);
            } else {
                swipeToLoadLayout.setLoadMoreEnabled(false);
            }
            // The adapter and click handler are built once; if the placeholder adapter was
            // installed earlier, the real adapter is put back.
            if (adapter == null) {
                adapter = new MyfragmentAdapter();
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClick() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Only topic targets react to a click: "long" topics open
                        // TopicdetailsActivity, "short" ones open NewTopicActivity, and anything
                        // else is ignored.
                        if (shownList.get(position).getTarget().equals("topic")) {
                            if (shownList.get(position).getTopic_type().equals("long")){
                                Intent intent = new Intent(getActivity(), TopicdetailsActivity.class);
                                intent.putExtra("id", shownList.get(position).getTarget_id());
                                startActivity(intent);
                            }else if(shownList.get(position).getTopic_type().equals("short")){
                                Intent intent = new Intent(getActivity(), NewTopicActivity.class);
                                intent.putExtra("id", shownList.get(position).getTarget_id());
                                startActivity(intent);
                            }

                        }
                    }
                });
            } else if (recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }
            // A first page empties both the adapter and shownList before adding, so the two stay
            // in step.
            if (type) {
                adapter.clearData();
                shownList.clear();
            }
            shownList.addAll(gList);
            adapter.addData(gList);
        }


    }

    /**
     * Feeds an already fetched reply in as a first page, replacing the current list.
     */
    public void setRefresh(JSONObject node) {
        try {
            setData(node, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onLoadMore() {
        // Offline, or on the last page, the spinner is stopped and a toast shown instead of a
        // request. For example, with total_pages 3 and current_page 3 no request is sent.
        if (!AndroidTool.isNetworkAvailable(getActivity())) {
            swipeToLoadLayout.setLoadingMore(false);
            personActivity.showToast("网络异常");
        } else if (current_page == total_pages) {
            swipeToLoadLayout.setLoadingMore(false);
            personActivity.showToast(R.string.data_done);
        } else {
            getContent("down");
        }

    }
}
