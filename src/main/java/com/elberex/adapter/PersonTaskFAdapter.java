/*
 * Binds task entries (ExpressBean) from the inherited data list into express_item rows, using the
 * inherited mContext for inflation, Glide image loads and click handling. Each bind fills the text
 * fields, loads the pendant and a circle-cropped avatar, toggles the VIP and recommended badges,
 * caps the comment count and labels the action button by task type. The action button starts with
 * a listener that checks login on every tap; once logged in, it swaps in a listener chosen from
 * the task owner, task type and the stored is_cash value and runs it at once. Those handlers call
 * the PTaskFragment given to the constructor and cast mContext to PersonActivity, so the context
 * must be that activity.
 */
package com.elberex.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.ViewHolder.BaseRecyclerViewHolder;
import com.elberex.assist.LoginActivity;
import com.elberex.assist.PersonActivity;
import com.elberex.assist.R;
import com.elberex.bean.ExpressBean;
import com.elberex.fragment.PTaskFragment;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.view.CircleTransformt;

public class PersonTaskFAdapter extends BaseRecyclerAdapter<BaseRecyclerViewHolder, ExpressBean> {

    /**
     * Receives showPopupWindow calls from the action button's handlers; it is set once in the
     * constructor.
     */
    private PTaskFragment fragment;


    public PersonTaskFAdapter(PTaskFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public BaseRecyclerViewHolder mOnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.express_item, parent, false);
        return new BaseRecyclerViewHolder(view);
    }

    @Override
    public void mOnBindViewHolder(final BaseRecyclerViewHolder holder, final int position) {
        TextView task_desc_tv = holder.getTextView(R.id.task_desc);
        TextView task_address_tv = holder.getTextView(R.id.task_address);
        TextView task_limit_time_tv = holder.getTextView(R.id.task_limit_time);
        TextView user_name_tv = holder.getTextView(R.id.tv_user_name);
        TextView user_school_tv = holder.getTextView(R.id.tv_user_school);
        final TextView comment_count_tv = holder.getTextView(R.id.tv_comment_count);
        TextView task_price_tv = holder.getTextView(R.id.task_price);
        ImageView user_icon_img = holder.getImageView(R.id.user_icon_img);
        ImageView user_gender_img = holder.getImageView(R.id.user_gender_img);
        final Button get_btn = holder.getButton(R.id.get_btn);
        Button type_btn = holder.getButton(R.id.type_btn);
        RelativeLayout owner_icon_re = (RelativeLayout) holder.getView(R.id.user_icon_relative);
        final LinearLayout commentLin = (LinearLayout) holder.getView(R.id.comment_lin);
        final ImageView vip_img = holder.getImageView(R.id.vip_iv);
        final TextView level_tv = holder.getTextView(R.id.level_tv);
        ImageView pendant_img = holder.getImageView(R.id.pendant_iv);
        final ImageView task_top_img = holder.getImageView(R.id.task_top);


        task_desc_tv.setText(data.get(position).getTask_desc());
        task_address_tv.setText(data.get(position).getTask_address());
        task_limit_time_tv.setText(data.get(position).getTask_limit());
        user_name_tv.setText(data.get(position).getUser_name());
        user_school_tv.setText(data.get(position).getUser_school());
        // The pendant URL is a fixed prefix followed by the bean's pendant path, and Glide loads
        // it asynchronously into pendant_img.
        Glide.with(mContext).load("https://cdn.taskhub.example/%40" + data.get(position).getPendant_url()).into(pendant_img);
        // Only the exact string "true" shows the VIP badge; any other value hides it, which also
        // clears a badge left on a recycled row.
        if (data.get(position).getIs_vip().equals("true")) {
            vip_img.setVisibility(View.VISIBLE);
        } else {
            vip_img.setVisibility(View.GONE);
        }

        level_tv.setText(data.get(position).getLevel());

        // Parsed here but used only by the comment count cap further down; a non-numeric count
        // throws NumberFormatException and stops the bind.
        int count = Integer.parseInt(data.get(position).getComment_count());
        // The avatar area only passes the event id "avatar" to AndroidTool.isAddLine and opens
        // nothing.
        owner_icon_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String event_id = "avatar";
                AndroidTool.isAddLine(event_id);
            }
        });


        // The first click decides which action the button gets from then on
        get_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login state and user id are read from SharedData on each tap rather than at bind
                // time, so logging in after the list is drawn takes effect on the next tap.
                boolean isLogin = SharedData.getInstance().isLogin();
                final String user_id = SharedData.getInstance().getString("user_id");
                // On the logged-out path LoginActivity opens and this listener stays in place, so
                // each tap checks login again until the user is logged in.
                if (!isLogin) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
                else {

                    // A task whose owner id equals the stored user id goes to the toast branch;
                    // for example, owner "7" with user "7" gets the toast, while owner "7" with
                    // user "9" goes on to the type check.
                    if (!data.get(position).getOwner_id().equals(user_id)) {

                        if (data.get(position).getTask_type().equals("sell")) {
                            // For a "sell" task, is_cash leads to the popup only when it is
                            // present, non-empty and not "true"; for example "false" gives the
                            // popup, while null, "" or "true" give the confirm dialog below.
                            if (SharedData.getInstance().getString("is_cash") != null && !SharedData.getInstance().getString("is_cash").isEmpty() &&
                                    !SharedData.getInstance().getString("is_cash").equals("true")) {


                                // The listener set here is run at once for this click, and it also
                                // handles every later click.
                                get_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String event_id = "help";
                                        AndroidTool.isAddLine(event_id);
                                        // Passes the row's task id, owner id, adapter position and
                                        // the fixed value 2 to the fragment.
                                        fragment.showPopupWindow(data.get(position).getTask_id(), data.get(position).getOwner_id(), position, 2);
                                    }
                                });

                            } else {


                                // In the confirm dialog each button reports its own event id and
                                // removes the dialog; the OK path does nothing more here.
                                get_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String event_id = "help";
                                        AndroidTool.isAddLine(event_id);
                                        ((PersonActivity) mContext).showAlertDlg("\u786e\u5b9a\u62a2\u4efb\u52a1\uff1f", R.string.ok, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        String event = "help_done";
                                                        AndroidTool.isAddLine(event);
                                                        ((PersonActivity) mContext).removeAlertDlg();
                                                    }
                                                },
                                                R.string.cancel, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        String event = "help_cancel";
                                                        AndroidTool.isAddLine(event);
                                                        ((PersonActivity) mContext).removeAlertDlg();
                                                    }
                                                }, true);
                                    }
                                });


                            }

                        } else {


                            // Any task type other than "sell" goes straight to the popup, whatever
                            // is_cash holds.
                            get_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String event_id = "help";
                                    AndroidTool.isAddLine(event_id);
                                    fragment.showPopupWindow(data.get(position).getTask_id(), data.get(position).getOwner_id(), position, 2);
                                }
                            });


                        }

                    } else {

                        // Once this is set, this click and every later one show the toast. Nothing
                        // switches the button back to the login check.
                        get_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((PersonActivity) mContext).showToast("\u60a8\u4e0d\u80fd\u62a2\u81ea\u5df1\u521b\u5efa\u7684\u4efb\u52a1\u54e6\uff01");
                            }
                        });

                    }
                    // Without this call the first logged-in tap would only swap listeners, and
                    // nothing visible would happen until a second tap.
                    get_btn.callOnClick();
                }
            }
        });

        // Counts above 99 show "99+": 150 becomes "99+", while 99 shows "99" and 0 shows "0".
        if (count > 99) {
            comment_count_tv.setText("99+");
        } else {
            comment_count_tv.setText(count + "");
        }
        task_price_tv.setText(data.get(position).getTask_price());

        // The avatar URL uses the same prefix as the pendant, and CircleTransformt crops the image
        // to a circle before display.
        Glide.with(mContext).load("https://cdn.taskhub.example/%40" + data.get(position).getAvatar_url()).transform(new CircleTransformt(mContext)).into(user_icon_img);
        // Calling equals on the literal keeps a null gender from throwing; null and any value
        // other than "female" show the boy icon.
        if ("female".equals(data.get(position).getGender())) {
            user_gender_img.setImageResource(R.mipmap.girl);
        } else {
            user_gender_img.setImageResource(R.mipmap.boy);
        }

        // A String switch throws NullPointerException on a null type. "sell" hides type_btn and
        // uses the rect background, and every other type shows type_btn with rectbuy; each branch
        // sets its own label, so a recycled row never keeps the wrong one.
        switch (data.get(position).getTask_type()) {
            case "sell":
                type_btn.setVisibility(View.GONE);
                get_btn.setBackgroundResource(R.drawable.rect);
                get_btn.setText("\u627eTa");
                break;

            default:
                type_btn.setVisibility(View.VISIBLE);
                get_btn.setText("\u5e2eTa");
                get_btn.setBackgroundResource(R.drawable.rectbuy);
                break;

        }

        // Only "true" shows the recommended marker, and a null value throws NullPointerException
        // from the String switch.
        switch (data.get(position).getRecommend()) {
            case "true":
                task_top_img.setVisibility(View.VISIBLE);
                break;
            default:
                task_top_img.setVisibility(View.GONE);
        }

    }
}
