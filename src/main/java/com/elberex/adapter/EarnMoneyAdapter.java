/*
 * Binds a list of MoneyBean tasks to list rows in one of two layouts: a grid layout showing up to
 * four thumbnails, and a big layout for a task with exactly one image URL. getView picks the
 * layout through getItemViewType and reuses rows through holder objects stored in each view's tag.
 * It fills in text and images, then wires clicks that open task details, the owner's profile, the
 * photo viewer, the login screen or the seize flow in MainActivity. The seize request runs through
 * a TaskManager that calls back into taskWorking and taskComplete on this adapter, and a
 * successful seize removes the task's row. The login flag and user id are cached in fields, read
 * in the constructor and again in setLoginRefresh, and every change to the list is followed by
 * notifyDataSetChanged.
 */
package com.elberex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.squareup.picasso.Picasso;
import com.elberex.assist.LoginActivity;
import com.elberex.assist.MainActivity;
import com.elberex.assist.PersonActivity;
import com.elberex.assist.PhotoActivity;
import com.elberex.assist.R;
import com.elberex.assist.TaskDetailActivity;
import com.elberex.bean.MoneyBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.TaskManager;
import com.elberex.utility.WebTool;
import com.elberex.view.RoundTransform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TaskListener so that the TaskManager created in the constructor reports back to this
 * adapter. The list is stored by reference, not copied. setDatas, getTask, setComment and
 * taskComplete therefore change the caller's list as well, and the caller should not change it
 * without calling notifyDataSetChanged.
 */
public class EarnMoneyAdapter extends BaseAdapter implements TaskListener {
    /**
     * View type codes returned by getItemViewType. They must stay 0 and 1, because getView
     * switches on the literals 0 and 1, and getViewTypeCount returns 2, which requires every type
     * to fall between 0 and 1.
     */
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;

    private List<MoneyBean> list; // 信息集合
    private LayoutInflater mInflater; // 视图容器
    /**
     * Compared with each task's owner id so users cannot seize their own tasks, and sent as
     * action_user_id in the seize request. It holds whatever was stored when the constructor or
     * setLoginRefresh last ran.
     */
    private String user_id;
    private Context context;
    /**
     * Rows bound while this is false get a login redirect instead of the seize actions. Because it
     * is cached, rows keep the old behaviour until setLoginRefresh reads it again and rebinds
     * them.
     */
    private boolean isLogin; //判断是否登陆了
    /**
     * Sends the seize request. It was created with this adapter as listener, so the reply for a
     * "gettask" call arrives in taskComplete along with the same parameter array.
     */
    private TaskManager taskManager;

    public EarnMoneyAdapter(Context context,
                            List<MoneyBean> list) { // 构造器

        this.list = list;
        this.context = context;
        // Login state and user id are read once here; a later login changes nothing in this
        // adapter until setLoginRefresh runs.
        isLogin = SharedData.getInstance().isLogin();
        mInflater = LayoutInflater.from(context);
        taskManager = new TaskManager(this);
        user_id = SharedData.getInstance().getString("user_id");
    }

    /**
     * Appends the new items after the existing ones instead of replacing them, so loading page
     * after page grows the list. Duplicates are not filtered, so the caller must pass only new
     * items.
     */
    public void setDatas(List<MoneyBean> mdata) {
        list.addAll(mdata);
        this.notifyDataSetChanged();
    }

    /**
     * Reads login state and user id again and rebinds every visible row. This swaps the
     * login-redirect listeners for the comment and seize listeners after a login, and back again
     * after a logout.
     */
    public void setLoginRefresh() {
        isLogin = SharedData.getInstance().isLogin();
        user_id = SharedData.getInstance().getString("user_id");
        this.notifyDataSetChanged();
    }

    /**
     * Removes the row at position and redraws. position must lie between 0 and getCount() minus 1,
     * or List.remove throws IndexOutOfBoundsException. Every row after it moves up by one.
     */
    public void getTask(int position){
        list.remove(position);
        this.notifyDataSetChanged();
    }

    public int getCount() {
        // Both branches give list.size(), so an empty list yields 0 rows.
        return list.size() != 0 ? list.size() : 0;
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Row ids are plain positions, so a row's id changes when a row before it is removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the new count as a string. getView parses it with Integer.parseInt, so num must be a
     * decimal integer string; for example, "120" later shows as 99+.
     */
    public void setComment(int position, String num) {
        list.get(position).setComment_count(num);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A task with exactly one image URL gets TYPE_2 (1), the big layout. Any other count, 0 or
        // 2 to 4, gets TYPE_1 (0), the grid. For example, three URLs give 0 and one URL gives 1.
        // The URL list must not be null.
        int size = list.get(position).getUrllist().size();
        if (size == 1) return TYPE_2;
        return TYPE_1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) { // 书写适配器的重点
        ViewHolder holder = null;
        ViewHolderBig holderbig = null;
        int type = this.getItemViewType(position);
        // A new view looks up its children once and keeps them in a holder stored as the tag. A
        // recycled view just reads the holder back, which saves a findViewById pass on every
        // scroll.
        if (view == null) {
            switch (type) {
                case 0:
                    holder = new ViewHolder();
                    view = mInflater.inflate(R.layout.earn_money_item, null);
                    holder.tv_task_name = (TextView) view.findViewById(R.id.task_name);
                    holder.tv_address = (TextView) view.findViewById(R.id.task_address);
                    holder.tv_limit = (TextView) view.findViewById(R.id.task_limit_time);
                    holder.tv_user_name =  view.findViewById(R.id.tv_user_name);
                    holder.tv_user_school =  view.findViewById(R.id.tv_user_school);
                    holder.tv_comment_count =  view.findViewById(R.id.tv_comment_count);
                    holder.tv_price =  view.findViewById(R.id.task_price);
                    holder.iv_avatar =  view.findViewById(R.id.user_icon_img);
                    holder.iv_gender =  view.findViewById(R.id.user_gender_img);
                    holder.btn =  view.findViewById(R.id.get_btn);


                    // The four thumbnail slots and their container goods_re. setBitlist3 fills
                    // them for rows with two to four images.
                    holder.iv_one = view.findViewById(R.id.iv_one);
                    holder.iv_two = view.findViewById(R.id.iv_two);
                    holder.iv_three = view.findViewById(R.id.iv_three);
                    holder.iv_four = view.findViewById(R.id.iv_four);
                    holder.iv_lin = view.findViewById(R.id.goods_lin);
                    holder.type_btn = view.findViewById(R.id.type_btn);
                    holder.iv_re = view.findViewById(R.id.goods_re);
                    holder.iv_bigone = view.findViewById(R.id.big_iv_one);
                    holder.iv_done = view.findViewById(R.id.iv_done);
                    holder.tv01 = view.findViewById(R.id.tv02);
                    holder.com_lin = view.findViewById(R.id.comment_lin);
                    holder.iv_top = view.findViewById(R.id.task_top);
                    holder.iv_vip = view.findViewById(R.id.vip_iv);
                    holder.pendant_iv = view.findViewById(R.id.pendant_iv);
                    holder.tv_level = view.findViewById(R.id.level_tv);

                    view.setTag(holder);

                    break;

                case 1:
                    holderbig = new ViewHolderBig();
                    // The big layout has no thumbnail row; its single image goes into big_iv_one,
                    // which setbitlist2 fills.
                    view = mInflater.inflate(R.layout.earn_money_itembig, null);
                    holderbig.tv_task_name =  view.findViewById(R.id.task_name);
                    holderbig.tv_address =  view.findViewById(R.id.task_address);
                    holderbig.tv_limit =  view.findViewById(R.id.task_limit_time);
                    holderbig.tv_user_name =  view.findViewById(R.id.tv_user_name);
                    holderbig.tv_user_school =  view.findViewById(R.id.tv_user_school);
                    holderbig.tv_comment_count =  view.findViewById(R.id.tv_comment_count);
                    holderbig.tv_price =  view.findViewById(R.id.task_price);
                    holderbig.iv_avatar =  view.findViewById(R.id.user_icon_img);
                    holderbig.iv_gender =  view.findViewById(R.id.user_gender_img);
                    holderbig.btn =  view.findViewById(R.id.get_btn);
                    holderbig.type_btn = view.findViewById(R.id.type_btn);
                    holderbig.iv_re = view.findViewById(R.id.goods_re);
                    holderbig.iv_bigone = view.findViewById(R.id.big_iv_one);
                    holderbig.iv_done = view.findViewById(R.id.iv_done);
                    holderbig.tv01 = view.findViewById(R.id.tv02);
                    holderbig.com_lin = view.findViewById(R.id.comment_lin);
                    holderbig.iv_top = view.findViewById(R.id.task_top);
                    holderbig.iv_vip = view.findViewById(R.id.vip_iv);
                    holderbig.tv_level = view.findViewById(R.id.level_tv);
                    holderbig.pendant_iv = view.findViewById(R.id.pendant_iv);
                    view.setTag(holderbig);

                    break;
            }

        } else {
            switch (type) {
                case 0:
                    holder = (ViewHolder) view.getTag();
                    break;
                case 1:
                    holderbig = (ViewHolderBig) view.getTag();
                    break;
            }

        }
        // New lists on every bind. xx holds one slot per grid thumbnail and bigBitmaps holds the
        // big image. The Glide callbacks fill them and the photo clicks pass them to
        // PhotoActivity. Creating them per bind keeps a recycled row from handing over the bitmaps
        // of the row it showed before.
        final ArrayList<Bitmap> xx = new ArrayList<Bitmap>();
        final ArrayList<Bitmap> bigBitmaps = new ArrayList<Bitmap>();
        switch (type) {
            case 0:

                // Opens the task details. Every going row replaces this listener further down. A
                // done row keeps it, but its button is made non-clickable in the done branch.
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TaskDetailActivity.class);
                        intent.putExtra("task_id", list.get(position).getTask_id());
                        // The position goes as a string extra; for example, row 7 sends "7".
                        intent.putExtra("position", ""+position);
                        mInflater.getContext().startActivity(intent);
                    }
                });

                holder.tv_task_name.setText(list.get(position).getTask_desc());
                holder.tv_address.setText(list.get(position).getTask_address());
                holder.tv_limit.setText(list.get(position).getTask_limit());
                holder.tv_user_name.setText(list.get(position).getUser_name());
                holder.tv_user_school.setText(list.get(position).getUser_school());
                // The pendant frame loads through Glide, and the avatar loads through Picasso with
                // RoundTransform. Both append the bean's path to the same host prefix.
                Glide.with(context).load("https://cdn.taskhub.example/%40" + list.get(position).getPendant_url()).into(holder.pendant_iv);
                // Shows at most two digits. For example, "150" parses to 150, which is more than
                // 99, so the row shows 99+, while "42" is shown unchanged. A count that is not a
                // number makes parseInt throw NumberFormatException.
                if (Integer.parseInt(list.get(position).getComment_count()) > 99) {
                    holder.tv_comment_count.setText("99+");
                } else {
                    holder.tv_comment_count.setText(list.get(position).getComment_count());
                }
                holder.tv_price.setText(list.get(position).getTask_price());
                Picasso.with(context).load("https://cdn.taskhub.example/%40" + list.get(position).getAvatar_url()).transform(new RoundTransform()).into(holder.iv_avatar);
                // Tapping the avatar opens the profile of the task's owner, not of the current
                // user.
                holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AndroidTool.isAddLine("avatar");
                        Intent intent = new Intent(context, PersonActivity.class);
                        intent.putExtra("user_id", list.get(position).getOwner_id());
                        context.startActivity(intent);
                    }
                });

                // The constant goes first, so a null gender does not throw; null or any value
                // other than female shows the boy icon.
                if ("female".equals(list.get(position).getGender())) {
                    holder.iv_gender.setImageResource(R.mipmap.girl);
                } else {

                    holder.iv_gender.setImageResource(R.mipmap.boy);
                }
                // is_vip is a string flag. Only the exact text "true" shows the badge, and it is
                // hidden otherwise, so a recycled row never keeps an old badge.
                if (list.get(position).getIs_vip().equals("true")) {
                    holder.iv_vip.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_vip.setVisibility(View.GONE);
                }
                holder.tv_level.setText(list.get(position).getLevel());
                // A sell task hides type_btn and uses the rect background with the sell label. Any
                // other type shows type_btn and the rectbuy background with the help label.
                if (list.get(position).getTask_type().equals("sell")) {
                    holder.type_btn.setVisibility(View.GONE);
                    holder.btn.setBackgroundResource(R.drawable.rect);
                    holder.btn.setText("找Ta");
                } else {
                    holder.type_btn.setVisibility(View.VISIBLE);
                    holder.btn.setText("帮Ta");
                    holder.btn.setBackgroundResource(R.drawable.rectbuy);
                }


                // A count of 0 hides the whole thumbnail block. Counts of 2, 3 and 4 show that
                // many slots and set the rest to INVISIBLE, which keeps their layout space. xx
                // first gets one null per image, because setBitlist3 stores each bitmap with
                // set(index), and that needs the slot to exist. For example, three URLs give xx
                // the contents [null, null, null], and the third load fills index 2.
                int size0 = list.get(position).getUrllist().size();
                if (size0 == 0) {

                    holder.iv_re.setVisibility(View.GONE);

                } else if (size0 == 2) {
                    holder.iv_re.setVisibility(View.VISIBLE);
                    holder.iv_one.setVisibility(View.VISIBLE);
                    holder.iv_two.setVisibility(View.VISIBLE);
                    holder.iv_three.setVisibility(View.INVISIBLE);
                    holder.iv_four.setVisibility(View.INVISIBLE);
                    xx.add(null);
                    xx.add(null);
                    setBitlist3(holder, size0, position, xx);
                } else if (size0 == 3) {
                    holder.iv_re.setVisibility(View.VISIBLE);
                    holder.iv_one.setVisibility(View.VISIBLE);
                    holder.iv_two.setVisibility(View.VISIBLE);
                    holder.iv_three.setVisibility(View.VISIBLE);
                    holder.iv_four.setVisibility(View.INVISIBLE);
                    xx.add(null);
                    xx.add(null);
                    xx.add(null);
                    setBitlist3(holder, size0, position, xx);
                } else if (size0 == 4) {

                    holder.iv_re.setVisibility(View.VISIBLE);
                    holder.iv_one.setVisibility(View.VISIBLE);
                    holder.iv_two.setVisibility(View.VISIBLE);
                    holder.iv_three.setVisibility(View.VISIBLE);
                    holder.iv_four.setVisibility(View.VISIBLE);
                    xx.add(null);
                    xx.add(null);
                    xx.add(null);
                    xx.add(null);
                    setBitlist3(holder, size0, position, xx);
                }


                // Only tasks in state going get the comment and seize actions. Any other state is
                // drawn as done by the else branch at the end of this block, which greys the row.
                if (list.get(position).getTask_state().equals("going")) {
                    holder.iv_done.setVisibility(View.GONE);
                    holder.tv01.setTextColor(context.getResources().getColor(R.color.yellow));
                    holder.tv_price.setTextColor(context.getResources().getColor(R.color.yellow));
                // Logged-in users get the comment shortcut and a seize action that depends on
                // ownership and task type.
                if (isLogin) {
                    holder.com_lin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AndroidTool.isAddLine("comment");
                            // Same as the detail button, plus a comment extra so the detail screen
                            // can tell it was opened from the comment area.
                            Intent intent = new Intent(mInflater.getContext(), TaskDetailActivity.class);
                            intent.putExtra("task_id", list.get(position).getTask_id());
                            intent.putExtra("comment", "comment");
                            intent.putExtra("position", ""+position);
                            mInflater.getContext().startActivity(intent);
                        }
                    });
                    // The owner id is compared with the cached user id. When they match, the user
                    // made this task and gets a toast instead of a seize action.
                    if (!list.get(position).getOwner_id().equals(user_id)) {
                        if (list.get(position).getTask_type().equals("sell")) {
                            // For a sell task, a stored is_cash value that is present, non-empty
                            // and not "true" (for example "false") opens MainActivity's popup. A
                            // missing value, an empty value or "true" falls to the else branch,
                            // which asks for confirmation and then sends the seize request
                            // directly.
                            if (SharedData.getInstance().getString("is_cash") != null && !SharedData.getInstance().getString("is_cash").isEmpty() && !SharedData.getInstance().getString("is_cash").equals("true")) {
                                holder.btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Each tap path passes a fixed label to
                                        // AndroidTool.isAddLine before it acts. The inflater's
                                        // context must be a MainActivity, or this cast throws
                                        // ClassCastException when the button is tapped.
                                        AndroidTool.isAddLine("help");
                                        ((MainActivity) mInflater.getContext()).showPopupWindow(list.get(position).getTask_id(), list.get(position).getOwner_id(), position, 0);

                                    }
                                });
                            }else{
                                holder.btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The confirm dialog comes from MainActivity. Both of its
                                        // buttons close it through removeAlertDlg before doing
                                        // anything else, so it does not stay on screen after
                                        // either choice.
                                        AndroidTool.isAddLine("help");
                                        ((MainActivity) mInflater.getContext()).showAlertDlg("确定抢任务？", R.string.ok, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AndroidTool.isAddLine("help_done");
                                                ((MainActivity) mInflater.getContext()).removeAlertDlg();
                                                // The task's ids go with the request. taskWorking
                                                // builds the URL from them and taskComplete removes
                                                // the row with that task id, wherever it sits then.
                                                taskManager.getContent("gettask", list.get(position).getOwner_id(), list.get(position).getTask_id());
                                            }
                                        }, R.string.cancel, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AndroidTool.isAddLine("help_cancel");
                                                ((MainActivity) mInflater.getContext()).removeAlertDlg();

                                            }
                                        }, true);
                                    }
                                });
                            }
                        } else {
                            // Tasks that are not sell tasks open the popup whatever is_cash holds.
                            holder.btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AndroidTool.isAddLine("help");
                                    ((MainActivity) mInflater.getContext()).showPopupWindow(list.get(position).getTask_id(), list.get(position).getOwner_id(), position, 0);
                                }
                            });
                        }

                    } else {
                        // Own task: the tap only shows a toast and sends nothing.
                        holder.btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MainActivity) mInflater.getContext()).showToast("您不能抢自己创建的任务哦！");

                            }
                        });
                    }
                } else {
                    // Logged out: the comment area loses its listener and the button opens
                    // LoginActivity. The result goes back to MainActivity under request code 204.
                    // These rows keep the login listener until setLoginRefresh rebinds them.
                    holder.com_lin.setOnClickListener(null);
                    holder.btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mInflater.getContext(), LoginActivity.class);
                            intent.putExtra("from", "mainactivity");
                            ((MainActivity) mInflater.getContext()).startActivityForResult(intent, 204);
                        }
                    });

                }

                // The top badge depends on a "true" recommend flag and appears only on going rows;
                // done rows hide it in the branch below.
                if (list.get(position).getRecommend().equals("true")) {
                    holder.iv_top.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_top.setVisibility(View.GONE);
                }
                } else {

                    // Done task: the badge is hidden, the comment area and button stop responding
                    // to taps, and the price, labels and background turn grey, with the done
                    // marker shown on top.
                    holder.iv_top.setVisibility(View.GONE);
                    holder.com_lin.setClickable(false);
                    holder.btn.setClickable(false);
                    holder.tv01.setTextColor(context.getResources().getColor(R.color.lightgray));
                    holder.iv_done.setVisibility(View.VISIBLE);
                    holder.btn.setBackgroundResource(R.drawable.rect_g);
                    holder.tv_price.setTextColor(context.getResources().getColor(R.color.lightgray));

                }

                break;

            case 1:
                // Same as the grid row's detail button, except that no position extra is sent from
                // the big layout.
                holderbig.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, TaskDetailActivity.class);
                        intent.putExtra("task_id", list.get(position).getTask_id());
                        mInflater.getContext().startActivity(intent);
                    }
                });

                // The fields are filled as in the grid row; only the holder class differs.
                holderbig.tv_task_name.setText(list.get(position).getTask_desc());
                holderbig.tv_address.setText(list.get(position).getTask_address());
                holderbig.tv_limit.setText(list.get(position).getTask_limit());
                holderbig.tv_user_name.setText(list.get(position).getUser_name());
                Glide.with(context).load("https://cdn.taskhub.example/%40" + list.get(position).getPendant_url()).into(holderbig.pendant_iv);
                holderbig.tv_user_school.setText(list.get(position).getUser_school());
                // Same 99+ cap as the grid row: "100" shows as 99+, and text that is not a number
                // throws.
                if (Integer.parseInt(list.get(position).getComment_count()) > 99) {
                    holderbig.tv_comment_count.setText("99+");
                } else {
                    holderbig.tv_comment_count.setText(list.get(position).getComment_count());
                }
                holderbig.tv_price.setText(list.get(position).getTask_price());
                // Same avatar and profile handling as the grid row.
                Picasso.with(context).load("https://cdn.taskhub.example/%40" + list.get(position).getAvatar_url()).transform(new RoundTransform()).into(holderbig.iv_avatar);

                holderbig.iv_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AndroidTool.isAddLine("avatar");
                        Intent intent = new Intent(context, PersonActivity.class);
                        intent.putExtra("user_id", list.get(position).getOwner_id());
                        context.startActivity(intent);
                    }
                });

                if ("female".equals(list.get(position).getGender())) {
                    holderbig.iv_gender.setImageResource(R.mipmap.girl);
                } else {

                    holderbig.iv_gender.setImageResource(R.mipmap.boy);
                }
                // Same string flag as the grid row; only "true" shows the VIP badge.
                if (list.get(position).getIs_vip().equals("true")) {
                    holderbig.iv_vip.setVisibility(View.VISIBLE);
                } else {
                    holderbig.iv_vip.setVisibility(View.GONE);
                }
                holderbig.tv_level.setText(list.get(position).getLevel());
                // Same sell or help styling as the grid row.
                if (list.get(position).getTask_type().equals("sell")) {
                    holderbig.type_btn.setVisibility(View.GONE);
                    holderbig.btn.setBackgroundResource(R.drawable.rect);
                    holderbig.btn.setText("找Ta");
                } else {
                    holderbig.type_btn.setVisibility(View.VISIBLE);
                    holderbig.btn.setText("帮Ta");
                    holderbig.btn.setBackgroundResource(R.drawable.rectbuy);
                }

                // The single image goes through setbitlist2, which appends to bigBitmaps, so that
                // list can start empty, unlike xx.
                setbitlist2(holderbig, position, bigBitmaps);

                // Same state split as the grid row. The else arm closing the recommend check after
                // it greys out non-going tasks.
                if (list.get(position).getTask_state().equals("going")) {
                    holderbig.iv_done.setVisibility(View.GONE);
                    holderbig.tv01.setTextColor(context.getResources().getColor(R.color.yellow));
                    holderbig.tv_price.setTextColor(context.getResources().getColor(R.color.yellow));

                // Same login, ownership and is_cash choices as the grid row. The comment intent
                // here also sends no position.
                if (isLogin) {
                    holderbig.com_lin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AndroidTool.isAddLine("comment");
                            Intent intent = new Intent(mInflater.getContext(), TaskDetailActivity.class);
                            intent.putExtra("task_id", list.get(position).getTask_id());
                            intent.putExtra("comment", "comment");
                            mInflater.getContext().startActivity(intent);
                        }
                    });
                    if (!list.get(position).getOwner_id().equals(user_id)) {
                        if (list.get(position).getTask_type().equals("sell")) {
                            // For example, is_cash "false" opens the popup, while a missing value
                            // or "true" goes to the confirm dialog and the seize request.
                            if (SharedData.getInstance().getString("is_cash") != null && !SharedData.getInstance().getString("is_cash").isEmpty() && !SharedData.getInstance().getString("is_cash").equals("true")) {
                                holderbig.btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AndroidTool.isAddLine("help");
                                        ((MainActivity) mInflater.getContext()).showPopupWindow(list.get(position).getTask_id(), list.get(position).getOwner_id(), position, 0);

                                    }
                                });
                            }else{
                                holderbig.btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AndroidTool.isAddLine("help");
                                        ((MainActivity) mInflater.getContext()).showAlertDlg("确定抢任务？", R.string.ok, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AndroidTool.isAddLine("help_done");
                                                ((MainActivity) mInflater.getContext()).removeAlertDlg();
                                                // Same as the grid row: the task's ids go with the
                                                // request.
                                                taskManager.getContent("gettask", list.get(position).getOwner_id(), list.get(position).getTask_id());
                                            }
                                        }, R.string.cancel, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AndroidTool.isAddLine("help_cancel");
                                                ((MainActivity) mInflater.getContext()).removeAlertDlg();

                                            }
                                        }, true);
                                    }
                                });
                            }
                        } else {
                            holderbig.btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AndroidTool.isAddLine("help");
                                    ((MainActivity) mInflater.getContext()).showPopupWindow(list.get(position).getTask_id(), list.get(position).getOwner_id(), position, 0);
                                }
                            });
                        }
                    } else {
                        // Own task: a toast only, as in the grid row.
                        holderbig.btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MainActivity) mInflater.getContext()).showToast("您不能抢自己创建的任务哦！");

                            }
                        });
                    }
                } else {
                    // Logged-out big rows also redirect to LoginActivity with request code 204 and
                    // drop the comment listener.
                    holderbig.com_lin.setOnClickListener(null);
                    holderbig.btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mInflater.getContext(), LoginActivity.class);
                            intent.putExtra("from", "mainactivity");
                            ((MainActivity) mInflater.getContext()).startActivityForResult(intent, 204);
                        }
                    });
                }

                // The top badge shows only for a "true" recommend flag on a going task.
                if (list.get(position).getRecommend().equals("true")) {
                    holderbig.iv_top.setVisibility(View.VISIBLE);
                } else {
                    holderbig.iv_top.setVisibility(View.GONE);
                }}else{
                    // Done big row: the same grey styling and non-clickable comment area and
                    // button as the grid row.
                    holderbig.iv_top.setVisibility(View.GONE);
                    holderbig.com_lin.setClickable(false);
                    holderbig.btn.setClickable(false);
                    holderbig.tv01.setTextColor(context.getResources().getColor(R.color.lightgray));
                    holderbig.iv_done.setVisibility(View.VISIBLE);
                    holderbig.btn.setBackgroundResource(R.drawable.rect_g);
                    holderbig.tv_price.setTextColor(context.getResources().getColor(R.color.lightgray));

                }

        }
        return view;
    }

    /**
     * Child views of the grid layout, found once when the view is inflated and kept in its tag for
     * reuse.
     */
    class ViewHolder {
        TextView tv_task_name, tv_address, tv_limit, tv_user_name, tv_user_school, tv_comment_count, tv_price, tv01,tv_level;
        ImageView iv_avatar, iv_gender, iv_one, iv_two, iv_three, iv_four, iv_bigone, iv_done, iv_top, iv_vip,pendant_iv;
        Button btn, type_btn;
        LinearLayout iv_lin, com_lin;
        RelativeLayout iv_re;
    }

    /**
     * Child views of the big layout. It has one image slot instead of four thumbnails.
     */
    class ViewHolderBig {
        TextView tv_task_name, tv_address, tv_limit, tv_user_name, tv_user_school, tv_comment_count, tv_price, tv01,tv_level;
        ImageView iv_avatar, iv_gender, iv_bigone, iv_done, iv_top, iv_vip,pendant_iv;
        Button type_btn;
        LinearLayout com_lin;
        Button btn;
        RelativeLayout iv_re;
    }

    /**
     * TaskManager calls this with the parameters given to getContent. Only "gettask" builds a
     * request. Any other key returns null. The PUT targets the owner's task in taskParm with
     * task_action=seize, the stored latitude and longitude, and the current user as
     * action_user_id.
     */
    @Override
    public String taskWorking(String[] taskParm) {
        String response = null;
        if (taskParm[0].equals("gettask")) {
            // Latitude and longitude are read from SharedData each time the request is built.
            // user_id is the cached field, so it holds the value from the constructor or the last
            // setLoginRefresh. taskParm[1] is the owner id and taskParm[2] the task id; each goes
            // both into the path and into the query.
            response = WebTool.put("https://www.taskhub.example/api/v1/users/"+ taskParm[1] +"/tasks/"+taskParm[2]+".json?id="+taskParm[2]+"&user_id="+ taskParm[1] +"&lat="+ SharedData.getInstance().getString("latitude") +"&lng="+ SharedData.getInstance().getString("longitude") +"&task_action=seize&action_user_id="+user_id);}
        return response;
    }

    @Override
    public void taskComplete(String result, String[] taskParm) {
        // Keys other than "gettask" are ignored.
        if (taskParm[0].equals("gettask")) {
            try {
                // The raw reply goes through AndroidTool.respeons, and its return value replaces
                // it. A null return, including a null reply it passes through, shows the failure
                // toast.
                result = AndroidTool.respeons(mInflater.getContext(), result);
                if (result != null) {
                    JSONObject resultObject = new JSONObject(result);
                    // The reply must be a JSON object holding a task object with a status string.
                    // A missing key or malformed text throws JSONException, which the catch below
                    // turns into the failure toast.
                    JSONObject jsonObject = resultObject.getJSONObject("task");
                    String status = jsonObject.getString("status");
                    // Only status paying counts as success. Any other status shows no toast and
                    // leaves the list unchanged.
                    if (status.equals("paying")) {
                        ((MainActivity)mInflater.getContext()).showToast("抢任务成功");
                        // This removes the same task the request URL was built from, found by its
                        // id.
                        for (MoneyBean bean : list) {
                            if (bean.getTask_id().equals(taskParm[2])) {
                                list.remove(bean);
                                // The break right after remove is required. Going on with the
                                // for-each loop after a removal would make its iterator throw
                                // ConcurrentModificationException. If no row matches, for example
                                // because the task was already removed, the list is left
                                // unchanged.
                                break;
                            }
                        }
                        // Runs after any success, even when no row was removed, so the list is
                        // redrawn either way.
                        notifyDataSetChanged();
                    }
                }else{
                    ((MainActivity)mInflater.getContext()).showToast("抢任务失败");
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing field ends here and shows the same failure toast as
                // a null reply.
                e.printStackTrace();
                ((MainActivity)mInflater.getContext()).showToast("抢任务失败");
            }
        }
    }

    /**
     * Loads the big row's single image into iv_bigone at 300 by 300 and wires a click that opens
     * PhotoActivity at index 0. The tag, which is the position followed by 1, records which row
     * the view shows now. The Glide callback checks it again, so a late load from an earlier row
     * does not replace the newer image. For example, a view rebound from row 3 to row 10 has the
     * tag 101, and the old load, expecting 31, skips setImageBitmap.
     */
    public void setbitlist2(final EarnMoneyAdapter.ViewHolderBig holder, final int position, final ArrayList<Bitmap> bitlist) {
        holder.iv_bigone.setTag(position + "1");
        // Clears the image of the row this view showed before, so the placeholder shows instead of
        // a stale picture while loading.
        holder.iv_bigone.setImageDrawable(null);
        if (holder.iv_bigone.getTag().equals(position+"1")) {
            Glide.with(context).load("https://cdn.taskhub.example/%40" + list.get(position).getUrllist().get(0)).asBitmap().fitCenter().placeholder(R.mipmap.imgholder).into(new SimpleTarget<Bitmap>(300, 300) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                    // The bitmap is appended to this bind's list even when the view has moved on.
                    // Each bind owns a separate list, so only that bind's click sees it.
                    bitlist.add(bitmap);
                    if (holder.iv_bigone.getTag().equals(position + "1")) {
                        holder.iv_bigone.setImageBitmap(bitmap);
                    }
                }
            });
            holder.iv_bigone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mInflater.getContext(), PhotoActivity.class);
                    // The bean's URL list is cast to ArrayList. It must be one, or the click
                    // throws ClassCastException.
                    intent.putStringArrayListExtra("pocPath", (ArrayList<String>) list.get(position).getUrllist());
                    // Sends whatever has loaded by the time of the tap; before the load finishes,
                    // the list is still empty.
                    intent.putParcelableArrayListExtra("bitmap", bitlist);
                    intent.putExtra("currentIndex", 0);
                    context.startActivity(intent);
                }
            });
        }

    }

    /**
     * Binds size thumbnails of a grid row, with one case for each count from 1 to 4. Slot i loads
     * URL i at 128 by 128, gets the tag made of position and i + 1, and opens PhotoActivity at
     * index i. bitlist must already hold at least size entries, because the callbacks store with
     * set(i); getView passes a list of nulls of the right length. Any other size binds nothing.
     * The same list is returned.
     */
    public ArrayList<Bitmap> setBitlist3(final ViewHolder holder, int size, final int position, final ArrayList<Bitmap> bitlist) {
        // Read once so the click listeners pass the URL list of this row without looking it up
        // again when tapped.
        final List<String> imageurl = list.get(position).getUrllist();
        switch (size) {
            case 1:
                // The tag is the position followed by the slot number. For example, row 12 slot 1
                // gives 121. The callback compares it again, so a recycled view shows only its
                // current row's image.
                holder.iv_one.setTag(position + "1");
                holder.iv_one.setImageDrawable(null);
                if (holder.iv_one.getTag().equals(position+"1")) {

                    Glide.with(context).load("https://cdn.taskhub.example/%40" + list.get(position).getUrllist().get(0)).asBitmap().fitCenter().placeholder(R.mipmap.imgholder).into(new SimpleTarget<Bitmap>(128, 128) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                            // Stored at slot 0 whether or not the view still shows this row, which
                            // keeps the list passed to PhotoActivity in the same order as the
                            // URLs.
                            bitlist.set(0, bitmap);
                            if (holder.iv_one.getTag().equals(position + "1")) {
                                holder.iv_one.setImageBitmap(bitmap);
                            }
                        }
                    });
                    holder.iv_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mInflater.getContext(), PhotoActivity.class);
                            intent.putStringArrayListExtra("pocPath", (ArrayList<String>) imageurl);
                            // Slots whose load has not finished are still null in the list sent at
                            // tap time.
                            intent.putParcelableArrayListExtra("bitmap", bitlist);
                            intent.putExtra("currentIndex", 0);
                            context.startActivity(intent);
                        }
                    });
                }

                break;
            case 2:
                // Every slot is tagged and cleared before any load starts, so a fast callback for
                // slot 1 cannot see a stale tag on slot 2.
                holder.iv_one.setTag(position + "1");
                holder.iv_one.setImageDrawable(null);
                holder.iv_two.setTag(position + "2");
                holder.iv_two.setImageDrawable(null);
                if (holder.iv_one.getTag().equals(position+"1")) {
                    Glide.with(context).load("https://cdn.taskhub.example/%40" + list.get(position).getUrllist().get(0)).asBitmap().fitCenter().placeholder(R.mipmap.imgholder).into(new SimpleTarget<Bitmap>(128, 128) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            bitlist.set(0, bitmap);
                            if (holder.iv_one.getTag().equals(position + "1")) {
                                holder.iv_one.setImageBitmap(bitmap);
                            }
                        }
                    });
                    holder.iv_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mInflater.getContext(), PhotoActivity.class);
                            intent.putStringArrayListExtra("pocPath", (ArrayList<String>) imageurl);
                            intent.putParcelableArrayListExtra("bitmap", bitlist);
                            intent.putExtra("currentIndex", 0);
                            context.startActivity(intent);
                        }
                    });
                }
                // Slot 2 uses the tag suffix 2, URL index 1, bitmap slot 1 and photo index 1; the
                // pattern is offset by one throughout.
                if (holder.iv_two.getTag().equals(position+"2")) {

                    Glide.with(context).load("https://cdn.taskhub.example/%40" + list.get(position).getUrllist().get(1)).asBitmap().fitCenter().placeholder(R.mipmap.imgholder).into(new SimpleTarget<Bitmap>(128, 128) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                            bitlist.set(1, bitmap);
                            if (holder.iv_two.getTag().equals(position + "2")) {
                                holder.iv_two.setImageBitmap(bitmap);
                            }
                        }


                    });
                    holder.iv_two.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mInflater.getContext(), PhotoActivity.class);
                            intent.putStringArrayListExtra("pocPath", (ArrayList<String>) imageurl);
                            intent.putParcelableArrayListExtra("bitmap", bitlist);
                            intent.putExtra("currentIndex", 1);
                            context.startActivity(intent);
                        }
                    });
                }

                break;

            case 3:
                // Three images follow the same pattern; the fourth slot was set to INVISIBLE by
                // getView and is not touched here.
                holder.iv_one.setTag(position + "1");
                holder.iv_one.setImageDrawable(null);
                holder.iv_two.setTag(position + "2");
                holder.iv_two.setImageDrawable(null);
                holder.iv_three.setTag(position + "3");
                holder.iv_three.setImageDrawable(null);
                if (holder.iv_one.getTag().equals(position+"1")) {
                    Glide.with(context).load("https://cdn.taskhub.example/%40" + list.get(position).getUrllist().get(0)).asBitmap().fitCenter().placeholder(R.mipmap.imgholder).into(new SimpleTarget<Bitmap>(128, 128) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                            bitlist.set(0, bitmap);
                            if (holder.iv_one.getTag().equals(position + "1")) {
                                holder.iv_one.setImageBitmap(bitmap);
                            }
                        }
                    });
                    holder.iv_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mInflater.getContext(), PhotoActivity.class);
                            intent.putStringArrayListExtra("pocPath", (ArrayList<String>) imageurl);
                            intent.putParcelableArrayListExtra("bitmap", bitlist);
                            intent.putExtra("currentIndex", 0);
                            context.startActivity(intent);
                        }
                    });
                }
                if (holder.iv_two.getTag().equals(position+"2")) {
                    Glide.with(context).load("https://cdn.taskhub.example/%40" + list.get(position).getUrllist().get(1)).asBitmap().fitCenter().placeholder(R.mipmap.imgholder).into(new SimpleTarget<Bitmap>(128, 128) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                            bitlist.set(1, bitmap);
                            if (holder.iv_two.getTag().equals(position + "2")) {
                                holder.iv_two.setImageBitmap(bitmap);
                            }
                        }

                    });
                    holder.iv_two.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mInflater.getContext(), PhotoActivity.class);
                            intent.putStringArrayListExtra("pocPath", (ArrayList<String>) imageurl);
                            intent.putParcelableArrayListExtra("bitmap", bitlist);
                            intent.putExtra("currentIndex", 1);
                            context.startActivity(intent);
                        }
                    });
                }
                // Slot 3 maps to URL index 2 and bitmap slot 2. For example, row 5 tags this view
                // 53.
                if (holder.iv_three.getTag().equals(position+"3")) {
                    Glide.with(context).load("https://cdn.taskhub.example/%40" + list.get(position).getUrllist().get(2)).asBitmap().fitCenter().placeholder(R.mipmap.imgholder).into(new SimpleTarget<Bitmap>(128, 128) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                            bitlist.set(2, bitmap);
                            if (holder.iv_three.getTag().equals(position + "3")) {
                                holder.iv_three.setImageBitmap(bitmap);
                            }
                        }

                    });
                    holder.iv_three.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mInflater.getContext(), PhotoActivity.class);
                            intent.putStringArrayListExtra("pocPath", (ArrayList<String>) imageurl);
                            intent.putParcelableArrayListExtra("bitmap", bitlist);
                            intent.putExtra("currentIndex", 2);
                            context.startActivity(intent);
                        }
                    });
                }

                break;
            case 4:
                // Four images fill every slot, so bitlist must hold four entries, which getView
                // guarantees by adding four nulls.
                holder.iv_one.setTag(position + "1");
                holder.iv_one.setImageDrawable(null);
                holder.iv_two.setTag(position + "2");
                holder.iv_two.setImageDrawable(null);
                holder.iv_three.setTag(position + "3");
                holder.iv_three.setImageDrawable(null);
                holder.iv_four.setTag(position + "4");
                holder.iv_four.setImageDrawable(null);
                if (holder.iv_one.getTag().equals(position+"1")) {

                    Glide.with(context).load("https://cdn.taskhub.example/%40" + list.get(position).getUrllist().get(0)).asBitmap().fitCenter().placeholder(R.mipmap.imgholder).into(new SimpleTarget<Bitmap>(128, 128) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                            bitlist.set(0, bitmap);
                            if (holder.iv_one.getTag().equals(position + "1")) {
                                holder.iv_one.setImageBitmap(bitmap);
                            }
                        }
                    });
                    holder.iv_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mInflater.getContext(), PhotoActivity.class);
                            intent.putStringArrayListExtra("pocPath", (ArrayList<String>) imageurl);
                            intent.putParcelableArrayListExtra("bitmap", bitlist);
                            intent.putExtra("currentIndex", 0);
                            context.startActivity(intent);
                        }
                    });
                }
                if (holder.iv_two.getTag().equals(position+"2")) {

                    Glide.with(context).load("https://cdn.taskhub.example/%40" + list.get(position).getUrllist().get(1)).asBitmap().fitCenter().placeholder(R.mipmap.imgholder).into(new SimpleTarget<Bitmap>(128, 128) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                            bitlist.set(1, bitmap);
                            if (holder.iv_two.getTag().equals(position + "2")) {
                                holder.iv_two.setImageBitmap(bitmap);
                            }
                        }
                    });
                    holder.iv_two.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mInflater.getContext(), PhotoActivity.class);
                            intent.putStringArrayListExtra("pocPath", (ArrayList<String>) imageurl);
                            intent.putParcelableArrayListExtra("bitmap", bitlist);
                            intent.putExtra("currentIndex", 1);
                            context.startActivity(intent);
                        }
                    });
                }
                if (holder.iv_three.getTag().equals(position+"3")) {

                    Glide.with(context).load("https://cdn.taskhub.example/%40" + list.get(position).getUrllist().get(2)).asBitmap().fitCenter().placeholder(R.mipmap.imgholder).into(new SimpleTarget<Bitmap>(128, 128) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                            bitlist.set(2, bitmap);
                            if (holder.iv_three.getTag().equals(position + "3")) {
                                holder.iv_three.setImageBitmap(bitmap);
                            }
                        }

                    });
                    holder.iv_three.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mInflater.getContext(), PhotoActivity.class);
                            intent.putStringArrayListExtra("pocPath", (ArrayList<String>) imageurl);
                            intent.putParcelableArrayListExtra("bitmap", bitlist);
                            intent.putExtra("currentIndex", 2);
                            context.startActivity(intent);
                        }
                    });
                }
                // The last slot: tag suffix 4, URL index 3, bitmap slot 3 and photo index 3.
                if (holder.iv_four.getTag().equals(position+"4")) {

                    Glide.with(context).load("https://cdn.taskhub.example/%40" + list.get(position).getUrllist().get(3)).asBitmap().fitCenter().placeholder(R.mipmap.imgholder).into(new SimpleTarget<Bitmap>(128, 128) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                            bitlist.set(3, bitmap);
                            if (holder.iv_four.getTag().equals(position + "4")) {
                                holder.iv_four.setImageBitmap(bitmap);
                            }
                        }
                    });
                    holder.iv_four.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mInflater.getContext(), PhotoActivity.class);
                            intent.putStringArrayListExtra("pocPath", (ArrayList<String>) imageurl);
                            intent.putParcelableArrayListExtra("bitmap", bitlist);
                            intent.putExtra("currentIndex", 3);
                            context.startActivity(intent);
                        }
                    });
                }

                break;
        }
        // Returns the same list it was given; the bitmaps arrive in it later, as the loads finish.
        return bitlist;

    }
}
