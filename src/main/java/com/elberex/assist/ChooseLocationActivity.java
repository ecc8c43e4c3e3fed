/*
 * A three-level province, city and district picker that returns the chosen names to the caller.
 * onCreate requests the province list. Each level's branch in taskComplete fills its list and
 * adapter and installs a click listener that records the choice and requests the next level, so
 * the levels load in that order. The OK button joins the non-empty selections with "-" and returns
 * them as the "content" extra with RESULT_OK. The three name fields and three lists are shared by
 * the click listeners and taskComplete.
 */
package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class ChooseLocationActivity extends BaseActivity implements TaskListener {
    private ListView province_lv,city_lv,district_lv;
    private List<String> list_province, list_city, list_district;
    /**
     * province, city and district hold the current picks, and locationName is the string sent back
     * to the caller.
     */
    private String province,city,district,locationName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choselocation);
        setStatusBarColor(R.color.topbar_bg);

        showTopbarLeftbtn(true);
        setTopbarTitle(R.string.location, null);
        // The back button finishes without calling setResult, so the caller gets the default
        // canceled result.
        setTopbarLeftbtn(R.drawable.topbar_back_select_creattask, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showTopbarRightbtn(true);
        setTopbarRightbtn(0, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidTool.isAddLine("submit");
                Intent intent = new Intent();
                // A level counts only if every level above it is set: province "A", city "B" and
                // an empty district give "A-B". With no province, locationName is not reassigned
                // here.
                if (province!=null&&province.length()>0){
                    locationName=province;
                    if (city!=null&&city.length()>0){
                        locationName=province+"-"+city;
                        if (district!=null&&district.length()>0){
                            locationName=province+"-"+city+"-"+district;
                        }
                    }
                }
                intent.putExtra("content", locationName);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        province_lv = (ListView) findViewById(R.id.province_lv);
        city_lv = (ListView) findViewById(R.id.city_lv);
        district_lv = (ListView) findViewById(R.id.area_lv);
        list_province=new ArrayList<>();
        list_city=new ArrayList<>();
        list_district=new ArrayList<>();
        setAsyncListener(ChooseLocationActivity.this);
        showProgressDlg();
        // The key doubles as the API path suffix appended in taskWorking.
        getContent("cities/province.json");

    }



    @Override
    protected void onResume() {
        super.onResume();
        AndroidTool.isAddTime("district");
        MobclickAgent.onPageStart("district");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("district");
        MobclickAgent.onPause(this);
    }

    @Override
    public String taskWorking(String[] params) {
        String result=null;
        // Provinces are fetched with GET; cities and districts are POSTed with params[1], the
        // parent name, as the only form field.
        if("cities/province.json".equals(params[0])){
            result=WebTool.getResponseString("https://www.errands.example/api/v1/" + params[0], null);
        }else if("cities/city.json".equals(params[0])){
            HashMap<String,String> map=new HashMap<>();
            // params[1] is the province name passed as the second argument to getContent when a
            // province is tapped.
            map.put("province",params[1]);
            result=WebTool.post("https://www.errands.example/api/v1/" + params[0],map);
        }else if("cities/district.json".equals(params[0])){
            HashMap<String,String> map=new HashMap<>();
            map.put("city",params[1]);
            result=WebTool.post("https://www.errands.example/api/v1/" + params[0],map);
        }
        return result;
    }
    @Override
    public void taskComplete(String data, String[] params) {


            // When AndroidTool.respeons returns null, the else branch only dismisses the dialog
            // and the lists keep their old contents.
            String result = AndroidTool.respeons(this, data);
            if (result != null) {
                try {
                    if ("cities/province.json".equals(params[0])) {
                        removeProgressDlg();
                        JSONObject object = new JSONObject(result);
                        JSONArray proArray = object.getJSONArray("province");
                        // list_province is filled without clearing first, because the province
                        // list is requested only once, from onCreate.
                        if (proArray.length()>0){
                            for (int i = 0; i < proArray.length(); i++) {
                                String name = proArray.getJSONObject(i).getString("name");
                                list_province.add(name);
                            }
                            // The same adapter is captured by the click listener, so setPosition
                            // can mark the tapped row before the list is refreshed.
                            final ChooseProvinceAdapter adapter=new ChooseProvinceAdapter(ChooseLocationActivity.this,list_province);
                            province_lv.setAdapter(adapter);
                            //点击省
                            province_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The city column becomes visible on the first province tap.
                                    if (!city_lv.isShown()){
                                        city_lv.setVisibility(View.VISIBLE);
                                    }
                                    // If the district column is open from an earlier pick, it is
                                    // hidden and city and district are cleared. This keeps an old
                                    // "B-C" from being joined to the new province before new picks
                                    // are made.
                                    if (city_lv.isShown()&&district_lv.isShown()){
                                        district_lv.setVisibility(View.GONE);
                                        city="";
                                        district="";
                                    }
                                    province=list_province.get(position);
                                    adapter.setPosition(position);
                                    adapter.notifyDataSetChanged();
                                    showProgressDlg();
                                    // Requests the cities of the tapped province; the result
                                    // arrives in the "cities/city.json" branch below.
                                    getContent("cities/city.json",list_province.get(position));
                                }
                            });
                        }
                    }
                    else if ("cities/city.json".equals(params[0])){
                        removeProgressDlg();
                        JSONObject object = new JSONObject(result);
                        JSONArray proArray = object.getJSONArray("city");
                        // Clearing lets a new province's cities replace the old ones; an empty
                        // result still gets an adapter below, so the column shows nothing.
                        list_city.clear();
                        if (proArray.length()>0) {
                            for (int i = 0; i < proArray.length(); i++) {
                                String name = proArray.getJSONObject(i).getString("name");
                                list_city.add(name);
                            }
                            // Each new city list gets a fresh adapter and listener bound to it,
                            // which replaces those from the previous province.
                            final ChooseProvinceAdapter adapter = new ChooseProvinceAdapter(getApplicationContext(), list_city);
                            city_lv.setAdapter(adapter);
                            //点击市
                            city_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The district column is shown on the first city tap; its
                                    // contents arrive with the district response.
                                    if (!district_lv.isShown()){
                                        district_lv.setVisibility(View.VISIBLE);
                                    }
                                    city=list_city.get(position);
                                    adapter.setPosition(position);
                                    adapter.notifyDataSetChanged();
                                    showProgressDlg();
                                    // Requests the districts of the tapped city, which are handled
                                    // in the "cities/district.json" branch.
                                    getContent("cities/district.json", list_city.get(position));
                                }
                            });
                        } else {
                            ChooseProvinceAdapter adapter = new ChooseProvinceAdapter(getApplicationContext(), list_city);
                            city_lv.setAdapter(adapter);
                        }
                    }
                    else if ("cities/district.json".equals(params[0])){
                        removeProgressDlg();
                        JSONObject object = new JSONObject(result);
                        JSONArray proArray = object.getJSONArray("district");
                        // Cleared for the same reason as list_city, so a new city's districts
                        // replace the previous city's.
                        list_district.clear();
                        if (proArray.length()>0) {
                            for (int i = 0; i < proArray.length(); i++) {
                                String name = proArray.getJSONObject(i).getString("name");
                                list_district.add(name);
                            }
                            final ChooseProvinceAdapter adapter = new ChooseProvinceAdapter(getApplicationContext(), list_district);
                            district_lv.setAdapter(adapter);
                            //点击区域
                            district_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Colors the tapped row directly, in addition to the adapter's
                                    // selected position.
                                    view.setBackgroundColor(getResources().getColor(R.color.lightgray2));
                                    district=list_district.get(position);
                                    adapter.setPosition(position);
                                    // Holds only the district name, but the OK handler rebuilds
                                    // locationName from all three fields before returning it.
                                    locationName=list_district.get(position);
                                    adapter.notifyDataSetChanged();

                                }
                            });
                        } else {
                            // An empty district array installs an empty adapter, so the previous
                            // city's districts disappear.
                            ChooseProvinceAdapter adapter = new ChooseProvinceAdapter(getApplicationContext(), list_district);
                            district_lv.setAdapter(adapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On a failed response only the dialog is dismissed, so the user can tap again to
                // retry.
                removeProgressDlg();
            }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
