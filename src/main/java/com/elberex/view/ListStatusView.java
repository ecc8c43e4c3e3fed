package com.elberex.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Header or footer row of a pull-to-refresh list: a spinner and a text that follow the refresh
 * status. Lists hide it with a negative padding of -height.
 */
public class ListStatusView extends LinearLayout {

    public enum RefreshStatus { normal, willrefresh, refreshing }

    /** Height of the row in pixels, fixed when the view is made. */
    public int height;
    private RefreshStatus refreshStatus;
    private String pullText = "", releaseText = "", loadingText = "";
    private ProgressBar progressBar;
    private TextView textView;

    public ListStatusView(Context context) {
        super(context);
        height = (int) (50 * getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(height / 5, 0, 0, 0);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        setRefreshStatus(RefreshStatus.normal);
    }

    public void setStatusStrings(String pullText, String releaseText, String loadingText) {
        this.pullText = pullText;
        this.releaseText = releaseText;
        this.loadingText = loadingText;
        setRefreshStatus(refreshStatus);
    }

    public RefreshStatus getRefreshStatus() {
        return refreshStatus;
    }

    public void setRefreshStatus(RefreshStatus status) {
        refreshStatus = status;
        progressBar.setVisibility(status == RefreshStatus.refreshing ? View.VISIBLE : View.GONE);
        textView.setText(status == RefreshStatus.normal ? pullText
                : status == RefreshStatus.willrefresh ? releaseText : loadingText);
    }
}
