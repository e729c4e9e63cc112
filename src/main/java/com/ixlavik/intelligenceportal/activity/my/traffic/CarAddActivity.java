/*
 * Collects a licence plate, an ID or enterprise number and a cropped photo of the user with the
 * car, then registers the car in two chained network calls. The photo goes through a picker popup,
 * a crop screen and onActivityResult, which shows the crop, saves it to the fixed file fileName
 * and sets isHavePhoto. Tapping search checks the inputs and uploads that file as REQUEST_2901.
 * onPostHandle takes the returned picture id and sends the plate, owner number and picture id as
 * REQUEST_133. When that succeeds, the screen opens CarListActivity and finishes.
 */
package com.ixlavik.intelligenceportal.activity.my.traffic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.cropimg.CropImageActivity;
import com.ixlavik.intelligenceportal.cropimg.PickPhotoPopup;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.net.RestClient;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.ExecutorPools;
import com.ixlavik.intelligenceportal.utils.RegisterSuccessDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 车辆增加页面
 */
public class CarAddActivity extends BaseActivity implements View.OnClickListener {
    private TextView page_title;
    private Button btn_register;
    private RelativeLayout btn_left;
    private EditText car_num, six_num;
    private Button btn_search;
    private LinearLayout whole;
    /**
     * carNum and sixNum are captured when search is tapped and read again later by
     * requestUploadInfo, so they must not change while the upload is in flight.
     */
    private String isRemindAccount, carNum, sixNum;
    private Intent intent;
    private String type;

    private TextView txt_one, txt_two, txt_three;
    private TextView sua;

    private ImageButton img_select;
    private LinearLayout linear_register;
    private ImageView upload_image;
    private PickPhotoPopup pickPhoto;
    /**
     * Becomes true only after a cropped image has been decoded and saved in onActivityResult. It
     * gates the upload step in onClick.
     */
    private boolean isHavePhoto;

    private final String currDate = "2199-12-31 00:00:00";
    private final int PAGE_SIZE = 0;
    /**
     * Static so that the static getCropImageIntent can read it. It is set in onCreate, so that
     * intent is only valid after an instance has been created.
     */
    private static Uri uri;
    private String fileName = AppFileUtils.carAndMeImage;
    /**
     * The picker, the crop screen and the upload all point at this one file, so each new photo
     * overwrites the previous one.
     */
    private final String IMAGE_FILE_LOCATION = "file:///" + fileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_traffic_add);
        intent = getIntent();
        // The "type" extra decides the layout: "0" hides the register section, and "1" shows it
        // and relabels the button. Any other value leaves the layout defaults. With "0", leaving
        // the screen also reopens CarListActivity.
        type = intent.getStringExtra("type");
        isHavePhoto = false;
        uri = Uri.parse(IMAGE_FILE_LOCATION);
        page_title = (TextView) findViewById(R.id.text_title);

        txt_one = (TextView) findViewById(R.id.txt_one);
        txt_two = (TextView) findViewById(R.id.txt_two);
        txt_three = (TextView) findViewById(R.id.txt_three);

        sua = (TextView) findViewById(R.id.sua);

        upload_image = (ImageView) findViewById(R.id.upload_image);

        img_select = (ImageButton) findViewById(R.id.img_select);

        whole = (LinearLayout) findViewById(R.id.whole);
        page_title.setText("添加车辆");
        page_title.setTextColor(getResources().getColor(R.color.color_new_my));
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);

        car_num = (EditText) findViewById(R.id.car_num_edit);
        six_num = (EditText) findViewById(R.id.six_num_edit);

        btn_search = (Button) findViewById(R.id.btn_search);
        btn_register = (Button) findViewById(R.id.btn_register);

        linear_register = (LinearLayout) findViewById(R.id.linear_register);

        if ("0".equals(type)) {
            linear_register.setVisibility(View.GONE);
            btn_register.setVisibility(View.GONE);
        } else if ("1".equals(type)) {
            linear_register.setVisibility(View.VISIBLE);
            btn_register.setVisibility(View.VISIBLE);
            btn_register.setText("去实名认证");
        }
        // Network replies come back through onPostHandle using this sender and mHandler, which is
        // why onPostHandle is where the two requests are chained.
        http = new RequestSender(getApplicationContext(), mHandler, this);
        isRemindAccount = "1";

        txt_one.setText("1.自动获取与本人相关的车辆信息");
        txt_two.setText("2.添加多个车辆信息");
        txt_three.setText("3.可以在线缴纳罚款");

        btn_left.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        img_select.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        upload_image.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both requests report here. A successful REQUEST_2901 starts REQUEST_133, and the popup
     * dialog is dismissed only after REQUEST_133 finishes or the upload fails, so the progress
     * indicator spans both calls.
     */
    @Override
    public void onPostHandle(int requestCode, Object data, boolean sucess,
                             int curren_page_count, String msg) {
        super.onPostHandle(requestCode, data, sucess, curren_page_count, msg);
        if (sucess) {
            switch (requestCode) {
                case REQUEST_2901:
                    JSONObject j = (JSONObject) data;
                    // If the key is absent, optString yields an empty string, and REQUEST_133 is
                    // still sent with that value.
                    String picId = j.optString("underLinePicId");
                    requestUploadInfo(picId);
                    break;
                // Registration succeeded, so the user is told to wait for review and is moved to
                // the car list. finish() keeps this form off the back stack.
                case REQUEST_133:
                    if (mPopupDialog != null && mPopupDialog.isShowing()) {
                        mPopupDialog.dismiss();
                    }
                    Toast.makeText(CarAddActivity.this, "请耐心等待审核", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(CarAddActivity.this, CarListActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }

        } else {
            switch (requestCode) {
                case REQUEST_2901:
                    if (mPopupDialog != null && mPopupDialog.isShowing()) {
                        mPopupDialog.dismiss();
                    }
                    Toast.makeText(CarAddActivity.this, "上传图片异常！" + msg, Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_133:
                    if (mPopupDialog != null && mPopupDialog.isShowing()) {
                        mPopupDialog.dismiss();
                    }
                    // An empty server message falls back to a generic failure text, so the toast
                    // is never blank.
                    if ("".equals(msg)) {
                        Toast.makeText(CarAddActivity.this, "添加车辆失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CarAddActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    Handler hadler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10000:
                case 10001:
                    if (mPopupDialog != null && mPopupDialog.isShowing()) {
                        mPopupDialog.dismiss();
                    }
                    Toast.makeText(CarAddActivity.this, "请耐心等待审核", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(CarAddActivity.this, CarListActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * super.onBackPressed finishes the activity first. The list is then started only for type "0",
     * so returning to the list follows the same rule as the left button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if ("0".equals(type)) {
            startActivity(new Intent(this, CarListActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {

            // Finishes before starting the list, matching onBackPressed, so with type "0" the user
            // lands on a fresh CarListActivity.
            case R.id.btn_left:
                finish();
                if ("0".equals(type)) {
                    startActivity(new Intent(this, CarListActivity.class));
                }
                break;
            case R.id.btn_search:
                // The plate is built from the prefix shown in sua plus the typed part. For
                // example, a prefix "X" and typed "A12345" give "XA12345".
                carNum = sua.getText().toString().trim() + car_num.getText().toString().trim();
                sixNum = six_num.getText().toString().trim();
                Pattern pa = Pattern.compile("^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$");
                Matcher m = pa.matcher(carNum);
                    // Only the typed part of the plate is tested for emptiness, so a filled prefix
                    // alone does not count as input.
                    if ("".equals(car_num.getText().toString().trim()) || "".equals(sixNum)) {
                        Toast.makeText(this, "请输入车牌号和身份证号/企业编号", Toast.LENGTH_SHORT).show();
                    } else {
                        // Both text fields are filled but no cropped photo exists yet, so the
                        // upload is not started. break leaves the switch early.
                        if (!isHavePhoto) {
                            Toast.makeText(this, "请拍摄您与车的合影", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        requestUploadPhoto();
                    }
                break;
            // Flips between "1" and "0" on each tap and swaps the checkbox drawable to match. The
            // starting value is "1", set in onCreate.
            case R.id.img_select:
                if ("1".equals(isRemindAccount)) {
                    isRemindAccount = "0";
                    img_select.setBackgroundResource(R.drawable.checkbox_01);
                } else {
                    isRemindAccount = "1";
                    img_select.setBackgroundResource(R.drawable.checkbox);
                }
                break;
            case R.id.btn_register:
                break;
            // Hides the soft keyboard before showing the bottom popup so the popup is not covered.
            // A NullPointerException from the focus lookup is caught and does not stop the popup.
            case R.id.upload_image:
                try {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus can be null when no view has focus. In that case the
                    // keyboard is left alone.
                    if (imm.isActive() && getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                RegisterPrefs.flagB = true;
                // The popup receives the shared uri so that a captured picture is written to the
                // same file the crop step reads in the case 6 branch.
                pickPhoto = new PickPhotoPopup(this, uri, "photoAll");
                pickPhoto.showAtLocation(whole, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }

    RequestSender http;
    /* 图片上传 */
    private static final int REQUEST_2901 = 2901;
    /* 133车辆登记 */
    private static final int REQUEST_133 = 133;

    /**
     * Multipart upload of the saved photo file. The map carries the file path plus upload type,
     * module and user id, and the result returns through onPostHandle as REQUEST_2901.
     */
    private void requestUploadPhoto() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("filepath", fileName);// SD卡图片的路径
        map.put("uploadtype", "0");
        map.put("module", "7");
        map.put("userid", IpApplication.getInstance().getUserId_2());
        RequestSender sender = this.http;
        // A new RestClient replaces the sender's previous one on every upload. The task is
        // therefore bound to the sender's current handler and context.
        sender.restClient = new RestClient(sender.context, sender.clientMode);
        RestClient client = sender.restClient;
        Handler handler = sender.handler;
        String url = sender.getUrlForType(REQUEST_2901);
        client.task = client.new RequestTask(REQUEST_2901, handler, url, client.context, map);
        // On API 11 and later, AsyncTask.execute runs tasks one at a time, so the dedicated pool
        // lets this upload run alongside other tasks. Older versions use plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            client.task.executeOnExecutor(ExecutorPools.asyncTaskExecutor,
                    new RestClient.RequestMethod[]{RestClient.RequestMethod.POST_UPLOAD});
        } else {
            client.task.execute(new RestClient.RequestMethod[]{RestClient.RequestMethod.POST_UPLOAD});
        }
    }

    /**
     * Second step of registration, called only from a successful REQUEST_2901. It sends the plate,
     * owner number and uploaded picture id as an encrypted REQUEST_133.
     */
    private void requestUploadInfo(String picId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("currDate", this.currDate);
        map.put("currNum", "");
        map.put("isBand", "0");
        map.put("driverCarId", carNum);
        map.put("ownernum", sixNum);
        map.put("dLicensePicId", picId);
        // The dialog is shown only when it exists and is not already visible. onPostHandle
        // dismisses it when REQUEST_133 returns.
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        http.sendEncryptedRequest(REQUEST_133, map);
    }

    /**
     * Builds an indeterminate, user-cancellable progress dialog whose message comes from the
     * string resource id.
     */
    protected ProgressDialog onCreateDialogByResId(int id) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getText(id));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Runs the photo pipeline. Request 1 (a picked image) and request 6 (the file at uri) both go
     * to the crop screen as request 7, and request 7 shows and saves the result. Results other
     * than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        Uri mPath = data.getData();
                        String path = "";
                        // A URI with an authority is a content URI, so the real file path is read
                        // from the MediaStore DATA column. Without an authority, the URI path is
                        // used directly as the file path.
                        if (!TextUtils.isEmpty(mPath.getAuthority())) {
                            Cursor cursor = getContentResolver().query(mPath,
                                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                            if (cursor == null) {
                                Toast.makeText(CarAddActivity.this, "图片没找到", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                try {
                                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                    // A missing column or an empty cursor means there is no path.
                                    // The method returns before the crop screen is started, and
                                    // finally still closes the cursor.
                                    if (index < 0 || !cursor.moveToFirst()) {
                                        Toast.makeText(CarAddActivity.this, "图片没找到", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    path = cursor.getString(index);
                                } finally {
                                    cursor.close();
                                }
                            }
                            Intent i2 = new Intent(this, CropImageActivity.class);
                            i2.putExtra("path", path);
                            startActivityForResult(i2, 7);
                        } else {
                            Intent i2 = new Intent(this, CropImageActivity.class);
                            i2.putExtra("path", mPath.getPath());
                            startActivityForResult(i2, 7);
                        }
                    }
                    break;
                // The captured image was written to the shared uri, so its path is passed to the
                // crop screen instead of anything in data.
                case 6:
                    Intent i = new Intent(this, CropImageActivity.class);
                    i.putExtra("path", uri.getPath());
                    startActivityForResult(i, 7);
                    break;
                case 7:
                    if (data != null) {
                        String cropphoto_path;
                        cropphoto_path = data.getStringExtra("path");
                        // The cropped file is decoded, shown in place of the placeholder
                        // background, and then written back to fileName. The later upload reads
                        // that file, not the crop screen's own path.
                        Bitmap map = BitmapFactory.decodeFile(cropphoto_path);
                        upload_image.setBackgroundDrawable(null);
                        upload_image.setImageBitmap(map);
                        isHavePhoto = true;
                        AppFileUtils.getInstance().saveBitmap(this, map, fileName);

                    }
                    break;
                // The isSuccess extra chooses the dialog. Only the exact string "true" shows
                // success, and any other value, or a missing one, shows the failure message.
                case 7776:
                    String isSuccess = data.getStringExtra("isSuccess");

                    if ("true".equals(isSuccess)) {
                        new RegisterSuccessDialog(this).showTips("认证提示", "认证成功！",
                                getResources().getString(R.string.register_success_tips), true);
                    } else {
                        new RegisterSuccessDialog(this).showTips("认证提示", "认证失败了",
                                getResources().getString(R.string.register_success_tips), false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 裁剪图片
    protected void doCropPhoto() {
        startActivityForResult(getCropImageIntent(), 3021);
    }

    /**
     * Builds a system crop intent that reads from the shared uri and writes back to the same uri
     * with a 1:1 aspect ratio, so the crop replaces the source file.
     */
    public static Intent getCropImageIntent() {
        RegisterPrefs.flagB = true;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("output", uri);
        intent.putExtra("return-data", true);
        return intent;
    }

}
