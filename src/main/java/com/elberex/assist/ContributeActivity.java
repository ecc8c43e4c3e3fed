/*
 * Lets a user write a topic, attach up to nine local images shown in a three-row thumbnail grid,
 * and publish it. onCreate starts a background request for an upload token and wires the publish
 * button. That button hands the text, the image paths in url_list, the author id, the circle id
 * and the token to TopicService, then closes the screen. Images come from the multi-image picker
 * after a camera and storage permission request. Returned paths fill slots in order through
 * showSmallImageView, which keeps url_list in step with the filled slots, and tapping a filled
 * slot opens a viewer whose result rebuilds the grid. taskWorking runs the named network request
 * and taskComplete handles its result; after image uploads it rewrites the text as markdown with
 * image links and posts the topic.
 */
package com.elberex.assist;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.image.ImageTool;
import com.elberex.multi_image_selector.MultiImageSelectorActivity;
import com.elberex.service.TopicService;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.PermissionsListener;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use to contribute
 */
public class ContributeActivity extends BaseActivity implements TaskListener,View.OnClickListener {

    private static final String TAG = "ContributeActivity";
    public static final String UPLOAD_RESULT = "com.elberex.assist.UPLOAD_RESULT";
    private LinearLayout contribute_content_linear;
    private ImageView cCarmeImg,cPhotoImg;
    private EditText cContentEdit;
    private String[] cStr;
    private static final int PHOTO_SUCCESS = 1;
    private static final int CAMERA_SUCCESS = 2;
    /**
     * Overwritten in init with the display width in pixels; 200 is only the value before init
     * runs.
     */
    private int screenWidth = 200;
    private int number;
    private int choosedlength;
    /**
     * Taken from the launching intent's id extra; the publish button substitutes "1" when it is
     * null or empty, while the topics.json request sends it as it is.
     */
    private String circle_id;
    private LinearLayout twoLinear;
    private LinearLayout threeLinear;

    /**
     * Its size is compared with url_list's size in taskComplete to decide when every image upload
     * has returned and the topic can be posted.
     */
    private List<String> storage_list = new ArrayList<>();
    /**
     * Paths of the images currently shown, in slot order: showSmallImageView appends one per
     * filled slot, so its size is the count of filled slots that onClick tests. taskComplete also
     * appends each uploaded image's key to it.
     */
    private ArrayList<String> url_list = new ArrayList<>();
    private List<Integer> list_number = new ArrayList<>();
    private HashMap<Integer, String> photo_map = new HashMap<>();
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    private ImageView img5;
    private ImageView img6;
    private ImageView img7;
    private ImageView img8;
    private ImageView img9;
    private String imgPath;
    /**
     * Upload token read from the uploadtoken.json response; it stays null until that request
     * completes and is used both for image uploads and in the TopicService intent.
     */
    private String token;
    private String url;
    private static final int BIG_PICUTRUE = 102;
    private static final int FROM_CAMERA = 103;  //返回照片的码
    private static final int REQUEST_IMAGE = 105;  //返回照片的码
    /**
     * Delimiter used to split the text passed as params[3] of an image-upload task; segments
     * holding a device storage path are replaced by image links.
     */
    private String mBitmapTag = "local,";
    private String content = "";
    /**
     * Current picker selection, handed back to the picker as default_list so earlier choices stay
     * ticked when it reopens.
     */
    private ArrayList<String> mSelectPath = new ArrayList<>();
    private int x = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribute);
        //设置异步任务监听器
        setAsyncListener(this);
        setStatusBarColor(R.color.topbar_bg);
        ImageView left_iv = (ImageView) findViewById(R.id.left_iv);
        // The toolbar back icon and the hardware back key share the same exit confirmation.
        left_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });
        TextView ct_tv = (TextView) findViewById(R.id.pub_tv);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("写话题");
        ct_tv.setText(R.string.publish);

        circle_id = getIntent().getStringExtra("id");

        ct_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                content = "";
                String article = cContentEdit.getText().toString();

                // Only empty text is rejected; a topic that has images but no text is not sent.
                if (article.length() < 1) {
                    showToast("请输入话题内容");
                } else {

                    String  user_id = SharedData.getInstance().getString("user_id");
                    //开启服务上传话题给服务器

                    Intent intent = new Intent(ContributeActivity.this,TopicService.class);
                    intent.putStringArrayListExtra("url_list",url_list);
                    intent.putExtra("content",article);
                    intent.putExtra("author",user_id);
                    // An intent without an id extra, or with an empty one, posts to circle "1".
                    if(circle_id!=null && circle_id.length()>=1){
                        intent.putExtra("circle_id",circle_id);
                    }else {
                        intent.putExtra("circle_id","1");
                    }

                    intent.putExtra("token",token);

                    // finish() follows startService at once, so posting continues without this
                    // screen and nothing here waits for its outcome.
                    startService(intent);
                    finish();
                }
            }
        });

        //请求token接口
        getContent("utilities/uploadtoken.json");
        init();
    }

    /**
     * Binds the editor, the camera and album buttons and the nine thumbnail slots, and routes all
     * their clicks to onClick. Slots img1 to img9 are addressed by number in onClick, setImageView
     * and showSmallImageView, so each field must stay bound to the matching layout slot.
     */
    private void init() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        int  screenHeight = dm.heightPixels;
        cContentEdit = (EditText) findViewById(R.id.contribute_content_edit);
        cPhotoImg = (ImageView) findViewById(R.id.contribute_photo_img);
        cCarmeImg = (ImageView) findViewById(R.id.contribute_carme_img);
        contribute_content_linear = (LinearLayout) findViewById(R.id.contribute_content_linear);
        img1 = (ImageView) findViewById(R.id.contribute_img1);
        img2 = (ImageView) findViewById(R.id.contribute_img2);
        img3 = (ImageView) findViewById(R.id.contribute_img3);
        img4 = (ImageView) findViewById(R.id.contribute_img4);
        img5 = (ImageView) findViewById(R.id.contribute_img5);
        img6 = (ImageView) findViewById(R.id.contribute_img6);
        img7 = (ImageView) findViewById(R.id.contribute_img7);
        img8 = (ImageView) findViewById(R.id.contribute_img8);
        img9 = (ImageView) findViewById(R.id.contribute_img9);

        twoLinear = (LinearLayout) findViewById(R.id.contribute_two_linear);
        threeLinear = (LinearLayout) findViewById(R.id.contribute_three_linear);

        // One of three hint strings is chosen at random each time the screen is created.
        int id = getHintText();

        cContentEdit.setHint(id);
        //点击监听
        cPhotoImg.setOnClickListener(this); //相册
        cCarmeImg.setOnClickListener(this); //拍照

        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);
        img5.setOnClickListener(this);
        img6.setOnClickListener(this);
        img7.setOnClickListener(this);
        img8.setOnClickListener(this);
        img9.setOnClickListener(this);
    }

    /**
     * nextInt(3) returns 0, 1 or 2, so each value maps to its own hint and the default branch is
     * never taken; for example 2 selects contribute_hint3.
     */
    public int getHintText(){
        int i = new Random().nextInt(3);
        int id;
        switch (i){
            case 0:
                id = R.string.contribute_hint1;
                break;
            case 1:
                id = R.string.contribute_hint2;
                break;
            case 2:
                id = R.string.contribute_hint3;
                break;
            default:
                id = R.string.contribute_hint1;
                break;
        }
        return id;
    }

    /**
     * 后台异步任务
     */
    @Override
    public String taskWorking(String[] params) {
        // Runs the request named by params[0], which matches the name given to getContent, and
        // returns the raw response. The result is null when the name matches none of the branches
        // or the image branch fails; the remaining params carry that request's arguments.
        String result = null;
        if (params[0].equals("topics.json")) {
            String  user_id = SharedData.getInstance().getString("user_id");
            //张贴话题
            HashMap<String, String> hps = new HashMap<>();
            // The post body pairs params[1] as title and params[2] as article with the stored user
            // id and this screen's circle_id.
            hps.put("title", params[1]);
            hps.put("article", params[2]);
            hps.put("author", user_id + "");
            hps.put("circle_id", circle_id);

            result = WebTool.post("https://www.service.example/api/v1/topics.json", hps);
        } else if (params[0].equals("utilities/uploadtoken.json")) {

            result = WebTool.getResponseString("https://www.service.example/api/v1/utilities/uploadtoken.json", null);   //获取七牛的token

        } else if (params[0].equals("utilities/uploadimage.json?platform=android")) {    //上传多张图片时的标记

            //获得位图
            Bitmap bitmap = ImageTool.getBitmapFromFile(params[1], 1080.0);
            // params[1] is the image file path; the decoded bitmap is re-encoded as JPEG at
            // quality 90 and the bytes are uploaded with the current token. If decoding returns
            // null or any step throws, result stays null.
            if (bitmap != null) {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                    byte[] data = baos.toByteArray();
                    baos.close();
                    result = WebTool.uploadImage("http://up.qiniu.com", token, data);   //上传到七牛服务器
                } catch (Exception e) {

                }
                // The bitmap is recycled whether or not the upload succeeded, since only the
                // encoded bytes are needed after compress.
                bitmap.recycle();
            }
        }
        return result;
    }

    /**
     * 异步回调
     */
    @Override
    public void taskComplete(String result, String[] params) {
        // Runs first for every request, so the progress dialog is dismissed even when the result
        // cannot be parsed.
        removeProgressDlg();
        if (params[0].equals("utilities/uploadimage.json?platform=android")) {
            try {
                // The upload response's key field is appended to url_list; once url_list's size
                // equals storage_list's size, the text is assembled and posted.
                JSONObject object = new JSONObject(result);
                url = object.optString("key");
                url_list.add(url);
                Log.e(TAG, "taskComplete: "+url_list.size()+".."+storage_list.size() );
                    if(url_list.size()==storage_list.size() ){
                      int f = 0;
                        String str_markdown = "";
                        // Splitting on "local," cuts the text around each embedded path. For
                        // example "Hi local,/storage/emulated/0/a.jpg" gives "Hi " and
                        // "/storage/emulated/0/a.jpg", and the result is "Hi " followed by an
                        // image link built from url_list.get(0); f advances once per path, so
                        // links use url_list entries in the order the paths appear.
                        String []str = params[3].split(mBitmapTag);
                        for(int i=0;i<str.length;i++){
                            Log.e(TAG, "taskComplete: "+str[i] );
                            if(str[i].contains("/storage/emulated")){
                                String img = "![图片描述](https://cdn.service.example/%40"+url_list.get(f)+")";
                                str_markdown += img;
                                f++;
                            }else {
                                str_markdown += str[i];
                            }
                        }
                        // Each single newline becomes two so markdown shows it as a paragraph
                        // break; for example "a\nb" becomes "a\n\nb".
                        str_markdown = str_markdown.replace("\n","\n\n");

                      // The assembled markdown goes out through the topics.json request, whose
                      // response comes back through the branch below.
                      getContent("topics.json", params[1], str_markdown, url_list.get(0));
                    }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // AndroidTool.respeons turns the raw result into r; a null r skips both handlers, so a
            // failed post keeps the screen open and a failed token request leaves token unchanged.
            String r = AndroidTool.respeons(this, result);
            if (r != null) {
                if (params[0].equals("topics.json")) {
                    // On a successful post the user is told the topic awaits review and the screen
                    // closes.
                    showToast("话题投稿成功，请等待审核");
                    finish();
                } else if (params[0].equals("utilities/uploadtoken.json")) {
                    try {
                        JSONObject object = new JSONObject(r);
                        token = object.optString("token");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * 控件单击监听
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Slot n counts as filled when url_list holds more than n-1 entries. A filled slot opens
        // the viewer on the whole list with deleteId n-1; an empty slot goes through the
        // permission request to the picker. For example, with three images, tapping img3 opens the
        // viewer at index 2 and tapping img4 opens the picker.
        switch (v.getId()){

            case  R.id.contribute_img1:
                if (url_list.size() > 0) {
                    Intent intent = new Intent(this, showBigViewPagerActivity.class);
                    intent.putStringArrayListExtra("imageList", url_list);
                    intent.putExtra("tag", "earnmoney");
                    intent.putExtra("deleteId", 0);
                    // Requested with BIG_PICUTRUE so that onActivityResult rebuilds the grid from
                    // the list the viewer returns.
                    startActivityForResult(intent, BIG_PICUTRUE);
                }else {
                     getPermission(0);
                }
                break;
                case  R.id.contribute_img2:
                    if (url_list.size() > 1) {
                        Intent intent = new Intent(this, showBigViewPagerActivity.class);
                        intent.putStringArrayListExtra("imageList", url_list);
                        intent.putExtra("tag", "earnmoney");
                        intent.putExtra("deleteId", 1);
                        startActivityForResult(intent, BIG_PICUTRUE);
                    } else {
                        getPermission(0);
                    }
                    break;
                 case  R.id.contribute_img3:
                    if (url_list.size() > 2) {
                        Intent intent = new Intent(this, showBigViewPagerActivity.class);
                        intent.putStringArrayListExtra("imageList", url_list);
                        intent.putExtra("tag", "earnmoney");
                        intent.putExtra("deleteId", 2);
                        startActivityForResult(intent, BIG_PICUTRUE);
                    }else {
                        getPermission(0);
                    }
                     break;
                case  R.id.contribute_img4:
                    if (url_list.size() > 3) {
                        Intent intent = new Intent(this, showBigViewPagerActivity.class);
                        intent.putStringArrayListExtra("imageList", url_list);
                        intent.putExtra("tag", "earnmoney");
                        intent.putExtra("deleteId", 3);
                        startActivityForResult(intent, BIG_PICUTRUE);
                    }else {
                       getPermission(0);
                    }
                    break;
                case  R.id.contribute_img5:
                    if (url_list.size() > 4) {
                        Intent intent = new Intent(this, showBigViewPagerActivity.class);
                        intent.putStringArrayListExtra("imageList", url_list);
                        intent.putExtra("tag", "earnmoney");
                        intent.putExtra("deleteId", 4);
                        startActivityForResult(intent, BIG_PICUTRUE);
                    }else {
                        getPermission(0);
                    }
                    break;
                case  R.id.contribute_img6:
                    if (url_list.size() > 5) {
                        Intent intent = new Intent(this, showBigViewPagerActivity.class);
                        intent.putStringArrayListExtra("imageList", url_list);
                        intent.putExtra("tag", "earnmoney");
                        intent.putExtra("deleteId", 5);
                        startActivityForResult(intent, BIG_PICUTRUE);
                    }else {
                       getPermission(0);
                    }
                    break;
                case  R.id.contribute_img7:
                    if (url_list.size() > 6) {
                        Intent intent = new Intent(this, showBigViewPagerActivity.class);
                        intent.putStringArrayListExtra("imageList", url_list);
                        intent.putExtra("tag", "earnmoney");
                        intent.putExtra("deleteId", 6);
                        startActivityForResult(intent, BIG_PICUTRUE);
                    }else {
                       getPermission(0);
                    }
                    break;
                case  R.id.contribute_img8:
                    if (url_list.size() > 7) {
                        Intent intent = new Intent(this, showBigViewPagerActivity.class);
                        intent.putStringArrayListExtra("imageList", url_list);
                        intent.putExtra("tag", "earnmoney");
                        intent.putExtra("deleteId", 7);
                        startActivityForResult(intent, BIG_PICUTRUE);
                    }else {
                        getPermission(0);
                    }
                    break;
                case  R.id.contribute_img9:
                    if (url_list.size() > 8) {
                        Intent intent = new Intent(this, showBigViewPagerActivity.class);
                        intent.putStringArrayListExtra("imageList", url_list);
                        intent.putExtra("tag", "earnmoney");
                        intent.putExtra("deleteId", 8);
                        startActivityForResult(intent, BIG_PICUTRUE);
                    }else {
                       getPermission(0);
                    }
                    break;
                // The camera and album buttons both end in the same permission request; once it is
                // granted, mListener opens the picker.
                case R.id.contribute_carme_img:
                    getPermission(0); //此处0表示拍照，1表示读取相册
                   break;
                case R.id.contribute_photo_img:
                     getPermission(1);
                     break;
            }
    }

    /**
     * 回调事件
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getContentResolver();
        // Results other than RESULT_OK are ignored, leaving the grid and the selection unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case BIG_PICUTRUE:
                    ArrayList<String> list = data.getStringArrayListExtra("vpList");
                    // The viewer returns the remaining images under vpList. Slots are reset and
                    // url_list cleared before refilling, so showSmallImageView appends from empty
                    // and url_list ends with the returned paths in order, up to nine.
                    setImageView();
                    // mSelectPath follows the viewer's list, so the next picker opens with only
                    // the remaining images ticked.
                    mSelectPath = list;
                    url_list.clear();
                    for(int i=0;i<list.size();i++){
                        showSmallImageView(i + 1, list.get(i));
                    }
                    break;
                case FROM_CAMERA:
                    // The result carries a Bitmap under the data extra; it is written to a file by
                    // ImageTool.saveCamera and recycled, and the slot then loads from the saved
                    // path.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    if (photo != null) {
                        String imgPath = ImageTool.saveCamera(photo, true);
                        mSelectPath.add(imgPath);
                        photo.recycle();
                        System.gc();
                        showSmallImageView(url_list.size() , imgPath);
                    }
                    break;
                case REQUEST_IMAGE:
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    // choosedlength is the number of images shown when the picker opened. The
                    // picker was preselected with mSelectPath, so its result is the whole current
                    // selection. Slots are reset and url_list cleared first, so x is 0 and every
                    // returned entry is shown again from slot 1.
                    setImageView();
                    url_list.clear();
                    if(choosedlength>0){      //判断是否重新选择还是继续选择
                        x = url_list.size();
                        for(int i=0;i<mSelectPath.size()-x;i++){
                            showSmallImageView(x+i+1, mSelectPath.get(x+i));
                        }
                    }else {
                        // Fresh selection: each returned path fills the next slot in order; for
                        // example three paths fill img1 to img3 and reveal img4 as the add button.
                        for(int i=0;i<mSelectPath.size();i++){
                            showSmallImageView(i+1, mSelectPath.get(i));
                        }
                    }
                    break;
                default:break;
            }
        }
    }

    /**
     * 控件初始化
     */
    public void setImageView(){
        // Returns the grid to its empty state: every slot shows the add icon and only img1 stays
        // visible. Hidden slots keep their space with INVISIBLE while rows two and three collapse
        // with GONE. Callers must run this before refilling, since showSmallImageView only reveals
        // views and never hides them.
        img1.setImageResource(R.mipmap.addpic);
        img2.setImageResource(R.mipmap.addpic);
        img3.setImageResource(R.mipmap.addpic);
        img4.setImageResource(R.mipmap.addpic);
        img5.setImageResource(R.mipmap.addpic);
        img6.setImageResource(R.mipmap.addpic);
        img7.setImageResource(R.mipmap.addpic);
        img8.setImageResource(R.mipmap.addpic);
        img9.setImageResource(R.mipmap.addpic);
        img2.setVisibility(View.INVISIBLE);
        img3.setVisibility(View.INVISIBLE);
        img4.setVisibility(View.INVISIBLE);
        img5.setVisibility(View.INVISIBLE);
        img6.setVisibility(View.INVISIBLE);
        img7.setVisibility(View.INVISIBLE);
        img8.setVisibility(View.INVISIBLE);
        img9.setVisibility(View.INVISIBLE);
        twoLinear.setVisibility(View.GONE);
        threeLinear.setVisibility(View.GONE);
    }

    /**
     * 显示缩略图
     * @param i
     * @param img
     */
    private void showSmallImageView(int i ,String img) {
        // Fills slot i (1 to 9) with the image at path img, appends the path to url_list and
        // reveals the next slot as the add button; slot 4 also shows row two and slot 8 row three.
        // For example, filling slots 1 to 4 leaves url_list with four entries and img5 visible. An
        // i outside 1 to 9 changes nothing, not even url_list.
        File file = new File(img);
            switch (i) {
                case 1:
                    url_list.add(img);
                    Glide.with(this).load(file).into(img1);
                    img2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    url_list.add(img);
                    Glide.with(this).load(file).into(img2);
                    img3.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    url_list.add(img);
                    Glide.with(this).load(file).into(img3);
                    img4.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    url_list.add(img);
                    Glide.with(this).load(file).into(img4);
                    twoLinear.setVisibility(View.VISIBLE);
                    img5.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    url_list.add(img);
                    Glide.with(this).load(file).into(img5);
                    img6.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    url_list.add(img);
                    Glide.with(this).load(file).into(img6);
                    img7.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    url_list.add(img);
                    Glide.with(this).load(file).into(img7);
                    img8.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    url_list.add(img);
                    Glide.with(this).load(file).into(img8);
                    threeLinear.setVisibility(View.VISIBLE);
                    img9.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    url_list.add(img);
                    Glide.with(this).load(file).into(img9);
                    break;
        }
    }

    /**
     * 获取权限
     */
    public void getPermission(int type){
        // Camera and storage permissions are requested together whatever type is given; cStr is
        // kept so the retry button in mListener repeats the same request.
        cStr = new String[] {Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE};
        requestPermissions(cStr,mListener);
    }
    /**
     * Receives the outcome of requestPermissions: a grant opens the picker. A plain denial offers
     * a retry or closes the screen; a permanent denial offers this app's system settings page or
     * closes the screen.
     */
    private PermissionsListener mListener = new PermissionsListener() {
        @Override
        public void onGranted() {
            getPhoto();
        }

        @Override
        public void onDenied(List<String> deniedPermissions,boolean isNeverAsk) {
            if(!isNeverAsk){
                showAlertDlg("为应用正常使用，请授予所需权限", R.string.set, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeAlertDlg();
                        requestPermissions(cStr,mListener);
                    }
                }, R.string.refuse, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeAlertDlg();
                        finish();
                    }
                },true);
            }else{
                showAlertDlg("获取图片需要拍照和读取手机储存权限，请开启权限在使用速溶", R.string.set, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeAlertDlg();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Uri.fromParts with the package scheme and this app's package name
                        // targets the app's own details page in system settings.
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                }, R.string.exit, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeAlertDlg();
                        finish();
                    }
                },true);
            }
        }
    };

    /**
     * 获取图片
     */
    public void getPhoto(){
        Intent intent = new Intent(ContributeActivity.this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // Records how many slots were filled before the picker opens; onActivityResult uses it to
        // tell a continued selection from a fresh one.
        choosedlength = url_list.size();
        // 最大图片选择数量
        intent.putExtra("max_select_count", 9);
        // 设置选择模式
        intent.putExtra("select_count_mode", 1);
        // 默认选择
        if (mSelectPath != null && mSelectPath.size() > 0) {
            intent.putExtra("default_list", mSelectPath);
        }
        // The picker's answer arrives as REQUEST_IMAGE with the full selection under
        // select_result.
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionGen routes this result to the methods annotated with a matching requestCode,
        // here doSomething and doFailSomething for code 100.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Called by PermissionGen when the request with code 100 is granted; the grant only shows a
     * toast.
     */
    @PermissionSuccess(requestCode = 100)
    public void doSomething(){
        showToast("权限通过");
    }

    /**
     * Called by PermissionGen when the request with code 100 is refused; the settings button opens
     * this app's details page and the refuse button closes the dialog.
     */
    @PermissionFail(requestCode = 100)
    public void doFailSomething(){
        showAlertDlg("使用相册和拍照功能，请开启拍照和读取手机储存权限", R.string.set, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        }, R.string.refuse, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAlertDlg();
            }
        },true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not auto-repeat, goes to the exit confirmation, and false is
        // returned. Every other key is passed to super.onKeyDown.
        boolean flag = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
            confirmExit();
            flag = false;
        }
        return flag && super.onKeyDown(keyCode, event);
    }

    /**
     * Asks before leaving, because the topic text and images are not kept. Confirming hides the
     * soft keyboard when the input method is active and finishes the screen; cancelling only
     * dismisses the dialog.
     */
    private void confirmExit(){
        showAlertDlg("确定要退出,话题将不保存？", R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏键盘
                if (imm.isActive()){
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0) ;
                }
                finish();
            }
        }, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAlertDlg();
            }
        },true);
    }
}
