package com.elberex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView of the task detail page, the content view of its pull-to-refresh frame.
 */
public class UserDefineScrollView extends ScrollView {

    public UserDefineScrollView(Context context) {
        super(context);
    }

    public UserDefineScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
