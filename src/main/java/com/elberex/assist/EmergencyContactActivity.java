/*
 * Collects the user's place of household registration, a first contact and an emergency contact,
 * and uploads them in one POST. Two bottom-sheet dialogs set the relation labels. onClick handles
 * both the sheet choices and the confirm button, and the shared dialog field lets each click close
 * whichever sheet is open. On confirm, the fields are checked in a fixed order and the first empty
 * one raises a toast. Otherwise the values go through getContent to taskWorking, which builds the
 * form, and taskComplete reads the reply and closes the screen on success.
 */
package com.elberex.assist;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for background tasks and for clicks on the form rows, the confirm
 * button and the rows inside both dialogs.
 */
public class EmergencyContactActivity extends BaseActivity implements TaskListener, View.OnClickListener {

    private EditText addressEt;
    private EditText nameEt;
    private EditText nameEt2;
    private EditText phoneEt;
    private EditText PhoneEt2;
    private EditText cardEt2;
    private EditText otherContactEt;
    private Button confirmUploadBtn;
    private LinearLayout oneIscontactLinear;
    /**
     * Holds the most recently built relation sheet; showpop1 and showpop2 replace it each time
     * they run.
     */
    private Dialog dialog;
    private TextView relationTv;
    private TextView relationTv2;
    private LinearLayout relationLinear;
    private LinearLayout relationLinear2;


    @Override
    protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact);
        this.setTopbarTitle(R.string.emergency_contact, null);
        this.setStatusBarColor(R.color.topbar_bg);
        // Passes this activity as the task listener, so taskWorking and taskComplete below handle
        // the requests started by getContent.
        this.setAsyncListener(this);
        this.setTopbarLeftBackBtn();
        // init must run after setContentView, because it looks up views in the layout inflated
        // there.
        init();

    }
    public void init(){
        addressEt = (EditText)this.findViewById(R.id.address_et);
        nameEt = (EditText)this.findViewById(R.id.name_et);
        nameEt2 = (EditText)this.findViewById(R.id.name_et2);
        phoneEt = (EditText)this.findViewById(R.id.phone_et);
        PhoneEt2 = (EditText)this.findViewById(R.id.phone_et2);
        cardEt2 = (EditText)findViewById(R.id.card_et2);
        otherContactEt = (EditText) findViewById(R.id.other_contact_et);
        relationTv = (TextView) findViewById(R.id.relation_tv);
        relationTv2 = (TextView) findViewById(R.id.relation_tv2);
        relationLinear = (LinearLayout) findViewById(R.id.relation_linear);
        relationLinear2 = (LinearLayout) findViewById(R.id.relation_linear2);
        // Row for typing a custom first-contact relation; onClick makes it visible only when the
        // 其他 option is picked.
        oneIscontactLinear = (LinearLayout) findViewById(R.id.one_iscontact_linear);
        confirmUploadBtn = (Button)findViewById(R.id.confirm_upload_btn);
        relationLinear.setOnClickListener(this);
        relationLinear2.setOnClickListener(this);
        confirmUploadBtn.setOnClickListener(this);
    }

    /**
     * params[0] names the endpoint, and params[1] to params[8] must arrive in the same order as
     * the getContent calls in onClick pass them. The user's own phone from SharedData identifies
     * the account. Any endpoint other than this one returns null.
     */
    @Override
    public String taskWorking(String[] params) {
        String result = null;
        if(params[0].equals("users/emergency_contact.json")){
            HashMap<String, String > postParams = new HashMap<>();
            String phone = SharedData.getInstance().getString("phone");
            postParams.put("user[phone]",phone);
            postParams.put("residence", params[1]); //户籍所在地
            postParams.put("first_relation", params[2]); //第一联系人关系
            postParams.put("first_name", params[3]); //第一联系人姓名
            postParams.put("first_phone", params[4]); //第一联系人电话
            postParams.put("emergency_relation", params[5]); //紧急联系人关系
            postParams.put("emergency_name", params[6]); //紧急联系人姓名
            postParams.put("emergency_phone", params[7]); //紧急联系人电话
            postParams.put("emergency_card_no", params[8]); //紧急联系人身份证
            // The endpoint name in params[0] both selects this branch and is appended to the API
            // base to form the request path.
            result = WebTool.post("https://www.service.example/api/v1/"+params[0], postParams);
        }
        return result;
    }


    /**
     * Closes the progress dialog before parsing. A code of 0 counts as success; optInt also yields
     * 0 when the key is absent, so a reply without code is treated as success too. Any other code
     * shows the server's msg text, and data that cannot be parsed shows a generic retry toast
     * while the screen stays open.
     */
    @Override
    public void taskComplete(String data, String[] params) {
        Log.e("kkkk", "taskComplete: "+data );
        removeProgressDlg();
        if(params[0].equals("users/emergency_contact.json")){
            try {
                JSONObject node = new JSONObject(data);
                int retCode = node.optInt("code");
                if(retCode == 0) {
                    showToast("紧急联系上传成功");
                    this.finish();
                }else{
                    showToast(node.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("紧急联系上传失败，请稍后重试");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any open relation sheet is dismissed first, so picking an option or tapping cancel
        // closes the sheet; cancel has no case below and does nothing else.
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
        switch (v.getId()){
            case R.id.relation_linear:
                showpop1();
                break;
            case R.id.relation_linear2:
                showpop2();
                break;
            // Fields are checked in this order: address, first name, emergency name, first phone,
            // emergency phone, first relation, emergency relation, emergency ID card. Only the
            // first empty one is reported, and only length is checked, so a single space passes.
            case R.id.confirm_upload_btn:
                String address = addressEt.getText().toString(); //. 户籍所在地
                String name = nameEt.getText().toString(); //. 第一联系人姓名
                String name2 = nameEt2.getText().toString(); //. 紧急联系人姓名
                String phone = phoneEt.getText().toString(); //. 第一联系人电话
                String phone2 = PhoneEt2.getText().toString(); //. 紧急联系人电话
                String relation =relationTv.getText().toString(); //. 第一联系人关系
                String relation2 =relationTv2.getText().toString(); //. 紧急联系人关系
                String card_id2 = cardEt2.getText().toString(); //. 紧急联系人身份证
                String otherContact = otherContactEt.getText().toString(); //. 第一联系人关系（选择“其他”时填写）
                if(address!=null && address.length()>=1){
                    if(name!=null && name.length()>=1){
                        if(name2!=null && name2.length()>=1){
                            if(phone!=null && phone.length()>=1){
                                if(phone2!=null && phone2.length()>=1){
                                    if(relation!=null && relation.length()>=1){
                                        if(relation2!=null && relation2.length()>=1){
                                            if(card_id2!=null && card_id2.length()>=1){
                                                // When the first relation is 其他, the text in
                                                // otherContactEt becomes mandatory and replaces the
                                                // label as first_relation. For example, picking 其他
                                                // and typing a relation sends that typed text, not
                                                // 其他.
                                                if(relation.equals("其他") && (otherContact==null ||
                                                        otherContact.length()<1)){
                                                    showToast("请填写第一联系人的关系");
                                                    break;
                                                }
                                                if(relation.equals("其他")){
                                                    // The progress dialog opened here is closed in
                                                    // taskComplete.
                                                    showProgressDlg();
                                                    getContent("users/emergency_contact.json",address,otherContact,name,phone,relation2
                                                            , name2, phone2, card_id2);
                                                    break;
                                                }else{
                                                    showProgressDlg();
                                                    getContent("users/emergency_contact.json",address,relation,name,phone,relation2
                                                            , name2, phone2, card_id2);
                                                    break;
                                                }
                                            }else{
                                                showToast("请填写紧急联系人的身份证号");
                                                break;
                                            }
                                        }else{
                                            showToast("请选择紧急联系人的关系");
                                            break;
                                        }
                                    }else{
                                        showToast("请选择第一联系人的关系");
                                        break;
                                    }
                                }else{
                                    showToast("请填写紧急联系人的电话");
                                    break;
                                }
                            }else{
                                showToast("请填写第一联系人的电话");
                                break;
                            }
                        }else{
                            showToast("请填写紧急联系人的姓名");
                            break;
                        }
                    }else{
                        showToast("请填写第一联系人的姓名");
                        break;
                    }
                }else{
                    showToast("请填写户籍所在地址");
                    break;
                }

            // Options from the first sheet set the first-contact relation label. Only 其他 reveals
            // the custom-relation row; the other two hide it again, and any text left there is
            // ignored because relation no longer equals 其他.
            case R.id.pop_teacher_relative:
                relationTv.setText("老师");
                oneIscontactLinear.setVisibility(View.GONE);
                break;
            case R.id.pop_schoolmate_relative:
                relationTv.setText("同学");
                oneIscontactLinear.setVisibility(View.GONE);
                break;
            case R.id.pop_other_relative:
                relationTv.setText("其他");
                oneIscontactLinear.setVisibility(View.VISIBLE);
                break;
            // Options from the second sheet only set the emergency-contact relation label and
            // change no visibility.
            case R.id.pop_father_relative:
                relationTv2.setText("父亲");
                break;
            case R.id.pop_mother_relative:
                relationTv2.setText("母亲");
                break;
        }
    }

    /**
     * Builds a fresh sheet from dialog_contact each time and routes its rows to onClick. The
     * window is stretched to full width, sized to its content and anchored to the bottom with no
     * offset, and it gets the slide animation style before showing.
     */
    public void showpop1() {
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_contact, null);
        RelativeLayout pop_teacher_relative = (RelativeLayout) view
                .findViewById(R.id.pop_teacher_relative);
        RelativeLayout pop_schoolmate_relative = (RelativeLayout) view
                .findViewById(R.id.pop_schoolmate_relative);
        RelativeLayout pop_other_relative = (RelativeLayout) view
                .findViewById(R.id.pop_other_relative);
        RelativeLayout pop_cancel_relative = (RelativeLayout) view
                .findViewById(R.id.pop_cancel_relative);
        pop_cancel_relative.setOnClickListener(this);
        pop_teacher_relative.setOnClickListener(this);
        pop_schoolmate_relative.setOnClickListener(this);
        pop_other_relative.setOnClickListener(this);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);
        dialog.show();
    }
    /**
     * Same bottom-sheet setup as showpop1, but uses dialog_contact2, which offers the two
     * emergency-contact relations plus cancel.
     */
    public void showpop2() {
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_contact2, null);
        RelativeLayout pop_mother_relative = (RelativeLayout) view
                .findViewById(R.id.pop_mother_relative);
        RelativeLayout pop_father_relative = (RelativeLayout) view
                .findViewById(R.id.pop_father_relative);
        RelativeLayout pop_cancel_relative = (RelativeLayout) view
                .findViewById(R.id.pop_cancel_relative);
        pop_cancel_relative.setOnClickListener(this);
        pop_mother_relative.setOnClickListener(this);
        pop_father_relative.setOnClickListener(this);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);
        dialog.show();
    }

}
