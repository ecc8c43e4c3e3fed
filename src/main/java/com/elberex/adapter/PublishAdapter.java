/*
 * Binds a list of task records into list rows for the publishing screen, each showing type badge,
 * phone-verified mark, tag, address, status label, price, title, time and, when the other party is
 * known, their avatar, gender, nickname and stars. getView recycles rows through a ViewHolder and
 * hands each position to setData, which fills the views and calls setStatustext to choose which of
 * four buttons appear and what text they carry. The click handlers then branch on that same button
 * text, so the label strings are the contract between the two halves. Every action ends in the
 * hosting PublishActivity, either by starting another screen or by showing its confirm dialog and
 * calling one of its task methods.
 */
package com.elberex.adapter;

import mivitro.activity.ChatActivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.assist.CancelReasonActivity;
import com.elberex.assist.ConfirmOrderActivity;
import com.elberex.assist.EarnPublishActivity;
import com.elberex.assist.ExpressPublishActivity;
import com.elberex.assist.PersonActivity;
import com.elberex.assist.PublishActivity;
import com.elberex.assist.R;
import com.elberex.assist.ReMarkActivity;
import com.elberex.assist.RemarkInfoActivity;
import com.elberex.assist.SHandPublishActivity;
import com.elberex.assist.TaskDetailActivity;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.value.TaskValue;
import com.elberex.view.CircleTransformt;

import java.util.List;

/**
 *
 *我发布的待办任务Adapter类
 */
public class PublishAdapter extends BaseAdapter{
    /**
     * Built once from the activity in the constructor and reused for every row inflation.
     */
    private LayoutInflater inflater;
    /**
     * Typed as PublishActivity rather than Context because the handlers call its own methods:
     * showAlertDlg, removeAlertDlg, showToast, isGroupid and the copy, cancel, confirm, refund and
     * delete task calls.
     */
    private PublishActivity context;
    /**
     * Kept as passed in, not copied, so getCount and every click handler read the list as it is at
     * that moment; a handler looks up its saved position in the list at click time, not in the
     * list as it was when the row was bound.
     */
    private List<TaskValue> list;
    /**
     * The list must not be null, since getCount calls size on it as soon as the list view asks for
     * rows.
     */
    public PublishAdapter(PublishActivity context,List<TaskValue> list){
        this.context=context;
        inflater = LayoutInflater.from(context);
        this.list=list;
    }
    @Override
    public int getCount() {
        // Row count follows the live list size; an empty list gives zero rows.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; code that needs the task must use
        // getItem or the position.
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;

        // A fresh row is inflated and its child views are looked up once; the holder is then kept
        // as the view's tag so later binds skip the view-tree searches.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.list_alltask_item, null);
            holder = new ViewHolder();
            holder.alltask_type_img = (ImageView) convertView.findViewById(R.id.alltask_type_img);//买卖的图片
            holder.alltask_icon_img = (ImageView) convertView.findViewById(R.id.alltask_icon_img);//头像
            holder.alltask_sex_img = (ImageView) convertView.findViewById(R.id.alltask_sex_img);//性别bg
            holder.alltask_star_img1 = (ImageView) convertView.findViewById(R.id.alltask_star_img1);//星星1
            holder.alltask_star_img2 = (ImageView) convertView.findViewById(R.id.alltask_star_img2);//星星2
            holder.alltask_star_img3 = (ImageView) convertView.findViewById(R.id.alltask_star_img3);//星星3
            holder.alltask_star_img4 = (ImageView) convertView.findViewById(R.id.alltask_star_img4);//星星4
            holder.alltask_star_img5 = (ImageView) convertView.findViewById(R.id.alltask_star_img5);//星星5
            holder.alltask_report_img = (ImageView) convertView.findViewById(R.id.alltask_report_img);//手机验证
            holder.alltask_title_text = (TextView) convertView.findViewById(R.id.alltask_title_text);//分类
            holder.alltask_sex_text = (TextView) convertView.findViewById(R.id.alltask_sex_text);//性别
            holder.alltask_location_text = (TextView) convertView.findViewById(R.id.alltask_location_text);//位置
            holder.alltask_tasktype_text = (TextView) convertView.findViewById(R.id.alltask_tasktype_text);//任务状态
            holder.alltask_conent_text = (TextView) convertView.findViewById(R.id.alltask_conent_text);//标题内容
            holder.alltask_time_text = (TextView) convertView.findViewById(R.id.alltask_time_text);//时间
            holder.alltask_price_text = (TextView) convertView.findViewById(R.id.alltask_taskprice_text);//价格
            holder.alltask_nickname_text = (TextView) convertView.findViewById(R.id.alltask_nickname_text);//昵称
            holder.allpublish_btn1 = (Button)convertView.findViewById(R.id.allpublish_btn1);//按钮1
            holder.allpublish_btn2 = (Button)convertView.findViewById(R.id.allpublish_btn2);//按钮2
            holder.allpublish_btn3 = (Button)convertView.findViewById(R.id.allpublish_btn3);//按钮3
            holder.allpublish_btn4 = (Button)convertView.findViewById(R.id.allpublish_btn4);//按钮4
            holder.alltask_isvisibility_relative = (RelativeLayout)convertView.findViewById(R.id.alltask_isvisibility_relative);//简介
            // Stored so that the recycled path below can fetch the same holder from a reused row.
            convertView.setTag(holder);
        }else{
            // All views in this holder still show the previous position's task until setData
            // overwrites them.
            holder = (ViewHolder)convertView.getTag();
        }
        // Tapping the row outside its buttons and avatar opens the task detail screen for this
        // position, after AndroidTool.isAddLine is called with "task_detail".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidTool.isAddLine("task_detail");

                Intent taskintent = new Intent(context, TaskDetailActivity.class);
                // The task id is turned into a string by concatenating it onto an empty string;
                // this is the form every screen started from this adapter receives under
                // "task_id".
                taskintent.putExtra("task_id",""+list.get(i).getTask_id());
                context.startActivity(taskintent);
            }
        });
        // Runs on every bind, new or recycled, because each view in the holder may still carry the
        // last task's data and listeners.
        setData(i,holder);
        return convertView;
    }

    /**
     * Fills one row from list.get(i) and installs fresh click handlers on the four buttons and the
     * avatar. The button handlers depend on setStatustext, called partway through, having already
     * set the labels they compare against.
     */
    public void setData(final int i, final ViewHolder holder){
        // Only the exact type "buy" gets the help badge; "sell" and any other type get the service
        // badge.
        if (list.get(i).getTask_type().equals("buy")){
            holder.alltask_type_img.setImageResource(R.mipmap.orderlist_label_help);
        }else {
            holder.alltask_type_img.setImageResource(R.mipmap.orderlist_label_service);
        }
        // The verified-phone icon is shown only when getCheck is the string "true"; anything else
        // removes it with GONE so it takes no space.
        if (list.get(i).getCheck().equals("true")){
            holder.alltask_report_img.setVisibility(View.VISIBLE);
        }else {
            holder.alltask_report_img.setVisibility(View.GONE);
        }
        holder.alltask_title_text.setText(list.get(i).getTags());
        holder.alltask_location_text.setText(list.get(i).getTask_addr());
        // The raw status is kept here for setStatustext, while the next line turns the same value
        // into the user-facing label.
        String status = list.get(i).getTask_status();
        holder.alltask_tasktype_text.setText(setStatus(list.get(i).getTask_status()));
        // The price is shown as returned with the yuan sign appended, so a price of 15 shows as
        // 15元.
        holder.alltask_price_text.setText(list.get(i).getTask_price()+"元");
        holder.alltask_conent_text.setText(list.get(i).getTask_name());
        holder.alltask_time_text.setText(list.get(i).getTask_time());
        // Chooses the buttons for this status and task type; every handler installed below reads
        // back the labels chosen here.
        setStatustext(holder, status, i, list);

        // The profile block needs both avatar and user name; if either is null the whole block is
        // hidden with GONE, and gender, nickname and stars are not updated since they are not
        // visible.
        if (list.get(i).getUser_avatar() != null &&list.get(i).getUser_name()!=null){
            holder.alltask_isvisibility_relative.setVisibility(View.VISIBLE);
            // The "-thumb128" suffix is appended to the parsed Uri's string form, so Glide loads a
            // String; it shows the placeholder while loading and crops the image to a circle with
            // CircleTransformt.
            Glide.with(context).load(Uri.parse("https://cdn.taskapp.example/%40" + list.get(i).getUser_avatar()) + "-thumb128").placeholder(R.mipmap.uesr_placeholder).transform(new CircleTransformt(context)).into(holder.alltask_icon_img);
            // Only "male" gets the boy icon; every other value gets the girl icon.
            if (list.get(i).getUser_sex().equals("male")){
                holder.alltask_sex_img.setImageResource(R.mipmap.boy);
            }else {
                holder.alltask_sex_img.setImageResource(R.mipmap.girl);
            }
            holder.alltask_nickname_text.setText(list.get(i).getUser_name());
            // Stars come from this task's remark score; setStar sets all five icons on every call.
            setStar(list.get(i).getRemark_score(),holder);
        }else {
            holder.alltask_isvisibility_relative.setVisibility(View.GONE);
        }
        // Button 1 acts on its current text: the contact label opens the phone dialog, the copy
        // label asks for confirmation before context.copyTask; any other text does nothing.
        holder.allpublish_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.allpublish_btn1.getText().equals("联系")){
                    showPhone(i);
                }else if (holder.allpublish_btn1.getText().equals("复制")){
                    // The OK handler copies the task and then dismisses the dialog; the cancel
                    // handler only dismisses it.
                    context.showAlertDlg("确认复制任务？", R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.copyTask(list.get(i));
                            context.removeAlertDlg();
                        }
                    }, R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.removeAlertDlg();
                        }
                    }, true);
                }
            }
        });
        // Button 2 carries the most labels; each branch below matches one text that setStatustext
        // can give it, and a text matching none of them does nothing on click.
        holder.allpublish_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.allpublish_btn2.getText().equals("联系")){
                    showPhone(i);
                }else if (holder.allpublish_btn2.getText().equals("聊聊")||holder.allpublish_btn2.getText().equals("聊天记录")){
                    chatdetails(i);
                }
                else if (holder.allpublish_btn2.getText().equals("重新发布")){
                    // Republishing picks the form by the task's tag: the express form for 快递, the
                    // second-hand form for 二手, and the earn form for 赚钱 and for every other tag.
                    // The old task id is passed to the chosen form.
                    Intent intent;
                    if (list.get(i).getTags().equals("快递")){
                        intent= new Intent(context,ExpressPublishActivity.class);
                    }else if (list.get(i).getTags().equals("二手")){
                        intent = new Intent(context, SHandPublishActivity.class);
                    }
                    else if (list.get(i).getTags().equals("赚钱")){
                        intent = new Intent(context, EarnPublishActivity.class);
                    }else {
                        intent = new Intent(context, EarnPublishActivity.class);
                    }
                    intent.putExtra("task_id",""+list.get(i).getTask_id());
                    context.startActivity(intent);
                }
                else if (holder.allpublish_btn2.getText().equals("查看评价")){
                    // The remark viewer receives only the task id.
                    Intent premarkintent = new Intent(context,RemarkInfoActivity.class);
                    premarkintent.putExtra("task_id",""+list.get(i).getTask_id());
                    context.startActivity(premarkintent);
                }
                else if (holder.allpublish_btn2.getText().equals("立即评价")){
                    // The remark screen receives the owner nickname, task name, address, price and
                    // begin time of the task.
                    Intent premarkintent = new Intent(context,ReMarkActivity.class);
                    premarkintent.putExtra("owner_name",list.get(i).getOwner_nickname());
                    premarkintent.putExtra("task_name",list.get(i).getTask_name());
                    premarkintent.putExtra("task_address",list.get(i).getTask_addr());
                    premarkintent.putExtra("task_price",list.get(i).getTask_price());
                    premarkintent.putExtra("time",list.get(i).getBegin_at());
                    // The person being rated is the other side of the task: the employee when the
                    // logged-in user_id equals the owner id, otherwise the owner. For example,
                    // user 7 on a task owned by 7 rates the employee; user 9 on the same task
                    // rates user 7.
                    if (SharedData.getInstance().getString("user_id").equals(list.get(i).getOwner_id())){
                        premarkintent.putExtra("target_user_id",list.get(i).getEmployee_id());
                    }else {
                        premarkintent.putExtra("target_user_id",list.get(i).getOwner_id());
                    }
                    premarkintent.putExtra("task_id",""+list.get(i).getTask_id());
                    context.startActivity(premarkintent);
                }
                else if(holder.allpublish_btn2.getText().equals("取消退款")){
                    // Refund-related actions go through a confirm dialog first; the activity call
                    // runs only on OK, and the dialog is removed after the call in both handlers.
                    context.showAlertDlg("取消申请退款？", R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.cancel_refundTask(list.get(i));
                            context.removeAlertDlg();
                        }
                    }, R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.removeAlertDlg();
                        }
                    }, true);
                }
                else if(holder.allpublish_btn2.getText().equals("同意退款")){
                    // This label is set by setStatustext only for a sell task in
                    // refund_confirming; OK hands the task to context.confirm_refundTask.
                    context.showAlertDlg("同意申请退款？", R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.confirm_refundTask(list.get(i));
                            context.removeAlertDlg();
                        }
                    }, R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.removeAlertDlg();
                        }
                    }, true);
                }
            }
        });
        // Button 3 handles chat and chat history, confirming completion, and paying.
        holder.allpublish_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.allpublish_btn3.getTag();
                if (holder.allpublish_btn3.getText().equals("聊聊")||holder.allpublish_btn3.getText().equals("聊天记录")){
                    chatdetails(i);
                }
                else if (holder.allpublish_btn3.getText().equals("确认完成")){
                    // The positive button uses R.string.finish rather than R.string.ok; choosing
                    // it runs context.confirmTask for this row's task.
                    context.showAlertDlg("确认任务完成了？", R.string.finish, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.confirmTask(list.get(i));
                            context.removeAlertDlg();
                        }
                    }, R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.removeAlertDlg();
                        }
                    }, true);

                }else if(holder.allpublish_btn3.getText().equals("付款")){
                    // Paying opens the order confirmation screen with the task id and from_hybrid
                    // set to true, without a confirm dialog.
                    Intent payintent = new Intent(context,ConfirmOrderActivity.class);
                    payintent.putExtra("task_id",""+list.get(i).getTask_id());
                    payintent.putExtra("from_hybrid",true);
                    context.startActivity(payintent);
                }
            }
        });
        // Button 4 branches on the pay, refund, delete and cancel labels.
        holder.allpublish_btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.allpublish_btn4.getText().equals("付款")){
                    Intent payintent = new Intent(context,ConfirmOrderActivity.class);
                    payintent.putExtra("task_id",""+list.get(i).getTask_id());
                    payintent.putExtra("from_hybrid",true);
                    context.startActivity(payintent);
                }
                else if (holder.allpublish_btn4.getText().equals("退款")){
                    // Refund is offered on button 4 only for a buy task in paid status; OK calls
                    // context.refundTask.
                    context.showAlertDlg("确认退款？", R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.refundTask(list.get(i));
                            context.removeAlertDlg();
                        }
                    }, R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.removeAlertDlg();
                        }
                    }, true);
                }
                else if (holder.allpublish_btn4.getText().equals("删除任务")){
                    context.showAlertDlg("确认删除任务？", R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting is the only task call here that also receives the row
                            // position i alongside the task.
                            context.deleteTask(list.get(i),i);
                            context.removeAlertDlg();
                        }
                    }, R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.removeAlertDlg();
                        }
                    }, true);
                }
                else if(holder.allpublish_btn4.getText().equals("取消")){
                    // Cancelling takes one of two routes: when the task has an employee name and
                    // the user avatar is present, a reason screen opens with the task id and owner
                    // id; otherwise a plain confirm dialog calls context.cancelTask.
                    if (list.get(i).getEmployee_name() != null && list.get(i).getUser_avatar() != null) {
                        Intent canintent = new Intent(context,CancelReasonActivity.class);
                        canintent.putExtra("task_id",""+list.get(i).getTask_id());
                        canintent.putExtra("owner_id",list.get(i).getOwner_id());
                        context.startActivity(canintent);
                    }
                    else {
                        context.showAlertDlg("确认取消任务？", R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.cancelTask(list.get(i));
                                context.removeAlertDlg();
                            }
                        }, R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.removeAlertDlg();
                            }
                        }, true);
                    }
                }
            }
        });
        // Tapping the avatar opens the other party's profile through photoClick, after
        // AndroidTool.isAddLine is called with "avatar".
        holder.alltask_icon_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidTool.isAddLine("avatar");

                photoClick(list.get(i).getOwner_id(),list.get(i).getEmployee_id());
            }
        });
    }

    /**
     * Opens PersonActivity for whichever of owner and employee is not the logged-in user. When
     * either id is null nothing happens at all, so a tap on a task missing one side gives no
     * navigation.
     */
    private void photoClick(String owner_id, String employee_id) {
        String name_id;
        if (owner_id!=null&&employee_id!=null){
            String uid = SharedData.getInstance().getString("user_id");
            // Example: owner 3, employee 9; a logged-in user 3 sees profile 9, and any other user,
            // even one who is neither side, sees profile 3.
            if (uid.equals(owner_id)){
                name_id=employee_id;
            }else {
                name_id = owner_id;
            }
            Intent intent = new Intent(context,PersonActivity.class);
            intent.putExtra("user_id",name_id);
            context.startActivity(intent);
        }
    }

    /**
     * Sets label, visibility and style of the four buttons from the status and, for some statuses,
     * the task type. A button that a branch does not touch stays hidden from setBtn; a status not
     * listed here, or a type other than buy or sell where the type is checked, leaves all four
     * hidden.
     */
    public void setStatustext(ViewHolder holder, String status, int i, List<TaskValue> list) {

        // The reset must come first because recycled rows keep the previous task's visibility,
        // color and background, and the branches below only switch on what they need.
        setBtn(holder);
        if (status.equals("paying")){
            // Paying sell task: copy, contact in green, chat and cancel.
            if (list.get(i).getTask_type().equals("sell")){
                holder.allpublish_btn3.setVisibility(View.VISIBLE);
                holder.allpublish_btn2.setVisibility(View.VISIBLE);
                holder.allpublish_btn1.setVisibility(View.VISIBLE);
                holder.allpublish_btn4.setVisibility(View.VISIBLE);
                holder.allpublish_btn1.setText("复制" );
                holder.allpublish_btn2.setText("联系");
                holder.allpublish_btn2.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allpublish_btn2.setBackgroundResource(R.drawable.rect_button_g);
                holder.allpublish_btn3.setText("聊聊");
                holder.allpublish_btn4.setText("取消");
            }
            else if (list.get(i).getTask_type().equals("buy")){
                holder.allpublish_btn3.setVisibility(View.VISIBLE);
                holder.allpublish_btn4.setVisibility(View.VISIBLE);
                holder.allpublish_btn2.setVisibility(View.VISIBLE);
                holder.allpublish_btn1.setVisibility(View.VISIBLE);
                holder.allpublish_btn3.setText("付款");
                holder.allpublish_btn1.setText("联系");
                holder.allpublish_btn2.setText("聊聊");
                holder.allpublish_btn4.setText("取消");
                holder.allpublish_btn1.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allpublish_btn1.setBackgroundResource(R.drawable.rect_button_g);
                holder.allpublish_btn3.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allpublish_btn3.setBackgroundResource(R.drawable.rect_button_g);
            }
        }
        else if (status.equals("paid")){
            if (list.get(i).getTask_type().equals("sell")){
                holder.allpublish_btn3.setVisibility(View.VISIBLE);
                holder.allpublish_btn2.setVisibility(View.VISIBLE);
                holder.allpublish_btn1.setVisibility(View.VISIBLE);
                holder.allpublish_btn1.setText("复制" );
                holder.allpublish_btn2.setText("联系");
                holder.allpublish_btn2.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allpublish_btn2.setBackgroundResource(R.drawable.rect_button_g);
                holder.allpublish_btn3.setText("聊聊");
            }
            else if (list.get(i).getTask_type().equals("buy")){
                holder.allpublish_btn4.setVisibility(View.VISIBLE);
                holder.allpublish_btn3.setVisibility(View.VISIBLE);
                holder.allpublish_btn2.setVisibility(View.VISIBLE);
                holder.allpublish_btn1.setVisibility(View.VISIBLE);
                holder.allpublish_btn4.setText("退款");
                holder.allpublish_btn3.setText("确认完成");
                holder.allpublish_btn1.setText("联系");
                holder.allpublish_btn1.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allpublish_btn1.setBackgroundResource(R.drawable.rect_button_g);
                holder.allpublish_btn3.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allpublish_btn3.setBackgroundResource(R.drawable.rect_button_g);
                holder.allpublish_btn2.setText("聊聊");
            }
        }
        else if (status.equals("done")){
            if (list.get(i).isEmployee_remarked()&&list.get(i).isOwner_remarked()){
                holder.allpublish_btn4.setVisibility(View.VISIBLE);
                holder.allpublish_btn3.setVisibility(View.VISIBLE);
                holder.allpublish_btn2.setVisibility(View.VISIBLE);
                holder.allpublish_btn2.setText("查看评价");
                holder.allpublish_btn3.setText("聊天记录");
                holder.allpublish_btn4.setText("删除任务");
            }else if (!list.get(i).isOwner_remarked()){
                holder.allpublish_btn4.setVisibility(View.VISIBLE);
                holder.allpublish_btn3.setVisibility(View.VISIBLE);
                holder.allpublish_btn2.setVisibility(View.VISIBLE);
                holder.allpublish_btn2.setText("立即评价");
                holder.allpublish_btn3.setText("聊天记录");
                // Only the text turns green here; the background stays the default from setBtn,
                // unlike the comment status below.
                holder.allpublish_btn2.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allpublish_btn4.setText("删除任务");
            }else {
                // Button 2 is made INVISIBLE rather than GONE, so it keeps its space in the row
                // but cannot be clicked, leaving chat history and delete.
                holder.allpublish_btn4.setVisibility(View.VISIBLE);
                holder.allpublish_btn3.setVisibility(View.VISIBLE);
                holder.allpublish_btn2.setVisibility(View.INVISIBLE);
                holder.allpublish_btn3.setText("聊天记录");
                holder.allpublish_btn4.setText("删除任务");
            }
        }
        else if (status.equals("comment")){
            // The comment status always offers rating now in green, plus chat history and delete,
            // without checking the remark flags.
            holder.allpublish_btn4.setVisibility(View.VISIBLE);
            holder.allpublish_btn3.setVisibility(View.VISIBLE);
            holder.allpublish_btn2.setVisibility(View.VISIBLE);
            holder.allpublish_btn2.setTag("comment");
            holder.allpublish_btn2.setText("立即评价");
            holder.allpublish_btn3.setText("聊天记录");
            holder.allpublish_btn2.setTextColor(context.getResources().getColor(R.color.grassgreen));
            holder.allpublish_btn2.setBackgroundResource(R.drawable.rect_button_g);
            holder.allpublish_btn4.setText("删除任务");
        }
        else if (status.equals("canceled")||status.equals("overdue")){
            // Canceled and overdue tasks with a known other party also get chat history alongside
            // republish and delete.
            if (list.get(i).getUser_name() != null && list.get(i).getUser_avatar() != null){
                holder.allpublish_btn3.setVisibility(View.VISIBLE);
                holder.allpublish_btn4.setVisibility(View.VISIBLE);
                holder.allpublish_btn2.setVisibility(View.VISIBLE);
                holder.allpublish_btn2.setText("重新发布");
                holder.allpublish_btn2.setBackgroundResource(R.drawable.rect_button_g);
                holder.allpublish_btn2.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allpublish_btn4.setText("删除任务");
                holder.allpublish_btn3.setText("聊天记录");
            }else {
                // Without a known other party only republish and delete show; button 1 is set
                // INVISIBLE rather than left GONE, so it takes up space, while button 3 stays
                // GONE.
                holder.allpublish_btn4.setVisibility(View.VISIBLE);
                holder.allpublish_btn2.setVisibility(View.VISIBLE);
                holder.allpublish_btn1.setVisibility(View.INVISIBLE);
                holder.allpublish_btn2.setText("重新发布");
                holder.allpublish_btn2.setBackgroundResource(R.drawable.rect_button_g);
                holder.allpublish_btn2.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allpublish_btn4.setText("删除任务");
            }
        }else if (status.equals("opening")){
            // An opening task shows only cancel on button 4; buttons 1 and 2 are INVISIBLE and
            // button 3 stays GONE.
            holder.allpublish_btn4.setVisibility(View.VISIBLE);
            holder.allpublish_btn2.setVisibility(View.INVISIBLE);
            holder.allpublish_btn1.setVisibility(View.INVISIBLE);
            holder.allpublish_btn4.setText("取消");
        }
        else if (status.equals("refund_confirming")){
            // During refund confirmation a buy task offers to withdraw the refund and a sell task
            // offers to agree to it; both also get contact and chat, all highlighted except chat.
            if (list.get(i).getTask_type().equals("buy")){
                holder.allpublish_btn3.setVisibility(View.VISIBLE);
                holder.allpublish_btn2.setVisibility(View.VISIBLE);
                holder.allpublish_btn1.setVisibility(View.VISIBLE);
                holder.allpublish_btn1.setText("联系");
                holder.allpublish_btn1.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allpublish_btn1.setBackgroundResource(R.drawable.rect_button_g);
                holder.allpublish_btn2.setText("取消退款");
                holder.allpublish_btn2.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allpublish_btn2.setBackgroundResource(R.drawable.rect_button_g);
                holder.allpublish_btn3.setText("聊聊");
            }
            else if (list.get(i).getTask_type().equals("sell")){
                holder.allpublish_btn3.setVisibility(View.VISIBLE);
                holder.allpublish_btn2.setVisibility(View.VISIBLE);
                holder.allpublish_btn1.setVisibility(View.VISIBLE);
                holder.allpublish_btn2.setText("同意退款");
                holder.allpublish_btn1.setText("联系");
                holder.allpublish_btn1.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allpublish_btn1.setBackgroundResource(R.drawable.rect_button_g);
                holder.allpublish_btn2.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allpublish_btn2.setBackgroundResource(R.drawable.rect_button_g);
                holder.allpublish_btn3.setText("聊聊");
            }
        }
        else if (status.equals("refunded")){
            // Refunded tasks get the same republish, chat history and delete buttons as a canceled
            // task with a known other party, without checking for one.
            holder.allpublish_btn3.setVisibility(View.VISIBLE);
            holder.allpublish_btn4.setVisibility(View.VISIBLE);
            holder.allpublish_btn2.setVisibility(View.VISIBLE);
            holder.allpublish_btn2.setText("重新发布");
            holder.allpublish_btn2.setBackgroundResource(R.drawable.rect_button_g);
            holder.allpublish_btn2.setTextColor(context.getResources().getColor(R.color.grassgreen));
            holder.allpublish_btn4.setText("删除任务");
            holder.allpublish_btn3.setText("聊天记录");
        }
    }

    /**
     * Caches a row's child views so a recycled row can be rebound without lookups; one instance
     * lives in each inflated row's tag.
     */
    class ViewHolder{
        ImageView alltask_type_img,alltask_icon_img,alltask_star_img1,alltask_star_img2,alltask_star_img3,alltask_star_img4,alltask_star_img5,alltask_report_img,alltask_sex_img;
        TextView alltask_title_text,alltask_sex_text,alltask_location_text,alltask_nickname_text,alltask_tasktype_text,alltask_conent_text,alltask_time_text,alltask_price_text;
        Button allpublish_btn1,allpublish_btn2,allpublish_btn3,allpublish_btn4;
        RelativeLayout alltask_isvisibility_relative;
    }

    /**
     * Returns all four buttons to GONE with the default text color and background. Text is not
     * cleared, so any branch that shows a button must also set its text, or the previous row's
     * label would appear and the click handler would act on it.
     */
    public void setBtn(ViewHolder holder) {
        holder.allpublish_btn1.setVisibility(View.GONE);
        holder.allpublish_btn1.setTextColor(context.getResources().getColor(R.color.usertext));
        holder.allpublish_btn1.setBackgroundResource(R.drawable.rect_button);
        holder.allpublish_btn2.setVisibility(View.GONE);
        holder.allpublish_btn2.setTextColor(context.getResources().getColor(R.color.usertext));
        holder.allpublish_btn2.setBackgroundResource(R.drawable.rect_button);
        holder.allpublish_btn3.setVisibility(View.GONE);
        holder.allpublish_btn3.setTextColor(context.getResources().getColor(R.color.usertext));
        holder.allpublish_btn3.setBackgroundResource(R.drawable.rect_button);
        holder.allpublish_btn4.setVisibility(View.GONE);
        holder.allpublish_btn4.setTextColor(context.getResources().getColor(R.color.usertext));
        holder.allpublish_btn4.setBackgroundResource(R.drawable.rect_button);
    }

    /**
     * Maps the raw status to the label in the status text view; done and comment share the
     * completed label.
     */
    public String setStatus(String status){
        String task;
        if (status.equals("paying")){
            task = "待付款";
        }else if (status.equals("paid")){
            task = "已付款";
        }else if (status.equals("done")){
            task = "已完成";
        }else if (status.equals("comment")){
            task = "已完成";
        }else if (status.equals("overdue")){
            task = "已过期";
        }else if (status.equals("opening")){
            task = "待抢单";
        }else if (status.equals("refund_confirming")){
            task = "退款确认中";
        }else if (status.equals("refunded")){
            task = "已退款";
        }else {
            // canceled, and any status not matched above, falls to the cancelled label.
            task = "已取消";
        }
        return task;
    }

    /**
     * The exact scores 1 to 5 show that many orange stars. Any other score shows five grey stars.
     */
    public void setStar(long remark_score,ViewHolder holder){
        // Each branch sets all five icons, which matters because recycled rows keep the previous
        // row's stars; for example a score of 3 bound after a 5 still turns stars four and five
        // back to grey.
        if (remark_score == 1){
            holder.alltask_star_img1.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img2.setImageResource(R.mipmap.personalpage_stars_grey);
            holder.alltask_star_img3.setImageResource(R.mipmap.personalpage_stars_grey);
            holder.alltask_star_img4.setImageResource(R.mipmap.personalpage_stars_grey);
            holder.alltask_star_img5.setImageResource(R.mipmap.personalpage_stars_grey);
        }else  if (remark_score>1&&remark_score<2){
            holder.alltask_star_img1.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img2.setImageResource(R.mipmap.personalpage_stars_half);
            holder.alltask_star_img3.setImageResource(R.mipmap.personalpage_stars_grey);
            holder.alltask_star_img4.setImageResource(R.mipmap.personalpage_stars_grey);
            holder.alltask_star_img5.setImageResource(R.mipmap.personalpage_stars_grey);
        }else  if (remark_score == 2){
            holder.alltask_star_img1.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img2.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img3.setImageResource(R.mipmap.personalpage_stars_grey);
            holder.alltask_star_img4.setImageResource(R.mipmap.personalpage_stars_grey);
            holder.alltask_star_img5.setImageResource(R.mipmap.personalpage_stars_grey);
        }else  if (remark_score>2&&remark_score<3){
            holder.alltask_star_img1.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img2.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img3.setImageResource(R.mipmap.personalpage_stars_half);
            holder.alltask_star_img4.setImageResource(R.mipmap.personalpage_stars_grey);
            holder.alltask_star_img5.setImageResource(R.mipmap.personalpage_stars_grey);
        }else  if (remark_score == 3){
            holder.alltask_star_img1.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img2.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img3.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img4.setImageResource(R.mipmap.personalpage_stars_grey);
            holder.alltask_star_img5.setImageResource(R.mipmap.personalpage_stars_grey);
        }else  if (remark_score>3&&remark_score<4){
            holder.alltask_star_img1.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img2.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img3.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img4.setImageResource(R.mipmap.personalpage_stars_half);
            holder.alltask_star_img5.setImageResource(R.mipmap.personalpage_stars_grey);
        }else if (remark_score == 4){
            holder.alltask_star_img1.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img2.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img3.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img4.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img5.setImageResource(R.mipmap.personalpage_stars_grey);
        }else  if (remark_score>4&&remark_score<5){
            holder.alltask_star_img1.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img2.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img3.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img4.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img5.setImageResource(R.mipmap.personalpage_stars_half);
        }else  if (remark_score == 5){
            holder.alltask_star_img1.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img2.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img3.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img4.setImageResource(R.mipmap.personalpage_stars_orange);
            holder.alltask_star_img5.setImageResource(R.mipmap.personalpage_stars_orange);
        }else {
            holder.alltask_star_img1.setImageResource(R.mipmap.personalpage_stars_grey);
            holder.alltask_star_img2.setImageResource(R.mipmap.personalpage_stars_grey);
            holder.alltask_star_img3.setImageResource(R.mipmap.personalpage_stars_grey);
            holder.alltask_star_img4.setImageResource(R.mipmap.personalpage_stars_grey);
            holder.alltask_star_img5.setImageResource(R.mipmap.personalpage_stars_grey);
        }
    }

    /**
     * Shows the task's phone number as the dialog text; OK dismisses the dialog before checking
     * the SIM, cancel only dismisses. Unlike the other dialogs in this adapter, this one passes
     * false as the last argument.
     */
    public void showPhone(final int i){
        context.showAlertDlg(list.get(i).getPhone(), R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.removeAlertDlg();
                TelephonyManager cm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int simState = cm.getSimState();
                // With no SIM present a toast is shown and no dial is attempted; every other SIM
                // state goes on to the dial step.
                if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                    context.showToast(R.string.phonesim);

                }
                else{
                    String phone = list.get(i).getPhone();
                    // A null or empty number ends silently, with the dialog already gone.
                    if(phone!=null && !phone.equals(""))
                    {
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // presses call, so no call permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        // The dialer is started with FLAG_ACTIVITY_NEW_TASK set.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        }, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.removeAlertDlg();
            }
        }, false);
    }

    /**
     * Opens chat for the task at i according to group_id: a null or empty id hands the task id to
     * context.isGroupid instead of opening anything; "0" opens ChatActivity with the names and
     * task details; any other value is passed as a numeric targetId.
     */
    public void chatdetails(final int i) {
        String group_id=list.get(i).getGroup_id();
        if (group_id==null||group_id.equals("")){
            context.isGroupid(""+list.get(i).getTask_id());

        }else {
            Intent chatintent = new Intent(context, ChatActivity.class);
            // With group id "0" the extras are added only when an employee name exists; otherwise
            // ChatActivity starts with no extras.
            if (group_id.equals("0")){
                if (list.get(i).getEmployee_name()!=null){
                    chatintent.putExtra("employee_name",list.get(i).getEmployee_name());
                    chatintent.putExtra("owner_name",list.get(i).getOwner_name());
                    chatintent.putExtra("task_id",""+list.get(i).getTask_id());
                    chatintent.putExtra("task_name",list.get(i).getTask_name());
                }
            }else {
                // Long.valueOf turns "42" into 42L; a group id that is not a decimal number throws
                // NumberFormatException here, before any screen starts.
                chatintent.putExtra("targetId",Long.valueOf(group_id));
            }
            // Reached for every non-empty group id, whichever branch filled the extras.
            context.startActivity(chatintent);
        }
    }
}
