/*
 * Lists express-delivery tasks near the stored latitude and longitude, ten per page, in a list
 * that also serves as the scrollable view of the surrounding layout. Requests go through
 * TaskManager. getContent passes a key, taskWorking turns the key into a web request and returns
 * the body, and taskComplete parses the result. The key "tasks.json?" loads page one through
 * setData, and "loadmore" fetches the page held in pagerIndex. pagerIndex, total_pages and
 * taskDoneList are shared by both paths. Finished tasks are appended only once no further page
 * exists, and pull-to-load is switched on or off to match.
 */
package com.elberex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.elberex.adapter.ExpressAdapter;
import com.elberex.assist.MainActivity;
import com.elberex.assist.R;
import com.elberex.assist.TaskDetailActivity;
import com.elberex.bean.ExpressBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.TaskManager;
import com.elberex.utility.TimeFormat;
import com.elberex.utility.WebTool;
import com.elberex.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourierFragment extends BaseFragment implements
		ScrollableHelper.ScrollableContainer, TaskListener, XListView.IXListViewListener {
	private static final String TAG = "CourierFragment";
	private ExpressAdapter expressAdapter;
	private List<ExpressBean> courier_list;
	private List<ExpressBean> taskDoneList;
	private XListView courier_listview;
	private MainActivity mainActivity;
	private TaskManager taskManager;
	private boolean mHasLoadedOnce = false;
	private LinearLayout linearLayout;
	private List<ExpressBean> taskTopList;
	private List<ExpressBean> expressEntityList;
	private List<ExpressBean> taskEntityList;
	private List<ExpressBean> taskLoadMoreList;
	private int page;
	private String total_pages;
	/**
	 * Number of the next page to request. It is set to 2 after page one and to current_page plus
	 * one after each load-more.
	 */
	private int pagerIndex = 2;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View courierFragment = inflater.inflate(R.layout.fragment_courier,
				container, false);
		return courierFragment;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		courier_listview = (XListView) view.findViewById(R.id.courier_listview);
		linearLayout = (LinearLayout) (view.findViewById(R.id.tasknone_lin));
		courier_listview.setFocusable(false);
		courier_listview.setPullLoadEnable(false);
		courier_listview.setPullRefreshEnable(false);
		courier_listview.setEnabled(true);
		courier_listview.setXListViewListener(this);
		courier_listview.setPullLoadEnable(false);
		courier_listview.setPullRefreshEnable(false);
		mainActivity = (MainActivity) getActivity();
		taskManager = new TaskManager(CourierFragment.this);
		taskLoadMoreList = new ArrayList<>();
		taskDoneList = new ArrayList<>();
		taskTopList = new ArrayList<ExpressBean>();
		// Starts the first-page request as soon as the view exists. taskManager must be built
		// first, or getContent does nothing.
		getContent("tasks.json?");
	}
	/**
	 * 修改条目评论数
	 *
	 * @param pos
	 * @param comment
	 */
	public void setComment(int pos, String comment) {
		// expressAdapter exists only after setData has shown the first page.
		expressAdapter.setComment(pos, comment);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The matching end call in onPause uses the same page name, so the analytics library pairs
		// the visit.
		MobclickAgent.onPageStart("express"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("express");
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisible() && isVisibleToUser && !mHasLoadedOnce && courier_list == null) {
			mHasLoadedOnce = true;
		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View getScrollableView() {
		return courier_listview;
	}

	/**
	 * task working
	 *
	 * @param _httpParam
	 * @return
	 */
	@Override
	public String taskWorking(String[] _httpParam) {
		String response = null;

		// The first parameter is a key, not a URL. Any key other than these two returns null.
		if (_httpParam[0].equals("loadmore")) {
			response = WebTool.getResponseString(
					"https://www.taskhub.example/api/v1/tasks.json?per_page=10&page="
							+ pagerIndex
							+ "&lat="
							+ SharedData.getInstance().getString("latitude")
							+ "&lng="
							+ SharedData.getInstance().getString("longitude")
							+ "&filter=express", null);

		}else if(_httpParam[0].equals("tasks.json?")){
			// Here the key itself is the path, joined directly to the query string, which is why
			// it ends in a question mark.
			String url = "https://www.taskhub.example/api/v1/" + _httpParam[0]
					+ "per_page=10&page=1" + "&lat="
					+ SharedData.getInstance().getString("latitude") + "&lng="
					+ SharedData.getInstance().getString("longitude") + "&filter=express";

			response = WebTool.getResponseString(url, null);
		}

		return response;
	}

	@Override
	public void taskComplete(String result, String[] _httpParam) {
		if (_httpParam[0].equals("tasks.json?")) {
			// A null body from AndroidTool.respeons leaves the list untouched.
			String data = AndroidTool.respeons(getContext(), result);
			if (data != null) {
				try {
					JSONObject tasklist = null;
					tasklist = new JSONObject(data);
					setData(tasklist);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (_httpParam[0].equals("loadmore")) {
			try {
				// xlistview停止刷新
				Handler handler = new Handler();
				// Stops the load-more footer. The post defers this to this thread's message loop.
				handler.post(new Runnable() {
					@Override
					public void run() {
						courier_listview.stopLoadMore();
					}
				});
				String data = AndroidTool.respeons(mainActivity, result);
				if (data != null) {
					JSONObject tasklist = new JSONObject(data);
					JSONArray taskArray = tasklist.getJSONArray("tasks");
					page = tasklist.getJSONObject("paging").optInt(
							"current_page");
					taskLoadMoreList = getExpressEntityList(taskArray, "going");
					// The next page is the server's current page plus one; for example,
					// current_page 2 gives pagerIndex 3.
					pagerIndex = page;
					pagerIndex++;
					int x = pagerIndex;
					int y = Integer.parseInt(total_pages);
					// The test is true only when pagerIndex is past total_pages. With total_pages
					// 3, after page 3 pagerIndex is 4, so done tasks are appended and loading
					// stops. After page 2 it is 3, so loading stays on.
					if (x >= y && x != y) {
						taskLoadMoreList.addAll(taskDoneList);
						handler.post(new Runnable() {
							@Override
							public void run() {
								courier_listview.setPullLoadEnable(false);
							}
						});

					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								courier_listview.setPullLoadEnable(true);
							}
						});
					}
					// The adapter receives only this page's tasks, plus the done tasks on the last
					// page.
					expressAdapter.setDatas(taskLoadMoreList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void setData(JSONObject result) {
		try {
			JSONArray taskArray = result.getJSONArray("tasks");
			JSONObject paging = result.getJSONObject("paging");
			// All four keys are required. A missing key throws before the adapter is replaced, so
			// the previous list stays in place.
			JSONArray taskdoneArray = result.getJSONArray("task_done");
			JSONArray tasktopArray = result.getJSONArray("top_tasks");
			if (tasktopArray.length() > 0) {
				taskTopList = getExpressEntityList(tasktopArray, "going");
			} else {
				// Empty arrays clear the kept lists, so top or done tasks from an earlier load are
				// not shown again.
				taskTopList.clear();
			}
			if (taskdoneArray.length() > 0) {
				taskDoneList = getExpressEntityList(taskdoneArray, "done");
			} else {
				taskDoneList.clear();
			}
			expressEntityList = getExpressEntityList(taskArray, "going");
			taskEntityList = new ArrayList<ExpressBean>();
			taskEntityList.clear();
			// Top tasks come first, then ordinary tasks. Done tasks follow only when no second
			// page exists.
			taskEntityList.addAll(taskTopList);
			taskEntityList.addAll(expressEntityList);
			total_pages = paging.getString("total_pages");
			// After page one the next request is page 2. With total_pages 1, 2 exceeds 1, so done
			// tasks are added now and loading is disabled. With 2 or more pages, loading stays
			// enabled.
			pagerIndex = 2;
			int x = pagerIndex;
			int y = Integer.parseInt(total_pages);
			if (x >= y && x != y) {
				taskEntityList.addAll(taskDoneList);
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						courier_listview.setPullLoadEnable(false);
					}
				});

			} else {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						courier_listview.setPullLoadEnable(true);
					}
				});
			}

			// The empty-state layout shows only when nothing at all is listed.
			if (taskEntityList.size() > 0) {
				linearLayout.setVisibility(View.GONE);
			} else {
				linearLayout.setVisibility(View.VISIBLE);
			}

			// A new adapter replaces any earlier one, which is why setComment, getTask and
			// setLoginRefresh need setData to have run.
			expressAdapter = new ExpressAdapter(getContext(), taskEntityList);
			courier_listview.setAdapter(expressAdapter);
			courier_listview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
							// Clicks index taskEntityList, the list given to this adapter.
							ExpressBean expressBean = (ExpressBean) taskEntityList.get(position);
							String task_id = expressBean.getTask_id();
							Intent intent = new Intent(getActivity(),
									TaskDetailActivity.class);
							intent.putExtra("task_id", task_id);
							intent.putExtra("position", position + "");
							startActivity(intent);
						}
					});
			// These calls run now, while the calls posted above run after this method returns on
			// the same thread's loop. The posted value therefore decides whether loading ends up
			// enabled.
			courier_listview.setPullLoadEnable(false);
			courier_listview.setPullRefreshEnable(false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 快递条目接任务
	 *
	 * @param position
	 */
	public void getTask(int position) {
		expressAdapter.getTask(position);
	}

	/**
	 * Builds one bean per array entry. An entry that fails to parse is printed and skipped while
	 * the rest continue. A missing task_comment_count becomes "0" and a missing recommend becomes
	 * "false", but every owner field must be present. type picks the status stored in each bean;
	 * callers here pass only going or done, and any other value adds a null entry.
	 */
	private List<ExpressBean> getExpressEntityList(JSONArray taskArray,
			String type) {
		List<ExpressBean> expressEntityList = new ArrayList<ExpressBean>();
		for (int i = 0; i < taskArray.length(); i++) {
			try {
				JSONObject obj = taskArray.getJSONObject(i);
				String owner_icon_url = obj.getJSONObject("owner").getString(
						"avatar");
				String comment_count = "0";
				if (obj.has("task_comment_count")) {
					comment_count = obj.getString("task_comment_count");
				}
				String owner_id = obj.getJSONObject("owner").getString("id");
				String owner_name = obj.getJSONObject("owner").getString(
						"nickname");
				String owner_gender = obj.getJSONObject("owner").getString(
						"gender");
				String owner_school = obj.getJSONObject("owner").getString(
						"school");
				// A school given as the literal text "null", or as an empty string, is shown as
				// two spaces.
				if (owner_school.equals("null") || owner_school.isEmpty()) {
					owner_school = "  ";
				}
				String begin_time = obj.getString("begin_at");
				String creat_time = obj.getString("created_at");
				String day = TimeFormat.getTimeLimit(begin_time);
				// When the time limit reads as expired, the creation timestamp, parsed as a long,
				// is formatted and shown instead.
				if (day.equals("任务已过期")) {
					day = AndroidTool.settime2(Long
							.valueOf(creat_time));
				}
				String task_price = obj.getString("price");
				String task_des = obj.getString("name");
				String type1 = obj.getString("task_type");
				String task_id = obj.getString("id");
				String vip = obj.getJSONObject("owner").getString("vip");
				String level = obj.getJSONObject("owner").getString("level");
				// The title is the address followed directly by its memo.
				String title = obj.getString("addr") + obj.getString("addr_memo");
	        	String recommend = "false";
	        	if (obj.has("recommend")) {
	        		recommend = obj.getString("recommend");
				}

				ExpressBean expressentity = null;
				if (type.equals("going")) {
					expressentity = new ExpressBean(owner_id, task_id, task_des,
							title, day, owner_icon_url, owner_gender,
							owner_name, owner_school, comment_count,

							task_price, type1, "going", recommend, vip, level, obj
									.getJSONObject("owner").getString(
											"avatar_pendant"));
				} else if (type.equals("done")) {
					expressentity = new ExpressBean(owner_id, task_id, task_des,
							title, day, owner_icon_url, owner_gender,
							owner_name, owner_school, comment_count,
							task_price, type1, "done", recommend, vip, level, obj
									.getJSONObject("owner").getString(
											"avatar_pendant"));
				}
				expressEntityList.add(expressentity);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return expressEntityList;
	}

	/**
	 * 刷新condition
	 */
	public void setLoginRefresh(){
		// Needs the adapter created in setData.
		expressAdapter.setLoginRefresh();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// When offline, a toast is shown and the load-more footer is stopped after 1.5 seconds
		// instead of fetching.
		if (AndroidTool.isNetworkAvailable(getContext())) {
			getContent("loadmore");
		} else {
			mainActivity.showToast("网络异常");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					courier_listview.stopLoadMore();
				}
			}, 1500);
		}
	}

	public void getContent(String... params) {
		// Does nothing before onViewCreated has built the TaskManager.
		if (taskManager != null) {
			taskManager.getContent(params);
		}
	}
}
