/*
 * Dialog that shows a given layout, closes itself when the cancel row is tapped, and lets the
 * caller append centered text rows to the parent_linear container. The context-only constructor
 * uses the create-task panel, and the other constructor takes a theme and a layout. Views are
 * looked up in init, which runs from onCreate, so setData works only once the dialog has been
 * shown. A tap on the borrowing row reports the fixed position 1 through PositionListener.
 */
package com.elberex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberex.assist.R;

import java.util.List;

public class CreateTaskDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "CreateTaskDialog";
    private int layoutRes;
    private LinearLayout panrtenLinear;
    private Context context;

    /**
     * onCreate passes layoutRes to setContentView; the context-only constructor uses the create-task panel.
     */
    public CreateTaskDialog(Context context, int theme, int layoutRes) {
        super(context, theme);
        this.layoutRes = layoutRes;
        this.context = context;
    }

    public CreateTaskDialog(Context context) {
        super(context);
        this.layoutRes = R.layout.popupwindow_createtask;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        init();
    }

    private void init() {
        Log.e(TAG, "init: 777777777777777");
        // Container that setData fills; it stays null until onCreate has run.
        panrtenLinear = (LinearLayout) findViewById(R.id.parent_linear);

        RelativeLayout pop_cancel_relative = (RelativeLayout) findViewById(R.id.pop_cancel_relative);
        // Here only the cancel row gets this dialog as its click listener, so the other onClick
        // cases fire only for views wired the same way.
        pop_cancel_relative.setOnClickListener(this);

    }

    /**
     * Appends one row per string and never clears earlier rows, so two calls show both lists. An
     * empty list adds nothing, and a null list throws.
     */
    public void setData(List<String> datas) {
        Log.e(TAG, "init: 88888888888");
        for (int i = 0; i < datas.size(); i++) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            // These params center the text inside its row; the row itself is added with the
            // container's default params.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeLayout.setBackgroundResource(R.color.white);

            TextView textView = new TextView(context);
            textView.setText(datas.get(i));
            textView.setTextColor(context.getResources().getColor(R.color.coupon_text));
            textView.setTextSize(16f);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(lp);
            relativeLayout.addView(textView);
            panrtenLinear.addView(relativeLayout);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.pop_money_relative:
                Log.e(TAG, "onClick: 赚钱");
                break;
            case R.id.pop_used_relative:
                Log.e(TAG, "onClick: 二手");
                break;
            case R.id.pop_delivery_relative:
                Log.e(TAG, "onClick: 快递");
                break;
            case R.id.pop_cancel_relative:
                dismiss();
                break;
            case R.id.pop_borrowing_relative:
                // Calls the listener without a null check, so setPositionListener must be called
                // before this row can be tapped.
                positionListener.getPosition(1);
                break;
            default:
                break;
        }
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public PositionListener positionListener;

    public interface PositionListener {
        void getPosition(int position);
    }
}
