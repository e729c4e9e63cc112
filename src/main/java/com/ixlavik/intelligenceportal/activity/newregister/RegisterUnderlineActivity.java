/*
 * Collects a photo of the user holding an ID card, from the gallery or the camera screen, shows it
 * in a zoomable preview, and uploads a compressed copy. Button clicks ask for permissions, then
 * start the gallery (request 1) or TakePhotoActivity (request 4). onActivityResult rotates the
 * returned image, sets the preview and writes two files under AppFileUtils.underlineDir: the
 * rotated full copy and a compressed upload copy. The upload button checks the upload copy's size
 * and starts an ImageUploadTask. The task reports back through MHandler, which on success opens
 * RegisterOnLineSecondActivity with the returned id. The fields isPic, headBit and the two file
 * paths are the state shared between these steps.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.webviewload.WebViewLoadActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.cropimg.ImageFileUtils;
import com.ixlavik.intelligenceportal.net.ImageUploadTask;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.CallDialogHelper;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.clippic.ClipImageView;
import com.ixlavik.intelligenceportal.utils.dialog.PopupDialogs;
import com.ixlavik.intelligenceportal.utils.widget.AppConfig;
import com.ixlavik.intelligenceportal.utils.widget.HeaderViewFactory;
import com.ixlavik.intelligenceportal.view.LoadingCancelDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手持照片注册
 */
public class RegisterUnderlineActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Header back button; handled in onClick by finishing the activity.
     */
    private RelativeLayout btn_left;
    private TextView text_title;
    private Button btn_upload, btn_takephoto, btn_albumpic;
    private ClipImageView clipImg;
    /**
     * Preview bitmap, rotated and scaled by showPicMatrix; uploading needs it to be non-null.
     */
    private Bitmap headBit;
    /**
     * Plain path taken from a picked URI that has no authority, or the temp copy of it on Android
     * Q and later.
     */
    private String albumPath;

    /**
     * Becomes true when a saved image is found at startup, or when any activity result comes back
     * RESULT_OK; the upload button needs it together with headBit.
     */
    private boolean isPic;
    private TextView text_tip;
    private RelativeLayout relate;
    private TextView textMatters;

    /**
     * 上传照片结果
     */
    private String underLinePicId; //上传图片返回的id

    /**
     * The running upload; the cancel listener of the loading dialog calls interrupt() on it.
     */
    private ImageUploadTask httpSubmitForm;  //图片上传
    /**
     * Built in onCreate with onClickListener, so cancelling it stops the current upload.
     */
    private LoadingCancelDialog loadCancelDialog; //图片加载框

    /**
     * Full-size copy with the rotation applied. initRes reads it at startup to restore an earlier
     * choice.
     */
    String picPathNew = AppFileUtils.underlineDir
            + "/picPathNew.jpg"; // 处理后的照片地址

   /**
    * Compressed copy written next to picPathNew; checkPicMinSize measures this file and
    * sendHttpPic uploads it.
    */
   String picUplaodNew = AppFileUtils.underlineDir + "/picUplaodNew.jpg"; // 压缩后待上传的照片地址

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_underline_third);
        // The dialog is created before any upload is possible, so sendHttpPic and MHandler only
        // need a null check before showing or dismissing it.
        loadCancelDialog = new LoadingCancelDialog(this, "上传中",onClickListener);  //上传图片时的加载框
        // initRes must run before showMatters, because showMatters writes to textMatters, which
        // initRes looks up.
        initRes();
        showMatters();
        updateStatusBar(findViewById(R.id.linear), getResources().getColor(R.color.titlebar_bgcolor), true);
        CallDialogHelper.bindHelperPopup(findViewById(R.id.layout_helper), this, findViewById(R.id.linear));
    }

    @SuppressLint("NewApi")
    private void initRes() {
        text_title = (TextView) findViewById(R.id.text_title);
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        btn_upload = (Button) findViewById(R.id.btn_upload);
        relate = (RelativeLayout) findViewById(R.id.relate);

        btn_takephoto = (Button) findViewById(R.id.btn_takephoto);
        btn_albumpic = (Button) findViewById(R.id.btn_albumpic);
        text_tip = (TextView) findViewById(R.id.text_tip);
        textMatters = (TextView) findViewById(R.id.textMatters);
        clipImg = (ClipImageView) findViewById(R.id.clipImg);
        AppConfig.getInstance();
        relate.addView(HeaderViewFactory.createHeaderView(this, 1, AppConfig.getHeaderConfig()));
        String str = "手持身份证照片认证";
        text_title.setText(str);
        btn_left.setOnClickListener(this);
        btn_upload.setOnClickListener(this);
        btn_takephoto.setOnClickListener(this);
        btn_albumpic.setOnClickListener(this);
        // If picPathNew still decodes from an earlier run, the screen starts in its after-capture
        // state: only the retake and upload buttons are shown and the gallery button is hidden.
        if (BitmapFactory.decodeFile(picPathNew) != null) {
            isPic = true;
            // The angle is 0 because picPathNew was written from showPic output, so it already
            // carries the rotation.
            headBit = showPicMatrix(picPathNew,0);
            setSelectImage(headBit);
            text_tip.setText("拖动或缩放照片确认人像与身份证是否清晰");
            btn_takephoto.setText("重新拍照");
            btn_albumpic.setVisibility(View.GONE);
            btn_takephoto.setVisibility(View.VISIBLE);
            btn_upload.setVisibility(View.VISIBLE);
        } else {
            isPic = false;
            // With no saved photo, the placeholder drawable is shown; matrixPic also uses this
            // drawable as the size target for previews.
            setSelectImage(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.pic_under));
        }
    }

    //注意事项
    private void showMatters() {
        // The whole text is one clickable, coloured span that opens a web page with photo tips,
        // chosen by the WEBVIEW_KEY extra.
        String mattersText = "如何一次注册成功？";
        SpannableString spannableString = new SpannableString(mattersText);
        spannableString.setSpan(new IntentSpan(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          Tracker.onClick(v);
                                          Intent intent = new Intent(RegisterUnderlineActivity.this,
                                                  WebViewLoadActivity.class);
                                          intent.putExtra("WEBVIEW_TITLE", "拍照注意事项");
                                          intent.putExtra("WEBVIEW_KEY", "key_photo_matters");
                                          startActivity(intent);
                                      }
                                  }),
                0, mattersText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  //设置可点击
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bind_orange)), 0, mattersText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        textMatters.setMovementMethod(LinkMovementMethod.getInstance()); //开始响应点击事件
        textMatters.setText(spannableString);
    }


    /**
     * Wraps a View.OnClickListener so it can be used as a text span; a tap on the span is passed
     * to the wrapped listener with the widget.
     */
    public class IntentSpan extends ClickableSpan {
        private final View.OnClickListener listener;

        public IntentSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Each branch first checks ClickFilter.isRapidClick and returns when it reports a rapid
        // repeat. This keeps a double tap from opening two pickers or starting two uploads.
        switch (v.getId()) {
            case R.id.btn_left:
                if (ClickFilter.isRapidClick()){return;}
                this.finish();
                break;
            case R.id.btn_albumpic:
                //相册
                if (ClickFilter.isRapidClick()) {
                    return;
                }
                // On Android Q and later the gallery is opened with no storage permission request.
                // Before Q, read and write storage permissions are asked for first.
                if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                    try {
                        PreferenceUtil.putValue(this, "isGrid", "0");
                        getPhoto();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AndPermission.with(RegisterUnderlineActivity.this)
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                            .rationale(new Rationale() {

                                @Override
                                public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                                    // The rationale step continues the request right away, with no
                                    // explanation shown to the user.
                                    executor.execute();
                                }

                            })
                            .onGranted(new Action() {

                                @Override
                                public void onAction(List<String> permissions) {
                                    try {
                                        PreferenceUtil.putValue(RegisterUnderlineActivity.this, "isGrid", "0");
                                        getPhoto();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .onDenied(new Action() {

                                @Override
                                public void onAction(List<String> permissions) {
                                    // When a permission is denied, PermissionHelper shows which
                                    // permissions were refused and nothing is launched.
                                    AndPermission.hasAlwaysDeniedPermission(RegisterUnderlineActivity.this,
                                            permissions);
                                    PermissionHelper.showDeniedPermissions(RegisterUnderlineActivity.this, permissions);
                                }
                            }).start();
                }
                break;
            case R.id.btn_takephoto:
                //拍照
                if (ClickFilter.isRapidClick()) {
                    return;
                }
                String[] per = null;
                // On Android Q and later the camera flow asks only for CAMERA; before Q it also
                // asks for both storage permissions.
                if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                    per = new String[]{Manifest.permission.CAMERA};
                } else {
                    per = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                }
                AndPermission.with(RegisterUnderlineActivity.this)
                        .permission(per)
                        .rationale(new Rationale() {

                            @Override
                            public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                               executor.execute();
                            }

                        })
                        .onGranted(new Action() {

                            @Override
                            public void onAction(List<String> permissions) {
                                try {
                                    PreferenceUtil.putValue(RegisterUnderlineActivity.this, "isGrid", "0");
                                    Intent intent = new Intent(RegisterUnderlineActivity.this, TakePhotoActivity.class);
                                    // Request code 4 sends the result to the camera branch of
                                    // onActivityResult, which reads the picPathUplaod extra.
                                    RegisterUnderlineActivity.this.startActivityForResult(intent, 4);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .onDenied(new Action() {

                            @Override
                            public void onAction(List<String> permissions) {
                                AndPermission.hasAlwaysDeniedPermission(RegisterUnderlineActivity.this,
                                        permissions);
                                PermissionHelper.showDeniedPermissions(RegisterUnderlineActivity.this, permissions);
                            }
                        }).start();
                break;
            case R.id.btn_upload:
                //上传
				if(ClickFilter.isRapidClick())  return;

                // The network check comes before the photo check, so with no connection the
                // network toast is shown even when no photo is chosen.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    Toast.makeText(RegisterUnderlineActivity.this, "亲，网络不给力，请再试一次！",Toast.LENGTH_LONG).show();
                    return;
                }
                if (isPic && headBit != null) {
                    // The upload starts only if the compressed file is at least pic_minsize KB;
                    // when it is too small, checkPicMinSize shows a toast itself.
                    if (checkPicMinSize()) {
                        sendHttpPic();
                    }
                } else {
                    Toast.makeText(this, "请先拍照或者从相册选取照片", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                break;
            case R.id.clipImg:
                if (ClickFilter.isRapidClick()) {
                    return;
                }
                // Opens the take-photo / choose-from-album popup at the bottom of the root layout.
                makePopupWindow().showAtLocation((View) findViewById(R.id.linear), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the earlier photo and files stay as they
        // were.
        if (resultCode == RESULT_OK) {
            isPic = true;
            switch (requestCode) {
                case 1:
                    // 获取相册
                    if (data != null) {
                        if (data == null) {
                            return;
                        }
                        // The target folder must exist before saveBitmap writes picPathNew and
                        // picUplaodNew.
                        CreateFile();
                        // 获取到用户所选图片的URI
                        Uri uri = data.getData();
                        // A URI with an authority is looked up through the content resolver's DATA
                        // column. A URI without one is used as a plain file path in the else
                        // branch.
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            // 查询选择图片
                            Cursor cursor = getContentResolver()
                                    .query(uri,
                                            new String[]{ImageColumns.DATA},
                                            null, null, null);
                            // 返回 没找到选择图片
                            if (null == cursor) {
                                Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            // 光标移动至开头 获取图片路径
                            if (!cursor.moveToFirst()) {
                                cursor.close();
                                Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            // If the cursor has no row, a "picture not found" toast is shown and
                            // nothing is changed.
                            String picPath = cursor.getString(cursor
                                    .getColumnIndex(ImageColumns.DATA));
                            cursor.close();
                            // On Android Q and later the DATA path is replaced by a temp copy made
                            // from the URI itself.
                            if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                                picPath = ImageFileUtils.saveUriToTempFile(uri);
                            }
                            // The preview and the saved files are decoded separately:
                            // showPicMatrix gives the scaled preview and showPic gives the
                            // full-size bitmap that is written to disk.
                            headBit = showPicMatrix(picPath, 0);
                            setSelectImage(headBit);
                            // Gallery images get only their EXIF rotation, since the angle is 0.
                            Bitmap bitmap = showPic(picPath, 0);
                            AppFileUtils.getInstance();
                            AppFileUtils.saveBitmap(this, bitmap, picPathNew);
                            // 获取压缩之后的文件,上传图片是经过压缩的；headBit显示图片是经过旋转的；
                            AppFileUtils.getInstance();
                            // compressImage may return the same bitmap when it is already small
                            // enough, so picUplaodNew can be an uncompressed copy of picPathNew.
                            AppFileUtils.saveBitmap(this, compressImage(bitmap), picUplaodNew);
                        } else {
                            albumPath = uri.getPath();
                            if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                                albumPath = ImageFileUtils.saveUriToTempFile(uri);
                            }
                            headBit = showPicMatrix(albumPath, 0);
                            setSelectImage(headBit);
                            Bitmap bitmap = showPic(albumPath, 0);
                            AppFileUtils.getInstance();
                            AppFileUtils.saveBitmap(this, bitmap, picPathNew);
                            // 获取压缩之后的文件
                            AppFileUtils.getInstance();
                            AppFileUtils.saveBitmap(this, compressImage(bitmap), picUplaodNew);
                        }
                    }

                    break;
                // Camera result: the image path comes in the picPathUplaod extra, and 90 degrees
                // are added to the EXIF rotation for both the preview and the saved copy.
                case 4:
                    // 拍照
                    String picPathUplaod = data.getStringExtra("picPathUplaod");
                    data.getBooleanExtra("isPreCamera", true);
                    CreateFile();
                    headBit = showPicMatrix(picPathUplaod, 90);
                    Bitmap isBitmap = showPic(picPathUplaod, 90);
                    setSelectImage(headBit);
                    AppFileUtils.getInstance();
                    AppFileUtils.saveBitmap(this, isBitmap, picPathNew);
                    // 获取压缩之后的文件
                    AppFileUtils.getInstance();
                    AppFileUtils.saveBitmap(this, compressImage(isBitmap), picUplaodNew);
                    // Only the camera branch switches the buttons to the retake/upload state; the
                    // gallery branch leaves the buttons as they are.
                    text_tip.setText("拖动或缩放照片确认人像与身份证是否清晰");
                    btn_takephoto.setText("重新拍照");
                    btn_albumpic.setVisibility(View.GONE);
                    btn_takephoto.setVisibility(View.VISIBLE);
                    btn_upload.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    // 弹出选择照片窗口
    private PopupWindow makePopupWindow() {
        // Builds a full-screen popup with close, camera and album entries. The camera and album
        // entries run the same permission and launch steps as the matching buttons in onClick.
        LayoutInflater inflater = LayoutInflater.from(this);
        final View contentView = inflater.inflate(R.layout.popuwindow_pic, null);
        final PopupWindow window = new PopupWindow(contentView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setContentView(contentView);
        View close = contentView.findViewById(R.id.img_close);
        LinearLayout linear_photo = (LinearLayout) contentView.findViewById(R.id.linear_photograph);
        LinearLayout linear_album = (LinearLayout) contentView.findViewById(R.id.linear_album);
        // 取消按钮
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // 销毁弹出框
                window.dismiss();
            }
        });
        // 拍照
        linear_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // 销毁弹出框
                window.dismiss();
                String[] per = null;
                if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                    per = new String[]{Manifest.permission.CAMERA};
                } else {
                    per = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                }
                // Same permission set and request code 4 as the btn_takephoto branch of onClick.
                AndPermission.with(RegisterUnderlineActivity.this)
                        .permission(per)
                        .rationale(new Rationale() {

                            @Override
                            public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                                executor.execute();
                            }

                        })
                        .onGranted(new Action() {

                            @Override
                            public void onAction(List<String> permissions) {
                                try {
                                    PreferenceUtil.putValue(RegisterUnderlineActivity.this, "isGrid", "0");
                                    Intent intent = new Intent(RegisterUnderlineActivity.this, TakePhotoActivity.class);
                                    RegisterUnderlineActivity.this.startActivityForResult(intent, 4);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .onDenied(new Action() {

                            @Override
                            public void onAction(List<String> permissions) {
                                AndPermission.hasAlwaysDeniedPermission(RegisterUnderlineActivity.this,
                                        permissions);
                                PermissionHelper.showDeniedPermissions(RegisterUnderlineActivity.this, permissions);
                            }
                        }).start();
            }
        });
        // 从相册中选图片
        linear_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // 销毁弹出框
                window.dismiss();
                if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                    try {
                        PreferenceUtil.putValue(RegisterUnderlineActivity.this, "isGrid", "0");
                        getPhoto();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Before Android Q, this album path asks for CAMERA as well as both storage
                    // permissions, unlike the btn_albumpic branch, which asks only for storage.
                    AndPermission.with(RegisterUnderlineActivity.this)
                            .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .rationale(new Rationale() {

                                @Override
                                public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                                    executor.execute();
                                }

                            })
                            .onGranted(new Action() {

                                @Override
                                public void onAction(List<String> permissions) {
                                    try {
                                        PreferenceUtil.putValue(RegisterUnderlineActivity.this, "isGrid", "0");
                                        getPhoto();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .onDenied(new Action() {

                                @Override
                                public void onAction(List<String> permissions) {
                                    AndPermission.hasAlwaysDeniedPermission(RegisterUnderlineActivity.this,
                                            permissions);
                                    PermissionHelper.showDeniedPermissions(RegisterUnderlineActivity.this, permissions);
                                }
                            }).start();
                }
            }
        });
        // The size is reset after the listeners are attached: full width, and height wrapped to
        // the content.
        window.setContentView(contentView);
        // 设置弹出窗体的宽高
        window.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        window.setFocusable(true);
        // 设置弹出窗体动画效果
        window.setAnimationStyle(R.style.mystyle);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        window.setBackgroundDrawable(dw);
        // 显示窗口 设置layout在PopupWindow中显示的位置
        window.showAtLocation((View) findViewById(R.id.linear), Gravity.CENTER,
                0, 0);
        // 弹出窗口触摸屏幕事件
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View layout = contentView.findViewById(R.id.pop_layout);
                // The top of pop_layout marks where the dialog begins. A touch released above it
                // counts as a tap outside. For example, with the top at 1200 px, releasing at
                // y=300 dismisses the popup, while releasing at y=1500 does not.
                int height = layout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        // 点击了对话框以外的区域就销毁Window
                        window.dismiss();
                    }
                }
                // Returning true consumes every touch on the popup's content view.
                return true;
            }
        });
        // The popup is already shown inside this method before it is returned to the caller.
        return window;
    }

    /**
     * Opens an image picker for any image type; the result comes back to onActivityResult as
     * request code 1.
     */
    private void getPhoto() {
        // RegisterPrefs.flagB is set before leaving for the picker.
        RegisterPrefs.flagB = true;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        this.startActivityForResult(intent, 1);
    }

    /**
     * The ClipImageView shows the given bitmap and lets the user drag or zoom it, as the tip text
     * says.
     */
    private void setSelectImage(Bitmap bitmap) {
        clipImg.setImageBitmap(bitmap);
    }

    //上传图片
    private void sendHttpPic() {
        // The loading dialog is shown first, so the user can cancel the upload through
        // onClickListener.
        if (loadCancelDialog != null && !loadCancelDialog.isShowing()) {
            loadCancelDialog.show();
        }
        // Uploads the compressed file at picUplaodNew to AppConstants.uploadPicUrl; the result is
        // sent as messages to MHandler.
        httpSubmitForm = new ImageUploadTask(MHandler, AppConstants.uploadPicUrl, picUplaodNew,"","", "0", "6");
        httpSubmitForm.start();
    }

    /**
     * 图片压缩
     */
    private Bitmap compressImage(Bitmap image) {

        // JPEG-encodes at quality 100 to measure the size, then picks a lower quality in
        // proportion to how far the size is over the limit.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // The limit in KB is 600 unless the configMap entry pic_maxsize overrides it; a value that
        // is not a number makes parseFloat throw.
        float pic_maxsize = 600;
        if(IpApplication.configMap.containsKey("pic_maxsize")){
            pic_maxsize = Float.parseFloat(IpApplication.configMap.get("pic_maxsize").getValue());
        }
        // Quality equals the percentage of the current size that fits the limit. For example, a
        // 2400 KB encoding gives (600/2400)*100 = 25, and a 500 KB encoding gives 120.
        int scale = (int) ((pic_maxsize / (baos.toByteArray().length / (float) 1024)) * 100);//图片大小控制在pic_maxsize(KB)以内
        // A result of 100 or more means the image already fits the limit, so the original bitmap
        // is returned unchanged.
        if (scale >= 100) {
            return image;
        } else {
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, scale, baos);// 按比例压缩，把压缩后的数据存放到baos中
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
            // The image is re-encoded at the reduced quality and decoded back, so the returned
            // bitmap carries the JPEG loss; its pixel size stays the same.
            Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
            return bitmap;
        }
    }

    /**
     * Creates the underline folder and any missing parent folders; a failure is ignored silently.
     */
    public void CreateFile() {
        File file = new File(AppFileUtils.underlineDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Runs on the main thread, so it can dismiss dialogs, show toasts and start activities when
     * the upload task reports back.
     */
    Handler MHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    makePopupWindow().showAtLocation((View) findViewById(R.id.linear), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    break;
                // Success: the response JSON's body.underLinePicId is read and passed on. If body
                // is missing, optJSONObject returns null, and the next line then throws a
                // NullPointerException, which the JSONException catch does not handle.
                case 10000:
                    if (loadCancelDialog != null && loadCancelDialog.isShowing()) {
                        loadCancelDialog.dismiss();
                    }
                    try {
                        JSONObject json = new JSONObject((String) msg.obj);
                        JSONObject body = json.optJSONObject("body");
                        underLinePicId = body.optString("underLinePicId");
                        Intent intent = new Intent(RegisterUnderlineActivity.this, RegisterOnLineSecondActivity.class);
                        // The register_type extra is 8 for this handheld-photo registration path.
                        intent.putExtra("register_type", 8);
                        intent.putExtra("underLinePicId", underLinePicId);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Upload failure: the dialog is closed and the user is asked to upload again.
                case 10001:
                    if (loadCancelDialog != null && loadCancelDialog.isShowing()) {
                        loadCancelDialog.dismiss();
                    }
                    Toast.makeText(RegisterUnderlineActivity.this, "图片上传失败,请重新上传", Toast.LENGTH_LONG).show();
                    break;
                // This code only closes the loading dialog, with no message shown.
                case 10002:
                    if (loadCancelDialog != null && loadCancelDialog.isShowing()) {
                        loadCancelDialog.dismiss();
                    }
                    break;
                // Network error: the dialog is closed and the same "network is weak" toast as the
                // upload button is shown.
                case 10003:
                    if (loadCancelDialog != null && loadCancelDialog.isShowing()) {
                        loadCancelDialog.dismiss();
                    }
                    Toast.makeText(RegisterUnderlineActivity.this, "亲，网络不给力，请再试一次！", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Re-encodes the upload copy at quality 100 and compares its size in KB with pic_minsize (50
     * unless the config overrides it).
     */
    private boolean checkPicMinSize() {
        float pic_minsize = 50;
        if(IpApplication.configMap.containsKey("pic_minsize")){
            pic_minsize = Float.parseFloat(IpApplication.configMap.get("pic_minsize").getValue());
        }
        Bitmap isBitmap = BitmapFactory.decodeFile(picUplaodNew);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        isBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // Integer division truncates before the value becomes a float. For example, 51199 bytes
        // gives 49 KB, which is below the default 50 and is rejected.
        float realPicSize = baos.toByteArray().length / 1024;
        if(realPicSize<pic_minsize){
            Toast.makeText(RegisterUnderlineActivity.this,
                    "您的照片过于模糊，请使用后置摄像头或其他手机进行拍照认证",
                    Toast.LENGTH_LONG).show();
            return false;
        }else{
            return true;
        }
    }

    /**
     * Scales a bitmap to match the pic_under placeholder: portrait images are fitted to its width,
     * and landscape or square images to its height.
     */
    private Bitmap matrixPic(Bitmap bmp) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_under);
        float b_width = bitmap.getWidth();
        float b_height = bitmap.getHeight();
        // 获得图片的宽高
        float width = bmp.getWidth();
        float height = bmp.getHeight();
        // 计算缩放比例：竖图按宽度缩放，横图按高度缩放
        float scale;
        // Example: with a 600x400 placeholder, a 3000x4000 photo gets scale 0.2 and becomes
        // 600x800. A 4000x3000 photo gets 400/3000 and becomes about 533x400.
        if (width < height) {
            scale = b_width / width;
        } else {
            scale = b_height / height;
        }        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);        // 得到新的图片
        // Filtering is on (true), so the resampled preview is smoothed.
        Bitmap matrixBitmap = Bitmap.createBitmap(bmp, 0, 0, (int) width, (int) height, matrix, true);

        return matrixBitmap;
    }

    /**
     * Cancel handler for the loading dialog: if the dialog is showing, it interrupts the running
     * upload and closes the dialog.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (loadCancelDialog != null && loadCancelDialog.isShowing()) {
                httpSubmitForm.interrupt();
                loadCancelDialog.dismiss();
            }
        }
    };

    /**
     * Shows a single-button dialog over the root layout; pressing its confirm button finishes this
     * activity.
     */
    private void showConfirmDialog(String message) {
        PopupWindow mPopupWindow = PopupDialogs.getInstance().showSingleButtonDialog(RegisterUnderlineActivity.this, message, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                RegisterUnderlineActivity.this.finish();
            }
        });
        mPopupWindow.showAtLocation((View) findViewById(R.id.linear), Gravity.CENTER, 0, 0);
    }



    /**
     * Decodes the file, rotates it by its EXIF rotation plus angle, then scales the result with
     * matrixPic for display.
     */
    private Bitmap showPicMatrix(String picPath,int angle) {
        Bitmap bitmap = BitmapFactory.decodeFile(picPath);
        Matrix matrix = new Matrix();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        File imgf = new File(picPath);
        // The EXIF rotation is read from the file itself, so images saved sideways are shown
        // upright before the extra angle is added.
        int exifRotation = ImageFileUtils.getExifRotation(imgf);

        // setRotate replaces any earlier transform, so the matrix holds only this total rotation.
        // For example, an EXIF value of 90 with angle 90 gives 180.
        matrix.setRotate(exifRotation + angle);// 旋转angle度
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        // Only the preview is scaled; showPic keeps the full resolution for the saved files.
        Bitmap matrixbmp = matrixPic(bmp);
        return matrixbmp;
    }

    /**
     * Same decode and rotation as showPicMatrix, but with no scaling. Its output is what gets
     * written to picPathNew and compressed for upload.
     */
    private Bitmap showPic(String picPath,int angle) {
        Bitmap bitmap = BitmapFactory.decodeFile(picPath);
        Matrix matrix = new Matrix();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        File imgf = new File(picPath);
        int exifRotation = ImageFileUtils.getExifRotation(imgf);

        matrix.setRotate(exifRotation+angle);// 旋转angle度
        // With filtering on, createBitmap gives a new bitmap whose width and height are swapped
        // for 90 or 270 degree rotations.
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);// 新生成图片
        return bmp;
    }
}
