/*
 * Shows a person's received remarks as a paged list under a star-rating header. When the screen
 * was opened with "from" set to "backpack", tapping a remark posts its id against card_id and
 * drops the row on success. taskWorking and taskComplete both branch on the same three keys passed
 * to getContent: "info.json" for the first page, "down" for the next page and "use.json" for the
 * removal. current_page and total_pages are shared by onLoadMore, the request builder and the
 * paging block of each reply. remarkEntityList and the adapter are kept in step, so a tapped
 * position finds its remark id.
 */
package com.elberex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberex.adapter.BaseRecyclerAdapter;
import com.elberex.adapter.HistroyRemarkFAdapter;
import com.elberex.adapter.PlaceholderAdapter;
import com.elberex.assist.PersonActivity;
import com.elberex.assist.R;
import com.elberex.bean.PlaceHolderBean;
import com.elberex.bean.RemarkEntity;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipetoloadlayout.OnLoadMoreListener;
import swipetoloadlayout.SwipeToLoadLayout;

public class PHistroyRemarkFrament extends PersonFrament implements TaskListener, OnLoadMoreListener {

	private RecyclerView recyclerView;
	private SwipeToLoadLayout swipeToLoadLayout;
	private String user_id, person_id, type;
	private PersonActivity personActivity;
	private List<RemarkEntity> remarkEntityList = new ArrayList<>();
	private HistroyRemarkFAdapter adapter;
	private View phtop_view;
	private ImageView phtop_iv1, phtop_iv2, phtop_iv3, phtop_iv4, phtop_iv5;
	private TextView phtopCountTv;
	/**
	 * Both start at 0, so a load-more gesture before any paging reply arrives sees them equal and
	 * only shows the "done" toast.
	 */
	private int current_page, total_pages, remove_index;
	/**
	 * remark_id and remove_index are set by the confirm button and read later by the "use.json"
	 * request and its reply, so only one removal should be in flight at a time.
	 */
	private String card_id, from,remark_id;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Fragment arguments supply the filter and the two user ids, while card_id and from come
		// from the host activity's intent. The host must be a PersonActivity or the cast fails.
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		type = getArguments().getString("type");
		user_id = getArguments().getString("user_id");
		person_id = getArguments().getString("person_id");
		card_id = getActivity().getIntent().getStringExtra("card_id");
		from = getActivity().getIntent().getStringExtra("from");
		personActivity = (PersonActivity) getActivity();
		// Registers this fragment as the task listener before initView issues the first request.
		setAsyncListener(this);
		initView(view);
		return view;
	}

	public void initView(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
		swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);

		// Inflated without a parent, so it gets no layout params of its own; they are set
		// explicitly to fill the width.
		phtop_view = LayoutInflater.from(personActivity).inflate(R.layout.phistory_recycler_top, null);
		phtop_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		phtop_iv1 = (ImageView) phtop_view.findViewById(R.id.phtop_iv1);
		phtop_iv2 = (ImageView) phtop_view.findViewById(R.id.phtop_iv2);
		phtop_iv3 = (ImageView) phtop_view.findViewById(R.id.phtop_iv3);
		phtop_iv4 = (ImageView) phtop_view.findViewById(R.id.phtop_iv4);
		phtop_iv5 = (ImageView) phtop_view.findViewById(R.id.phtop_iv5);
		phtopCountTv = (TextView) phtop_view.findViewById(R.id.phtop_count_tv);

		// Pull-to-refresh is off, so the only gesture is load-more, handled by onLoadMore.
		swipeToLoadLayout.setRefreshEnabled(false);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		getContent("info.json");
	}

	//耗时操作
	@Override
	public String taskWorking(String[] args) {
		String json = null;
		if (args[0].equals("info.json")) {

			json = WebTool.getResponseString("https://www.service-host.example/api/v1/users/" + person_id + "/info.json?filter=" + type + "&viewer_id=" + user_id + "&page=1&per_page=10", null);
		} else if (args[0].equals("use.json")) {
			// The removal sends only remark_id; the card is named in the path.
			HashMap<String, String> map = new HashMap<>();
			map.put("remark_id",remark_id);
			json = WebTool.post("https://www.service-host.example/api/v1/coupons/" + card_id + "/use.json", map);
		} else if (args[0].equals("down")) {
			// Advanced before the request; the paging block of the reply then overwrites it with
			// the server's value, and taskComplete steps it back when no data arrives.
			current_page += 1;
			json = WebTool.getResponseString("https://www.service-host.example/api/v1/users/" + person_id + "/info.json?filter=" + type + "&viewer_id=" + user_id + "&page=" + current_page + "&per_page=10", null);
		}
		return json;
	}

	//刷新加载
	@Override
	public void taskComplete(String json, String[] args) {
		// Runs for every key, so the progress dialog and the load-more spinner are always cleared
		// before the reply is inspected.
		personActivity.removeProgressDlg();
		swipeToLoadLayout.setLoadingMore(false);
		if (args[0].equals("use.json")){
			try {
				JSONObject node = new JSONObject(json);
				int code = node.optInt("code");
				String error=node.optString("msg");
				if (code == 0){
					adapter.remove(remove_index);
					remarkEntityList.remove(remove_index);
					personActivity.showToast("消除成功");
				} else {
					personActivity.showToast(error);
				}
				// A parsed "use.json" reply ends here. If it fails to parse, control falls through
				// to the generic handling below, which displays nothing for this key.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String data = AndroidTool.respeons(getActivity(), json);
		// Rolls back the increment made in taskWorking. Example: showing page 2, the request for
		// page 3 fails, so current_page returns to 2 and the next gesture asks for page 3 again.
		if (data == null && args[0].equals("down")) {
			current_page -= 1;
		}

		if (data != null){
			if (args[0].equals("info.json")){
				try {
					JSONObject node = new JSONObject(data);
					setRemark(node,"refresh");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (args[0].equals("down")){
				try {
					JSONObject node = new JSONObject(data);
					setRemark(node, "load");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setRemark(JSONObject node, String type) throws JSONException {
		if (node.has("paging")) {
			JSONObject node1 = node.getJSONObject("paging");
			current_page = node1.optInt("current_page");
			total_pages = node1.optInt("total_pages");
			int total_count = node1.optInt("total_count", 0);
			phtopCountTv.setText("(" + total_count + ")");
		}

		//用户评价的总星数
		long remark_score = node.getJSONObject("user").optLong("remark_score", 1);
		setStar(remark_score);

		//设置评价
		JSONArray remarkarray = node.getJSONArray("comments");
		// remarkEntityList holds every row shown so far: "refresh" starts it over, "load" appends
		// the new page to it.
		List<RemarkEntity> pageList = getRemarkList(remarkarray);
		if (type.equals("refresh")) {
			remarkEntityList = new ArrayList<>();
		}
		remarkEntityList.addAll(pageList);
		// The placeholder adapter replaces the real one; a later non-empty refresh puts the real
		// one back through the check further down.
		if (remarkEntityList.size() < 1) {
			swipeToLoadLayout.setLoadMoreEnabled(false);
			PlaceholderAdapter pAdapter = new PlaceholderAdapter();
			PlaceHolderBean pBean = new PlaceHolderBean();
			pBean.setCluesText("还没有评价哦");
			List<PlaceHolderBean> pList = new ArrayList<>();
			pList.add(pBean);
			recyclerView.setAdapter(pAdapter);
			pAdapter.addData(pList);
			recyclerView.setLayoutManager(new LinearLayoutManager(personActivity));
			recyclerView.setItemAnimator(new DefaultItemAnimator());
		} else {
			// Requests ask for 10 per page, so more than 9 rows means a full page and possibly
			// more to come. A short page during "load" leaves load-more on, and onLoadMore then
			// stops at the last page.
			if (pageList.size() > 9) {
				swipeToLoadLayout.setLoadMoreEnabled(true);
			} else {
				if (type.equals("refresh")) {
					swipeToLoadLayout.setLoadMoreEnabled(false);
				}
			}
			if (adapter == null) {
				adapter = new HistroyRemarkFAdapter();
				recyclerView.setAdapter(adapter);
				adapter.addData(pageList);
				// The header is added only once, when the adapter is created; later pages reuse it
				// with the header already attached.
				adapter.addHeaderView(phtop_view);
				recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
				recyclerView.setItemAnimator(new DefaultItemAnimator());
				//如果是我的卡包过来的。
				if (remarkarray.length() > 0 & "backpack".equals(from)){
					adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClick() {
						@Override
						public void onItemClick(View view, final int position) {
							personActivity.showAlertDlg("消除差评", R.string.ok,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The id is looked up in remarkEntityList at the
											// adapter's position, which relies on both lists
											// having been filled in the same order.
											remark_id = remarkEntityList.get(position).getId();
											remove_index = position;
											personActivity.removeAlertDlg();
											personActivity.showProgressDlg();
											getContent("use.json");
										}
									}, R.string.cancel, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											personActivity.removeAlertDlg();
										}
									}, true);
						}
					});
				}
			} else {
				if (recyclerView.getAdapter() != adapter) {
					recyclerView.setAdapter(adapter);
				}
				if (type.equals("refresh")) {
					adapter.clearData();
				}
				adapter.addData(pageList);
			}
		}
	}

	/**
	 * Renders an already-parsed reply as a full refresh, logging and ignoring any parse error.
	 */
	public void setRefresh(JSONObject node) {
		try {
			setRemark(node,"refresh");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setStar(long remark_score) {

		// remark_score is a long, so only whole numbers reach these tests and the .5 bounds never
		// match exactly: 1 lights one star, 2 two, 3 three, 4 four, 5 all five. All stars are
		// hidden first, so 0, negatives and values above 5 show none.
		phtop_iv1.setVisibility(View.GONE);
		phtop_iv2.setVisibility(View.GONE);
		phtop_iv3.setVisibility(View.GONE);
		phtop_iv4.setVisibility(View.GONE);
		phtop_iv5.setVisibility(View.GONE);
		if (remark_score == 1 || remark_score > 1 && remark_score < 1.5) {
			phtop_iv1.setVisibility(View.VISIBLE);
		} else if (remark_score == 1.5 || remark_score > 1.5 && remark_score < 2.5) {
			phtop_iv1.setVisibility(View.VISIBLE);
			phtop_iv2.setVisibility(View.VISIBLE);
		} else if (remark_score == 2.5 || remark_score > 2.5 && remark_score < 3.5) {
			phtop_iv1.setVisibility(View.VISIBLE);
			phtop_iv2.setVisibility(View.VISIBLE);
			phtop_iv3.setVisibility(View.VISIBLE);
		} else if (remark_score == 3.5 || remark_score > 3.5 && remark_score < 4.5) {
			phtop_iv1.setVisibility(View.VISIBLE);
			phtop_iv2.setVisibility(View.VISIBLE);
			phtop_iv3.setVisibility(View.VISIBLE);
			phtop_iv4.setVisibility(View.VISIBLE);
		} else if (remark_score == 4.5 || remark_score > 4.5 && remark_score < 5 || remark_score == 5) {
			phtop_iv1.setVisibility(View.VISIBLE);
			phtop_iv2.setVisibility(View.VISIBLE);
			phtop_iv3.setVisibility(View.VISIBLE);
			phtop_iv4.setVisibility(View.VISIBLE);
			phtop_iv5.setVisibility(View.VISIBLE);
		}
	}

	public List<RemarkEntity> getRemarkList(JSONArray remarkarray) {
		List<RemarkEntity> list = new ArrayList<>();
		String id = null,owner_icon_url = null, owner_gender = null, task_name = null, task_creat_time = null, rating = null, remark_time = null, remark_content = null;
		// Each entry is parsed on its own, so one missing "from_user", "task" or other field skips
		// only that remark. Example: 10 entries with one lacking "task" give 9 entities. The
		// shared variables are overwritten for every entry, so nothing carries over from a skipped
		// one.
		for (int i = 0; i < remarkarray.length(); i++) {
			try {
				JSONObject object = remarkarray.getJSONObject(i);
				owner_icon_url = object.getJSONObject("from_user").getString("avatar");
				owner_gender = object.getJSONObject("from_user").getString("gender");
				task_name = object.getJSONObject("task").getString("name");
				task_creat_time = object.getJSONObject("task").getString("created_at");
				rating = object.getString("rating");
				remark_time = object.getString("created_at");
				remark_content = object.getString("content");
				id = object.getString("id");
				RemarkEntity entity = new RemarkEntity(id,owner_icon_url, owner_gender, task_name, task_creat_time, rating, remark_time, remark_content);
				list.add(entity);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	public void onLoadMore() {
		if (!AndroidTool.isNetworkAvailable(personActivity)) {
			swipeToLoadLayout.setLoadingMore(false);
			personActivity.showToast("网络异常");
		} else {
			// current_page holds the server's last reported page. Example: page 3 of 3 shows the
			// done toast, while page 2 of 3 requests page 3.
			if (current_page == total_pages) {
				swipeToLoadLayout.setLoadingMore(false);
				personActivity.showToast(R.string.data_done);
			} else {
				getContent("down");
			}
		}
	}
}
