package com.ixlavik.intelligenceportal.activity.pronunciation;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.Intents;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialogWeb;
import com.ixlavik.intelligenceportal.cropimg.PickPhotoPopup;
import com.ixlavik.intelligenceportal.cropimg.PickVideoPopup;
import com.ixlavik.intelligenceportal.cardscan.ProgressDialogHelper;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.Base64Util;
import com.ixlavik.intelligenceportal.utils.DesUtil;
import com.ixlavik.intelligenceportal.utils.ExecutorPools;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal.utils.sign.SignGenerator;
import com.ixlavik.intelligenceportal_extends.DormenixInterface;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.gardetia.media.net.UploadTask;
import com.gardetia.media.voice.AudioRecordActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class MoudleWebActivity extends BaseActivity {

    String addrStr;
    private ConfirmTipDialogWeb mUploadConfirmDialog;
    String uploadImgUrl;
    private WebView webView;
    ProgressDialogHelper mProgressDialog = null;
    Dialog mUploadDialog = null;

    private String key = "";

    UploadTask uploader;
    private PickPhotoPopup pickPhotoPopuNew;
    private PickVideoPopup pickVideoPopuNew;
    File newFile = new File(AppFileUtils.jltpsbImage);
    File videoFile = new File(AppFileUtils.registerVideoFile);

    int imgSize = 200;
    private int index = 1;

    private boolean checkUploadImg(String url) {
        if (pickPhotoPopuNew != null) {
            if (pickPhotoPopuNew.isShowing()) {
                return false;
            }
        }
        if (url.contains("uploadImgByClient?")) {
            jsCallback(webView, "javascript:" + "putAddress('" + addrStr + "')", null);
            url = url.substring(url.indexOf("uploadImgByClient?"), url.length());
            ArrayList<WebParam> params = parasParams(url);
            String imgNumber = "";
            selectPhotoType = "";
            String extraParams = "";
            String serverUrl = "";
            for (int i = 0; i < params.size(); i++) {
                WebParam param = params.get(i);
                if ("imgSize".equals(param.getName())) {
                    imgSize = 200;
                    try {
                        imgSize = Integer.parseInt(param.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("imgNum".equals(param.getName())) {
                    imgNumber = param.getValue();
                    index = Integer.parseInt(imgNumber);
                } else if ("serverurl".equals(param.getName())) {
                    serverUrl = param.getValue();
                    try {
                        serverUrl = URLDecoder.decode(param.getValue(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if ("selectPhotoType".equals(param.getName())) {
                    selectPhotoType = param.getValue();
                } else if ("isEdit".equals(param.getName())) {
                    isEdit = param.getValue();
                } else {
                    extraParams += "&" + param.getName() + "=" + param.getValue();
                }
            }
            uploadImgUrl = serverUrl;

            File iFile = new File(AppFileUtils.registerImageDir);
            if (!iFile.exists()) {
                iFile.mkdirs();
            }
            int sDKVersionNumber = Build.VERSION.SDK_INT;
            Uri uri = null;
            if (sDKVersionNumber >= 24) {
                uri = FileProvider.getUriForFile(this, IpApplication.getInstance().getPackageName() + ".znmhfileprovider", newFile);
            } else {
                uri = Uri.fromFile(newFile);
            }
            pickPhotoPopuNew = new PickPhotoPopup(this, uri, selectPhotoType);
            if ("onlyAlbum".equals(selectPhotoType)) {
                pickPhotoPopuNew.pickImage(null, 1);
            } else if ("onlyCamera".equals(selectPhotoType)) {
                pickPhotoPopuNew.takePhoto();
            } else {
                pickPhotoPopuNew.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        }
        return false;
    }

    private String addTimeStemp(String url) {
        String secretKey = "mynj1234";
        if (key != null && !"".equals(key)) {
            CityModuleEntity moduleEntity = IpApplication.getInstance().getModule(key);
            if (moduleEntity != null
                    && moduleEntity.isNeedShare()) {
                String sharedetail = moduleEntity.getSHAREDETAIL();
                if (sharedetail != null && !"".equals(sharedetail)) {
                    secretKey = sharedetail;
                }
            }
        }
        if (url.contains("?")) {
            return url + "&timestamp=" + DesUtil.encrypt(secretKey);
        } else {
            return url + "?timestamp=" + DesUtil.encrypt(secretKey);
        }
    }

    private String addToken(String url) {
        if (url.contains("isToken=0")) {
            return url.replace("isToken=0", "token=" + IpApplication.getInstance().getSPData("verifyToken"));
        }
        return url;
    }

    private String addPower(String url) {
        if (url.contains("powerSign=1")) {
            userAgent = "MYNJ";
            webView.getSettings().setUserAgentString(userAgent);
            if (SignGenerator.instance == null) {
                SignGenerator.instance = new SignGenerator();
            }
            url = url.replace("powerSign=1", SignGenerator.instance.getSign(IpApplication.getInstance().getLoginUserId()));
        }
        return url;
    }

    private String isEdit = "0";

    private boolean checkZnmh(String url) {
        if (url.startsWith("znmh://")) {
            String scope = url.replace("znmh://", "");
            if (scope.startsWith("module/")) {
                String moduleId = "";
                String query = "";
                if (scope.contains("?")) {
                    moduleId = scope.substring(7, scope.indexOf("?"));
                    if (!scope.endsWith("?")) {
                        query = scope.substring(scope.indexOf("?") + 1, scope
                                .length());
                    }
                } else {
                    moduleId = scope.substring(7, scope.length());
                }
                if (moduleId.length() > 0) {
                    if (query.length() > 0) {
                        IpApplication.getInstance().setOpenModuleExtraParams(
                                moduleId, query);
                    }
                    ModuleNavigator.getInstance();
                    ModuleNavigator.openModule(this, moduleId);
                } else {
                    Toast.makeText(this, "模块id为空", Toast.LENGTH_SHORT).show();
                }
            } else if (scope.startsWith("addcontract?")) {
                try {
                    scope = scope.substring(12, scope.length());
                    String jsonName = scope.substring(7, scope.length());
                    JSONObject json = new JSONObject(
                            URLDecoder.decode(jsonName, "utf-8"));
                    String name = json.optString("name");
                    String company = json.optString("company");
                    String phone = json.optString("phone");
                    String job_title = json.optString("job_title");
                    Intent i = new Intent(
                            Intent.ACTION_INSERT,
                            Uri.withAppendedPath(Uri
                                            .parse("content://com.android.contacts"),
                                    "contacts"));
                    i.setType("vnd.android.cursor.dir/person");
                    if (!PortalInfoUtils.isNullOrEmpty(name)) {
                        i.putExtra(Intents.Insert.NAME, String.valueOf(name));
                    }
                    if (!PortalInfoUtils.isNullOrEmpty(company)) {
                        i.putExtra(Intents.Insert.COMPANY,
                                String.valueOf(company));
                    }
                    if (!PortalInfoUtils.isNullOrEmpty(phone)) {
                        i.putExtra(Intents.Insert.PHONE, String.valueOf(phone));
                    }
                    if (!PortalInfoUtils.isNullOrEmpty(job_title)) {
                        i.putExtra(Intents.Insert.JOB_TITLE,
                                String.valueOf(job_title));
                    }
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (scope.contains("authory?")) {
                if ("2".equals(IpApplication.getInstance().getRealNameState())) {
                    authoryCallback("-6", "用户未登录", "");
                    return true;
                }

                String oemkey = getParam(url, "oemkey");
                String parameter = getParam(url, "parameter");
                if ((oemkey != null) && (parameter != null)) {
                    requestAuthory(parameter, oemkey);
                }
            } else if (scope.contains("pay?")) {
                String type = getParam(url, "type");
                if ("alipayV2".equals(type)) {
                    String orderEncryptionStr = getParam(url, "orderEncryptionStr");
                    requestPayNew(type, "" + orderEncryptionStr);
                } else {
                    String params = getParam(url, "params");
                    String sign = getParam(url, "sign");
                    if ("0".equals(IpApplication.getInstance().getRealNameState())) {
                        payConfirm(String.valueOf(type), "" + key, String.valueOf(params), String.valueOf(sign));
                    }
                }
            } else if (scope.contains("updateUnreadMsgNumber?")) {
                String oemid = getParam(url, "oemid");
                String data = getParam(url, "data");
                requestGetDecryptedData(oemid, data);
            } else if (scope.contains("zmxyAuth?")) {
                String oemId = getParam(url, "oemId");
                String param = getParam(url, "param");
                String returnScheme = getParam(url, "returnScheme");
                requestGetZmxyUrlThirdParty(oemId, param, returnScheme);
            } else if (scope.startsWith("mynj_navi_start?")) {
                naviStart(url);
            } else if (scope.startsWith("mynj_navi_query")) {
                naviQuery(url);
            } else if (scope.startsWith("mynj_navi_stop")) {
                naviStop(url);
            } else if (scope.startsWith("queryUrl?")) {
                String uuid = scope.substring(9, scope.length());
                requestQueryPayoutUrl(uuid);
            } else if (scope.startsWith("idcscan?")) {
                startIdcScan(url);
            } else if (scope.startsWith("tts")) {
                startTts(url);
            } else if (scope.startsWith("faceDetection")) {
                ArrayList<WebParam> params = parasParams(url);
                String isCheckLivingThing = getParamValue(params, "isCheckLivingThing");
                String isCheckImageSimilar = getParamValue(params, "isCheckImageSimilar");
                String idNumber = IpApplication.getInstance().getIdNumber();
                String idNumberPage = getParamValue(params, "idNum");
                String personImageBase64 = getParamValue(params, "personImageBase64");
                if (idNumberPage != null && !idNumberPage.equals("")) {
                    idNumber = idNumberPage;
                }
                if (isCheckLivingThing == null) {
                    detectFace(false, idNumber);
                } else {
                    if ("yes".equals(isCheckLivingThing)) {
                        if ("yes".equals(isCheckImageSimilar)) {
                            detectFace(true, idNumber);
                        } else {
                            detectFace(false, idNumber);
                        }
                    } else {
                        if ("yes".equals(isCheckImageSimilar)) {
                            if (personImageBase64 != null && !personImageBase64.equals("")) {
                                saveImageAndStartDetectFace(personImageBase64, idNumber);
                            }
                        }
                    }
                }
            } else if (scope.startsWith("recordingVoice?")) {
                String maxDuring = getParam(url, "maxDuring");
                String serverUrl = getParam(url, "uploadServerUrl");
                startRecordingVoice(maxDuring, serverUrl);
            } else if (scope.startsWith("recordingVideo?")) {
                String maxDuring = getParam(url, "maxDuring");
                String serverUrl = getParam(url, "uploadServerUrl");
                String type = getParam(url, "type");
                String userReadValue = getParam(url, "userReadValue");
                String isFront = getParam(url, "isFront");
                startRecordingVideo(maxDuring, serverUrl, type, userReadValue, isFront);

            }
            return true;
        }
        return false;
    }

    private int videoMaxDuring;

    private void startRecordingVideo(String maxDuring, String serverUrl, String type, String userReadValue, String isFront) {
        try {
            int maxD = -1;
            try {
                maxD = Integer.parseInt(maxDuring);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if ((maxD > 0 || "2".equals(type))
                    && serverUrl != null && !"".equals(serverUrl)
                    && type != null && !"".equals(type)) {
                try {
                    this.uploadServerUrl = URLDecoder.decode(serverUrl, "UTF-8");
                    videoMaxDuring = maxD;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.uploadServerUrl = serverUrl;
                }

                File iFile = new File(AppFileUtils.registerImageDir);
                if (!iFile.exists()) {
                    iFile.mkdirs();
                }
                int sDKVersionNumber = Build.VERSION.SDK_INT;
                Uri uri = null;
                if (sDKVersionNumber >= 24) {
                    uri = FileProvider.getUriForFile(this, IpApplication.getInstance().getPackageName() + ".znmhfileprovider", videoFile);
                } else {
                    uri = Uri.fromFile(videoFile);
                }
                if (userReadValue != null && !"".equals(userReadValue)) {
                    userReadValue = URLDecoder.decode(userReadValue, "utf-8");
                }
                pickVideoPopuNew = new PickVideoPopup(this, uri, type, maxD, userReadValue, isFront);
                pickVideoPopuNew.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                pickVideoPopuNew.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        boolean hasPermissions = pickVideoPopuNew.visible;
                        boolean hasCancel = pickVideoPopuNew.active;
                        if (hasCancel) {
                            if (hasPermissions) {
                                recordVideoCallback(false, "用户取消");
                            } else {
                                recordVideoCallback(false, "用户没有授权摄像权限");
                            }
                        }
                    }
                });
            } else {
                recordVoiceCallback(false, "参数异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
            recordVoiceCallback(false, "参数异常");
        }
    }

    private void startRecordingVoice(String maxDuring, String serverUrl) {
        try {
            int maxD = Integer.parseInt(maxDuring);
            if (maxD > 0 && serverUrl != null && !"".equals(serverUrl)) {
                try {
                    this.uploadServerUrl = URLDecoder.decode(serverUrl, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    this.uploadServerUrl = serverUrl;
                }
                Intent intent = new Intent(this, AudioRecordActivity.class);
                intent.putExtra("maxduring", maxD);
                intent.putExtra("filepath", AppFileUtils.voiceRecordFile);
                startActivityForResult(intent, 4);
            } else {
                recordVoiceCallback(false, "参数异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
            recordVoiceCallback(false, "参数异常");
        }
    }

    private void startUploadFile(final int uploadType,
                                 final String uploadPath, final Uri uri, boolean checkPlatWork) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) this
                .getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        boolean isWifi = false;
        if (mNetworkInfo == null || mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            isWifi = false;
        } else {
            isWifi = true;
        }

        if (!isWifi && checkPlatWork) {
            mUploadConfirmDialog = ConfirmTipDialogWeb
                    .newInstance(
                            "温馨提示",
                            "你现在不在无线局域网环境，继续操作会消耗较多流量。",
                            "确认", "取消");

            mUploadConfirmDialog.show(getSupportFragmentManager(), "");
            mUploadConfirmDialog.leftCallback = new ClickCallback() {

                @Override
                public void Onclick() {

                }
            };
            mUploadConfirmDialog.rightCallback = new ClickCallback() {

                @Override
                public void Onclick() {
                    uploadFile(uploadType, uploadPath,
                            uri);
                }
            };
            mUploadConfirmDialog.leftTextColor = Color
                    .parseColor("#676767");
            mUploadConfirmDialog.rightTextColor = Color
                    .parseColor("#f78b26");
        } else {
            uploadFile(uploadType, uploadPath, uri);
        }
    }

    private int currentUploadType;

    private void uploadFile(int uploadType, String uploadPath, Uri uri) {
        currentUploadType = uploadType;
        uploader = new UploadTask(this, uploadServerUrl, uploadPath, uri);
        uploader.uploadHandler = uploadProgressHandler;
        uploader.executeOnExecutor(ExecutorPools.asyncTaskExecutor,
                new String[0]);

        mProgressDialog = new ProgressDialogHelper(this, uploadProgressHandler);
        mUploadDialog = mProgressDialog.createDialog();
        mUploadDialog.show();
    }


    private void recordVideoCallback(boolean success, String msg) {
        try {
            if (!success) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", String.valueOf(success));
                jsonObject.put("msg", String.valueOf(msg));
                msg = jsonObject.toString();
            }
            jsCallback(webView, "javascript:recordingVideoCallBack ('" + msg + "')", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recordVoiceCallback(boolean success, String msg) {
        try {
            if (!success) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", String.valueOf(success));
                jsonObject.put("msg", String.valueOf(msg));
                msg = jsonObject.toString();
            }
            jsCallback(webView, "javascript:recordingVoiceCallBack('" + msg + "')", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkSimilar = false;
    private String checkSimilarIdNumber = "";

    private void detectFace(boolean checkSimilar, String idNum) {
        this.checkSimilar = checkSimilar;
        checkSimilarIdNumber = idNum;
        String[] permissions;
        if (29 <= Build.VERSION.SDK_INT) {
            permissions = new String[]{Manifest.permission.CAMERA};
        } else {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        AndPermission.with(this)
                .permission(permissions)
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
                            boolean success = DormenixInterface.startFaceDetect(MoudleWebActivity.this, 2101);
                            if (!success) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("success", "false");
                                jsonObject.put("msg", "系统监测到当前运行环境存在安全风险，无法使用该功能。");
                                detectFaceCallback(jsonObject.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        AndPermission.hasAlwaysDeniedPermission(MoudleWebActivity.this, permissions);
                        PermissionHelper.showDeniedPermissions(MoudleWebActivity.this, permissions);
                    }
                })
                .start();
    }

    private void saveImageAndStartDetectFace(String personImageBase64, String idNumber) {
        try {
            byte[] btBuf = Base64Util.decode(personImageBase64);
            File iFile = new File(AppFileUtils.registerImageDir);
            if (!iFile.exists()) {
                iFile.mkdirs();
            }
            File newFaceFile = new File(AppFileUtils.faceTempImage);
            FileOutputStream outStream = new FileOutputStream(newFaceFile);
            outStream.write(btBuf);
            outStream.flush();
            outStream.close();

            requestDetectFace(AppFileUtils.faceTempImage, idNumber);
        } catch (Exception e) {
            detectFaceCallback("");
            e.printStackTrace();
        }
    }


    public static class WebParam {
        private String name;
        private String value;

        public String getName() {
            return "" + name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return "" + value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public final static String getMessageDigest(byte[] content) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mdTemp = MessageDigest
                    .getInstance("MD5");
            mdTemp.update(content);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            String s = new String(str);
            return s;
        } catch (Exception e) {
        }
        return null;
    }

    private boolean isLocationRequired(String url) {
        return url != null && contantParam(url, "znmhlocation", "true");
    }

    private Bitmap captureScreen(WebView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, view.getWidth(), view.getHeight(), paint);
        // Shift so the currently scrolled region of the page is drawn
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    private String uploadServerUrl;
    private String selectPhotoType;
    private String userAgent = null;


}
