/*
 * Lists the user's avatar pendants in rows of four and lets the user wear one. onCreate fetches
 * pendant.json for the stored user_id. initView splits the received pendants into rows, then adds
 * rows of unreceived ones, and hands the rows and the count of received rows to PendantAdapter.
 * set_pendant posts the chosen id to set_pendant.json, and the received list in its reply
 * overwrites the leading rows in place.
 */
package com.elberex.assist;

import android.os.Bundle;
import android.widget.ListView;

import com.elberex.adapter.PendantAdapter;
import com.elberex.bean.PendantBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Activity of pendant's show or set.
 */
public class PendantActivity extends BaseActivity implements TaskListener {

	private PendantAdapter adapter;
	private ListView lv;
	/**
	 * Rows of up to four pendants, with received rows first and unreceived rows after them.
	 */
	private List<List<PendantBean>> beanList = new ArrayList<List<PendantBean>>();
	/**
	 * The row being filled, replaced by a fresh list each time a full row is stored.
	 */
	private List<PendantBean> list = new ArrayList<PendantBean>();
	/**
	 * Count of received rows, which tells the adapter where the unreceived rows begin.
	 */
	private int section_index = 0;
	/**
	 * Index of the next received row to overwrite after a pendant is worn.
	 */
	private int j = 0;
	private String set_pendant_id;
	private String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pendant);
		setStatusBarColor(R.color.topbar_bg);
		setTopbarLeftBackBtn();
		setTopbarTitle("我的头像挂件", null);
		setAsyncListener(this);
		showProgressDlg();
		user_id = SharedData.getInstance().getString("user_id");
		lv = (ListView) findViewById(R.id.lv);
		getContent("pendant.json");
	}

	@Override
	public String taskWorking(String[] params) {
		String res = null;
		if (params[0].equals("pendant.json")) {
			String url = "https://www.service.example/api/v1/users/" + user_id
					+ "/" + params[0];
			res = WebTool.getResponseString(url, null);
		}
		if (params[0].equals("set_pendant.json")) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("pendant_id", set_pendant_id);
			String url = "https://www.service.example/api/v1/users/" + user_id
					+ "/" + params[0];
			res = WebTool.post(url, map);
		}
		return res;
	}

	@Override
	public void taskComplete(String result, String[] params) {
		if (params[0].equals("pendant.json")) {
			removeProgressDlg();
			String res = AndroidTool.respeons(this, result);
			if (res != null) {
				initView(res);
			}
		}
		if (params[0].equals("set_pendant.json")) {
			removeProgressDlg();
			String res = AndroidTool.respeons(this, result);
			if (res != null) {
				try {
					JSONObject json = new JSONObject(res);
					JSONArray picArray = json.getJSONArray("received");
					// Rows are rewritten from index 0 onward, which leaves the unreceived rows
					// that follow them untouched.
					j = 0;
					if (picArray.length() > 0) {
						for (int i = 0; i < picArray.length(); i++) {
							JSONObject json2 = picArray.getJSONObject(i);
							PendantBean bean = new PendantBean(
									json2.getString("id"),
									json2.getString("image_url"),
									json2.getString("name"),
									json2.getString("used"), "received");
							list.add(bean);
							if ((i + 1) % 4 == 0
									|| (i + 1) == picArray.length()) {
								beanList.set(j, list);
								j++;
								list = new ArrayList<PendantBean>();
							}
						}
						adapter = new PendantAdapter(this, beanList,
								section_index);
						lv.setAdapter(adapter);
						showToast("佩戴成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initView(String res) {
		try {
			JSONObject json = new JSONObject(res);
			JSONArray picArray = json.getJSONArray("received");
			JSONArray UnReceivedList = json.getJSONArray("unreceived");
			if (picArray.length() > 0) {
				for (int i = 0; i < picArray.length(); i++) {
					JSONObject json2 = picArray.getJSONObject(i);
					PendantBean bean = new PendantBean(json2.getString("id"),
							json2.getString("image_url"),
							json2.getString("name"), json2.getString("used"),
							"received");
					list.add(bean);
					// A row closes after every fourth item or at the last item, so 5 items give
					// rows of 4 and 1.
					if ((i + 1) % 4 == 0 || (i + 1) == picArray.length()) {
						beanList.add(list);
						list = new ArrayList<PendantBean>();
					}
				}
				// For example, 6 received pendants give rows [4] and [2], so section_index is 2
				// and unreceived rows start at index 2.
				section_index = beanList.size();
			}
			// Starts the unreceived rows on an empty list.
			list = new ArrayList<PendantBean>();
			if (UnReceivedList.length() > 0) {
				for (int i = 0; i < UnReceivedList.length(); i++) {
					JSONObject json2 = UnReceivedList.getJSONObject(i);
					// Unreceived pendants are always marked with used "false".
					PendantBean bean = new PendantBean(json2.getString("id"),
							json2.getString("image_url"),
							json2.getString("name"), "false", "unreceived");
					list.add(bean);
					if ((i + 1) % 4 == 0
							|| (i + 1) == UnReceivedList.length()) {
						beanList.add(list);
						list = new ArrayList<PendantBean>();
					}
				}
			}
			adapter = new PendantAdapter(this, beanList, section_index);
			lv.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the id for taskWorking to read, then starts the post with a progress dialog.
	 */
	public void set_pendant(String id) {
		this.set_pendant_id = id;
		showProgressDlg();
		getContent("set_pendant.json");
	}
}
