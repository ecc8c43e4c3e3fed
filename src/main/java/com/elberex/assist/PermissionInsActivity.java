/*
 * Shows the details of one permission: its name, its icon, the levels that carry it and how to use
 * it. onCreate reads title, level and id from the intent and fetches users/permissions/{id}.json,
 * and taskComplete fills the views from the "permission" object. Each level becomes a badge whose
 * background shows, through ifHasPer, whether the user's level reaches it. A bottom button leads
 * to the pendant list or to the backpack, depending on the permission name.
 */
package com.elberex.assist;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.view.RoundTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Activity of show permissions.
 */
public class PermissionInsActivity extends BaseActivity implements TaskListener {
	private ImageView iv;
	private TextView name_tv,per_ins_tv,per_use_tv;
	private LinearLayout lin;
	/**
	 * level is the user's current level text, compared against each level badge. id selects the
	 * permission to fetch.
	 */
	private String level,id;
	private List<String> list;
	private Button to_backpack_btn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permissionins);
		setAsyncListener(this);		
		setTopbarLeftBackBtn();	
		setTopbarLeftBackBtn();
		setStatusBarColor(R.color.topbar_bg);
		String title = getIntent().getStringExtra("title");
		setTopbarTitle(title, null);
		// The top-right button opens the level description page in WebViewActivity.
		setTopbarRightbtn(R.mipmap.rank_ins, 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_level = new Intent(PermissionInsActivity.this, WebViewActivity.class);
				intent_level.putExtra("url", "https://www.service.example//level.html");
				intent_level.putExtra("title", "等级说明");
				startActivity(intent_level);
			}
		});
		level = getIntent().getStringExtra("level");
		id = getIntent().getStringExtra("id");
		// The views are looked up before the request starts, so taskComplete finds them ready.
		initView();//初始化
		list = new ArrayList<String>();
		showProgressDlg();
		getContent("permissions/");
	}

	/**
	 * Initialize the page view.   
	*/
	private void initView() {
		iv = (ImageView) findViewById(R.id.iv);
		lin = (LinearLayout)findViewById(R.id.per_lin);
		name_tv = (TextView)findViewById(R.id.name_tv);
		per_ins_tv = (TextView)findViewById(R.id.per_ins_tv);
		per_use_tv = (TextView)findViewById(R.id.use_ins_tv);
		to_backpack_btn = (Button)findViewById(R.id.to_backpack_btn);
	}

	@Override
	public String taskWorking(String[] params) {
		if(params[0].equals("permissions/")){
			// params[0] ends with a slash, so appending the id and ".json" completes the path.
			String url = "https://www.service.example/api/v1/users/" + params[0]+id+".json";
			String res = WebTool.getResponseString(url, null);
			return res;
		}
		return null;
	}

	@Override
	public void taskComplete(String result, String[] params) {
		if(params[0].equals("permissions/")){
			removeProgressDlg();
			String data = AndroidTool.respeons(this, result);
			if (data != null) {
				try {
					JSONObject obj = new JSONObject(data);
					JSONObject permission_obj = obj.getJSONObject("permission");
					String name = permission_obj.getString("name");
					// Two specific permission names hide the button. The avatar pendant permission
					// links to PendantActivity, and every other name links to BackpackActivity.
					if("话题申请".equals(name)||"西瓜分奖励".equals(name)){
						to_backpack_btn.setVisibility(View.GONE);
					}else{
						to_backpack_btn.setVisibility(View.VISIBLE);
						if("头像挂件".equals(name)){
							to_backpack_btn.setText("查看我的挂件");
							to_backpack_btn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(PermissionInsActivity.this,PendantActivity.class);
									startActivity(intent);
								}
							});
						}else{
							to_backpack_btn.setText("查看我的卡券");
							to_backpack_btn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(PermissionInsActivity.this,BackpackActivity.class);
									startActivity(intent);
								}
							});
						}
					}
					name_tv.setText(name);
					String icon_url = permission_obj.getString("icon_url");
					// icon_url is appended to the service host, and the image is passed through
					// RoundTransform before it fills iv.
					Picasso.with(PermissionInsActivity.this).load("https://www.service.example/"+icon_url).transform(new RoundTransform()).into(iv);//显示权限图标
					JSONArray levels_array = permission_obj.getJSONArray("levels");
					for (int i = 0; i < levels_array.length(); i++) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				    	TextView lv_tv = new TextView(this);
						
						// The background is colored when the user's level reaches this badge's
						// level and gray otherwise; for example, user "Lv3" against badge "Lv5"
						// gives gray.
						if(ifHasPer(level,levels_array.getString(i))){
				    		lv_tv. setBackgroundResource(R.mipmap.lv_back);
				    	}else{
				    		lv_tv. setBackgroundResource(R.mipmap.lv_back_gray);
				    	}
						lv_tv.setText(levels_array.getString(i));
						lv_tv.setTextSize(11);
						lv_tv.setTypeface(Typeface.DEFAULT_BOLD);
						lv_tv.setPadding(5, 0, 5, 0);
						// Every badge after the first gets a left margin of 25 pixels to space it
						// from the previous one.
						if(i>0){
							lp.setMargins(25, 0, 0, 0);
						}						
						lv_tv.setGravity(Gravity.CENTER);
						lv_tv.setTextColor(getResources().getColor(R.color.white));
						lv_tv.setLayoutParams(lp);
						lin.addView(lv_tv);
					}
					String description = permission_obj.getString("description");
					per_ins_tv.setText(description);
					JSONArray illustration = permission_obj.getJSONArray("illustration");
					StringBuffer buffer = new StringBuffer();
					// Each illustration line is followed by "\n\r", so the lines show one per row.
					for (int i = 0; i < illustration.length(); i++) {
						buffer.append(illustration.getString(i)+"\n\r");
					}
					per_use_tv.setText(buffer.toString());
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * 对比两个字符串中的第一个数字，判断前者是否大于或等于后者
	*/
	public boolean ifHasPer(String currentlev,String lev) {
		String niumber,niumber2;
		Pattern p = Pattern.compile("(\\d+)");
	    Matcher m = p.matcher(currentlev);
	    // Only the first run of digits is kept, so "Lv12-a3" becomes "12".
	    while (m.find()) {
        	if (!"".equals(m.group())) {
                niumber = m.group();
                currentlev = niumber;
                break;
            }
        }
	    Pattern p2 = Pattern.compile("(\\d+)");
	    Matcher m2 = p2.matcher(lev);
	    while (m2.find()) {
        	if (!"".equals(m2.group())) {
                niumber2 = m2.group();
                lev = niumber2;
                break;
            }
        }
	    // Both strings must contain a run of digits that fits in an int. Otherwise
	    // Integer.parseInt receives the unchanged text and throws NumberFormatException.
	    int curlevint = Integer.parseInt(currentlev);
	    int levint = Integer.parseInt(lev);
	    
	    // For example, "Lv12" against "Lv5" gives 12 >= 5, which is true, and equal levels also
	    // return true.
	    return ((curlevint == levint)||(curlevint > levint))? true : false;
	}
	

}
