/*
 * Horizontal row of up to seven round images, each loaded with Glide from a fixed URL prefix plus
 * one list entry, followed by a "+count" label when count is not zero. setData copies the strings
 * and rebuilds the whole row through initView; the constructors run the same build on an empty
 * list.
 */
package com.elberex.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.List;

public class HorizontalView extends LinearLayout {
    private List<String> data;
    private Context mContext;
    private int count = 0;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        //横向
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        data = new ArrayList<>();
        initView();
    }

    public HorizontalView(Context context) {
        this(context, null);
    }

    public HorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * count is shown as given and is not derived from the list size. The list is copied, so later
     * changes to the caller's list appear only after another setData.
     */
    public void setData(List<String> data, int count) {
        this.data.clear();
        this.data.addAll(data);
        this.count = count;
        initView();
    }

    private void initView() {
        // Clears the previous build, so each call leaves exactly one row.
        removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            // Entries past the seventh are dropped, so only indexes 0 to 6 are drawn.
            if (i >= 7)
                break;
            final ImageView img = new ImageView(mContext);
            LayoutParams params = new LayoutParams(dp2px(getContext(), 40), dp2px(getContext(), 40));
            // The margin goes only between images, so the row has no leading gap.
            if (i > 0)
                params.leftMargin = dp2px(mContext, 4);
            img.setLayoutParams(params);
            Glide.with(getContext()).load("https://images.example/%40" + data.get(i)).asBitmap().centerCrop().into(new BitmapImageViewTarget(img) {
                @Override
                protected void setResource(Bitmap resource) {
                    // Once the bitmap arrives, it is replaced by a circular drawable made from the
                    // same bitmap.
                    super.setResource(resource);
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    img.setImageDrawable(circularBitmapDrawable);
                }
            });
            addView(img);
        }
        // With count 0 no label is added; the label is 30 dp square beside the 40 dp images.
        if (count != 0) {
            TextView lastView = new TextView(getContext());
            LayoutParams params = new LayoutParams(dp2px(getContext(), 30), dp2px(getContext(), 30));
            params.leftMargin = dp2px(mContext, 4);
            lastView.setLayoutParams(params);
            lastView.setGravity(Gravity.CENTER);
            lastView.setText("+" + count);
            addView(lastView);
        }
    }

    //dp---px
    public int dp2px(Context mContext, int dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5 + 0.5 = 5.0, which becomes
        // 5.
        return (int) (dp * density + 0.5);
    }
}
