/*
 * Shows the image paths of a topic as a grid of thumbnails. Each cell is a square sized to one
 * third of the screen width minus 20dp. The height of the ImageView inside it depends on how many
 * images there are. The constructor reads the display metrics once, and mOnCreateViewHolder uses
 * them for every cell.
 */
package com.elberex.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.elberex.ViewHolder.BaseRecyclerViewHolder;
import com.elberex.assist.R;

public class NewTopicImgAdapter extends BaseRecyclerAdapter<BaseRecyclerViewHolder,String>{

    private Activity mActivity;
    private DisplayMetrics dm;

    public NewTopicImgAdapter(Activity activity){
        this.mActivity=activity;
        dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public BaseRecyclerViewHolder mOnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_newtopic_img_item, parent, false);
        // The cell side is (widthPixels minus 20dp) divided by 3. For example, a screen 1080
        // pixels wide at density 3 gives (1080 - 60) / 3 = 340 pixels.
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams((dm.widthPixels-dp2px(mContext, 20))/3,(dm.widthPixels-dp2px(mContext, 20))/3);
        view.setLayoutParams(lp);
        return new BaseRecyclerViewHolder(view);
    }

    @Override
    public void mOnBindViewHolder(BaseRecyclerViewHolder holder, final int position) {
        final ImageView topicIv=holder.getImageView(R.id.item_topic_iv);

        // One image is drawn 240dp tall. Two or four images are drawn 120dp tall, and any other
        // count is drawn 80dp tall.
        if (data.size()<2) {
            topicIv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(mContext,240)));
        } else if (data.size() == 2 ||data.size() == 4) {
            topicIv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(mContext,120)));
        } else {
            topicIv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(mContext,80)));
        }

        // The image path is read through getAdapterPosition rather than the position parameter,
        // and loaded as its "-thumb128" variant.
        Glide.with(mContext).load(Uri.parse("https://cdn.app.example/%40"+data.get(holder.getAdapterPosition())+"-thumb128")).into(topicIv);
        // Posting to the view runs this after layout, so the logged width and height are the
        // measured values rather than zero.
        topicIv.post(new Runnable() {
            @Override
            public void run() {
                Log.e("topicIv",topicIv.getWidth()+"==="+topicIv.getHeight());
            }
        });
    }


    /**
     * dp2px multiplies dp by the screen density and adds 0.5 before the int cast truncates, which
     * rounds to the nearest pixel. For example, 20dp at density 2.625 gives 52.5 + 0.5, which
     * becomes 53.
     */
    public int dp2px(Context mContext,int dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }


}
