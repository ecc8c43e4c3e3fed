/*
 * Lists the circles the current user belongs to in a pull-to-refresh list, and a long press on a
 * row lets the user leave that circle. Requests start with getContent(tag, ...). taskWorking
 * builds the HTTP call for that tag, and taskComplete handles its result, receiving the same
 * params array. setData rebuilds beanList from the response, writes the count into the title and
 * switches between the circle adapter and a one-row empty-state adapter. Click handlers and the
 * unsubscribe result read beanList by list position, so its order must match the rows shown.
 */
package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elberex.adapter.MyTopicAdapter;
import com.elberex.adapter.NotMessageAdapter;
import com.elberex.bean.HotCircleBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.value.MessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipetoloadlayout.OnLoadMoreListener;
import swipetoloadlayout.OnRefreshListener;
import swipetoloadlayout.SwipeToLoadLayout;

public class MyTopicActivity extends BaseActivity implements TaskListener, OnRefreshListener, OnLoadMoreListener {
	private static final String TAG = "MyTopicActivity";
	private SwipeToLoadLayout swipeToLoadLayout;
	private ListView listView;
	private MyTopicAdapter adapter;
	/**
	 * Holds the official circles first, then the user's own circles, so a ListView position
	 * indexes this list directly.
	 */
	private List<HotCircleBean> beanList = new ArrayList<HotCircleBean>();
	private NotMessageAdapter notAdapter; // 空消息适配器
	private List<MessageBean> notlist; // 空消息列表
	/**
	 * Last page requested for load-more; taskWorking increments it before each "down" request.
	 */
	private int page;
	/**
	 * When page equals this value, onLoadMore shows the finished toast instead of requesting more.
	 */
	private int total_pages;
	private TextView top_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytopic);
		TextView topbar_titleTv = (TextView) findViewById(R.id.tv_title);
		// Kept so setData can rewrite the title with the circle count after each load.
		top_tv=topbar_titleTv;
		// Makes this activity's taskWorking and taskComplete the handlers for the getContent calls
		// made below.
		setAsyncListener(this);
		setStatusBarColor(R.color.topbar_bg);
		ImageView left_iv=(ImageView) findViewById(R.id.left_iv);
		left_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView ct_tv=(TextView) findViewById(R.id.pub_tv);
		ct_tv.setText("寻找圈");
		ct_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		init();
	}

	private void init() {
		swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
		listView = (ListView) findViewById(R.id.swipe_target);
		swipeToLoadLayout.setOnRefreshListener(this);
		// Load-more starts off; setData turns it on only once at least 10 circles are loaded.
		swipeToLoadLayout.setLoadMoreEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards the empty state, where the single placeholder row has no matching
				// beanList entry.
				if (beanList == null || beanList.size() == 0)
					return;
				Intent intent = new Intent(MyTopicActivity.this, TopicListActivity.class);
				intent.putExtra("id", beanList.get(position).getId());
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Positions above 0 only, so the first row cannot be left from here.
				if(position>0){
					showAlertDlg("确定退出圈子吗？", R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeAlertDlg();
							// params[1] is the circle id for the URL; params[2] carries the row
							// position as text so taskComplete can remove that same row after
							// success.
							getContent("unsubscribe.json", beanList.get(position).getId()+"",position+"");
						}
					}, R.string.cancel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeAlertDlg();
						}
					},true);
				}
				// Returning true consumes the press so the normal item click does not also open
				// the topic list.
				return true;
			}
		});
		showProgressDlg();
		getContent("circles.json");

	}

	@Override
	public String taskWorking(String[] params) {
		String result = null;
		// The stored user id goes into every request, either in the path, the query or the form
		// body.
		String user_id = SharedData.getInstance().getString("user_id");
		if (params[0].equals("circles.json")) {
			result=WebTool.getResponseString("https://www.service.example/api/v1"
					+ "/users/" + user_id+"/"+params[0], null);
		}else if(params[0].equals("down")){
			// Incremented before the request, so the first load-more asks for page 1; a failed
			// request does not roll it back.
			page++;
			result=WebTool.getResponseString("https://www.service.example/api/v1"
					+ "/topics.json?user_id="+user_id+"&filter=user&page="+page, null);
		}else if(params[0].equals("unsubscribe.json")){
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("user_id", user_id);
			result = WebTool.post("https://www.service.example/api/v1"+"/circles/"+params[1]+"/"+params[0], paramMap);
		}

		return result;
	}

	@Override
	public void taskComplete(String data, String[] params) {
		// All three loading indicators are cleared whichever request finished.
		removeProgressDlg();
		swipeToLoadLayout.setLoadingMore(false);
		swipeToLoadLayout.setRefreshing(false);
		// Unsubscribe is checked on the raw response before respeons; code 0 means success.
		if(params[0].equals("unsubscribe.json")){
			JSONObject ob;
			try {
				ob = new JSONObject(data);
				if(ob.optInt("code")==0){//退出成功
					// parseInt yields an int, so this removes by index, e.g. "3" removes the
					// fourth circle.
					beanList.remove(Integer.parseInt(params[2]));
					if(adapter!=null)
					adapter.notifyDataSetChanged();
					showToast(ob.optString("msg"));//提示信息显示
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// respeons returns null for an unusable response, and handling stops there; an unsubscribe
		// result also reaches this point but matches neither branch below.
		data = AndroidTool.respeons(this, data);
		if (data == null) {
			return;
		}
		if (params[0].equals("circles.json")) {
			// false means a refresh, which clears beanList first; "down" passes true to append
			// instead.
			if (!setData(data,false)) {
				showToast("数据异常");
			}
		}else if(params[0].equals("down")){
			if (!setData(data,true)) {
				showToast("数据异常");
			}
		}

	}

	public boolean setData(String result,boolean isdown) {
		try {
			if(!isdown){
				// 清除原有数据，避免第二次刷新重复数据
				beanList.clear();
			}
			
			JSONObject node = new JSONObject(result);
			// getJSONArray throws if a key is missing, so setData returns false and the caller
			// shows the data error toast, possibly after beanList was already cleared.
			JSONArray official_circle =node.getJSONArray("official_circle");
			for (int i = 0; i < official_circle.length(); i++) {
				HotCircleBean hcBean=new HotCircleBean();
				hcBean.setId(official_circle.getJSONObject(i).optInt("id"));
				hcBean.setImage_url(official_circle.getJSONObject(i).optString("image_url"));
				hcBean.setName(official_circle.getJSONObject(i).optString("name"));
				beanList.add(hcBean);
			}
			JSONArray circles =node.getJSONArray("circles");
			for (int i = 0; i < circles.length(); i++) {
				HotCircleBean hcBean=new HotCircleBean();
				hcBean.setId(circles.getJSONObject(i).optInt("id"));
				hcBean.setImage_url(circles.getJSONObject(i).optString("image_url"));
				hcBean.setName(circles.getJSONObject(i).optString("name"));
				beanList.add(hcBean);
			}
			// The count includes both arrays, e.g. 2 official plus 5 joined circles gives 7.
			top_tv.setText("话题圈("+beanList.size()+")");
			if (beanList.size() == 0) {
				swipeToLoadLayout.setLoadMoreEnabled(false);// (1)禁止加载更多函数
				listView.setEnabled(false);// 列表不可点击，不可滑动。
				notlist = new ArrayList<MessageBean>();// 添加空消息提示
				MessageBean mbean = new MessageBean();
				notlist.add(mbean);
					notAdapter = new NotMessageAdapter(notlist, LayoutInflater.from(this), "mytopic",R.mipmap.not_topic);
					listView.setDivider(null);
					listView.setAdapter(notAdapter);
			} else {
				listView.setEnabled(true);// (1.1)网络正常刷新出数据后，列表可以点击。
				// Exactly 10 loaded circles is enough to enable load-more; 9 or fewer keeps it
				// off.
				if(beanList.size()>=10){
					swipeToLoadLayout.setLoadMoreEnabled(true);// (2)提供加载更多函数
				}else{
					swipeToLoadLayout.setLoadMoreEnabled(false);
				}
				
				if (adapter == null) {
					adapter = new MyTopicAdapter(this,beanList);
					listView.setAdapter(adapter);
				} else {
					// Reattaches the circle adapter if the empty-state adapter replaced it on an
					// earlier load.
					if (listView.getAdapter() != adapter) {
						listView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
				}
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onLoadMore() {
		if (!AndroidTool.isNetworkAvailable(this)) {
			swipeToLoadLayout.setLoadingMore(false);
			showToast("网络异常");
		} else {
			if (page == total_pages) {
				showToast("数据已加载完成");
				swipeToLoadLayout.setLoadingMore(false);
				// (5)关闭加载更多函数
			} else {
				// "down" is the tag taskWorking and taskComplete match to fetch and append the
				// next page.
				updateCacheRefresh("down");
			}

		}

	}

	@Override
	public void onRefresh() {
		if (!AndroidTool.isNetworkAvailable(this)) {
			swipeToLoadLayout.setRefreshing(false);
			showToast("网络异常");
		} else {
			updateCacheRefresh("circles.json");
		}

	}
}
