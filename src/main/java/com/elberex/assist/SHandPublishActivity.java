/*
 * Collects a second-hand listing (sell or buy choice, description, address with coordinates,
 * price, start date and time, and up to four photos), validates it, and hands it to MainActivity
 * as a serialized TaskBean in an Intent. When launched with a non-empty "task_id" extra it
 * switches to republish mode: the existing task is fetched through the taskWorking/taskComplete
 * pair and updateTask fills the form from the JSON. In that mode photo slots are tracked in
 * newImgPath, and server images carry a "-center128" suffix; in new mode they are tracked in
 * imgPath. Photo slots 1-4 are filled by showSmallImageView from picker, camera, album and viewer
 * results in onActivityResult. urlMap is rebuilt from those arrays in createTask just before
 * getData builds the Intent.
 */
package com.elberex.assist;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elberex.bean.TaskBean;
import com.elberex.image.ImageTool;
import com.elberex.multi_image_selector.MultiImageSelectorActivity;
import com.elberex.pickerview.TimePopupWindow;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.view.CircleTransform;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二手发布页
 */
public class SHandPublishActivity extends BaseActivity implements TaskListener{

    /**
     * Half the screen width in pixels, written by decodeUriAsBitmap and used there as the sampling
     * target.
     */
    private int phoneWidth;

    /**
     * Cached views of photo slots 1-4; the click handlers in initView use local lookups instead,
     * some with names that shadow these fields.
     */
    ImageView pic1;
    ImageView pic2;
    ImageView pic3;
    ImageView pic4;
    private Button btn01;
    private Button btn02;
    /**
     * 1 means btn01 (sell) is selected and 2 means btn02 (buy); getData maps this value to
     * task_type.
     */
    private int bsSelBtn = 0;

    private RelativeLayout desc_re,location_re,money_re,date_re;
    private EditText desc_edit, money_edit;
    private TextView location_tv,date_tv, ct_tv;

    private String desc;
    private String addr;
    /**
     * Not assigned anywhere in this class, so the empty string is what reaches TaskBean.
     */
    private String addr_memo = "";
    private String money;
    /**
     * Holds date_tv's text with the year, month and day markers replaced, for example "Y年M月D日
     * HH:mm" becomes "Y-M-D HH:mm", which is what getTimeFromDate and getSecondsFromTime split.
     */
    private String date = "";
    private String latitude;
    private String longitude;
    private String tag;
    private String task_id;
    private String task_type;
    /**
     * Decides which path array (imgPath or newImgPath) every slot operation reads and writes.
     */
    private boolean republish = false;
    private TimePopupWindow pwTime;
    /**
     * Maps a 1-based slot number as a string ("1".."4") to that slot's image path or server key;
     * showSmallImageView and clearSlotsFrom remove stale entries, and getData turns the values
     * into the TaskBean image list.
     */
    private Map<String, String> urlMap = new HashMap<>();

    /**
     * File whose absolute path is inserted into the media store when a FROM_CAMERA result arrives.
     */
    protected File f;
    /**
     * Photo paths per slot in new mode; an empty string marks an empty slot.
     */
    private String[] imgPath = {"","","",""};
    /**
     * Photo entries per slot in republish mode; server images are stored as key plus the
     * 10-character "-center128" suffix, and local picks as plain file paths.
     */
    private String[] newImgPath = {"","","",""};
    /**
     * Request codes passed to startActivityForResult and dispatched in onActivityResult.
     */
    private static final int TASK_LOCATION = 101;
    private static final int BIG_PICUTRUE = 102;
    private static final int FROM_CAMERA = 103;
    private static final int FROM_ALBUM = 104;
    /**
     * Highest slot number holding a server image, recomputed on each REQUEST_IMAGE result and used
     * as the offset for newly picked photos.
     */
    private int x = 0;
    /**
     * Number of leading slots held by server images; set from image_urls in updateTask and
     * recomputed in showChooseDialog, and the picker limit is 4 minus this value.
     */
    private int choosedlength = 0;
    /**
     * 1-based slot most recently tapped; camera and album results are placed here, and it is sent
     * to the viewer as deleteId.
     */
    private int selPic = 0;
    private Uri uri = null;

    /**
     * Half the screen height in pixels, set alongside phoneWidth.
     */
    private int phoneHeight;
    /**
     * Last selection returned by the multi-image picker, sent back as default_list on the next
     * pick; camera shots and republish local images are appended to it.
     */
    private ArrayList<String> mSelectPath;
    /**
     * Decoded source bitmaps per slot, kept so the previous one can be recycled when its slot is
     * redrawn.
     */
    private Bitmap bmp1, bmp2, bmp3, bmp4;
    // 多图选择的请求码
    private static final int REQUEST_IMAGE = 105;

    /**
     * Inflates the layout and registers this activity as the async listener, so a getCacheRefresh
     * call lands in taskWorking and taskComplete. It wires the back arrow to the exit confirmation
     * and the publish text to createTask.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondhand_publish);
        setAsyncListener(this);
        setTitle("二手");
        setStatusBarColor(R.color.topbar_bg);
        ImageView left_iv = (ImageView)findViewById(R.id.left_iv);
        left_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确认是否退出发布
                confirmExit();
            }
        });
        ct_tv = (TextView) findViewById(R.id.pub_tv);
        ct_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTask();
            }
        });
        mSelectPath = new ArrayList<>();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-timing analytics under the "post" key, paired with the calls in onPause.
        AndroidTool.isAddTime("post");
        MobclickAgent.onPageStart("post");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("post");
        MobclickAgent.onPause(this);
    }
    /**
     * 创建悬赏
     */
    private void createTask() {
        // Reads every field at tap time; latitude and longitude come from the prefilled defaults,
        // the map result or updateTask, not from a view.
        money = money_edit.getText().toString();
        addr = location_tv.getText().toString();
        desc = desc_edit.getText().toString();
        String datestr = date_tv.getText().toString();
        String datestr01 = datestr.replace("年","-");
        String datestr02 = datestr01.replace("月","-");
        date = datestr02.replace("日","");

        // Every path through the body sets flag to false, so the body runs once; flag is still
        // true after the checks only when every field passed and the start day is later than
        // today.
        boolean flag = true;
        while (flag) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH)+1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            // 当前时间的计算
            int time = AndroidTool.dayNumber(year, month, day);
            // 开始时间的计算
            int starttime = getTimeFromDate(date);
            int less = starttime - time;
            // Checks run in this order and the first failing one shows its toast and ends the
            // attempt.
            if (desc.length() == 0) {
                showToast("任务描述必填!");
                flag = false;
            } else if (desc.length() > 200) {
                showToast("任务描述不能超过200字哦!!");
                flag = false;
            } else if (addr.length() == 0) {
                showToast("任务地点必填!");
                flag = false;
            } else if (latitude.length() == 0) {
                showToast("任务地点必填!");
                flag = false;
            } else if (longitude.length() == 0) {
                showToast("任务地点必填!");
                flag = false;
            } else if (money.length() == 0) {
                showToast("任务金额必填!");
                flag = false;
            } else if (!AndroidTool.isNumber(money) || Float.valueOf(money) < 1) {
                showToast("任务金额至少为1元钱!");
                flag = false;
            } else if (Float.valueOf(money) > 9999) {
                showToast("任务金额必须小于9999");
                flag = false;
            } else if (less < 0) {
                showToast("任务开始时间必须大于当前时间!");
                flag = false;
            }else if (less == 0) {
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                int s = hour * 60 + minute;
                int secondstime = getSecondsFromTime(date);
                if(secondstime <= s){
                    showToast("任务开始时间必须大于当前时间!");
                    flag = false;
                }else {
                    flag = false;
                    // New mode copies each non-empty imgPath slot into urlMap under its slot
                    // number, on top of any entries already there.
                    if (!republish) {
                        for (int i = 0; i < 4; i++) {
                            if (imgPath[i].length() > 0) {
                                urlMap.put("" + (i + 1), imgPath[i]);
                            }
                        }
                        ct_tv.setEnabled(true);
                        Intent intent = getData();
                        startActivity(intent);
                    } else {
                        // Republish mode rebuilds urlMap from scratch. Entries containing
                        // "-center128" lose their last 10 characters to recover the bare server
                        // key, for example "abc-center128" becomes "abc"; local paths are copied
                        // as they are.
                        urlMap.clear();
                        for (int i = 0; i < 4; i++) {
                            if (newImgPath[i].length() > 0) {
                                if (newImgPath[i].contains("-center128")) {
                                    urlMap.put("" + (i + 1), newImgPath[i].substring(0, newImgPath[i].length() - 10));
                                } else {
                                    urlMap.put("" + (i + 1), newImgPath[i]);
                                }
                            }
                        }
                        ct_tv.setEnabled(true);
                        Intent intent = getData();
                        startActivity(intent);
                    }
                }
            }

            // Reached only when the start day is later than today. It publishes the same way as
            // the same-day branch, except that republishing here first checks for a network.
            if (flag) {
                flag = false;
                if (!republish) {
                    for (int i = 0; i < 4; i++) {
                        if (imgPath[i].length() > 0) {
                            urlMap.put("" + (i + 1), imgPath[i]);
                        }
                    }
                    ct_tv.setEnabled(true);
                    Intent intent = getData();
                    startActivity(intent);
                } else {
                    urlMap.clear();
                    for (int i = 0; i < 4; i++) {
                        if (newImgPath[i].length() > 0) {
                            if (newImgPath[i].contains("-center128")) {
                                urlMap.put("" + (i + 1), newImgPath[i].substring(0, newImgPath[i].length() - 10));
                            } else {
                                urlMap.put("" + (i + 1), newImgPath[i]);
                            }
                        }
                    }
                    ct_tv.setEnabled(true);
                    Intent intent = getData();
                    if (isNetworkAvailable(this)) {
                        startActivity(intent);
                    } else {
                        showToast("当前无可用网络");
                    }
                }
            }
        }
    }
    /**
     * 页面完成初始化及触摸事件响应初始化
     */
    public void initView(){
        // 读取活动传过来的taskid 是republish还是new
        Intent intent = getIntent();
        // A non-empty task_id means an existing task is being edited; getCacheRefresh passes
        // "taskDetail.json" and the id as params, which taskWorking recognises.
        task_id = intent.getStringExtra("task_id");
        if (task_id != null && task_id.length() > 0) {
            // republish
            republish = true;
            getCacheRefresh("taskDetail.json", task_id);
        }

        // Only slot 1 starts visible, as the add button; showSmallImageView and updateTask reveal
        // each next slot as photos arrive.
        ImageView picPicutrue = (ImageView) findViewById(R.id.pic2);
        picPicutrue.setVisibility(View.INVISIBLE);
        ImageView picPicutrue1 = (ImageView) findViewById(R.id.pic3);
        picPicutrue1.setVisibility(View.INVISIBLE);
        ImageView picPicutrue2 = (ImageView) findViewById(R.id.pic4);
        picPicutrue2.setVisibility(View.INVISIBLE);
        this.pic1 = (ImageView)findViewById(R.id.pic1);
        this.pic2 = (ImageView)findViewById(R.id.pic2);
        this.pic3 = (ImageView)findViewById(R.id.pic3);
        this.pic4 = (ImageView)findViewById(R.id.pic4);
        btn01 = (Button)findViewById(R.id.btn01);
        btn02 = (Button)findViewById(R.id.btn02);
        // The form defaults to sell; updateTask may switch it to buy in republish mode.
        btn01.setSelected(true);
        bsSelBtn = 1;
        btn01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                bsSelBtn = 1;
                btn01.setSelected(true);
                btn02.setSelected(false);
            }
        });
        btn02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                bsSelBtn = 2;
                btn01.setSelected(false);
                btn02.setSelected(true);
            }
        });
        desc_re = (RelativeLayout)findViewById(R.id.desc_re);
        desc_re.setOnClickListener(new ExpressOnclickListener());
        desc_edit = (EditText)findViewById(R.id.desc_edit);
        // Puts the caret after existing text when the description gains focus, so typing appends.
        desc_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && desc_edit.getText().length() > 0) {
                    desc_edit.setSelection(desc_edit.getText().length());
                }
            }
        });
        location_re = (RelativeLayout)findViewById(R.id.location_re);
        location_re.setOnClickListener(new ExpressOnclickListener());
        location_tv = (TextView)findViewById(R.id.txt_location);
        // Prefills the saved default address and its coordinates; without a saved address,
        // latitude and longitude stay unset until the map picker or updateTask supplies them.
        String str = SharedData.getInstance().getString("default_addr");
        if (str != null && str.length() > 0) {
            location_tv.setText(str);
            latitude = SharedData.getInstance().getString("latitude_default");
            longitude = SharedData.getInstance().getString("longitude_default");
        }
        money_re = (RelativeLayout)findViewById(R.id.money_re);
        money_re.setOnClickListener(new ExpressOnclickListener());
        money_edit = (EditText)findViewById(R.id.txt_money);
        date_re = (RelativeLayout)findViewById(R.id.date_re);
        date_re.setOnClickListener(new ExpressOnclickListener());
        date_tv = (TextView)findViewById(R.id.txt_date);

        // 处理图片
        ImageView pic = (ImageView) findViewById(R.id.pic1);
        // An empty slot 1 goes through the runtime permission check before the chooser. A filled
        // slot opens the full-screen viewer with the compacted image list and this slot number,
        // and its result returns under BIG_PICUTRUE.
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selPic = 1;
                if (imgPath[0].length() <= 0 && newImgPath[0].length() <= 0) {
                    getPermission();
                } else {
                    ArrayList<String> imgList = getImgList();
                    Intent intent = new Intent(SHandPublishActivity.this, showBigViewPagerActivity.class);
                    intent.putStringArrayListExtra("imageList", imgList);
                    intent.putExtra("tag","used");
                    intent.putExtra("deleteId",selPic);
                    startActivityForResult(intent,BIG_PICUTRUE);
                }
            }
        });
        // Slots 2-4 open the chooser directly without the permission check; the locals named pic1,
        // pic2 and pic3 here are slots 2, 3 and 4.
        ImageView pic1 = (ImageView) findViewById(R.id.pic2);
        pic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selPic = 2;
                if (imgPath[1].length() <= 0 && newImgPath[1].length() <= 0) {
                    showChooseDialog();
                } else {
                    ArrayList<String> imgList = getImgList();
                    Intent intent = new Intent(SHandPublishActivity.this, showBigViewPagerActivity.class);
                    intent.putStringArrayListExtra("imageList", imgList);
                    intent.putExtra("tag","used");
                    intent.putExtra("deleteId",selPic);
                    startActivityForResult(intent,BIG_PICUTRUE);
                }
            }
        });
        ImageView pic2 = (ImageView) findViewById(R.id.pic3);
        pic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selPic = 3;
                if (imgPath[2].length() <= 0 && newImgPath[2].length() <= 0) {
                    showChooseDialog();
                } else {
                    ArrayList<String> imgList = getImgList();
                    Intent intent = new Intent(SHandPublishActivity.this, showBigViewPagerActivity.class);
                    intent.putStringArrayListExtra("imageList", imgList);
                    intent.putExtra("tag","used");
                    intent.putExtra("deleteId",selPic);
                    startActivityForResult(intent,BIG_PICUTRUE);
                }
            }
        });
        ImageView pic3 = (ImageView) findViewById(R.id.pic4);
        pic3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selPic = 4;
                if (imgPath[3].length() <= 0 && newImgPath[3].length() <= 0) {
                    showChooseDialog();
                } else {
                    ArrayList<String> imgList = getImgList();
                    Intent intent = new Intent(SHandPublishActivity.this, showBigViewPagerActivity.class);
                    intent.putStringArrayListExtra("imageList", imgList);
                    intent.putExtra("tag","used");
                    intent.putExtra("deleteId",selPic);
                    startActivityForResult(intent,BIG_PICUTRUE);
                }
            }
        });
    }

    /**
     * 选择图片的弹出框处理
     */
    private void showChooseDialog() {
        // Only the first item (which == 0) acts; choosing the second item just dismisses the
        // dialog.
        String select[] = { "相册", "取消"};
        new AlertDialog.Builder(SHandPublishActivity.this).setTitle("请选择").setIcon(R.mipmap.icon)
                .setItems(select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(SHandPublishActivity.this, MultiImageSelectorActivity.class);
                            // 是否显示调用相机拍照
                            intent.putExtra("show_camera", true);
                            // 最大图片选择数量
                            if (newImgPath[0].isEmpty() || !newImgPath[0].contains("-center128")) {
                                choosedlength = 0;
                            } else if (newImgPath[1].isEmpty() || !newImgPath[1].contains("-center128")) {
                                choosedlength = 1;
                            } else if (newImgPath[2].isEmpty() || !newImgPath[2].contains("-center128")) {
                                choosedlength = 2;
                            } else if (newImgPath[3].isEmpty() || !newImgPath[3].contains("-center128")) {
                                choosedlength = 3;
                            } else {
                                choosedlength = 4;
                            }
                            intent.putExtra("max_select_count", 4 - choosedlength);
                            // 选择模式
                            intent.putExtra("select_count_mode", 1);
                            // 默认选择
                            if(mSelectPath != null && mSelectPath.size()>0){
                                intent.putExtra("default_list", mSelectPath);
                            }
                            startActivityForResult(intent, REQUEST_IMAGE);
                        }
                    }
                }).show();
    }

    /**
     * 获取当前已选的图片路径
     */
    private ArrayList<String> getImgList() {
        // For each slot, imgPath wins over newImgPath and empty slots are skipped, so the list is
        // compacted: with slot 2 empty and slot 3 filled, the third slot's image is at list index
        // 1.
        ArrayList<String> list = new ArrayList<>();
        for (int i=0; i<4; i++) {
            String path = "";
            if (imgPath[i].length() > 0 || newImgPath[i].length() > 0) {
                if (imgPath[i].length() > 0) {
                    path = imgPath[i];
                } else {
                    path = newImgPath[i];
                }
                list.add(path);
            }
        }
        return list;
    }

    /**
     * 设置各种需要传送的参数
     */
    private Intent getData() {
        // 回传任务类型
        tag = "二手";
        if (bsSelBtn == 1) {
            // sell : 我想卖
            task_type = "sell";
        } else if (bsSelBtn == 2) {
            task_type = "buy";
        }
        // The user's own stored coordinates, sent separately from the listing's latitude and
        // longitude.
        String user_lat = SharedData.getInstance().getString("latitude");
        String user_lng = SharedData.getInstance().getString("longitude");
        Intent intent = new Intent(this, MainActivity.class);
        ArrayList<String> list = new ArrayList<String>();
        // The image list is taken from urlMap's values, not from the slot arrays, so createTask
        // must refresh urlMap before calling this method.
        for (String k : urlMap.keySet()) {
            list.add(urlMap.get(k));
        }

        TaskBean taskBean;
        // The two constructions differ only in the final "yes"/"no" paired with the "republish"
        // label.
        if(republish){
            taskBean = new TaskBean(task_type, list, desc, money, addr, latitude, longitude, date, tag, addr_memo,
                    user_lat, user_lng, "republish", "yes");
        } else {
            taskBean = new TaskBean(task_type, list, desc, money, addr, latitude, longitude, date, tag, addr_memo,
                    user_lat, user_lng, "republish", "no");
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("task", taskBean);
        intent.putExtra("publish_type","secondhand");
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public String taskWorking(String[] params) {
        // params are those given to getCacheRefresh: params[1] is the task id, and any key other
        // than "taskDetail.json" yields null.
        if (params[0].equals("taskDetail.json")) {
            return WebTool.getResponseString("https://www.assist-app.example/api/v1/tasks/" + params[1] + ".json", null);
        }
        return null;
    }

    @Override
    public void taskComplete(String data1, String[] params) {
        // AndroidTool.respeons turns the raw response into usable data; a null result ends the
        // callback with no further action.
        String data = AndroidTool.respeons(this,data1);
        if (data == null) {
            return;
        }
        if (params[0].equals("taskDetail.json")) {
            removeProgressDlg();
            // If the response cannot be parsed into the form, the page shows a failure toast and
            // closes, since there is nothing to republish.
            boolean ret  = updateTask(data);
            if (ret == false) {
                showToast("载入失败");
                SHandPublishActivity.this.finish();
            }
        }
    }

    /**
     * 二手编辑区域数据更新方法
     */
    private boolean updateTask(String str){
        boolean ret = true;
        JSONObject obj;
        try {
            JSONObject object = new JSONObject(str);
            // Expects {"task": {...}} containing task_type, name, addr, price, latitude and
            // longitude; a missing key throws JSONException, which makes the method return false.
            // image_urls is read with optJSONArray, so it may be absent.
            obj = object.getJSONObject("task");
            // 从服务器获取的类型值"buy":想买, "sell":我想卖
            if (obj.getString("task_type").equals("buy")) {
                bsSelBtn = 2;
                btn01.setSelected(false);
                btn02.setSelected(true);
            } else {
                bsSelBtn = 1;
                btn02.setSelected(false);
                btn01.setSelected(true);
            }
            String name = obj.getString("name");
            desc_edit.setText(name);
            location_tv.setText(obj.getString("addr"));
            money_edit.setText(obj.getString("price"));
            latitude = obj.getString("latitude");
            longitude = obj.getString("longitude");
            ImageView repic = null;
            JSONArray image_urls = obj.optJSONArray("image_urls");
            // Each server key is shown circle-cropped through Picasso, with "-center128" appended
            // to the image URL. newImgPath keeps the key plus that suffix while urlMap keeps the
            // bare key, and choosedlength records how many slots the server images occupy.
            if (image_urls != null && image_urls.length() > 0) {
                choosedlength = image_urls.length();
                for (int i=0; i<image_urls.length(); i++) {
                    if (i == 0) {
                        repic = (ImageView) findViewById(R.id.pic1);
                    } else if (i == 1) {
                        repic = (ImageView) findViewById(R.id.pic2);
                        repic.setVisibility(View.VISIBLE);
                    } else if (i == 2) {
                        repic = (ImageView) findViewById(R.id.pic3);
                        repic.setVisibility(View.VISIBLE);
                    } else if (i == 3) {
                        repic = (ImageView) findViewById(R.id.pic4);
                        repic.setVisibility(View.VISIBLE);
                    }
                    if (repic != null) {
                        CircleTransform cir = new CircleTransform();
                        Picasso.with(this).load("https://cdn.assist-app.example/%40" + image_urls.getString(i) + "-center128").transform(cir).into(repic);
                        newImgPath[i] = image_urls.getString(i) + "-center128";
                    }
                    urlMap.put("" + (i + 1), image_urls.getString(i));
                }
                // After n server images, slot n+1 is revealed as the add button for n from 1 to 3;
                // with four images no add slot is shown, and with none slot 1 is shown.
                if (image_urls.length() == 1) {
                    ImageView pic = (ImageView) findViewById(R.id.pic2);
                    pic.setVisibility(View.VISIBLE);
                } else if (image_urls.length() == 2) {
                    ImageView pic = (ImageView) findViewById(R.id.pic3);
                    pic.setVisibility(View.VISIBLE);
                } else if (image_urls.length() == 3) {
                    ImageView pic = (ImageView) findViewById(R.id.pic4);
                    pic.setVisibility(View.VISIBLE);
                }
            } else {
                ImageView pic = (ImageView) findViewById(R.id.pic1);
                pic.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * 时间转化为字符串格式
     */
    public static String getTime(Date date) {
        // Produces "yyyy-MM-dd HH:mm", for example 9:05 in the morning becomes "... 09:05". This
        // is the text the date picker writes to date_tv and the pattern ExpressOnclickListener
        // parses back.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With server images present, new picks are placed after the highest slot holding one. For
        // example, with server images in slots 1-2 and three picks, slots 3 and 4 are filled and
        // the third pick hits the default case of showSmallImageView. clearSlotsFrom receives the
        // 0-based index just past the last filled slot.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                mSelectPath = data.getStringArrayListExtra("select_result");
                if (choosedlength > 0) {
                    if (newImgPath[3].contains("-center128")) {
                        x = 4;
                    } else if (newImgPath[2].contains("-center128")) {
                        x = 3;
                    } else if (newImgPath[1].contains("-center128")) {
                        x = 2;
                    } else if (newImgPath[0].contains("-center128")) {
                        x = 1;
                    } else {
                        x = 0;
                    }
                    for (int i=0; i<mSelectPath.size(); i++) {
                        showSmallImageView(x+(i+1), mSelectPath.get(i));
                    }
                    clearSlotsFrom(x + mSelectPath.size());
                } else {
                    // Without server images the picker returns the whole selection, since it
                    // received mSelectPath as default_list, so slots are refilled from 1 and
                    // everything past the selection is reset.
                    for (int i=0; i<mSelectPath.size(); i++) {
                        showSmallImageView(i+1, mSelectPath.get(i));
                    }
                    clearSlotsFrom(mSelectPath.size());
                }
            }
        }

        else if(requestCode == FROM_CAMERA){
            if(resultCode == RESULT_OK){
                try {
                    // The camera file is registered in the media store, decoded at reduced size,
                    // and saved again through ImageTool. That saved path is what the slot shows
                    // and what is appended to mSelectPath. insertImage throws
                    // FileNotFoundException for a missing file, which is caught here.
                    Uri u = Uri.parse(MediaStore.Images.Media
                            .insertImage(getContentResolver(), this.f.getAbsolutePath(),
                                    null, null));
                    Bitmap bitmap = decodeUriAsBitmap(u);
                    if (bitmap != null) {
                        String imgPath = ImageTool.saveCamera(bitmap,true);
                        mSelectPath.add(imgPath);
                        // The decoded bitmap is recycled only after saveCamera has used it; the
                        // slot redraws from the saved file.
                        bitmap.recycle();
                        System.gc();
                        showSmallImageView(selPic, imgPath);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        else if(requestCode == FROM_ALBUM){
            if(resultCode == RESULT_OK){
                if(data != null){
                    // Same decode-and-save path as the camera branch, without the media store
                    // insert and without adding to mSelectPath.
                    uri = data.getData();
                    Bitmap bitmap = decodeUriAsBitmap(uri);
                    if (bitmap != null) {
                        String imgPath = ImageTool.saveCamera(bitmap,true);
                        System.gc();
                        showSmallImageView(selPic, imgPath);
                    }
                }
            }
        }
        else if(requestCode == TASK_LOCATION){
            if(resultCode == RESULT_OK){
                if(data != null){
                    // The map picker returns the place name and its coordinates as strings, which
                    // replace any prefilled values.
                    location_tv.setText(data.getStringExtra("poiName"));
                    latitude = data.getStringExtra("latitude");
                    longitude = data.getStringExtra("longitude");
                }
            }
        }
        else if(requestCode == BIG_PICUTRUE){
            if(resultCode == RESULT_OK){
                if (republish == false) {
                    // The viewer returns the images left after deletions as vpList. In new mode
                    // that list becomes the selection and is redrawn into slots 1..n in order. The
                    // slot after it becomes the add button, and later slots are hidden and
                    // cleared; for example, deleting one of three photos redraws slots 1-2, turns
                    // slot 3 into the add button and hides slot 4.
                    ArrayList<String> list = data.getStringArrayListExtra("vpList");
                    mSelectPath = list;
                    if (list.size() > 0) {
                        for (int i=0; i<list.size(); i++) {
                            imgPath[i] = list.get(i);
                            showSmallImageView(i+1,imgPath[i]);
                        }
                    } else {
                        imgPath[0] = "";
                        imgPath[1] = "";
                        imgPath[2] = "";
                        imgPath[3] = "";
                    }
                    if (list.size() == 0) {
                        this.pic1.setImageResource(R.mipmap.addpic);
                        this.pic2.setVisibility(View.GONE);
                        this.pic3.setVisibility(View.GONE);
                        this.pic4.setVisibility(View.GONE);
                    } else if (list.size() == 1) {
                        this.pic2.setImageResource(R.mipmap.addpic);
                        this.pic3.setVisibility(View.GONE);
                        this.pic4.setVisibility(View.GONE);
                        imgPath[1] = "";
                        imgPath[2] = "";
                        imgPath[3] = "";
                    } else if (list.size() == 2) {
                        this.pic3.setImageResource(R.mipmap.addpic);
                        this.pic4.setVisibility(View.GONE);
                        imgPath[2] = "";
                        imgPath[3] = "";
                    } else if (list.size() == 3) {
                        this.pic4.setImageResource(R.mipmap.addpic);
                        imgPath[3] = "";
                    }
                }

                else if (republish == true) {
                    // In republish mode, entries containing "-center128" are server images and are
                    // reloaded through Picasso without touching urlMap. Other entries are local
                    // files, redrawn through showSmallImageView and collected back into
                    // mSelectPath. createTask later rebuilds urlMap from newImgPath anyway.
                    ArrayList<String> list = data.getStringArrayListExtra("vpList");
                    mSelectPath.clear();
                    if (list.size() > 0) {
                        for (int i=0; i<list.size(); i++) {
                            newImgPath[i] = list.get(i);
                        }
                    } else {
                        newImgPath[0] = "";
                        newImgPath[1] = "";
                        newImgPath[2] = "";
                        newImgPath[3] = "";
                    }
                    int index = list.size();
                    if (index > 0) {
                        for (int y=0; y<index; y++) {
                            ImageView pic = null;
                            if (y == 0) {
                                pic = (ImageView)findViewById(R.id.pic1);
                            } else if (y == 1) {
                                pic = (ImageView)findViewById(R.id.pic2);
                            } else if (y == 2) {
                                pic = (ImageView)findViewById(R.id.pic3);
                            } else if (y == 3) {
                                pic = (ImageView)findViewById(R.id.pic4);
                            }
                            if (list.get(y).contains("-center128")) {
                                CircleTransform trans = new CircleTransform();
                                Picasso.with(this).load(Uri.parse("https://cdn.assist-app.example/%40" + list.get(y))).transform(trans).into(pic);
                            } else {
                                mSelectPath.add(list.get(y));
                                showSmallImageView(y+1, list.get(y));
                            }
                        }
                    }

                    // Same trailing reset as in new mode, applied to newImgPath.
                    if (list.size() == 0) {
                        this.pic1.setImageResource(R.mipmap.addpic);
                        this.pic2.setVisibility(View.GONE);
                        this.pic3.setVisibility(View.GONE);
                        this.pic4.setVisibility(View.GONE);
                    } else if (list.size() == 1) {
                        this.pic2.setImageResource(R.mipmap.addpic);
                        this.pic3.setVisibility(View.GONE);
                        this.pic4.setVisibility(View.GONE);
                        newImgPath[1] = "";
                        newImgPath[2] = "";
                        newImgPath[3] = "";
                    } else if (list.size() == 2) {
                        this.pic3.setImageResource(R.mipmap.addpic);
                        this.pic4.setVisibility(View.GONE);
                        newImgPath[2] = "";
                        newImgPath[3] = "";
                    } else if (list.size() == 3) {
                        this.pic4.setImageResource(R.mipmap.addpic);
                        newImgPath[3] = "";
                    }
                }

            }
        }
    }

    /**
     *  图片显示调用方法
     */
    private void showSmallImageView(int i, String img) {
        // i is the 1-based slot and img a local file path. The stale urlMap entry is dropped, the
        // path is stored in the array for the current mode, and a bitmap is decoded at the view's
        // measured height and drawn with 4-pixel rounded corners. For slots 1-3 the next slot is
        // revealed as the add button. Values outside 1-4 only remove the urlMap entry.
        urlMap.remove("" + i);
        switch (i) {
            case 1:
                // The old source bitmap can be recycled because the view shows the separate copy
                // made by toRoundCorner, not the source.
                if (bmp1 != null) bmp1.recycle();
                ImageView pic = (ImageView) findViewById(R.id.pic1);
                if (republish == false) {
                    imgPath[0] = img;
                } else {
                    newImgPath[0] = img;
                }
                bmp1 = ImageTool.getBitmapFromFile(img, pic.getMeasuredHeight());
                Bitmap newBmp1 = toRoundCorner(bmp1, 4);
                pic.setImageBitmap(newBmp1);
                ImageView pic1 = (ImageView) findViewById(R.id.pic2);
                pic1.setVisibility(View.VISIBLE);
                pic1.setImageResource(R.mipmap.addpic);
                break;
            case 2:
                if (bmp2 != null) bmp2.recycle();
                ImageView pic2 = (ImageView) findViewById(R.id.pic2);
                pic2.setVisibility(View.VISIBLE);
                if (republish == false) {
                    imgPath[1] = img;
                } else {
                    newImgPath[1] = img;
                }
                bmp2 = ImageTool.getBitmapFromFile(img, pic2.getMeasuredHeight());
                Bitmap newBmp2 = toRoundCorner(bmp2, 4);
                pic2.setImageBitmap(newBmp2);
                ImageView pic3 = (ImageView) findViewById(R.id.pic3);
                pic3.setVisibility(View.VISIBLE);
                pic3.setImageResource(R.mipmap.addpic);
                break;
            case 3:
                if (bmp3 != null) bmp3.recycle();
                ImageView pic4 = (ImageView) findViewById(R.id.pic3);
                pic4.setVisibility(View.VISIBLE);
                if (republish == false) {
                    imgPath[2] = img;
                } else {
                    newImgPath[2] = img;
                }
                bmp3 = ImageTool.getBitmapFromFile(img, pic4.getMeasuredHeight());
                Bitmap newBmp3 = toRoundCorner(bmp3, 4);
                pic4.setImageBitmap(newBmp3);
                ImageView pic5 = (ImageView) findViewById(R.id.pic4);
                pic5.setVisibility(View.VISIBLE);
                pic5.setImageResource(R.mipmap.addpic);
                break;
            case 4:
                if (bmp4 != null) bmp4.recycle();
                ImageView pic6 = (ImageView) findViewById(R.id.pic4);
                pic6.setVisibility(View.VISIBLE);
                if (republish == false) {
                    imgPath[3] = img;
                } else {
                    newImgPath[3] = img;
                }
                bmp4 = ImageTool.getBitmapFromFile(img, pic6.getMeasuredHeight());
                Bitmap newBmp4 = toRoundCorner(bmp4, 4);
                pic6.setImageBitmap(newBmp4);
                break;
            default:
                break;
        }
    }

    /**
     * Draws an opaque rounded rectangle of radius pixels on a new ARGB_8888 bitmap of the same
     * size, then paints the source with SRC_IN so only pixels inside that shape survive. The
     * corners end up transparent and the source bitmap is left unchanged.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;

    }

    /**
     * Resize图片
     * @param uri 路径
     * @return bitmap
     */
    private Bitmap decodeUriAsBitmap(Uri uri){
        // Two-pass decode: the first pass with inJustDecodeBounds reads only the dimensions, and
        // the second decodes at the sample size chosen for half the screen. The stream is reopened
        // because the first pass consumes it. Any IOException, including a failed open, yields
        // null, which both callers check.
        Bitmap bitmap = null;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            phoneWidth = dm.widthPixels / 2;
            phoneHeight = dm.heightPixels / 2;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = calculateInSampleSize(options, phoneWidth, phoneHeight);
            options.inJustDecodeBounds = false;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 退出前弹框提示
     * @param keyCode 事件类型
     * @param event 触摸事件
     * @return 返回键时为false，其他由父类处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event shows the confirmation; auto-repeat events from a held key
        // (repeat count above 0) fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmExit();
            return false;
        }
        // Every other key goes to super for the usual system handling.
        return super.onKeyDown(keyCode, event);
    }

    private void confirmExit() {
        // On OK the soft keyboard is hidden before finish, so it does not stay up over the
        // previous screen; cancel only closes the dialog.
        showAlertDlg("确定要退出发布任务吗？", R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
                }
                finish();
            }
        }, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAlertDlg();
            }
        }, true);
    }

    /**
     * 按目标宽高计算图片采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Picks the smaller of the two rounded ratios so neither side shrinks far below its
        // target. For example, 4000 wide by 3000 high against 540 by 960 gives a width ratio of
        // round(7.4) = 7 and a height ratio of round(3.125) = 3, so the result is 3. A ratio can
        // round to 0 when one side is far under its target, and BitmapFactory treats sample sizes
        // below 1 as 1.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / reqHeight);
            int widthRatio = Math.round((float) width / reqWidth);
            if (heightRatio < widthRatio) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = widthRatio;
            }
        }
        return inSampleSize;
    }

    /**
     * 各大button以及textview监听
     */
    public class ExpressOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The description and price rows toggle the soft keyboard, the location row starts the
            // map picker for TASK_LOCATION, and the date row opens the date-time popup.
            switch (v.getId()) {
                case R.id.desc_re:
                    InputMethodManager m = (InputMethodManager)desc_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case R.id.location_re:
                    // 地址
                    Intent intent = new Intent(SHandPublishActivity.this, MapActivity.class);
                    startActivityForResult(intent, TASK_LOCATION);
                    break;
                case R.id.date_re:
                    // Existing date text is parsed with the same pattern getTime writes, so the
                    // popup opens on that value; a parse failure prints the trace and shows no
                    // popup. Without text the popup opens at the current time. Either way, a
                    // picked date is written back through getTime.
                    final TextView tv = (TextView)findViewById(R.id.txt_date);
                    if (tv.getText().toString() != null && tv.getText().toString().length() > 0) {
                        pwTime = new TimePopupWindow(SHandPublishActivity.this,TimePopupWindow.Type.ALL);
                        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date) {
                                tv.setText(getTime(date));
                            }
                        });
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        try {
                            Date date01 = df.parse(tv.getText().toString());
                            pwTime.showAtLocation(tv,Gravity.BOTTOM,0,0,date01);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        pwTime = new TimePopupWindow(SHandPublishActivity.this,TimePopupWindow.Type.ALL);
                        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date) {
                                tv.setText(getTime(date));
                            }
                        });
                        pwTime.showAtLocation(tv,Gravity.BOTTOM,0,0,new Date());
                    }
                    break;
                case R.id.money_re:
                    InputMethodManager m2 = (InputMethodManager)money_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    m2.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void setTitle(String title) {
        // Takes a String, so calls with a String argument reach this method and write into the
        // layout's tv_title view rather than the window title.
        TextView tv = (TextView)findViewById(R.id.tv_title);
        tv.setText(title);
    }

    /**
     * start is a 0-based slot index. Slots from start to the end are cleared in the current mode's
     * array and in urlMap; the first cleared slot becomes the add button and later ones are
     * hidden. For example, start 1 makes slot 2 the add button and hides slots 3-4, while start 4
     * or more changes nothing.
     */
    private void clearSlotsFrom(int start) {
        ImageView[] pics = {this.pic1, this.pic2, this.pic3, this.pic4};
        for (int i = start; i < 4; i++) {
            if (republish) {
                newImgPath[i] = "";
            } else {
                imgPath[i] = "";
            }
            urlMap.remove("" + (i + 1));
            if (i == start) {
                pics[i].setImageResource(R.mipmap.addpic);
            } else {
                pics[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses the leading "yyyy-MM-dd" into the same day number as createTask. Anything that does
     * not split into exactly three dash parts returns 0; a non-numeric part throws
     * NumberFormatException.
     */
    private int getTimeFromDate(String d) {
        int s = 0;
        String[] strs = d.split("-");
        if (strs.length == 3) {
            // The third dash part still carries the time ("dd HH:mm"), so it is split on the space
            // to keep only the day.
            String[] ss = strs[2].split(" ");
            s = AndroidTool.dayNumber(Integer.valueOf(strs[0]), Integer.valueOf(strs[1]), Integer.valueOf(ss[0]));
        }
        return s;
    }

    /**
     * Returns minutes since midnight, not seconds, matching the hour * 60 + minute value in
     * createTask; for example "... 09:30" gives 570. It expects three dash parts and a space
     * before the time, and returns 0 when the time does not split into exactly two colon parts.
     */
    private int getSecondsFromTime(String t) {
        int s = 0;
        String[] strs = t.split("-");
        String[] st = strs[2].split(" ");
        String[] str = st[1].split(":");
        if (str.length == 2) {
            s += Integer.valueOf(str[0]) * 60;
            s += Integer.valueOf(str[1]);
        }
        return s;
    }

    /**
     * 关于api23新权限的弹出框
     */
    public void getPermission() {
        // A checkPermission result of 0 is PackageManager.PERMISSION_GRANTED. Only the camera
        // permission is tested: on Android 6.0 and above without it, camera and storage access are
        // requested under code 100; otherwise the chooser opens at once.
        boolean cameraPermission = false;
        PackageManager packageManager = this.getPackageManager();
        int permission = packageManager.checkPermission("android.permission.CAMERA",
                this.getPackageName());
        if (permission == 0) {
            cameraPermission = true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && cameraPermission == false) {
            PermissionGen.with(this).addRequestCode(100).permissions(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE).request();
        } else {
            showChooseDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system result to PermissionGen, which calls the method annotated with the
        // matching request code 100, doSomething on success or doFailSomething on failure.
        PermissionGen.onRequestPermissionsResult(SHandPublishActivity.this, requestCode, permissions, grantResults);
    }

    /**
     * 拍照所需要的permission成功回调
     */
    @PermissionSuccess(requestCode = 100)
    public void doSomething(){
        showChooseDialog();
    }

    /**
     * 拍照所需要的permission失败回调
     */
    @PermissionFail(requestCode = 100)
    public void doFailSomething(){
        // Offers a shortcut to this app's system settings page, built from
        // APPLICATION_DETAILS_SETTINGS and a package: URI, where the user can grant the
        // permissions by hand.
        showAlertDlg("使用相册和拍照功能，请开启拍照和读取手机储存权限", R.string.set, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", SHandPublishActivity.this.getPackageName(), null));
                startActivity(intent);
            }
        }, R.string.refuse, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAlertDlg();
            }
        }, true);
    }
}
