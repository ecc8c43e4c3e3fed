/*
 * Collects two ID card photos and one recorded video, uploads each file separately, then submits
 * the three returned server URLs with the stored phone number for validation. Tapping a preview
 * image records which item is being filled in `type`, then passes through `getPermission` to
 * either the video recorder or a gallery/camera sheet. `onActivityResult` saves the result locally
 * and shows a preview. The three upload callbacks share the `isUpload` flags and URL fields, and
 * the final submission runs through `getContent`, `taskWorking` and `taskComplete`, all keyed by
 * the same endpoint name.
 */
package com.elberex.assist;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elberex.image.ImageTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own async task listener for `getContent` and as the click listener for every
 * interactive view, including the rows of the picker sheet.
 */
public class VideoApproveActivity extends BaseActivity implements TaskListener, View.OnClickListener {

    /**
     * Request codes passed to `startActivityForResult`; `onActivityResult` uses them to tell a
     * gallery pick, a camera shot and a recorded video apart.
     */
    private final static int PHOTO_SUCCESS = 1;
    private final static int CAMERA_SUCCESS = 2;
    private final static int VIDEO_SUCCESS = 3;
    private ImageView idcardPositiveImg;
    private ImageView idcardReverseImg;
    private ImageView videoApproveimg;
    /**
     * Per-file status icons. They show an ok or resend image after an upload, and tapping one
     * retries only that file.
     */
    private ImageView uploadImg1;
    private ImageView uploadImg2;
    private ImageView uploadImg3;
    /**
     * Shown while the matching upload is in flight and hidden again by its callback on either
     * success or error.
     */
    private ProgressBar uploadPro1;
    private ProgressBar uploadPro2;
    private ProgressBar uploadPro3;
    private Button confirmUploadBtn;
    /**
     * Server URLs read from `data.photoUrl` of each successful upload response and sent by
     * `taskWorking` as `photo_url`, `photo_back_url` and `video_url`.
     */
    private String photoUrl;
    private String photoBackUrl;
    private String videoUrl;
    private String TAG = "VideoApproveActivity";
    /**
     * Local paths of the saved front and back photos, set in `onActivityResult`. Until both are
     * set, `uploadFile` returns without uploading.
     */
    private String positivePhoto;
    private String reversePhoto;
    /**
     * Local path of the recorded video, taken from the "path" extra that `RecordVideoActivity`
     * returns.
     */
    private String path;
    /**
     * Which item the current pick is for: "positive", "reverse" or "video". It is set on the click
     * before `getPermission` and read again after the permission grant and in `onActivityResult`.
     */
    private String type = null;
    /**
     * The bottom picker sheet from `showpop2`. It is kept here so that `onClick` can dismiss it.
     */
    private Dialog dialog;
    /**
     * Each flag is true only after its upload returned code 0. It is reset by an error or a
     * non-zero code, and all three together gate the final submission.
     */
    private boolean isUpload1;
    private boolean isUpload2;
    private boolean isUpload3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_approve);
        setAsyncListener(this);
        setTopbarTitle(R.string.video_approve, null);
        setStatusBarColor(R.color.topbar_bg);
        setTopbarRightbtn(0, R.string.video_specification, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoApproveActivity.this, WebViewActivity.class);
                intent.putExtra("url", "videoAuth.html");
                intent.putExtra("title", "视频规范");
                startActivity(intent);
            }
        });
        setTopbarLeftBackBtn();
        init();
    }

    /**
     * Binds the views. All seven clickable views share this activity's `onClick`, which switches
     * on the view id.
     */
    public void init() {
        idcardPositiveImg = (ImageView) findViewById(R.id.idcard_positive_img);
        idcardReverseImg = (ImageView) findViewById(R.id.idcard_reverse_img);
        videoApproveimg = (ImageView) findViewById(R.id.video_approve_img);
        uploadImg1 = (ImageView) findViewById(R.id.upload_img1);
        uploadImg2 = (ImageView) findViewById(R.id.upload_img2);
        uploadImg3 = (ImageView) findViewById(R.id.upload_img3);
        uploadPro1 = (ProgressBar) findViewById(R.id.upload_pro1);
        uploadPro2 = (ProgressBar) findViewById(R.id.upload_pro2);
        uploadPro3 = (ProgressBar) findViewById(R.id.upload_pro3);
        confirmUploadBtn = (Button) findViewById(R.id.confirm_upload_btn);
        idcardPositiveImg.setOnClickListener(this);
        idcardReverseImg.setOnClickListener(this);
        videoApproveimg.setOnClickListener(this);
        confirmUploadBtn.setOnClickListener(this);
        uploadImg1.setOnClickListener(this);
        uploadImg2.setOnClickListener(this);
        uploadImg3.setOnClickListener(this);
    }

    @Override
    public String taskWorking(String[] params) {
        String result=null;
        if ("users/validate_id_or_video.json".equals(params[0])) {
            String phone = SharedData.getInstance().getString("phone");
            Log.e(TAG, "taskWorking: " + phone + "....." + photoUrl + "....." + photoBackUrl + "....." + videoUrl);
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("user[phone]", phone);
            values.put("photo_url", photoUrl);
            values.put("photo_back_url", photoBackUrl);
            values.put("video_url", videoUrl);
            result = WebTool.post("https://www.upload-service.example/api/v1/" + params[0], values);

        } else if ("users/upload_file.json".equals(params[0])) {
            File file = new File(params[1]);
            result = WebTool.postFile("https://www.upload-service.example/api/v1/" + "users/upload_file.json", "upload_file", "video.mp4", file);
        }
        return result;
    }

    @Override
    public void taskComplete(String data, String[] params) {
        if ("users/validate_id_or_video.json".equals(params[0])) {
            try {
                JSONObject node = new JSONObject(data);
                int code = node.getInt("code");
                if (code == 0) {
                    showToast(node.optString("msg"));
                    finish();
                } else {
                    showToast(node.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        switch (v.getId()) {
            case R.id.idcard_positive_img:
                type = "positive";
                getPermission();
                break;
            case R.id.idcard_reverse_img:
                type = "reverse";
                getPermission();
                break;
            case R.id.video_approve_img:
                type = "video";
                getPermission();
                break;
            case R.id.confirm_upload_btn:
                // When all three uploads have succeeded, this submits for validation. Otherwise it
                // restarts all three uploads through `uploadFile`, including any that had already
                // succeeded.
                if (isUpload1 && isUpload2 && isUpload3) {
                    getContent("users/validate_id_or_video.json");
                } else {
                    uploadFile();
                }
                break;
            case R.id.upload_img1:
                // Retries one upload. Each slot sends its own file under its own part file name
                // but uses the same field name and endpoint.
                if (!isUpload1) {
                    File file = new File(positivePhoto);
                    WebTool.postFile("https://www.upload-service.example/api/v1/" + "users/upload_file.json", "upload_file", "photo.jpg", file, positiveCallback);
                    uploadPro1.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.upload_img2:
                if (!isUpload2) {
                    uploadPro2.setVisibility(View.VISIBLE);
                    File file2 = new File(reversePhoto);
                    WebTool.postFile("https://www.upload-service.example/api/v1/" + "users/upload_file.json", "upload_file", "reversephoto.jpg", file2, reverseCallback);
                }
                break;
            case R.id.upload_img3:
                if (!isUpload3) {
                    uploadPro3.setVisibility(View.VISIBLE);
                    File file3 = new File(path);
                    WebTool.postFile("https://www.upload-service.example/api/v1/" + "users/upload_file.json", "upload_file", "video.mp4", file3, videoCallback);
                }
                break;
            case R.id.dialog_photo_relative:
                // `CATEGORY_OPENABLE` limits the choice to content that can be opened as a stream,
                // which the `PHOTO_SUCCESS` branch relies on when it calls `openInputStream`.
                Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                getImage.addCategory(Intent.CATEGORY_OPENABLE);
                getImage.setType("image/*");
                startActivityForResult(getImage, PHOTO_SUCCESS);

                break;
            case R.id.dialog_camera_relative:
                // No output URI is supplied, so the result carries only the small bitmap in the
                // "data" extra, which the `CAMERA_SUCCESS` branch reads.
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                startActivityForResult(getImageByCamera, CAMERA_SUCCESS);
                break;
            default:
                break;
        }
    }

    /**
     * Callback for the front photo upload. On error, or on a non-zero code, it shows the resend
     * icon, clears `isUpload1` and disables the confirm button.
     */
    StringCallback positiveCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.e(TAG, "onError: " + e.toString());
            uploadPro1.setVisibility(View.GONE);
            if (uploadImg1.getVisibility() != View.VISIBLE) {
                uploadImg1.setVisibility(View.VISIBLE);
            }
            uploadImg1.setImageResource(R.mipmap.video_resend);
            isUpload1 = false;
            confirmUploadBtn.setEnabled(false);
            confirmUploadBtn.setText("上传失败");
        }

        @Override
        public void onResponse(String response, int id) {
            Log.e(TAG, "onResponse: " + response);
            try {
                if (uploadImg1.getVisibility() != View.VISIBLE) {
                    uploadImg1.setVisibility(View.VISIBLE);
                }
                uploadPro1.setVisibility(View.GONE);

                JSONObject node = new JSONObject(response);
                int code = node.getInt("code");
                if (code == 0) {
                    uploadImg1.setImageResource(R.mipmap.video_ok);
                    isUpload1 = true;
                    JSONObject data = node.getJSONObject("data");
                    photoUrl = data.optString("photoUrl");
                    // The confirm button is re-enabled only once all three flags are true. For
                    // example, if the front photo succeeds while the back photo is still pending,
                    // the button stays as it was until the last photo callback.
                    if(isUpload1&&isUpload2&&isUpload3){
                        confirmUploadBtn.setEnabled(true);
                        confirmUploadBtn.setText("重新上传");
                    }
                } else {
                    uploadImg1.setImageResource(R.mipmap.video_resend);
                    isUpload1 = false;
                    confirmUploadBtn.setEnabled(false);
                    confirmUploadBtn.setText("上传失败");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Same handling as the front callback for the back photo, except the URL, still read from the
     * `photoUrl` key, is stored in `photoBackUrl`.
     */
    StringCallback reverseCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            uploadPro2.setVisibility(View.GONE);
            uploadImg2.setImageResource(R.mipmap.video_resend);
            isUpload2 = false;
            confirmUploadBtn.setEnabled(false);
            confirmUploadBtn.setText("上传失败");
            if (uploadImg2.getVisibility() != View.VISIBLE) {
                uploadImg2.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onResponse(String response, int id) {
            Log.e(TAG, "onResponse: " + response);
            try {
                if (uploadImg2.getVisibility() != View.VISIBLE) {
                    uploadImg2.setVisibility(View.VISIBLE);
                }
                uploadPro2.setVisibility(View.GONE);
                JSONObject node = new JSONObject(response);
                int code = node.getInt("code");
                if (code == 0) {
                    uploadImg2.setImageResource(R.mipmap.video_ok);
                    isUpload2 = true;
                    JSONObject data = node.getJSONObject("data");
                    photoBackUrl = data.optString("photoUrl");
                    if(isUpload1&&isUpload2&&isUpload3){
                        confirmUploadBtn.setEnabled(true);
                        confirmUploadBtn.setText("重新上传");
                    }
                } else {
                    uploadImg2.setImageResource(R.mipmap.video_resend);
                    isUpload2 = false;
                    confirmUploadBtn.setEnabled(false);
                    confirmUploadBtn.setText("上传失败");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Video upload callback. Its URL also comes from the `photoUrl` key. Unlike the photo
     * callbacks, when all three flags are true it submits straight away instead of enabling the
     * button.
     */
    StringCallback videoCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.e(TAG, "onError: " + e.toString());
            uploadPro3.setVisibility(View.GONE);
            uploadImg3.setImageResource(R.mipmap.video_resend);
            isUpload3 = false;
            confirmUploadBtn.setEnabled(false);
            confirmUploadBtn.setText("上传失败");
            if (uploadImg3.getVisibility() != View.VISIBLE) {
                uploadImg3.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onResponse(String response, int id) {
            Log.e(TAG, "onResponse: " + response);
            try {
                if (uploadImg3.getVisibility() != View.VISIBLE) {
                    uploadImg3.setVisibility(View.VISIBLE);
                }
                uploadPro3.setVisibility(View.GONE);
                JSONObject node = new JSONObject(response);
                int code = node.getInt("code");
                if (code == 0) {
                    uploadImg3.setImageResource(R.mipmap.video_ok);
                    isUpload3 = true;
                    JSONObject data = node.getJSONObject("data");
                    videoUrl = data.optString("photoUrl");
                    // The three uploads run in parallel. If the video finishes before a photo,
                    // this check fails, and submission then waits for the confirm button that the
                    // last photo callback enables.
                    if(isUpload1&&isUpload2&&isUpload3){
                        getContent("users/validate_id_or_video.json");
                    }
                } else {
                    uploadImg3.setImageResource(R.mipmap.video_resend);
                    isUpload3 = false;
                    confirmUploadBtn.setEnabled(false);
                    confirmUploadBtn.setText("上传失败");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Starts all three uploads at once. Each callback then updates its own progress bar, icon and
     * flag. Nothing is uploaded unless every path is already set.
     */
    public void uploadFile() {
        if (positivePhoto == null || reversePhoto == null || path == null) {
            return;
        }
        File file = new File(positivePhoto);
        WebTool.postFile("https://www.upload-service.example/api/v1/" + "users/upload_file.json", "upload_file", "photo.jpg", file, positiveCallback);
        uploadPro1.setVisibility(View.VISIBLE);
        File file2 = new File(reversePhoto);
        WebTool.postFile("https://www.upload-service.example/api/v1/" + "users/upload_file.json", "upload_file", "reversephoto.jpg", file2, reverseCallback);
        uploadPro2.setVisibility(View.VISIBLE);
        File file3 = new File(path);
        WebTool.postFile("https://www.upload-service.example/api/v1/" + "users/upload_file.json", "upload_file", "video.mp4", file3, videoCallback);
        uploadPro3.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ContentResolver resolver = getContentResolver();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case VIDEO_SUCCESS:
                    // The thumbnail is a frame taken from the recorded file. If no frame can be
                    // produced, the previous preview is kept.
                    path = intent.getStringExtra("path");
                    Bitmap videoBitmap = getVideoThumb(path);
                    if (videoBitmap != null) {
                        videoApproveimg.setImageBitmap(videoBitmap);
                    }
                    break;
                case PHOTO_SUCCESS:
                    // The whole picked image is decoded to a bitmap, and the stream is closed in
                    // `finally` whether decoding succeeds or throws. The bitmap is saved through
                    // `ImageTool.saveCamera`, and that saved path, not the content URI, is kept
                    // for upload. When `type` is "video", neither branch matches and the image is
                    // discarded.
                    Uri originalUri = intent.getData();
                    try {
                        InputStream in = resolver.openInputStream(originalUri);
                        Bitmap originalBitmap;
                        try {
                            originalBitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                        if (type != null && type.equals("positive")) {
                            positivePhoto = ImageTool.saveCamera(originalBitmap, false);
                            setPic(idcardPositiveImg, positivePhoto);
                        } else if (type != null && type.equals("reverse")) {
                            reversePhoto = ImageTool.saveCamera(originalBitmap, false);
                            setPic(idcardReverseImg, reversePhoto);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case CAMERA_SUCCESS:
                    // Same save-and-preview path as the gallery case. If the "data" extra is null,
                    // a toast asks the user to add the image again.
                    Bitmap originalBitmap = (Bitmap) intent.getExtras().get("data");
                    if (originalBitmap != null) {
                        if (type != null && type.equals("positive")) {
                            positivePhoto = ImageTool.saveCamera(originalBitmap, false);
                            setPic(idcardPositiveImg, positivePhoto);
                        } else if (type != null && type.equals("reverse")) {
                            reversePhoto = ImageTool.saveCamera(originalBitmap, false);
                            setPic(idcardReverseImg, reversePhoto);
                        }
                    } else {
                        showToast("获取图片失败，请重新添加");
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Decodes in two passes. The first reads only the bounds, and the second decodes at a reduced
     * size to fit the view. Example: a 1000x700 photo in a 300x200 view gives min(1000/300,
     * 700/200) = min(3, 3) = 3. The decoder may round this sample size down to a power of two,
     * giving 2 and a 500x350 bitmap.
     */
    private void setPic(ImageView imageView, String pathStr) {
        int targetW = imageView.getWidth();
        int targetH = imageView.getHeight();
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathStr, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(pathStr, bmOptions);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Returns a frame from the video at `path`. `release` is attempted in `finally` and its own
     * exceptions are swallowed, while failures from `setDataSource` propagate to the caller.
     */
    public static Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            return media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void getPermission() {
        PackageManager pkgManager = getPackageManager();
        // All three permissions are checked, despite the variable name. If any is missing, all
        // three are requested.
        boolean sdCardWritePermission =
                pkgManager.checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName()) == PackageManager.PERMISSION_GRANTED
                && pkgManager.checkPermission(Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED
                && pkgManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // On API 23 and above, if a permission is missing, it requests all three with code 100,
        // and the flow resumes in `doSomething` or `doFailSomething`. Below 23 the check result
        // does not matter and the flow continues directly.
        if (Build.VERSION.SDK_INT >= 23 && !sdCardWritePermission) {
            PermissionGen.with(this).addRequestCode(100).permissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO).request();
        } else if (type.equals("video")) {
            Intent intent = new Intent(this, RecordVideoActivity.class);
            startActivityForResult(intent, VIDEO_SUCCESS);
        } else {
            showpop2();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        if (type.equals("video")) {
            Intent intent = new Intent(this, RecordVideoActivity.class);
            startActivityForResult(intent, VIDEO_SUCCESS);
        } else {
            showpop2();
        }

    }

    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        showAlertDlg("使用相册和拍照功能，请开启拍照和读取手机储存权限", R.string.set, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        }, R.string.refuse, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAlertDlg();
            }
        }, true);
    }

    public void showpop2() {
        // Builds a new sheet on every call and keeps it in `dialog`. Its three rows use this
        // activity's `onClick`, which dismisses the sheet before handling the row.
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_camera, null);
        RelativeLayout dialog_photo_relative = (RelativeLayout) view.findViewById(R.id.dialog_photo_relative);
        RelativeLayout dialog_camera_relative = (RelativeLayout) view.findViewById(R.id.dialog_camera_relative);
        RelativeLayout pop_cancel_relative = (RelativeLayout) view.findViewById(R.id.pop_cancel_relative);
        pop_cancel_relative.setOnClickListener(this);
        dialog_photo_relative.setOnClickListener(this);
        dialog_camera_relative.setOnClickListener(this);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // The window is anchored to the bottom and stretched to full width, so the sheet slides up
        // from the screen edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  //获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = 0;//设置Y轴偏移量
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);  //添加动画
        dialog.show();
    }
}
