/*
 * Shows second-hand task items from a list of UsedBean and lets a logged-in user take a task over
 * the network. getView fills recycled rows and wires their click handlers. Which handlers it wires
 * depends on the task state, the task type and the login flag and user id cached in the adapter.
 * setLoginRefresh re-reads those two values, so it must be called after a login change for rows to
 * rebind with the right handlers. For a "sell" task, confirming the dialog calls
 * taskManager.getContent("gettask", ownerId, taskId). The adapter is that manager's listener:
 * taskWorking sends a PUT with those params, and taskComplete parses the reply and removes the
 * task when its status is "paying". setDatas, getTask and setComment change the list in place and
 * each one notifies the view.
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
import com.elberex.bean.UsedBean;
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

public class UsedAdapter extends BaseAdapter implements TaskListener {
    private List<UsedBean> list;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Created with this adapter as its TaskListener, so requests started here return to
     * taskWorking and taskComplete below.
     */
    private TaskManager taskManager;
    /**
     * A cached copy of the login state. It is set in the constructor and setLoginRefresh, and
     * getView uses it to pick between the action handlers and the login redirect.
     */
    private boolean isLogin;
    /**
     * The current user's id. It is compared with each task's owner id to stop users from taking
     * their own tasks, and it is refreshed again in taskWorking.
     */
    private String user_id;

    public UsedAdapter(Context context, List<UsedBean> mData) {
        this.list = mData;
        this.context = context;
        isLogin = SharedData.getInstance().isLogin();
        mInflater = LayoutInflater.from(context);
        taskManager = new TaskManager(this);
        user_id = SharedData.getInstance().getString("user_id");
    }

    /**
     * Appends to the existing list instead of replacing it, which also changes the list the caller
     * passed in.
     */
    public void setDatas(List<UsedBean> mdata) {
        list.addAll(mdata);
        notifyDataSetChanged();
    }

    /**
     * getView reads isLogin and user_id only when a row is bound, so notifying here makes rows on
     * screen rebind with handlers for the new login state.
     */
    public void setLoginRefresh() {
        isLogin = SharedData.getInstance().isLogin();
        user_id = SharedData.getInstance().getString("user_id");
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count is the list size, and an empty list gives 0.
        return list.size() != 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes the item at that index, which moves every later item down one place. Notifying
     * rebinds the rows, so their listeners capture the new positions.
     */
    public void getTask(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    /**
     * The count is stored as a String because getView parses it as an integer when it shows it.
     */
    public void setComment(int position, String num) {
        list.get(position).setComment_count(num);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.secondhand_item, null);
            holder.tv_task_name = (TextView) convertView.findViewById(R.id.task_name);
            holder.tv_address = (TextView) convertView.findViewById(R.id.task_address);
            holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tv_user_school = (TextView) convertView.findViewById(R.id.tv_user_school);
            holder.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
            holder.tv_price = (TextView) convertView.findViewById(R.id.task_price);
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.user_icon_img);
            holder.iv_gender = (ImageView) convertView.findViewById(R.id.user_gender_img);
            holder.iv_goods = (ImageView) convertView.findViewById(R.id.goods_iv);
            holder.btn = (Button) convertView.findViewById(R.id.get_btn);
            holder.type_btn = (Button) convertView.findViewById(R.id.type_btn);
            holder.com_lin = (LinearLayout) convertView.findViewById(R.id.comment_lin);
            holder.tv01 = (TextView) convertView.findViewById(R.id.tv02);
            holder.iv_done = (ImageView) convertView.findViewById(R.id.iv_done);
            holder.iv_top = (ImageView) convertView.findViewById(R.id.task_top);
            holder.iv_vip = (ImageView) convertView.findViewById(R.id.vip_iv);
            holder.tv_level = (TextView) convertView.findViewById(R.id.level_tv);
            holder.pendant_iv = (ImageView) convertView.findViewById(R.id.pendant_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_task_name.setText(list.get(position).getTask_desc());
        holder.tv_address.setText(list.get(position).getTask_address());
        holder.tv_user_name.setText(list.get(position).getUser_name());
        holder.tv_user_school.setText(list.get(position).getUser_school());
        Glide.with(context).load("https://cdn.assist.example/%40" + list.get(position).getPendant_url()).into(holder.pendant_iv);
        // is_vip is compared as the string "true", so getIs_vip must not return null.
        if (list.get(position).getIs_vip().equals("true")) {
            holder.iv_vip.setVisibility(View.VISIBLE);
        } else {
            holder.iv_vip.setVisibility(View.GONE);
        }
        holder.tv_level.setText(list.get(position).getLevel());
        // The comment count must be a numeric string, or parseInt throws. Counts above 99 are
        // capped for display: "150" shows "99+" and "42" shows "42".
        if (Integer.parseInt(list.get(position).getComment_count()) > 99) {
            holder.tv_comment_count.setText("99+");
        } else {
            holder.tv_comment_count.setText(list.get(position).getComment_count());
        }
        // The goods image is tagged with its row position, and its old drawable is cleared, so a
        // recycled row does not show the previous item's picture while the new one loads. The
        // download callback checks this tag.
        holder.iv_goods.setTag(R.id.imageloader_uri, position + "");
        holder.iv_goods.setImageDrawable(null);
        if (holder.iv_goods.getTag(R.id.imageloader_uri).equals(position + "")) {
            // getImg_url must not be null. An empty URL takes the no-image branch below.
            if (!list.get(position).getImg_url().isEmpty()) {
                holder.iv_goods.setClickable(true);
                // Collects the decoded bitmap once it arrives, to hand to PhotoActivity. If the
                // image is tapped before loading finishes, the list is still empty.
                final ArrayList<Bitmap> bitlist = new ArrayList<Bitmap>();
                final ViewHolder holder1 = holder;
                final String tag = position + "";
                // The image is loaded into a 128 by 128 SimpleTarget rather than directly into the
                // view, so the callback can check whether the row still shows this position before
                // setting the bitmap.
                Glide.with(context)
                        .load("https://cdn.assist.example/%40" + list.get(position).getImg_url())
                        .asBitmap()
                        .fitCenter()
                        .placeholder(R.mipmap.imgholder)
                        .into(new SimpleTarget(128, 128) {

                            @Override
                            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                                // If the view was reused for another row before the download
                                // finished, the tags differ and the bitmap is not shown. For
                                // example, a load started for "3" finds the view tagged "7". The
                                // bitmap is still added to bitlist.
                                if (tag.equals(holder1.iv_goods.getTag(R.id.imageloader_uri))) {
                                    holder1.iv_goods.setImageBitmap((Bitmap) resource);
                                }
                                bitlist.add((Bitmap) resource); //download success
                            }
                        });
                // PhotoActivity gets a one-item URL list and starts at index 0.
                final List<String> urllist = new ArrayList<>();
                urllist.add(list.get(position).getImg_url());
                holder.iv_goods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mInflater.getContext(), PhotoActivity.class);
                        intent.putStringArrayListExtra("pocPath", (ArrayList<String>) urllist);
                        intent.putParcelableArrayListExtra("bitmap", bitlist);
                        intent.putExtra("currentIndex", 0);
                        context.startActivity(intent);
                    }
                });
            } else {
                Glide.with(context)
                        .load(R.mipmap.zanwutupian)
                        .into(holder.iv_goods);
                holder.iv_goods.setClickable(false);
            }
        }

        holder.tv_price.setText(list.get(position).getTask_price());

        // Avatars are loaded with Picasso and RoundTransform, while the other images in the row
        // use Glide.
        Picasso.with(context)
                .load("https://cdn.assist.example/%40" + list.get(position).getAvatar_url())
                .transform(new RoundTransform())
                .into(holder.iv_avatar);
        holder.iv_avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AndroidTool.isAddLine("avatar");
                Intent intent = new Intent(context, PersonActivity.class);
                intent.putExtra("user_id", list.get(position).getOwner_id());
                context.startActivity(intent);

            }
        });

        // Calling equals on the literal makes a null gender safe. Any value other than "female",
        // null included, shows the boy icon.
        if ("female".equals(list.get(position).getGender())) {
            holder.iv_gender.setImageResource(R.mipmap.girl);
        } else {
            holder.iv_gender.setImageResource(R.mipmap.boy);
        }

        // getTask_type must not be null. A "sell" task hides type_btn and uses the rect
        // background, and every other type shows type_btn with the rectbuy background.
        if (list.get(position).getTask_type().equals("sell")) {
            holder.type_btn.setVisibility(View.GONE);
            holder.btn.setBackgroundResource(R.drawable.rect);
            holder.btn.setText("找Ta");


        } else {
            holder.type_btn.setVisibility(View.VISIBLE);
            holder.btn.setText("帮Ta");
            holder.btn.setBackgroundResource(R.drawable.rectbuy);
        }


        // Only tasks in the "going" state get active colors and handlers. getTask_state must not
        // be null.
        if (list.get(position).getTask_state().equals("going")) {
            holder.iv_done.setVisibility(View.GONE);
            holder.tv01.setTextColor(context.getResources().getColor(R.color.yellow));
            holder.tv_price.setTextColor(context.getResources().getColor(R.color.yellow));
            if (isLogin) {

                // The comment area opens TaskDetailActivity with the task id, a "comment" marker
                // and the row position passed as a string.
                holder.com_lin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AndroidTool.isAddLine("comment");
                        Intent intent = new Intent(mInflater.getContext(), TaskDetailActivity.class);
                        intent.putExtra("task_id", list.get(position).getTask_id());
                        intent.putExtra("comment", "comment");
                        intent.putExtra("position", position + "");
                        mInflater.getContext().startActivity(intent);
                    }
                });

                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An owner who taps their own task gets a toast instead of an action. The
                        // check compares against the cached user_id.
                        if (!list.get(position).getOwner_id().equals(user_id)) {

                            if (list.get(position).getTask_type().equals("sell")) {

                                // For a "sell" task, a non-empty is_cash value other than "true"
                                // opens the popup with mode 1. Any other value shows a
                                // confirmation dialog whose OK button starts the "gettask"
                                // request.
                                if (!SharedData.getInstance().getString("is_cash").isEmpty() && SharedData.getInstance().getString("is_cash") != null && !SharedData.getInstance().getString("is_cash").equals("true")) {
                                    ((MainActivity) mInflater.getContext()).showPopupWindow(list.get(position).getTask_id(), list.get(position).getOwner_id(), position, 1);
                                } else {
                                    ((MainActivity) mInflater.getContext()).showAlertDlg("确定抢任务？", R.string.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AndroidTool.isAddLine("help_done");
                                            ((MainActivity) mInflater.getContext()).removeAlertDlg();
                                            // The task's ids go with the request so taskWorking and
                                            // taskComplete act on this task.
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
                            } else {
                                // Tasks that are not "sell" always go to the popup, with the same
                                // arguments as above.
                                AndroidTool.isAddLine("help");
                                ((MainActivity) mInflater.getContext()).showPopupWindow(list.get(position).getTask_id(), list.get(position).getOwner_id(), position, 1);

                            }
                        } else {
                            ((MainActivity) mInflater.getContext()).showToast("您不能抢自己创建的任务哦！");
                        }


                    }
                });
            } else {
                // When logged out, the comment area loses its listener and the button opens
                // LoginActivity for a result with request code 204.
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
            // The recommended mark shows only when getRecommend is "true" and the task is in the
            // "going" state. The other branch always hides it.
            if (list.get(position).getRecommend().equals("true")) {
                holder.iv_top.setVisibility(View.VISIBLE);
            } else {
                holder.iv_top.setVisibility(View.GONE);
            }

        } else {
            // Tasks that are not going are greyed out, marked done, and have their comment area
            // and button made non-clickable.
            holder.iv_top.setVisibility(View.GONE);
            holder.com_lin.setClickable(false);
            holder.btn.setClickable(false);
            holder.iv_done.setVisibility(View.VISIBLE);
            holder.btn.setBackgroundResource(R.drawable.rect_g);
            holder.tv01.setTextColor(context.getResources().getColor(R.color.lightgray));
            holder.tv_price.setTextColor(context.getResources().getColor(R.color.lightgray));
        }


        return convertView;
    }

    @Override
    public String taskWorking(String[] params) {
        // Sends a PUT with task_action=seize for the task in params, with the stored latitude and
        // longitude and the current user as action_user_id. Other commands return null.
        if (params[0].equals("gettask")) {
            // The user id is read again at request time, so action_user_id is the current user
            // even if setLoginRefresh was not called. This also updates the cached field that
            // getView uses.
            user_id = SharedData.getInstance().getString("user_id");
            // params[1] is the owner id and params[2] is the task id, and each appears in both the
            // path and the query. For example, {"gettask","12","345"} builds
            // ".../users/12/tasks/345.json?id=345&user_id=12&lat=…".
            String url = "https://www.assist" +
                    ".example/api/v1/users/" + params[1] + "/tasks/" + params[2]
                    + ".json?id=" + params[2] + "&user_id=" + params[1] + "" +
                    "&lat=" + SharedData.getInstance().getString("latitude")
                    + "&lng=" + SharedData.getInstance().getString("longitude") + "&task_action=seize&action_user_id=" + user_id;
            return WebTool.put(url);
        }
        return null;
    }

    @Override
    public void taskComplete(String data, String[] params) {
        if (params[0].equals("gettask")) {
            try {
                // AndroidTool.respeons returns null for a reply it rejects, and that case shows
                // the failure toast.
                String data1 = AndroidTool.respeons(mInflater.getContext(), data);
                if (data1 != null) {
                    JSONObject json = new JSONObject(data1);
                    // Only the status "paying" counts as success. Any other status shows no toast
                    // and leaves the list as it is. A missing "task" object throws JSONException,
                    // which the catch below handles.
                    if (json.getJSONObject("task").getString("status").equals("paying")) {
                        ((MainActivity) mInflater.getContext()).showToast("抢任务成功");
                        // The task is found by id, not by row position, because the list may have
                        // changed while the request was running. The break right after remove
                        // stops the loop from continuing over the changed list, which would throw
                        // ConcurrentModificationException.
                        for (UsedBean task : list) {
                            if (task.getTask_id().equals(params[2])) {
                                list.remove(task);
                                break;
                            }
                        }
                        notifyDataSetChanged();
                    }
                } else {
                    ((MainActivity) mInflater.getContext()).showToast("抢任务失败");
                }

            } catch (JSONException e) {
                // Malformed JSON is logged and shows the failure toast.
                e.printStackTrace();
                ((MainActivity) mInflater.getContext()).showToast("抢任务失败");
            }
        }

    }

    class ViewHolder {
        TextView tv_task_name;
        TextView tv_address;
        TextView tv_user_name;
        TextView tv_user_school;
        TextView tv_comment_count;
        TextView tv_price;
        ImageView iv_avatar;
        ImageView iv_gender;
        ImageView iv_goods;
        ImageView iv_top;
        Button btn;
        Button type_btn;
        LinearLayout com_lin;
        TextView tv01;
        ImageView iv_done;
        ImageView iv_vip;
        TextView tv_level;
        ImageView pendant_iv;
    }
}
