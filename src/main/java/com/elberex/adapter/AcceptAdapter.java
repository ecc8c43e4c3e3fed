/*
 * Binds a list of TaskValue records to the rows of a list inside AcceptActivity and turns the four
 * action buttons of each row into a small state machine driven by the task's status and type.
 * getView inflates or reuses a row and calls setData, which fills the text and images, then calls
 * setStatustext to pick which buttons show and what they say. Each button's click listener then
 * acts on the label text it currently shows, so the label strings set in setStatustext and those
 * compared in the listeners must match exactly. Confirmed actions run through the activity's
 * showAlertDlg, and each OK handler calls back into the activity.
 */
package com.elberex.adapter;

import mivitro.activity.ChatActivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.assist.AcceptActivity;
import com.elberex.assist.ConfirmOrderActivity;
import com.elberex.assist.PersonActivity;
import com.elberex.assist.R;
import com.elberex.assist.ReMarkActivity;
import com.elberex.assist.RemarkInfoActivity;
import com.elberex.assist.TaskDetailActivity;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.value.TaskValue;
import com.elberex.view.CircleTransformt;

import java.util.List;

/**
 * Adapter for task rows; a row click opens the task detail, and the buttons trigger contact, chat,
 * payment, refund, review or delete flows.
 */
public class AcceptAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<TaskValue> list;
    /**
     * Typed as AcceptActivity rather than plain Context because the button handlers call that
     * activity's own methods, such as showAlertDlg, confirmTask, refundTask, deleteTask and
     * isGroupId.
     */
    private AcceptActivity context;

    /**
     * The list reference is stored as given, so getCount and getView always read its current
     * contents; whoever changes it must notify the adapter.
     */
    public AcceptAdapter(AcceptActivity context,List<TaskValue> list){
     this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Standard ViewHolder recycling: on a fresh row the child views are looked up once and cached
     * in the tag, and on a reused row the cached holder is read back. Every listener and every
     * piece of data is then rebound, because the reused row may still show a different task.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if(view==null){
            // Inflating with a null parent means the root's layout parameters from the item XML
            // are not resolved against the list.
            view= inflater.inflate(R.layout.list_allaccept_item, null);
            holder = new ViewHolder();
            holder.allaccept_type_img = (ImageView)view.findViewById(R.id.allaccept_type_img);
            holder.allaccept_icon_img = (ImageView)view.findViewById(R.id.allaccept_icon_img);
            holder.allaccept_sex_img = (ImageView)view.findViewById(R.id.allaccept_sex_img);
            holder.allaccept_title_text = (TextView)view.findViewById(R.id.allaccept_title_text);
            holder.allaccept_sex_text = (TextView)view.findViewById(R.id.allaccept_sex_text);
            holder.allaccept_location_text = (TextView)view.findViewById(R.id.allaccept_location_text);
            holder.allaccept_tasktype_text = (TextView)view.findViewById(R.id.allaccept_tasktype_text);
            holder.allaccept_conent_text = (TextView)view.findViewById(R.id.allaccept_conent_text);
            holder.allaccept_time_text = (TextView)view.findViewById(R.id.allaccept_time_text);
            holder.allaccept_price_text = (TextView)view.findViewById(R.id.allaccept_price_text);
            holder.allaccetp_btn1 = (Button)view.findViewById(R.id.allaccetp_btn1);
            holder.allaccetp_btn2 = (Button)view.findViewById(R.id.allaccetp_btn2);
            holder.allaccetp_btn3 = (Button)view.findViewById(R.id.allaccetp_btn3);
            holder.allaccetp_btn4 = (Button)view.findViewById(R.id.allaccetp_btn4);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();

        }
        // Set again on every bind so the captured position i always belongs to the task now shown
        // in this row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidTool.isAddLine("task_list");
                Intent detailIntent = new Intent(context, TaskDetailActivity.class);
                // The task id is concatenated with an empty string so it is passed as a String
                // extra; TaskDetailActivity receives it under "task_id".
                detailIntent.putExtra("task_id", list.get(i).getTask_id() + "");
                Log.e("ddd", "onClick: "+list.get(i).getTask_id());
                context.startActivity(detailIntent);

            }
        });

        // Must come after the holder is resolved on both paths, since setData writes into the
        // cached child views.
        setData(i,holder);
        return view;
    }
    /**
     * Fills the row from list.get(i), sets up the buttons through setStatustext, and then attaches
     * the click handlers. The handlers decide what to do by reading each button's current text,
     * not the task status, so a label shown here with no matching branch in its handler does
     * nothing when clicked.
     */
    public void setData(final int i, final ViewHolder holder){
        // Only "buy" gets the help label; every other task type, "sell" included, gets the service
        // label.
        if(list.get(i).getTask_type().equals("buy")){
            holder.allaccept_type_img.setImageResource(R.mipmap.orderlist_label_help);
        }else {
            holder.allaccept_type_img.setImageResource(R.mipmap.orderlist_label_service);
        }
        // Loads the user's avatar asynchronously, shows a placeholder while it loads, and crops it
        // to a circle with CircleTransformt.
        Glide.with(context)
                .load(Uri.parse("https://cdn.taskhelper.example/%40" + list.get(i).getUser_avatar()) + "-thumb128")
                .placeholder(R.mipmap.uesr_placeholder)
                .transform(new CircleTransformt(context))
                .into(holder.allaccept_icon_img);
        // Any value other than "male", including an empty one, shows the girl icon.
        if(list.get(i).getUser_sex().equals("male")){
            holder.allaccept_sex_img.setImageResource(R.mipmap.boy);
        }else {
            holder.allaccept_sex_img.setImageResource(R.mipmap.girl);
        }
        holder.allaccept_title_text.setText(list.get(i).getTags());
        holder.allaccept_location_text.setText(list.get(i).getTask_addr());
        // The raw status code is kept for setStatustext, while the text view shows the display
        // label that setStatus maps it to.
        String st = list.get(i).getTask_status();
        holder.allaccept_tasktype_text.setText(setStatus(list.get(i).getTask_status()));
        holder.allaccept_price_text.setText(list.get(i).getTask_price()+"元");
        holder.allaccept_conent_text.setText(list.get(i).getTask_name());
        holder.allaccept_time_text.setText(list.get(i).getTask_time());
        // Runs before the listeners are attached; it resets and then sets the button labels those
        // listeners test.
        setStatustext(holder,st,i);
        holder.allaccetp_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setStatustext only ever puts the contact label on btn1, so that is the only case
                // handled here.
                if(holder.allaccetp_btn1.getText().equals("联系")){
                    showPhone(i);
                }
            }
        });
        // btn2 carries the widest range of labels: contact, chat, view review, review now, agree
        // to refund and cancel refund, depending on status and type.
        holder.allaccetp_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.allaccetp_btn2.getText().equals("联系")){
                    showPhone(i);
                }else if(holder.allaccetp_btn2.getText().equals("聊聊")){
                    chatdetails(i);
                }else if(holder.allaccetp_btn2.getText().equals("查看评价")){
                    Intent resultremarkInfo = new Intent(context, RemarkInfoActivity.class);
                    resultremarkInfo.putExtra("task_id", list.get(i).getTask_id() + "");
                    context.startActivity(resultremarkInfo);
                }else if(holder.allaccetp_btn2.getText().equals("立即评价")){
                    // Opens the review screen with the task summary; target_user_id is always the
                    // other party in the task.
                    Intent remark = new Intent(context, ReMarkActivity.class);
                    remark.putExtra("owner_name",list.get(i).getOwner_nickname());
                    remark.putExtra("task_name",list.get(i).getTask_name());
                    remark.putExtra("task_address",list.get(i).getTask_addr());
                    remark.putExtra("task_price",list.get(i).getTask_price());
                    remark.putExtra("time",list.get(i).getBegin_at());
                    // If the logged-in user's id equals the owner id, the review targets the
                    // employee; otherwise it targets the owner. For example, with user_id "7",
                    // owner "7" and employee "9", the target is "9".
                    String mUid = SharedData.getInstance().getString("user_id");
                    if(mUid.equals(list.get(i).getOwner_id())){
                        remark.putExtra("target_user_id",list.get(i).getEmployee_id());
                    }else {
                        remark.putExtra("target_user_id",list.get(i).getOwner_id());
                    }
                    remark.putExtra("task_id", list.get(i).getTask_id() + "");
                    context.startActivity(remark);
                }else if(holder.allaccetp_btn2.getText().equals("同意退款")){
                    // Asks before agreeing to the refund; only the OK handler calls
                    // confirm_refundTask, and both handlers close the dialog afterwards.
                    context.showAlertDlg("同意申请退款？",  R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    context.confirm_refundTask(list.get(i));
                                    context.removeAlertDlg();
                                }
                            }, R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    context.removeAlertDlg();
                                }
                            }, true);
                } else if(holder.allaccetp_btn2.getText().equals("取消退款")){
                    // Same confirmation pattern as above, but OK calls cancel_refundTask for a
                    // buyer-side refund that is still being confirmed.
                    context.showAlertDlg("取消申请退款？",  R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    context.cancel_refundTask(list.get(i));
                                    context.removeAlertDlg();
                                }
                            }, R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    context.removeAlertDlg();
                                }
                            }, true);
                }
            }
        });
        holder.allaccetp_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the live chat label and the chat history label open the same chat flow
                // through chatdetails.
                if(holder.allaccetp_btn3.getText().equals("聊聊")||holder.allaccetp_btn3.getText().equals("聊天记录")){
                    chatdetails(i);
                }else if(holder.allaccetp_btn3.getText().equals("确认完成")){
                    // Confirming completion uses the finish string on the OK button; only OK calls
                    // confirmTask.
                    context.showAlertDlg("确认任务完成了？", R.string.finish, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    context.confirmTask(list.get(i));
                                    context.removeAlertDlg();
                                }
                            }, R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    context.removeAlertDlg();
                                }
                            }, true);
                }else if(holder.allaccetp_btn3.getText().equals("联系")){
                    // Used for admin-owned paid "buy" tasks, where btn3 is the only visible button
                    // and acts as contact.
                    showPhone(i);
                }

            }
        });

        holder.allaccetp_btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.allaccetp_btn4.getText().equals("付款")){
                    // The pay label appears only for "sell" tasks in "paying" status; the order
                    // screen gets the task id and from_hybrid set to true.
                    Intent intent = new Intent(context, ConfirmOrderActivity.class);
                    intent.putExtra("task_id", list.get(i).getTask_id() + "");
                    intent.putExtra("from_hybrid", true);
                    context.startActivity(intent);
                }else if(holder.allaccetp_btn4.getText().equals("退款")){
                    // OK calls refundTask with the whole TaskValue; cancel only closes the dialog.
                    context.showAlertDlg("确认退款？", R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    context.refundTask(list.get(i));
                                    context.removeAlertDlg();
                                }
                            }, R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    context.removeAlertDlg();
                                }
                            }, true);
                }else if(holder.allaccetp_btn4.getText().equals("删除任务")){
                    context.showAlertDlg("确认删除任务？", R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Unlike the other actions, delete also passes the position,
                                    // so the activity can tell which list entry the row refers to.
                                    context.deleteTask(list.get(i),i);
                                    context.removeAlertDlg();
                                }
                            }, R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    context.removeAlertDlg();
                                }
                            }, true);
                }
            }
        });
        // A tap on the avatar opens the profile of the other party in the task, not necessarily
        // the person whose avatar is shown.
        holder.allaccept_icon_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidTool.isAddLine("avatar");
                photoClick(list.get(i).getOwner_id(),list.get(i).getEmployee_id());
            }
        });
    }
  /**
   * Does nothing unless both ids are present. Otherwise it picks the counterpart the same way the
   * review target is picked: the employee if the current user is the owner, else the owner.
   */
  private void photoClick(String ownerID,String employeeID){
      if(ownerID!=null&&employeeID!=null){
          String mUid = SharedData.getInstance().getString("user_id");
          String pUid;
          if(mUid.equals(ownerID)){
              pUid = employeeID;
          }else {
              pUid = ownerID;
          }
          Intent personActivity = new Intent(context, PersonActivity.class);
          personActivity.putExtra("user_id", pUid);
          context.startActivity(personActivity);
      }
  }

    /**
     * Rebuilds the button bar from scratch for status st. Known statuses are "paying", "paid",
     * "done", "comment", "canceled", "refund_confirming" and "refunded"; any other value leaves
     * all four buttons hidden after setBtn. INVISIBLE keeps a button's space in the layout, while
     * GONE, as set by setBtn, collapses it. Highlighted buttons get the grassgreen text and the
     * rect_button_g background; all others keep the default style.
     */
    public void setStatustext(ViewHolder holder,String st,int i){
        // Must run first: reused rows keep the previous task's labels, visibility and colours, and
        // only the branches below re-enable what this status needs.
        setBtn(holder);
        if(st.equals("paying")){

            // Within "paying", "paid" and "refund_confirming", a task type that is neither "buy"
            // nor "sell" matches no branch and shows no buttons.
            if(list.get(i).getTask_type().equals("buy")){
                holder.allaccetp_btn3.setVisibility(View.VISIBLE);
                holder.allaccetp_btn2.setVisibility(View.VISIBLE);
                holder.allaccetp_btn1.setVisibility(View.INVISIBLE);
                holder.allaccetp_btn2.setText("联系");
                holder.allaccetp_btn2.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allaccetp_btn2.setBackgroundResource(R.drawable.rect_button_g);
                holder.allaccetp_btn3.setText("聊聊");
            }else if(list.get(i).getTask_type().equals("sell")){
                // The seller side of an unpaid task also gets the highlighted pay button on btn4.
                holder.allaccetp_btn3.setVisibility(View.VISIBLE);
                holder.allaccetp_btn4.setVisibility(View.VISIBLE);
                holder.allaccetp_btn2.setVisibility(View.VISIBLE);
                holder.allaccetp_btn4.setText("付款");
                holder.allaccetp_btn2.setText("联系");
                holder.allaccetp_btn3.setText("聊聊");
                holder.allaccetp_btn2.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allaccetp_btn2.setBackgroundResource(R.drawable.rect_button_g);
                holder.allaccetp_btn4.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allaccetp_btn4.setBackgroundResource(R.drawable.rect_button_g);
            }
        }else if(st.equals("paid")){
            if(list.get(i).getTask_type().equals("buy")){

                // An owner_name of "suber_admin" marks admin-posted tasks; here only a highlighted
                // contact button on btn3 is offered, with no chat.
                if(list.get(i).getOwner_name().equals("suber_admin")){
                    holder.allaccetp_btn3.setVisibility(View.VISIBLE);
                    holder.allaccetp_btn2.setVisibility(View.INVISIBLE);
                    holder.allaccetp_btn1.setVisibility(View.INVISIBLE);
                    holder.allaccetp_btn3.setText("联系");
                    holder.allaccetp_btn3.setTextColor(context.getResources().getColor(R.color.grassgreen));
                    holder.allaccetp_btn3.setBackgroundResource(R.drawable.rect_button_g);
                }else {
                    holder.allaccetp_btn3.setVisibility(View.VISIBLE);
                    holder.allaccetp_btn2.setVisibility(View.VISIBLE);
                    holder.allaccetp_btn1.setVisibility(View.INVISIBLE);
                    holder.allaccetp_btn2.setText("联系");
                    holder.allaccetp_btn2.setTextColor(context.getResources().getColor(R.color.grassgreen));
                    holder.allaccetp_btn2.setBackgroundResource(R.drawable.rect_button_g);
                    holder.allaccetp_btn3.setText("聊聊");
                }

            }else if(list.get(i).getTask_type().equals("sell")){
                // A paid "sell" task shows all four buttons: contact, chat, confirm completion and
                // refund, with contact and confirm completion highlighted.
                holder.allaccetp_btn4.setVisibility(View.VISIBLE);
                holder.allaccetp_btn3.setVisibility(View.VISIBLE);
                holder.allaccetp_btn2.setVisibility(View.VISIBLE);
                holder.allaccetp_btn1.setVisibility(View.VISIBLE);
                holder.allaccetp_btn4.setText("退款");
                holder.allaccetp_btn3.setText("确认完成");
                holder.allaccetp_btn1.setText("联系");
                holder.allaccetp_btn1.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allaccetp_btn1.setBackgroundResource(R.drawable.rect_button_g);
                holder.allaccetp_btn3.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allaccetp_btn3.setBackgroundResource(R.drawable.rect_button_g);
                holder.allaccetp_btn2.setText("聊聊");
            }
        }else if(st.equals("done")){
            if(list.get(i).getOwner_name().equals("suber_admin")){   //如果是管理员的任务，只有评价
                // Only the employee's review flag is checked here. btn3 is never made visible in
                // this branch, so it stays hidden from setBtn.
                if(!list.get(i).isEmployee_remarked()){
                    holder.allaccetp_btn4.setVisibility(View.VISIBLE);
                    holder.allaccetp_btn1.setVisibility(View.INVISIBLE);
                    holder.allaccetp_btn2.setVisibility(View.VISIBLE);
                    holder.allaccetp_btn2.setText("立即评价");
                    holder.allaccetp_btn2.setTextColor(context.getResources().getColor(R.color.grassgreen));
                    holder.allaccetp_btn2.setBackgroundResource(R.drawable.rect_button_g);
                    holder.allaccetp_btn4.setText("删除任务");
                }else {
                    holder.allaccetp_btn4.setVisibility(View.VISIBLE);
                    holder.allaccetp_btn3.setVisibility(View.INVISIBLE);
                    holder.allaccetp_btn2.setVisibility(View.INVISIBLE);
                    holder.allaccetp_btn4.setText("删除任务");
                }
            }else {
                if(list.get(i).isEmployee_remarked()&&list.get(i).isOwner_remarked()) {  //双方都评价了
                    holder.allaccetp_btn4.setVisibility(View.VISIBLE);
                    holder.allaccetp_btn3.setVisibility(View.VISIBLE);
                    holder.allaccetp_btn2.setVisibility(View.VISIBLE);
                    holder.allaccetp_btn2.setText("查看评价");
                    holder.allaccetp_btn3.setText("聊天记录");
                    holder.allaccetp_btn4.setText("删除任务");
            }else{
                    // One side has not reviewed yet; checking the employee flag decides whether
                    // this user still needs to review.
                    if(!list.get(i).isEmployee_remarked()){  //没评价
                        holder.allaccetp_btn4.setVisibility(View.VISIBLE);
                        holder.allaccetp_btn3.setVisibility(View.VISIBLE);
                        holder.allaccetp_btn2.setVisibility(View.VISIBLE);
                        holder.allaccetp_btn2.setText("立即评价");
                        holder.allaccetp_btn3.setText("聊天记录");
                        holder.allaccetp_btn2.setTextColor(context.getResources().getColor(R.color.grassgreen));
                        holder.allaccetp_btn2.setBackgroundResource(R.drawable.rect_button_g);
                        holder.allaccetp_btn4.setText("删除任务");
                    }else { //自己评价了
                        // The review button is INVISIBLE rather than GONE, so chat history and
                        // delete keep their places in the row.
                        holder.allaccetp_btn4.setVisibility(View.VISIBLE);
                        holder.allaccetp_btn3.setVisibility(View.VISIBLE);
                        holder.allaccetp_btn2.setVisibility(View.INVISIBLE);
                        holder.allaccetp_btn3.setText("聊天记录");
                        holder.allaccetp_btn4.setText("删除任务");
                    }
                }


            }
        }else if(st.equals("comment")){
            // "comment" gets the same buttons as a finished task the employee has not reviewed
            // yet.
            holder.allaccetp_btn4.setVisibility(View.VISIBLE);
            holder.allaccetp_btn3.setVisibility(View.VISIBLE);
            holder.allaccetp_btn2.setVisibility(View.VISIBLE);
            holder.allaccetp_btn2.setText("立即评价");
            holder.allaccetp_btn3.setText("聊天记录");
            holder.allaccetp_btn2.setTextColor(context.getResources().getColor(R.color.grassgreen));
            holder.allaccetp_btn2.setBackgroundResource(R.drawable.rect_button_g);
            holder.allaccetp_btn4.setText("删除任务");
        }else if(st.equals("canceled")){
            // Canceled and refunded tasks offer only chat history and delete; btn1 is made
            // INVISIBLE to keep its space.
            holder.allaccetp_btn3.setVisibility(View.VISIBLE);
            holder.allaccetp_btn4.setVisibility(View.VISIBLE );
            holder.allaccetp_btn1.setVisibility(View.INVISIBLE);
            holder.allaccetp_btn4.setText("删除任务");
            holder.allaccetp_btn3.setText("聊天记录");
        }

        else if(st.equals("refund_confirming")){
            // While a refund is being confirmed, the "buy" side can agree to it and the "sell"
            // side can withdraw it; both get contact and chat.
            if(list.get(i).getTask_type().equals("buy")){

                holder.allaccetp_btn3.setVisibility(View.VISIBLE);
                holder.allaccetp_btn2.setVisibility(View.VISIBLE);
                holder.allaccetp_btn1.setVisibility(View.VISIBLE);
                holder.allaccetp_btn1.setText("联系");
                holder.allaccetp_btn1.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allaccetp_btn1.setBackgroundResource(R.drawable.rect_button_g);
                holder.allaccetp_btn2.setText("同意退款");
                holder.allaccetp_btn2.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allaccetp_btn2.setBackgroundResource(R.drawable.rect_button_g);
                holder.allaccetp_btn3.setText("聊聊");

            }else if(list.get(i).getTask_type().equals("sell")){
                holder.allaccetp_btn3.setVisibility(View.VISIBLE);
                holder.allaccetp_btn2.setVisibility(View.VISIBLE);
                holder.allaccetp_btn1.setVisibility(View.VISIBLE);
                holder.allaccetp_btn2.setText("取消退款");
                holder.allaccetp_btn1.setText("联系");
                holder.allaccetp_btn1.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allaccetp_btn1.setBackgroundResource(R.drawable.rect_button_g);
                holder.allaccetp_btn2.setTextColor(context.getResources().getColor(R.color.grassgreen));
                holder.allaccetp_btn2.setBackgroundResource(R.drawable.rect_button_g);
                holder.allaccetp_btn3.setText("聊聊");
            }
        }
        else if(st.equals("refunded")){
            holder.allaccetp_btn3.setVisibility(View.VISIBLE);
            holder.allaccetp_btn4.setVisibility(View.VISIBLE );
            holder.allaccetp_btn1.setVisibility(View.INVISIBLE);
            holder.allaccetp_btn4.setText("删除任务");
            holder.allaccetp_btn3.setText("聊天记录");
        }
    }
    //隐藏所有按钮并恢复默认样式
    public void setBtn(ViewHolder holder){
        // Applied on every bind, so a style or label left over from another status cannot leak
        // into this row.
        holder.allaccetp_btn1.setVisibility(View.GONE);
        holder.allaccetp_btn1.setTextColor(context.getResources().getColor(R.color.usertext));
        holder.allaccetp_btn1.setBackgroundResource(R.drawable.rect_button);
        holder.allaccetp_btn2.setVisibility(View.GONE);
        holder.allaccetp_btn2.setTextColor(context.getResources().getColor(R.color.usertext));
        holder.allaccetp_btn2.setBackgroundResource(R.drawable.rect_button);
        holder.allaccetp_btn3.setVisibility(View.GONE);
        holder.allaccetp_btn3.setTextColor(context.getResources().getColor(R.color.usertext));
        holder.allaccetp_btn3.setBackgroundResource(R.drawable.rect_button);
        holder.allaccetp_btn4.setVisibility(View.GONE);
        holder.allaccetp_btn4.setTextColor(context.getResources().getColor(R.color.usertext));
        holder.allaccetp_btn4.setBackgroundResource(R.drawable.rect_button);


    }
    /**
     * Maps a status code to its display label. Both "done" and "comment" show the completed label,
     * and any unknown code, "canceled" included, falls through to the canceled label. A null code
     * throws at the first equals call.
     */
    public String setStatus(String st){
        String st1;
        if(st.equals("paying")){
            st1 = "待付款";
        }else if(st.equals("paid")){
            st1 = "已付款";
        }else if(st.equals("done")){
            st1 = "已完成";
        }
        else if(st.equals("comment")){
            st1 = "已完成";
        }
        else if(st.equals("refund_confirming")){
            st1 = "退款确认中";
        }
        else if(st.equals("refunded")){
            st1 = "已退款";
        }
        else{
            st1 = "已取消";
        }
        return st1;
    }
    //联系电话
    public void showPhone(final int i){
        // The phone number itself is the dialog message, so the user sees it before choosing OK.
        context.showAlertDlg(list.get(i).getPhone(),R.string.ok,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.removeAlertDlg();
                //先判断是否装了SIM卡
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // With no SIM card a toast is shown instead of launching the dialer.
                if(manager.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
                    context.showToast(R.string.phonesim);
                }else {
                    String phone = list.get(i).getPhone();

                    // An empty or null number does nothing after the dialog closes.
                    if(phone!=null&&!phone.equals("")){
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call; the NEW_TASK flag is set on the intent before it starts.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        },R.string.cancel,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                context.removeAlertDlg();
            }
        },true);
    }
    //聊聊(聊天)
    public void chatdetails(final int i){
        // Three outcomes: no group id asks the activity to resolve one for the task; "0" opens
        // ChatActivity with the task's names and details; any other value is passed as a numeric
        // chat target.
        String groupid = list.get(i).getGroup_id();
        if(groupid!=null&&!groupid.equals("")){
            Intent intent = new Intent(context, ChatActivity.class);
            if(groupid.equals("0")){

                // With group id "0" and no employee name, ChatActivity is still started, but
                // without any extras.
                if(list.get(i).getEmployee_name()!=null){
                    intent.putExtra("employee_name", list.get(i).getEmployee_name());
                    intent.putExtra("owner_name", list.get(i).getOwner_name());
                    intent.putExtra("task_id", "" + list.get(i).getTask_id()  );
                    intent.putExtra("task_name", list.get(i).getTask_name()  );
                }
            }else {
                // The group id must be numeric here; "1234" becomes 1234L, while a non-numeric
                // value makes Long.valueOf throw a NumberFormatException.
                intent.putExtra("targetId", Long.valueOf(groupid));
            }
            context.startActivity(intent);
        }else {
           // Hands the task id to the activity as a String, to look up the group id.
           context.isGroupId(""+list.get(i).getTask_id());
        }
    }
    /**
     * Holds the cached child views of one row and is stored in the row's tag. Not static, so each
     * holder keeps a reference to its adapter.
     */
    class ViewHolder {
    ImageView allaccept_type_img;
    ImageView allaccept_icon_img;
    ImageView allaccept_sex_img;
    TextView allaccept_title_text;
    TextView allaccept_sex_text;
    TextView allaccept_location_text;
    TextView allaccept_tasktype_text;
    TextView allaccept_conent_text;
    TextView allaccept_time_text;
    TextView allaccept_price_text;
    Button allaccetp_btn1;
    Button allaccetp_btn2;
    Button allaccetp_btn3;
    Button allaccetp_btn4;

}

}
