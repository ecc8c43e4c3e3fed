/*
 * Lets the user pick a school, either by tapping a province from a server-loaded list and then one
 * of its schools, or by typing a keyword that starts a server search once typing pauses. Each
 * request goes through getContent with a path and an optional argument. taskWorking builds the
 * HTTP call for that path, and taskComplete parses the returned "province" or "school" array into
 * the lists and wires the row click listeners. The tapped school is held in schoolName and
 * returned under "content" in the result Intent when the confirm button is pressed. A
 * self-reposting Handler runnable, armed by the text watcher, debounces typing and is removed in
 * onDestroy.
 */
package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elberex.adapter.ChooseProvinceAdapter;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSchoolActivity extends BaseActivity implements TaskListener{

	private ListView province_lv;
	private ListView school_lv;
	private List<String> list; // province name
	private List<String> list_school; // school name
	/**
	 * Only search results assign this field; the province and school-of-province branches use
	 * local adapters.
	 */
	private ChooseProvinceAdapter adapter;
	private EditText keyEdit;
	/**
	 * Holds the tapped school and is reset to "" whenever a new search runs, so confirm needs a
	 * fresh pick.
	 */
	private String schoolName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choseschool);
		setStatusBarColor(R.color.topbar_bg);

		showTopbarLeftbtn(true);
		setTopbarLeftbtn(R.drawable.topbar_back_select_creattask, 0,
				new View.OnClickListener() {
					public void onClick(View v) {
						hideSoftInput(keyEdit);
						finish();
					}
				});

		showTopbarRightbtn(true);
		setTopbarRightbtn(0, R.string.ok,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Null or empty means nothing is picked yet, for example right after a
						// search has replaced the list.
						if(schoolName!=null && schoolName.length()>0) {
							AndroidTool.isAddLine("submit");
							Intent data = new Intent();
							data.putExtra("content", schoolName);
							setResult(RESULT_OK, data);
							finish();
						}else{
							showToast("请先选择学校");
						}
					}
				});

		final View searchBar = (View) findViewById(R.id.searchbar);
		searchBar.setVisibility(View.VISIBLE);
		province_lv = (ListView) findViewById(R.id.province_lv);
		school_lv = (ListView) findViewById(R.id.school_lv);
		list = new ArrayList<String>();
		list_school = new ArrayList<String>();
		// Registers this activity so getContent requests are handled by taskWorking and
		// taskComplete below.
		setAsyncListener(ChooseSchoolActivity.this);
		keyEdit = (EditText)findViewById(R.id.search_edit);
		keyEdit.addTextChangedListener(watcher);
		ImageView pic = (ImageView)findViewById(R.id.search_cancel);
		pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with length 0, which sets key_runCount to
				// -1 and cancels any pending search.
				keyEdit.setText("");
				province_lv.setVisibility(View.VISIBLE);
				hideSoftInput(keyEdit);
			}
		});

		// Starts the polling loop; the runnable keeps reposting itself every 500 ms until
		// onDestroy removes it.
		handler.postDelayed(run, 500);
		showProgressDlg();
		getContent("schools/province.json");

	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidTool.isAddTime("school");
		MobclickAgent.onPageStart("school"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("school");
		MobclickAgent.onPause(this);
	}

	/**
	 * -1 means no search is pending; 0 means the text has just changed and the countdown has
	 * begun.
	 */
	int key_runCount = -1;
	Handler handler = new Handler();
	// Polls every 500 ms; starts a search once the text has been idle for two ticks
	Runnable run = new Runnable() {

		@Override
		public void run() {
			// Each keystroke resets the count to 0. The next tick makes it 1 and the one after
			// makes it 2, so the search fires between 500 and 1000 ms after the last keystroke.
			if(key_runCount>-1){
				key_runCount++;
				if(key_runCount>1){
					province_lv.setVisibility(View.GONE);
					if(!school_lv.isShown()){
						school_lv.setVisibility(View.VISIBLE);
					}
					// The school list is about to be replaced, so an earlier pick no longer
					// matches a visible row.
					schoolName = "";
					doSchoolSearchQuery(keyEdit.getText().toString());
					// Disarms the counter so one pause in typing triggers only one search.
					key_runCount = -1;
				}
			}
			handler.postDelayed(run, 500);
		}
	};

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// An empty box disarms the countdown instead of searching for an empty word.
			if(s.length()>0){
				key_runCount = 0;
			}else{
				key_runCount = -1;
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		public void afterTextChanged(Editable s) {}
	};

	//查询
	protected void doSchoolSearchQuery(String keyword) {
		getContent("schools/search.json",keyword);
	}

	@Override
	public String taskWorking(String[] p) {
		String strResult = null;
		// p[0] is the API path and p[1] the province or keyword; an unmatched path returns null.
		if("schools/province.json".equals(p[0])){
			strResult = WebTool.getResponseString("https://www.app.example/api/v1/"+p[0], null);
		}else if("schools/school.json".equals(p[0])){
			HashMap<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("province", p[1]);
			strResult = WebTool.post("https://www.app.example/api/v1/"+p[0], valueMap);
		}else if("schools/search.json".equals(p[0])){
			HashMap<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("word", p[1]);
			strResult = WebTool.post("https://www.app.example/api/v1/"+p[0], valueMap);
		}
		return strResult;
	}

	@Override
	public void taskComplete(String content, String[] p) {
		// A null from AndroidTool.respeons skips all parsing and only dismisses the progress
		// dialog.
		String strResult = AndroidTool.respeons(ChooseSchoolActivity.this, content);
		if (strResult != null) {
			try {
				if("schools/province.json".equals(p[0])){
					removeProgressDlg();
					JSONArray jsonArray;
					jsonArray = new JSONObject(strResult)
							.getJSONArray("province");

					if (jsonArray.length() >0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							String province = jsonArray.getJSONObject(i).getString("name")
									.toString(); // province name

							// The list is appended to, not cleared; it is filled once from the
							// request made in onCreate.
							list.add(province);
						}
						final ChooseProvinceAdapter adapter = new ChooseProvinceAdapter(
								ChooseSchoolActivity.this, list);
						province_lv.setAdapter(adapter);
						province_lv
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
															View view, int position, long id) {

										if (!school_lv.isShown()) {
											school_lv.setVisibility(View.VISIBLE);
										}
										adapter.setPosition(position);
										adapter.notifyDataSetChanged();
										showProgressDlg();
										// 获取选中省份所有的学校
										getContent("schools/school.json",list.get(position));
									}
								});
					}
				}else if("schools/school.json".equals(p[0])){
					removeProgressDlg();
					JSONArray jsonArray;
					jsonArray = new JSONObject(strResult)
							.getJSONArray("school");
					// Clearing first makes the list hold only this response; the same list serves
					// both province and search results.
					list_school.clear();
					if (jsonArray.length() >0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							String schoolName = jsonArray.getJSONObject(i)
									.getString("name").toString();
							list_school.add(schoolName);

						}
						final ChooseProvinceAdapter adapter = new ChooseProvinceAdapter(
								getApplicationContext(), list_school);
						school_lv.setAdapter(adapter);
						school_lv
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										adapter.setPosition(position);
										// Loading another province does not reset schoolName, so
										// an earlier pick stays in effect until a new row is
										// tapped.
										schoolName = list_school.get(position);
										adapter.notifyDataSetChanged();
									}
								});
					}else{
						// An empty result still installs an adapter over the now-empty list, so
						// the previous province's schools disappear.
						final ChooseProvinceAdapter adapter = new ChooseProvinceAdapter(
								getApplicationContext(), list_school);
						school_lv.setAdapter(adapter);
					}
				}else if("schools/search.json".equals(p[0])){
					// No progress dialog is dismissed here because keyword searches never show
					// one.
					JSONArray jsonArray;
					jsonArray = new JSONObject(strResult)
							.getJSONArray("school");
					list_school.clear();
					if (jsonArray.length() >0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							String schoolName = jsonArray.getJSONObject(i)
									.getString("name").toString();
							list_school.add(schoolName);

						}
						adapter = new ChooseProvinceAdapter(
								getApplicationContext(), list_school);
						school_lv.setAdapter(adapter);
						school_lv
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										view.setBackgroundColor(getResources().getColor(R.color.lightgray2));
										adapter.setPosition(position);
										schoolName = list_school.get(position);
										adapter.notifyDataSetChanged();
									}
								});
					}else{
						// With no matches, removing the adapter blanks the list view.
						school_lv.setAdapter(null);;
					}
				}

			} catch (JSONException e) {
				// A malformed response is only logged; the lists may be left partly filled.
				e.printStackTrace();
			}
		} else {
			removeProgressDlg();
		}
	}

	public void onDestroy () {
		super.onDestroy();
		// Stops the polling loop so the runnable does not keep reposting after the activity is
		// gone.
		handler.removeCallbacks(run);
	}


}
