/*
 * Shows a fixed expandable list of help topics, built in code without any network request. init
 * fills six group titles and a parallel list of child entries for each group. It then hands both
 * lists, plus an empty colour list, to BorrowingExpandablelistAdapter. onResume and onPause report
 * the page to analytics under the name "webview".
 */
package com.elberex.assist;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.elberex.adapter.BorrowingExpandablelistAdapter;
import com.elberex.utility.AndroidTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BorrowingDetailsActivity extends BaseActivity {
    private ExpandableListView borrowing_exlistview;
    private List<String> groupArray;
    /**
     * Child entries per group, matched by index: childArray.get(i) belongs to groupArray.get(i). A
     * different adding order would put entries under the wrong heading.
     */
    private List<List<String>> childArray;
    private BorrowingExpandablelistAdapter adapter;
    private List<Integer> color_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrowing_details);
        setStatusBarColor(R.color.topbar_bg);
        setTopbarLeftBackBtn();
        setTopbarTitle(R.string.borrowing_requirements, null);
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidTool.isAddTime("webview");
        MobclickAgent.onPageStart("webview");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("webview");
        MobclickAgent.onPause(this);
    }

    private void init() {
        groupArray = new ArrayList<>();
        groupArray.add("借款相关");
        groupArray.add("还款相关");
        groupArray.add("西瓜额度");
        groupArray.add("预期说明");
        groupArray.add("合同条约");
        groupArray.add("联系客服");
        // Each of the six groups gets its own list of five entries, all with the same question
        // text.
        childArray = new ArrayList<>();
        List<String> child1 = new ArrayList<>();
        child1.add("西瓜的信用的额度是否可以重复使用");
        child1.add("西瓜的信用的额度是否可以重复使用");
        child1.add("西瓜的信用的额度是否可以重复使用");
        child1.add("西瓜的信用的额度是否可以重复使用");
        child1.add("西瓜的信用的额度是否可以重复使用");
        List<String> child2 = new ArrayList<>();
        child2.add("西瓜的信用的额度是否可以重复使用");
        child2.add("西瓜的信用的额度是否可以重复使用");
        child2.add("西瓜的信用的额度是否可以重复使用");
        child2.add("西瓜的信用的额度是否可以重复使用");
        child2.add("西瓜的信用的额度是否可以重复使用");
        List<String> child3 = new ArrayList<>();
        child3.add("西瓜的信用的额度是否可以重复使用");
        child3.add("西瓜的信用的额度是否可以重复使用");
        child3.add("西瓜的信用的额度是否可以重复使用");
        child3.add("西瓜的信用的额度是否可以重复使用");
        child3.add("西瓜的信用的额度是否可以重复使用");
        List<String> child4 = new ArrayList<>();
        child4.add("西瓜的信用的额度是否可以重复使用");
        child4.add("西瓜的信用的额度是否可以重复使用");
        child4.add("西瓜的信用的额度是否可以重复使用");
        child4.add("西瓜的信用的额度是否可以重复使用");
        child4.add("西瓜的信用的额度是否可以重复使用");
        List<String> child5 = new ArrayList<>();
        child5.add("西瓜的信用的额度是否可以重复使用");
        child5.add("西瓜的信用的额度是否可以重复使用");
        child5.add("西瓜的信用的额度是否可以重复使用");
        child5.add("西瓜的信用的额度是否可以重复使用");
        child5.add("西瓜的信用的额度是否可以重复使用");
        List<String> child6 = new ArrayList<>();
        child6.add("西瓜的信用的额度是否可以重复使用");
        child6.add("西瓜的信用的额度是否可以重复使用");
        child6.add("西瓜的信用的额度是否可以重复使用");
        child6.add("西瓜的信用的额度是否可以重复使用");
        child6.add("西瓜的信用的额度是否可以重复使用");
        // The add order must follow groupArray's order, as the adapter pairs them by position.
        childArray.add(child1);
        childArray.add(child2);
        childArray.add(child3);
        childArray.add(child4);
        childArray.add(child5);
        childArray.add(child6);
        // Left empty, so the adapter receives no colours from this screen.
        color_list = new ArrayList<>();
        borrowing_exlistview = (ExpandableListView) findViewById(R.id.borrowing_exlistview);
        adapter = new BorrowingExpandablelistAdapter(BorrowingDetailsActivity.this, groupArray, childArray, color_list);
        // The lists are not changed after this point, so the adapter is never notified of updates.
        borrowing_exlistview.setAdapter(adapter);

    }


}
