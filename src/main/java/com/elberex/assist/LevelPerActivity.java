/*
 * Lists level privileges fetched from the server and opens a detail screen for the one tapped.
 * onCreate reads the user's level from the intent and starts a request; taskWorking sends a GET
 * for the permissions path with a type=level query. taskComplete parses the permissions array into
 * list and then sets the adapter and the item click handler. The level string goes both to the
 * adapter and to each detail screen.
 */
package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elberex.adapter.LevelPerAdapter;
import com.elberex.bean.LevelPerBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelPerActivity extends BaseActivity implements TaskListener {

    private ListView lv;
    private List<LevelPerBean> list;
    private String level;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levelper);
        setStatusBarColor(R.color.topbar_bg);
        setTopbarLeftBackBtn();
        setAsyncListener(this);
        setTopbarTitle("等级特权", null);
        setTopbarRightbtn(R.mipmap.rank_ins, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //等级说明
                Intent intent_level = new Intent(LevelPerActivity.this,WebViewActivity.class);
                intent_level.putExtra("url", "https://www.helper-app.example/" + "/level.html");
                intent_level.putExtra("title", "等级说明");
                startActivity(intent_level);
            }
        });
        // Created once and only appended to; the single request from onCreate fills it.
        list = new ArrayList<>();
        lv = (ListView) findViewById(R.id.lv);
        showProgressDlg();
        level = getIntent().getStringExtra("level");
        // The key ends with "?" so taskWorking can append the query directly, giving
        // users/permissions.json?type=level after the API base.
        getContent("permissions.json?");
    }

    @Override
    public String taskWorking(String[] params) {
        String reString = null;
        // Any other key makes no request and returns null.
        if (params[0].equals("permissions.json?")) {
            reString = WebTool.getResponseString("https://www.helper-app.example/api/v1/" + "users/" + params[0] + "type=level", null);
        }
        return reString;
    }

    @Override
    public void taskComplete(String data, String[] params) {
        if (params[0].equals("permissions.json?")) {
            // The dialog is removed before the reply is checked, so it closes even when respeons
            // returns null.
            removeProgressDlg();
            String contents = AndroidTool.respeons(this, data);
            if (contents == null) {
                return;
            }
            try {
                JSONObject object = new JSONObject(contents);
                JSONArray array = object.getJSONArray("permissions");
                // Each entry needs name, icon_url, levels and id; a missing one throws, which ends
                // the loop and skips the adapter and click setup, so no rows appear.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String name = obj.getString("name");
                    String icon_url = obj.getString("icon_url");
                    JSONArray levelarray = obj.getJSONArray("levels");
                    List<String> le_list = new ArrayList<>();
                    for (int j = 0; j < levelarray.length(); j++) {
                        le_list.add(levelarray.getString(j));
                    }
                    String id = obj.getString("id");
                    list.add(new LevelPerBean(name, icon_url, le_list, id));
                }
                LevelPerAdapter adapter = new LevelPerAdapter(this, list, level);
                lv.setAdapter(adapter);
                // position is used directly as the index into list because this ListView has no
                // header view.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                            long id) {
                        //权益说明
                        Intent intent = new Intent(LevelPerActivity.this,PermissionInsActivity.class);
                        intent.putExtra("level",level);
                        intent.putExtra("id",list.get(position).getId());
                        intent.putExtra("title",list.get(position).getName());
                        startActivity(intent);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
