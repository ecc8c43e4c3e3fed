/*
 * Shows the categories of task a user can create, each with its sub-categories as rows of buttons,
 * and hands the chosen pair on with a task. onCreate registers this activity as the async listener
 * and requests "tasks/tags.json". taskWorking fetches that JSON over HTTP, and taskComplete turns
 * each entry of its "categories" array into a TaskType and binds the list to ChoseTaskTypeAdapter.
 * That adapter gives each category row a nested ListView backed by ChoseSubCatAdapter, which lays
 * sub-categories out four to a row. A sub-category click writes the shared category and
 * sub_category fields, which creatTask copies into the task from the launching intent.
 */
package com.elberex.assist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import io.jchat.android.entity.Task;
import io.jchat.android.entity.TaskType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelTaskTypeActivity extends BaseActivity implements TaskListener{

    /**
     * Categories parsed from the response, in server order; ChoseTaskTypeAdapter keeps this same
     * list object as its data.
     */
    private List<TaskType> tate;
    private ListView lv;
    /**
     * Ids of the category and sub-category picked last; every sub-category button sets both just
     * before calling creatTask, which reads them.
     */
    private String category;
    private String sub_category;
    /**
     * Task passed in under the "task" extra; creatTask writes the chosen categories into it and
     * forwards it, so this activity must be launched with that extra.
     */
    private Task taskentity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chosetasktype);
        setStatusBarColor(R.color.grassgreen);
        setTopbarTitle(R.string.sel_task_type, null);
        showTopbarLeftbtn(true);
        setTopbarLeftbtn(R.drawable.topbar_back_select_creattask, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registered before getContent so that the request's callbacks come back to taskWorking
        // and taskComplete here.
        setAsyncListener(this);
        tate = new ArrayList<TaskType>();
        lv = (ListView) findViewById(R.id.lv);
        // The dialog stays up until taskComplete handles the tags response.
        showProgressDlg();
        // This path is both the request tag that taskWorking and taskComplete check and the suffix
        // of the API URL.
        String TaskAddType = "tasks/tags.json";
        getContent(TaskAddType);
        Intent intent = getIntent();
        // Read after the request starts; it is only needed once a sub-category is clicked.
        taskentity = intent.getParcelableExtra("task");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidTool.isAddTime("task_type");
    }

    /**
     * Fetches the category JSON for the tags request: params[0] "tasks/tags.json" is appended to
     * the API base URL. Any other tag yields null.
     */
    @Override
    public String taskWorking(String[] params) {
        if (params[0].equals("tasks/tags.json")){
            String url = "http://www.errands.example/api/v2/" + params[0];
            return WebTool.getResponseString(url, null);
        }
        return null;
    }

    @Override
    public void taskComplete(String data, String[] params) {

        // Builds one TaskType per element of "categories", reading id, name, image_url and a
        // sub_cats array. Missing keys throw JSONException, which stops the loop, shows a
        // task-type load failure toast and leaves the list without an adapter; categories parsed
        // before the failure stay in tate.
        if (params[0].equals("tasks/tags.json")) {
            // Dismissed before parsing, so the dialog also goes away when parsing fails or the
            // array is empty.
            removeProgressDlg();
            try {
                JSONObject joType = new JSONObject(data);
                JSONArray jaType = joType.getJSONArray("categories");
                // An empty array ends here with no adapter set, so the list stays blank.
                if (jaType.length() <=0)return;
                for (int i=0;i < jaType.length();i++) {
                    JSONObject jot = jaType.getJSONObject(i);
                    TaskType tt = new TaskType();
                    tt.setId(jot.getString("id"));
                    tt.setName(jot.getString("name"));
                    tt.setImage_url(jot.getString("image_url"));
                    List<Map<String, String>> sub_cats = new ArrayList<>();
                    JSONArray jaAddType = jot.getJSONArray("sub_cats");
                    if (jaAddType.length() > 0) {
                        for (int x = 0;x < jaAddType.length();x++) {
                            // A fresh map per sub-category, so each map holds exactly one
                            // id-to-name pair; ChoseSubCatAdapter uses that one entry for both the
                            // button label and the id it reports.
                            Map<String,String> map = new HashMap<>();
                            JSONObject jj = jaAddType.getJSONObject(x);
                            map.put(jj.getString("id"), jj.getString("name"));
                            sub_cats.add(map);
                        }
                    }
                    tt.setSub_cats(sub_cats);
                    tate.add(tt);
                }
                // Bound once, after all categories are parsed.
                ChoseTaskTypeAdapter adapter= new ChoseTaskTypeAdapter(this,tate);
                lv.setAdapter(adapter);
                lv.setClickable(true);
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("任务类型加载失败");
            }
        }
    }

    /**
     * Stamps the chosen category and sub-category onto the incoming task and sends it to
     * MainTabActivity under the same "task" key it arrived with. The fields are set before the
     * network check, so an offline attempt still leaves them on the task while only a no-network
     * toast is shown.
     */
    private void creatTask() {
        Intent intent = new Intent(this, MainTabActivity.class);

        taskentity.setCategory(category);
        taskentity.setSub_category(sub_category);
        Bundle bundle=new Bundle();
        bundle.putParcelable("task", taskentity);
        intent.putExtras(bundle);
        if (isNetworkAvailable(this)){
            startActivity(intent);
        }else {
            showToast("当前无可用网络");
        }
    }

    /**
     * Lists categories: each row shows the category image, its name and a nested ListView of that
     * category's sub-categories.
     */
    class ChoseTaskTypeAdapter extends BaseAdapter {
        private Context context;
        private List<TaskType> data;
        private String TAG="ChoseTaskTypeAdapter";
        protected LayoutInflater mInflater;

        public ChoseTaskTypeAdapter(Context context,List<TaskType> data){
            this.context=context;
            this.data=data;
            this.mInflater=LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // Same value as data.size(); the zero branch returns what the size already is.
            return data.size()!=0?data.size():0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A view is inflated and its children cached in a ViewHolder only
            // when convertView is null; otherwise the cached holder is reused and every child is
            // rebound below.
            ViewHolder holder;
            if(convertView==null){
                holder=new ViewHolder();
                convertView=mInflater.inflate(R.layout.tasktype_item, null);
                holder.iv = (ImageView)convertView.findViewById(R.id.type_iv);
                holder.tv = (TextView)convertView.findViewById(R.id.type_tv);
                holder.lv = (ListView)convertView.findViewById(R.id.type_lv);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            // Image paths from the JSON are relative; they are appended to a fixed image host
            // prefix and loaded by Picasso into the row's ImageView.
            String url = "http://images.errands.example/%40"
                    + data.get(position).getImage_url();
            Picasso.with(context).load(url).into(holder.iv);
            holder.tv.setText(data.get(position).getName());
            Log.e(TAG,data.get(position).getName());
            // Each bind gives the nested list a new ChoseSubCatAdapter, so a recycled row gets
            // this category's sub-categories instead of the previous ones. setIndex comes after
            // setAdapter, which works because the click listeners read index only when pressed.
            if (data.get(position).getSub_cats() != null){
                ChoseSubCatAdapter adapter = new ChoseSubCatAdapter(context ,getData(data.get(position).getSub_cats()));
                holder.lv.setAdapter(adapter);
                adapter.setIndex(data.get(position).getId());
            }
            return convertView;
        }
        class ViewHolder{
            ImageView iv;
            TextView tv;
            ListView lv;
        }

        // Splits the sub-categories into rows of up to four entries.
        public List<List<Map<String,String>>> getData(List<Map<String,String>> list){
            List<List<Map<String,String>>> data = new ArrayList<>();
            int temp=0;
            List<Map<String,String>> temlist;
            // Fewer than four entries form one row, and the input list itself is used as that row.
            // An empty list matches no branch and gives no rows.
            if (list.size()>0 && list.size() <4){
                data.add(list);
            } else if (list.size()>3 && list.size()%4 == 0){
                temlist = new ArrayList<>();
                for (int i =0;i<list.size();i++){
                    temp++;
                    temlist.add(list.get(i));
                    if ((temp/4) == 1){
                        temp = 0;
                        data.add(temlist);
                        temlist = new ArrayList<>();
                    }
                }
            } else if (list.size() >3 && list.size()%4 >0){
                int y = list.size()%4;
                temlist = new ArrayList<>();
                int i;
                for (i =0;i<list.size()-y;i++){
                    temp++;
                    temlist.add(list.get(i));
                    if ((temp/4) == 1){
                        temp = 0;
                        data.add(temlist);
                        temlist = new ArrayList<>();
                    }
                }
                List<Map<String,String>> t = new ArrayList<>();
                for (i = list.size()-y;i<list.size();i++){
                    t.add(list.get(i));
                }
                data.add(t);
            }
            return data;
        }
    }

    /**
     * Backs one category's nested list, where each item is a row of one to four sub-category maps
     * shown on up to four buttons. Clicking a button stores that map's sub-category id and this
     * adapter's index in the activity fields and calls creatTask.
     */
    class ChoseSubCatAdapter extends BaseAdapter{
        private  List<List<Map<String,String>>> list;
        private LayoutInflater mInflater;
        /**
         * Scratch holders for the maps of the row being bound; each getView overwrites them, so
         * the click listeners re-read list by position instead.
         */
        private Map<String,String> map01;
        private Map<String,String> map02;
        private Map<String,String> map03;
        private Map<String,String> map04;
        /**
         * Id of the category that owns these sub-categories, set by ChoseTaskTypeAdapter after
         * construction and copied into category on click.
         */
        private String index;

        public ChoseSubCatAdapter(Context context, List<List<Map<String,String>>> list){
            this.list=list;
            this.mInflater=LayoutInflater.from(context);
        }

        private void setIndex(String index){
            this.index = index;
        }
        @Override
        public int getCount() {
            return list.size()!=0?list.size():0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                holder=new ViewHolder();
                convertView=mInflater.inflate(R.layout.detailtasktype_item, null);
                holder.btn01 = (Button)convertView.findViewById(R.id.btn01);
                holder.btn02 = (Button)convertView.findViewById(R.id.btn02);
                holder.btn03 = (Button)convertView.findViewById(R.id.btn03);
                holder.btn04 = (Button)convertView.findViewById(R.id.btn04);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            // Row size picks one of four branches; rows from getData hold one to four maps.
            int i = list.get(position).size();
            // Buttons two to four are hidden first because a recycled view may still show them
            // from a longer row; each branch then reveals only as many buttons as its row has.
            // INVISIBLE keeps their space in the layout.
            holder.btn02.setVisibility(View.INVISIBLE);
            holder.btn03.setVisibility(View.INVISIBLE);
            holder.btn04.setVisibility(View.INVISIBLE);
            if (i == 1) {
                map01 = list.get(position).get(0);
                // Each map has a single entry, so this loop sets the label once, to the
                // sub-category name.
                for (String value : map01.values()) {
                    holder.btn01.setText(value);
                    holder.btn01.setVisibility(View.VISIBLE);
                    holder.btn01.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener captures position and looks the map up again at click
                            // time; its key is the sub-category id, paired here with index as the
                            // category.
                            Iterator it = list.get(position).get(0).keySet().iterator();
                            while (it.hasNext()) {
                                Object key = it.next();
                                sub_category = (String) key;
                                category = index;
                            }
                            creatTask();
                        }
                    });
                }
                return convertView;
            } else if (i == 2){
                map01 = list.get(position).get(0);
                for (String value : map01.values()){
                    holder.btn01.setText(value);
                }
                map02 = list.get(position).get(1);
                for (String value : map02.values()){
                    holder.btn02.setText(value);
                }
                holder.btn01.setVisibility(View.VISIBLE);
                holder.btn02.setVisibility(View.VISIBLE);

                holder.btn01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Iterator it = list.get(position).get(0).keySet().iterator();
                        while(it.hasNext()){
                            Object key = it.next();
                            sub_category = (String)key;
                            category = index;
                        }
                        creatTask();
                    }
                });
                holder.btn02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Iterator it = list.get(position).get(1).keySet().iterator();
                        while(it.hasNext()){
                            Object key = it.next();
                            sub_category = (String)key;
                            category = index;
                        }
                        creatTask();
                    }
                });
                return convertView;
            } else if (i == 3){
                map01 = list.get(position).get(0);
                for (String value : map01.values()){
                    holder.btn01.setText(value);
                }
                map02 = list.get(position).get(1);
                for (String value : map02.values()){
                    holder.btn02.setText(value);
                }
                map03 = list.get(position).get(2);
                for (String value : map03.values()){
                    holder.btn03.setText(value);
                }
                holder.btn01.setVisibility(View.VISIBLE);
                holder.btn02.setVisibility(View.VISIBLE);
                holder.btn03.setVisibility(View.VISIBLE);
                holder.btn01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Iterator it = list.get(position).get(0).keySet().iterator();
                        while(it.hasNext()){
                            Object key = it.next();
                            sub_category = (String)key;
                            category = index;
                        }
                        creatTask();
                    }
                });
                holder.btn02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Iterator it = list.get(position).get(1).keySet().iterator();
                        while(it.hasNext()){
                            Object key = it.next();
                            sub_category = (String)key;
                            category = index;
                        }
                        creatTask();
                    }
                });
                holder.btn03.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Iterator it = list.get(position).get(2).keySet().iterator();
                        while(it.hasNext()){
                            Object key = it.next();
                            sub_category = (String)key;
                            category = index;
                        }
                        creatTask();
                    }
                });
                return convertView;
            } else if (i == 4){
                map01 = list.get(position).get(0);
                for (String value : map01.values()){
                    holder.btn01.setText(value);
                }
                map02 = list.get(position).get(1);
                for (String value : map02.values()){
                    holder.btn02.setText(value);
                }
                map03 = list.get(position).get(2);
                for (String value : map03.values()){
                    holder.btn03.setText(value);
                }
                map04 = list.get(position).get(3);
                for (String value : map04.values()){
                    holder.btn04.setText(value);
                }
                holder.btn01.setVisibility(View.VISIBLE);
                holder.btn02.setVisibility(View.VISIBLE);
                holder.btn03.setVisibility(View.VISIBLE);
                holder.btn04.setVisibility(View.VISIBLE);
                holder.btn01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Iterator it = list.get(position).get(0).keySet().iterator();
                        while(it.hasNext()){
                            Object key = it.next();
                            sub_category = (String)key;
                            category = index;
                        }
                        creatTask();
                    }
                });
                holder.btn02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Iterator it = list.get(position).get(1).keySet().iterator();
                        while(it.hasNext()){
                            Object key = it.next();
                            sub_category = (String)key;
                            category = index;
                        }
                        creatTask();
                    }
                });
                holder.btn03.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Iterator it = list.get(position).get(2).keySet().iterator();
                        while(it.hasNext()){
                            Object key = it.next();
                            sub_category = (String)key;
                            category = index;
                        }
                        creatTask();
                    }
                });
                holder.btn04.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Iterator it = list.get(position).get(3).keySet().iterator();
                        while(it.hasNext()){
                            Object key = it.next();
                            sub_category = (String)key;
                            category = index;
                        }
                        creatTask();
                    }
                });
                return convertView;
            }
            // Reached only for a row size outside one to four; the view comes back with buttons
            // two to four hidden and button one as last bound.
            return convertView;
        }

        class ViewHolder{
            Button btn01;
            Button btn02;
            Button btn03;
            Button btn04;
        }
    }
}
