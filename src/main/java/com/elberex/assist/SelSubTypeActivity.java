/*
 * Shows the sub types of the category whose id arrives in the launching intent, and opens task
 * creation for the one the user taps. onCreate wires the adapter and click handler, shows a
 * progress dialog and calls getContent with a request path. The activity is registered as the
 * listener, so taskWorking builds the request from the stored id and taskComplete parses the
 * reply. taskComplete puts the "sub_cats" array into the categories field, which the adapter reads
 * for both its count and its rows.
 */
package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelSubTypeActivity extends BaseActivity implements TaskListener {
	/**
	 * Null until a reply with a "sub_cats" array arrives; both the adapter and the click handler
	 * read rows from it by position.
	 */
	JSONArray categories;
	/**
	 * Parent category id from the intent; it is sent as cat_id and passed on unchanged as the "id"
	 * extra.
	 */
	String id;
	ListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selsubtype);
		// Registers this activity as the listener whose taskWorking and taskComplete serve the
		// getContent call below.
		setAsyncListener(this);
		setTopbarTitle(R.string.sel_task_type, null);
		showTopbarLeftbtn(true);
		setTopbarLeftBackBtn();
		adapter = new ListAdapter();
		id = getIntent().getStringExtra("id");
		
		ListView list = (ListView)findViewById(R.id.listview);
		list.setAdapter(adapter);
		// picking a sub type opens task creation with both category ids
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				JSONObject job = categories.optJSONObject(pos);
				Intent intent = new Intent(SelSubTypeActivity.this, CreateTaskActivity.class);
				// The click callback's own id parameter is the row id, so the outer field has to
				// be named explicitly.
				intent.putExtra("id", SelSubTypeActivity.this.id);
				intent.putExtra("sub_id", job.optString("id"));
				startActivity( intent);
				// Finishing removes this picker, so going back from task creation skips it.
				SelSubTypeActivity.this.finish();
				
			}
		});
		showProgressDlg();
		// The path string acts as the request key; both callbacks compare params[0] against it.
		getContent("tasks/subcats.json");
		
	}

	@Override
	public String taskWorking(String[] params) {
		String result = null;
		// Only this path builds a request; for any other path the result stays null.
		if (params[0].equals("tasks/subcats.json")) {
            Log.e("", "http://www.app.example/api/v1/"+params[0]+"?cat_id="+id);
            result = WebTool.getResponseString("http://www.app.example/api/v1/"+params[0]+"?cat_id="+id, null);
		}
		
		return result;
	}

	@Override
	public void taskComplete(String result, String[] params) {
		removeProgressDlg();
		Log.e("SelSubTypeActivity", result);
		if (params[0].equals("tasks/subcats.json")) {
			
			try {
				JSONObject jObj = new JSONObject(result);
				
				// optJSONArray returns null when the key is missing or is not an array, which
				// leaves the list empty.
				categories = jObj.optJSONArray("sub_cats");
				
				if (categories != null) {
					Log.e("eee", categories.toString());
					adapter.notifyDataSetChanged();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	 class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports zero rows until categories is set, so the list can be drawn before the reply
			// arrives.
			return (categories != null)?categories.length():0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View arg1, ViewGroup arg2) {
			View v;
			
			// Reuses the recycled row view when the list supplies one and inflates a new row only
			// otherwise.
			if (arg1 == null) {
				v = getLayoutInflater().inflate(R.layout.view_subtask,  null);						
			} else {
				v = arg1;
			}
			
			JSONObject job = categories.optJSONObject(pos);
			
			String name=job.optString("name");
			if (name != null) {
				TextView title = (TextView)v.findViewById(R.id.title);
				title.setText(name);
			}
			return v;
		}
		 
	 } 
}
