/*
 * Lets the user pick one photo, write a description and an author name, then uploads them in two
 * stages: the image file first, then a JSON record naming the image the server returned. Each
 * accepted picture is copied to fileName, so the upload reads that one path, and isHavePic tells
 * whether a choice is current. sendPic checks the form, shows the cancelable dialog and starts the
 * image thread; MHandler handles that reply, calls sendInfo to start the record thread, and
 * handles the second reply too. isCancelSend is shared by the dialog, the back key and MHandler,
 * so replies that arrive after a cancel are dropped.
 */
package com.ixlavik.intelligenceportal.activity.city.newgynj;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.cropimg.PickPhotoPopup;
import com.ixlavik.intelligenceportal.cropimg.ImageFileUtils;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.net.ServerUploadThread;
import com.ixlavik.intelligenceportal.utils.KeyboardUtil;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.BitmapUtil2;
import com.ixlavik.intelligenceportal.utils.InputValidator;
import com.ixlavik.intelligenceportal.view.LoadingCancelDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so every view wired in initRes goes through the one onClick
 * switch.
 */
public class GynjUploadActivity extends BaseActivity implements View.OnClickListener {
    // 返回
    private RelativeLayout btnLeft;
    private ImageView imgupload;
    private EditText editContent, editAuthor;
    private Button btnDone;
    private RelativeLayout relateupload;
    /**
     * Rebuilt on every showPicPopup call; only the latest popup is referenced.
     */
    private PickPhotoPopup pickPhotoPopuNew;
    private LinearLayout whole;
    /**
     * Set only after a result was decoded and saved to fileName, and cleared by img_close; sendPic
     * refuses to start while it is false.
     */
    private boolean isHavePic;
    private ImageView imgClose;
    // 文件的命名规则
    String fileName = AppFileUtils.gynkImage;
    // 用户输入个数限制
    private int contentTotle;
    /**
     * Shows the typed count against contentTotle through the city_gynj_title format; the watcher
     * refreshes it, and sendPic does not check the count.
     */
    private TextView text_content_left;
    private RelativeLayout relateContent;
    private TextView textTitle;
    /**
     * These four are filled only in sendInfo and read by sendCreateGyPic, so a failure reported
     * before sendInfo runs sends null, or the values of an earlier attempt.
     */
    private String author;
    private String mobile;
    private String description;
    private String imagename;

    /**
     * 上传取消的对话框
     */
    private LoadingCancelDialog loadCancelDialog;
    /**
     * Holds whichever upload thread started last; sendInfo replaces the image thread with the
     * record thread.
     */
    private ServerUploadThread httpSubmitGynj;
    /**
     * Set true by the dialog's cancel button and by back while the dialog shows, reset by
     * btn_done. The thread is not stopped; MHandler just ignores its replies.
     */
    private boolean isCancelSend;
    /**
     * Passed to LoadingCancelDialog in onCreate as the handler for its cancel action.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            isCancelSend = true;
            if (loadCancelDialog != null && loadCancelDialog.isShowing()) {
                loadCancelDialog.dismiss();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gynj_upload);
        // Read before initRes, because initRes formats the counter with this limit.
        contentTotle = this.getResources().getInteger(R.integer.city_gynj_content_new);
        isHavePic = false;
        isCancelSend = false;
        // Must exist before sendPic runs, since both the upload and the cancel path test it for
        // null and visibility.
        loadCancelDialog = new LoadingCancelDialog(this, "上传中", onClickListener);
        initRes();
        // Runs after initRes, which assigns editContent.
        editChangeListener();
    }

    /**
     * 初始化资源
     */
    private void initRes() {
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        textTitle = (TextView) findViewById(R.id.text_title);
        imgupload = (ImageView) findViewById(R.id.imgupload);
        imgClose = (ImageView) findViewById(R.id.img_close);
        editContent = (EditText) findViewById(R.id.edit_content);
        editAuthor = (EditText) findViewById(R.id.edit_author);
        btnDone = (Button) findViewById(R.id.btn_done);
        relateContent = (RelativeLayout) findViewById(R.id.relatecontent);
        text_content_left = (TextView) findViewById(R.id.text_content_left);
        whole = (LinearLayout) findViewById(R.id.whole);
        relateupload = (RelativeLayout) findViewById(R.id.relateupload);
        textTitle.setText("上传照片");
        // Prefills the author from the global nickname; the user may edit it, and sendPic
        // validates whatever is left.
        editAuthor.setText(IpApplication.MY_NICKNAME);
        // Starts the counter at zero; with a limit of 100, the format receives 0 and 100.
        text_content_left.setText(this.getString(R.string.city_gynj_title, 0, contentTotle));
        // 设置监听
        btnLeft.setOnClickListener(this);
        imgupload.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        relateContent.setOnClickListener(this);
        relateupload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                // 返回按钮
                finish();
                break;
            case R.id.img_close:
                // 取消本次选择的图片
                isHavePic = false;
                imgupload.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.selector_gynj_choose_photo));
                imgClose.setVisibility(View.GONE);
                break;
            case R.id.imgupload:
                // 上传图片的按钮
                KeyboardUtil.hideKeyboard(this);
                showPicPopup();
                break;
            case R.id.btn_done:
                // Cleared so that an earlier cancel does not make MHandler drop the replies of
                // this new attempt.
                isCancelSend = false;
                sendPic();
                break;
            case R.id.relatecontent:
                getFocus(editContent);
                break;
            case R.id.relateupload:
                KeyboardUtil.hideKeyboard(this);
                showPicPopup();
                break;
            default:
                break;
        }
    }

    /**
     * 显示图片选择菜单
     */
    private void showPicPopup() {
        // Creates registerImageDir if it is absent, then wraps fileName in a FileProvider content
        // URI; FileProvider throws if fileName is outside the paths configured for that authority.
        // The popup gets this URI, and the camera result is later read back from fileName.
        File tempFile = new File(fileName);
        File dirFile = new File(AppFileUtils.registerImageDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        Uri mUri = FileProvider.getUriForFile(GynjUploadActivity.this,
                IpApplication.getInstance().getPackageName() + ".znmhfileprovider",
                tempFile);

        pickPhotoPopuNew = new PickPhotoPopup(GynjUploadActivity.this, mUri,
                "photoAll");
        pickPhotoPopuNew.showAtLocation(whole, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 监听输入框的有字字数
     */
    private void editChangeListener() {
        // 输入框的监听
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Counts with String.length(), which counts UTF-16 units, so a character outside
                // the Basic Multilingual Plane adds two.
                text_content_left.setText(GynjUploadActivity.this.getString(R.string.city_gynj_title,
                        editContent.getText().toString().length(), contentTotle));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 获得焦点并弹出键盘
     */
    private void getFocus(EditText edit) {
        // Used for taps on relatecontent: it makes the field focusable, focuses it and opens the
        // keyboard.
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        KeyboardUtil.showKeyboard(this, edit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed picks are ignored, leaving the previous picture and isHavePic as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6:
                    // 拍照后的图片
                    // 拍照后对照片进行旋转，不然照片竖排
                    imgClose.setVisibility(View.VISIBLE);
                    isHavePic = true;
                    // The preview is built from the EXIF-rotated, scaled copy. The bitmap written
                    // back to fileName is the file as decoded, rotated by the same angle but not scaled.
                    Bitmap bitmapCamera = BitmapFactory.decodeFile(fileName);
                    Matrix cameraMatrix = new Matrix();
                    cameraMatrix.setRotate(ImageFileUtils.getExifRotation(new File(fileName)));
                    bitmapCamera = Bitmap.createBitmap(bitmapCamera, 0, 0, bitmapCamera.getWidth(),
                            bitmapCamera.getHeight(), cameraMatrix, true);
                    imgupload.setBackgroundDrawable(new BitmapDrawable(BitmapUtil2
                            .toDisplayBitmap(matrixPic(fileName))));
                    // The preview was built before this save, so matrixPic read the camera file
                    // with its EXIF angle; the save then replaces that file with the rotated
                    // pixels.
                    AppFileUtils.getInstance().saveBitmap(this, bitmapCamera,
                            fileName);
                    break;
                case 1:
                    // 相册读取图片后的结果
                    if (data != null) {
                        // 得到图片的全路径
                        Uri selectFileUri = data.getData();
                        String selectFilePath;
                        // A URI with an authority, such as a content URI, is resolved through the
                        // MediaStore DATA column; one without is taken as a plain file path.
                        if (!TextUtils.isEmpty(selectFileUri.getAuthority())) {
                            // 查询选择图片
                            Cursor cursor = this
                                    .getContentResolver()
                                    .query(
                                            selectFileUri,
                                            new String[]{MediaStore.Images.Media.DATA},
                                            null,
                                            null,
                                            null);
                            // 返回 没找到选择图片
                            if (null == cursor) {
                                Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // 光标移动至开头 获取图片路径
                            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            // An empty cursor and a missing DATA column are treated alike: the
                            // cursor is closed, a toast is shown and nothing changes.
                            if (!cursor.moveToFirst() || dataIndex < 0) {
                                cursor.close();
                                Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            selectFilePath = cursor.getString(dataIndex);
                            cursor.close();
                        } else {
                            selectFilePath = selectFileUri.getPath();
                        }
                        Bitmap bitmapPic = BitmapFactory.decodeFile(selectFilePath);
                        // A path that fails to decode leaves the old state untouched and shows no
                        // message.
                        if (bitmapPic != null) {
                            imgClose.setVisibility(View.VISIBLE);
                            isHavePic = true;
                            // 加载显示
                            imgupload.setBackgroundDrawable(new BitmapDrawable(
                                    BitmapUtil2.toDisplayBitmap(
                                            matrixPic(selectFilePath))));
                            // 保存图片
                            AppFileUtils.getInstance().saveBitmap(this, bitmapPic,
                                    fileName);
                        }
                    }
                    break;
                case 7:
                    // 自定义图片选择后的结果
                    if (data != null) {
                        // The picture is accepted only if the path decodes; then the preview in
                        // imgupload and the file at fileName are both replaced.
                        String path = data.getStringExtra("path");
                        Bitmap bitmapCustomer = BitmapFactory.decodeFile(path);
                        if (bitmapCustomer != null) {
                            imgClose.setVisibility(View.VISIBLE);
                            isHavePic = true;
                            imgupload.setBackgroundDrawable(new BitmapDrawable(
                                    BitmapUtil2.toDisplayBitmap(matrixPic(path))));
                            // 保存图片
                            AppFileUtils.getInstance().saveBitmap(this, bitmapCustomer,
                                    fileName);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 信息上传的方法
     */
    private void sendPic() {
        // 发表内容有两个判空
        // 第一个就是看图片是否为空
        if (!isHavePic) {
            Toast.makeText(this, "请选择图片", Toast.LENGTH_LONG).show();
            return;
        }
        // 第二个验证非空
        // 作者限10个字符的中文或英文
        if (editContent.getText().toString() == null
                || "".equals(editContent.getText().toString())) {
            Toast.makeText(this, "请发表您的想法", Toast.LENGTH_LONG).show();
            return;
        }
        if (editAuthor.getText().toString() == null
                || "".equals(editAuthor.getText().toString())) {
            Toast.makeText(this, "请输入作者", Toast.LENGTH_LONG).show();
            return;
        }
        // The exact author rule lives in InputValidator.isValidName; the checks run in order,
        // picture, content, author empty, author valid, and stop at the first failure with its own
        // toast.
        if (!InputValidator.isValidName(editAuthor.getText().toString())) {
            Toast.makeText(this, "限10个字符的中文或者英文", Toast.LENGTH_LONG).show();
            return;
        }
        // 上传之前显示进度框
        if (loadCancelDialog != null && !loadCancelDialog.isShowing()) {
            loadCancelDialog.show();
        }
        // Stage one sends the file at fileName with type 10 and no body; MHandler cases 1 and 2
        // handle what comes back.
        httpSubmitGynj = new ServerUploadThread(this, MHandler, 10, null, null,
                fileName);
        httpSubmitGynj.start();

    }


    /**
     * 上传照片后的返回信息
     */
    private final Handler MHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 用户已取消上传，不再处理返回结果
            if (isCancelSend) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // 上传图片后的返回值string类型
                    String result = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(result);
                        // optInt gives 0 when index is missing, so {"msg":""} with no index
                        // reaches the failure branch.
                        Integer sign = object.optInt("index");
                        String msg1 = object.optString("msg");
                        // A non-empty msg is shown as the error, whatever index holds, and no
                        // report is sent.
                        if (!"".equals(msg1)) {
                            if (loadCancelDialog != null && loadCancelDialog.isShowing()) {
                                loadCancelDialog.dismiss();
                            }
                            // 返回信息不为空，所以报错！！
                            Toast.makeText(GynjUploadActivity.this, msg1, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (sign == 1) {
                            // 服务器返回值1 代表上传图片成功
                            // 获取图片名字
                            String imageName = object.optString("imageName");
                            // The dialog stays open on purpose, so it covers both stages. For
                            // example, {"index":1,"imageName":"p.jpg"} sends sendInfo("p.jpg").
                            sendInfo(imageName);
                        } else {
                            if (loadCancelDialog != null && loadCancelDialog.isShowing()) {
                                loadCancelDialog.dismiss();
                            }
                            Toast.makeText(GynjUploadActivity.this, "图片上传失败", Toast.LENGTH_LONG)
                                    .show();
                        }

                    } catch (JSONException e) {
                        if (loadCancelDialog != null && loadCancelDialog.isShowing()) {
                            loadCancelDialog.dismiss();
                        }
                        // Reported before sendInfo has run, so the fields sent are those of an
                        // earlier attempt or null.
                        sendCreateGyPic("1", "服务器返回异常");
                        Toast.makeText(GynjUploadActivity.this, "服务器返回异常", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // 图片上传异常 返回为null
                    if (loadCancelDialog != null && loadCancelDialog.isShowing()) {
                        loadCancelDialog.dismiss();
                    }
                    sendCreateGyPic("1", "图片上传异常");
                    Toast.makeText(GynjUploadActivity.this, "图片上传异常", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    // 信息上传后的返回值string类型
                    if (loadCancelDialog != null && loadCancelDialog.isShowing()) {
                        loadCancelDialog.dismiss();
                    }
                    String result3 = (String) msg.obj;
                    // The dialog was already dismissed above; a parse error here is shown and
                    // reported as a failure.
                    try {
                        JSONObject object = new JSONObject(result3);
                        Integer sign = object.optInt("index");
                        // Only index 3 counts as success: a success report is sent,
                        // GynjUploadSuccessActivity opens and this screen finishes. Any other
                        // value is reported as a failure.
                        if (sign == 3) {
                            // 服务器返回值3 代表上传信息成功
                            sendCreateGyPic("0", "");
                            Intent intent = new Intent(GynjUploadActivity.this, GynjUploadSuccessActivity.class);
                            startActivity(intent);
                            GynjUploadActivity.this.finish();
                        } else {
                            // 信息上传失败
                            sendCreateGyPic("1", "信息上传失败");
                            Toast.makeText(GynjUploadActivity.this, "信息上传失败", Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (JSONException e) {
                        sendCreateGyPic("1", "服务器返回异常");
                        Toast.makeText(GynjUploadActivity.this, "服务器返回异常", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                    break;
                case 4:
                    // 信息提交异常 返回为null
                    if (loadCancelDialog != null && loadCancelDialog.isShowing()) {
                        loadCancelDialog.dismiss();
                    }
                    sendCreateGyPic("1", "信息上传异常");
                    Toast.makeText(GynjUploadActivity.this, "信息上传异常", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 信息上传的方法
     */
    private void sendInfo(String imageName) {
        // 如果返回值标志位1，就发送信息
        JSONObject jsonObject = new JSONObject();
        try {
            author = editAuthor.getText().toString();
            mobile = IpApplication.getInstance().getTelPhone();
            description = editContent.getText().toString();
            imagename = imageName;
            jsonObject.put("userId", IpApplication.getInstance().getUserId_2());
            jsonObject.put("Author", author);
            jsonObject.put("mobile", mobile);
            jsonObject.put("description", description);
            // The record always carries an empty address.
            jsonObject.put("address", "");
            jsonObject.put("imageName", imageName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stage two sends the JSON as the body, under the name information with type 11 and no
        // file; MHandler cases 3 and 4 handle it.
        httpSubmitGynj = new ServerUploadThread(this, MHandler, 11, "information", jsonObject.toString(), null);
        httpSubmitGynj.start();
    }

    /**
     * 旋转图片
     *
     * @param filePath 图片的路径
     */
    private Bitmap matrixPic(String filePath) {
        // Rotates by the EXIF angle, then scales down to fit the gynj_choose drawable's size times
        // the screen density, never up.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        Matrix m = new Matrix();
        m.setRotate(ImageFileUtils.getExifRotation(new File(filePath)));
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap
                .getWidth(), bitmap.getHeight(), m, true);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // density turns the drawable's pixel size into the target box below.
        float density = dm.density;
        int densityDpi = dm.densityDpi;

        int w = bitmap2.getWidth();
        int h = bitmap2.getHeight();
        // 获取用户上传的图片默认大小
        Bitmap tempBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.gynj_choose);
        float tempBitmapx = tempBitmap.getWidth() * density;
        float tempBitmapy = tempBitmap.getHeight() * density;
        float scale = 1;
        float x = tempBitmapx / w;
        float y = tempBitmapy / h;
        // The branches amount to scale = min(1, x, y). Example: a box of 200x160 and a rotated
        // photo of 800x400 give x = 0.25 and y = 0.4, so the scale is 0.25 and the result is
        // 200x100. A 150x100 photo gives scale 1 and keeps its size.
        if (x >= 1 && y >= 1) {
            scale = 1;
        } else if (x < 1 && y >= 1) {
            scale = x; // 缩小
        } else if (x >= 1 && y < 1) {
            scale = y; // 缩小
        } else if (x < 1 && y < 1) {
            if (x < y) {
                scale = x;
            } else {
                scale = y;
            }
        }
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bitmap2, 0, 0, w, h, matrix, true);
        return newbm;
    }

    @Override
    public void onBackPressed() {
        // While an upload runs, back cancels it instead of leaving; a second back then leaves the
        // screen.
        if (loadCancelDialog != null && loadCancelDialog.isShowing()) {
            isCancelSend = true;
            loadCancelDialog.dismiss();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Sends the upload report through the mHandler inherited from BaseActivity; isException is "0"
     * for success and "1" for failure.
     */
    private void sendCreateGyPic(String isException, String errorInfo) {
        RequestSender http = new RequestSender(this, this.mHandler, this);
        Map<String, String> params = new HashMap<>();
        params.put("author", author);
        params.put("mobile", mobile);
        params.put("description", description);
        params.put("imagename", imagename);
        Date nowTime = new Date(System.currentTimeMillis());
        // The timestamp uses the device's default time zone, with Chinese year, month and day
        // markers and three spaces before the time.
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        String currentDate = sdFormatter.format(nowTime);
        params.put("currenttime", currentDate);
        params.put("isexception", isException);
        params.put("errorinfo", errorInfo);
        http.sendRequest(2705, params, true);
    }
}
