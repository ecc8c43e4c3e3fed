/*
 * Loads the wallet's used and expired coupons once, when the screen is created; pull-to-refresh is
 * off. taskWorking maps the single list request to one GET. taskComplete then reads the
 * coupons_used array and then the coupons_overdue array, tagging each entry with its state.
 * Non-card coupons go into list and card coupons into card_list, which is appended before the
 * adapter is built. As a result, every non-card entry is shown before any card entry.
 */
package com.elberex.assist;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.elberex.adapter.BackpackOverdueAdapter;
import com.elberex.bean.BackpackBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackpackOverdueActivity extends BaseActivity implements TaskListener{

    private XListView lv;
    /**
     * list holds the non-card coupons and, after the append, everything shown; card_list only
     * collects cards until then. Neither is ever cleared, so each taskComplete call adds to them.
     */
    private List<BackpackBean> list,card_list;

    public BackpackOverdueActivity(){
        super();
        list = new ArrayList<BackpackBean>();
        card_list = new ArrayList<BackpackBean>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the backpack layout, so the same lv and tasknone_lin ids are looked up here.
        setContentView(R.layout.activity_backpack);
        setStatusBarColor(R.color.topbar_bg);
        setAsyncListener(this);
        setTopbarLeftBackBtn();
        setTopbarTitle("历史卡券", null);
        lv = (XListView) findViewById(R.id.lv);
        lv.setPullRefreshEnable(false);
        showProgressDlg();
        getContent("list");
    }
    @Override
    public String taskWorking(String[] params) {
        String  wallet_id = SharedData.getInstance().getString("wallet_id");
        if (params[0].equals("list")){
            // A single GET returns both used and overdue coupons for the wallet id read from
            // SharedData.
            return WebTool.getResponseString("https://www.app-host.example/api/v1/coupons/used_overdue_coupon.json?wallet_id="+wallet_id+"&type=bag",null);
        }
        return null;
    }

    @Override
    public void taskComplete(String data1, String[] params) {
        removeProgressDlg();
        String data = AndroidTool.respeons(this, data1);
        if (data != null){
            if (params[0].equals("list")){
                String id,name,end,precondition,valid_from,des,price;
                boolean isCard;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Each array is optional; a missing key is skipped rather than treated as an
                    // error.
                    if (jsonObject.has("coupons_used")){
                        JSONArray jsonArray = jsonObject.getJSONArray("coupons_used");
                        if (jsonArray.length()>0){
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                name = object.getString("name");
                                id = object.getString("id");
                                end = object.getString("valid_to");
                                isCard = object.getBoolean("card");
                                // Card entries keep only name, id, end date and precondition;
                                // other entries also keep description, price and start date. The
                                // string "used" passed to each bean records its state.
                                if (isCard){
                                    precondition = object.getString("precondition");
                                    BackpackBean backpackBean = new BackpackBean(name,id,end,precondition,"used",isCard);
                                    card_list.add(backpackBean);
                                }else {
                                    des = object.getString("description");
                                    price = object.getString("price");
                                    valid_from = object.getString("valid_from");
                                    BackpackBean backpackBean = new BackpackBean(name,des,price,id,valid_from,end,"used",isCard);
                                    list.add(backpackBean);
                                }

                            }
                        }
                    }
                    if (jsonObject.has("coupons_overdue")){
                        JSONArray jsonArray = jsonObject.getJSONArray("coupons_overdue");
                        if (jsonArray.length()>0){
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                name = object.getString("name");
                                id = object.getString("id");
                                end = object.getString("valid_to");
                                isCard = object.getBoolean("card");
                                if (isCard){
                                    precondition = object.getString("precondition");
                                    // Same parsing as for the used array, except that entries are
                                    // tagged "overdue".
                                    BackpackBean backpackBean = new BackpackBean(name,id,end,precondition,"overdue",isCard);
                                    card_list.add(backpackBean);
                                }else {
                                    des = object.getString("description");
                                    price = object.getString("price");
                                    valid_from = object.getString("valid_from");
                                    BackpackBean backpackBean = new BackpackBean(name,des,price,id,valid_from,end,"overdue",isCard);
                                    list.add(backpackBean);
                                }

                            }
                        }
                    }
                    // Cards go last. With used non-card A, overdue card B and overdue non-card C,
                    // the list shows A, C, B.
                    list.addAll(card_list);
                    if (list.size()>0){
                        BackpackOverdueAdapter backpackAdapter = new BackpackOverdueAdapter(this,list);
                        lv.setAdapter(backpackAdapter);
                    }else {
                        // When both arrays are empty or absent, no adapter is set and the
                        // empty-state view is shown instead.
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tasknone_lin);
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A parse error stops at the failing entry and nothing is displayed, since the
                    // adapter is only set after both arrays are read.
                    e.printStackTrace();
                }

            }
        }
    }
}
