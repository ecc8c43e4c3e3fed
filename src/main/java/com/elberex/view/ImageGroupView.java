/*
 * Vertical grid of images loaded with Glide from URLs built from a list of strings. The layout
 * follows the count: one image spans the width at 240 dp tall, two or four go two per row at 160
 * dp, and any other count three per row at 80 dp. Each row is a horizontal LinearLayout, and a tap
 * reports the image's index through ImgIndexListeren. Image sizes use the width recorded in the
 * last onLayout.
 */
package com.elberex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ImageGroupView extends LinearLayout {
    private int width, imgWidth, imgHeight, countRow;//每一行有几个img
    //根据urls的数量计算图片宽高和每行个数
    private Context mContext;
    /**
     * Given in dp and converted to px in the constructor; setmMargin also converts, and getmMargin
     * returns px. Changing it does not rebuild the grid.
     */
    private int mMargin = 10;
    private List<String> mUrls = new ArrayList<>();
    private ImgIndexListeren mImgIndexListeren;

    public ImageGroupView(Context context) {
        this(context, null);
    }

    public ImageGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        //纵向
        setOrientation(VERTICAL);
        mMargin = dp2px(mContext, mMargin);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only records the width; a later initView picks it up, and a layout pass alone does not
        // rebuild the grid.
        width = getWidth();
    }

    public void initView() {
        // The build is posted so it runs after the pending layout has set width, and it clears the
        // grid itself, so several updates in one frame leave one grid. On an empty list, nothing is drawn.
        post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                if (mUrls.size() == 0)
                    return;
                if (mUrls.size() == 1) { //一张照片,宽-边距*2
                    // With a width of 1080 and a 30 px margin: one image is 1020 wide, two per row
                    // (1080 - 90) / 2 = 495, and three per row (1080 - 120) / 3 = 240.
                    imgWidth = (width - mMargin * 2);
                    imgHeight = dp2px(mContext, 240);
                    countRow = 1;
                } else if (mUrls.size() == 2 || mUrls.size() == 4) { //两张或四张照片,每行两张
                    imgWidth = (width - mMargin * 3) / 2;
                    imgHeight = dp2px(mContext, 160);
                    countRow = 2;
                } else { //其他情况每行三张小图
                    imgWidth = (width - mMargin * 4) / 3;
                    imgHeight = dp2px(mContext, 80);
                    countRow = 3;
                }
                //行数
                int imgRow = mUrls.size() % countRow == 0 ? mUrls.size() / countRow : mUrls.size() / countRow + 1;
                LinearLayout linearLayout = null;
                for (int i = 0; i < mUrls.size(); i++) {
                    if (i == 0 || i % countRow == 0) { //是第一个或者刚换行时,创建
                        linearLayout = new LinearLayout(mContext);
                        linearLayout.setOrientation(HORIZONTAL);
                        linearLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    final ImageView img = new ImageView(mContext);
                    // Copies the loop index so each click listener reports its own image's index.
                    final int finalI = i;
                    img.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mImgIndexListeren != null) {
                                mImgIndexListeren.getPosition(finalI);  //index
                            }
                        }
                    });
                    LayoutParams params = new LayoutParams(imgWidth, imgHeight);
                    params.leftMargin = mMargin;
                    params.topMargin = mMargin;
                    // 1 % countRow is 0 only when countRow is 1, so only the single-image case
                    // gets a right margin.
                    if ((1 % countRow + i) == 0) { // 仅单列时第一张设置右边距
                        params.rightMargin = mMargin;
                    }
                    int currentRow;
                    // Row of image i, counted from 1: for i = 4 with 3 per row, 5 % 3 is 2, so the
                    // row is 5 / 3 + 1 = 2. Images in the last row get a bottom margin.
                    if ((i + 1) % countRow == 0) { // 当前图片所在行
                        currentRow = (i + 1) / countRow;
                    } else {
                        currentRow = (i + 1) / countRow + 1;
                    }
                    if (currentRow == imgRow) {
                        params.bottomMargin = mMargin;
                    }
                    img.setLayoutParams(params);
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(mContext).load("https://images.example/%40" + mUrls.get(i) + "-center300").into(img);
                    linearLayout.addView(img);
                    // Each row is added to this view once, when its first image is placed.
                    if (linearLayout.getParent() == null) { //还没有添加到父容器
                        addView(linearLayout);
                    }
                }
            }
        });


    }

    //dp---px
    public int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Returns the internal list itself; edits made through it show only after the next initView.
     */
    public List<String> getmUrls() {
        return mUrls;
    }

    /**
     * Replaces the contents and rebuilds; setmUrl instead appends one URL and rebuilds.
     */
    public void setmUrls(List<String> mUrls) {
        this.mUrls.clear();
        this.mUrls.addAll(mUrls);
        initView();
    }

    public void setmUrl(String mUrl) {
        this.mUrls.add(mUrl);
        initView();
    }

    public int getmMargin() {
        return mMargin;
    }

    public void setmMargin(int mMargin) {
        this.mMargin = dp2px(mContext, mMargin);
    }

    public void setImgIndexListeren(ImgIndexListeren mImgIndexListeren) {
        this.mImgIndexListeren = mImgIndexListeren;
    }

    public interface ImgIndexListeren {
        void getPosition(int position);//回调
    }
}
