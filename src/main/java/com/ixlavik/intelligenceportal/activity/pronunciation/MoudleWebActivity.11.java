package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.pronunciation.idcphoto.IdcPhotoActivity;
import com.ixlavik.intelligenceportal.cropimg.ImageSavePopup;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.view.TransparentProgressDialog;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.ixlavik.intelligenceportal_extends.GzqInterface;
import com.ixlavik.intelligenceportal_extends.LzPayInterface;
import com.ixlavik.intelligenceportal_extends.ZnmhEsscInterface;
import com.ixlavik.intelligenceportal_extends.contractgeneration.ContractGenerationInterface;
import com.ixlavik.zxing.client.android.CaptureActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoudleWebActivity extends BaseActivity {

    private WebView webView;

    private TransparentProgressDialog mPopupDialogNotCancelable;

    String moBikeCallback;
    private boolean isFirstLoc = true;
    private String url;
    private String title;
    private JSONObject jsonQrparams;
    private ImageSavePopup longClickPopup;
    private String key = "";
    private BDLocation mLastLocation = null;

    class MobikeInterface {

        @JavascriptInterface
        public void contractGeneration(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPopupDialogNotCancelable != null && mPopupDialogNotCancelable.isShowing()) {
                        return;
                    }
                    if (mPopupDialogNotCancelable != null && !mPopupDialogNotCancelable.isShowing()) {
                        mPopupDialogNotCancelable.show();
                    }
                    ContractGenerationInterface.startGetSign(MoudleWebActivity.this, params,
                            new ContractGenerationInterface.OnContractionGenerationCallback() {
                                @Override
                                public void onCallback(boolean flag, String msg, JSONObject result) {
                                    if (mPopupDialogNotCancelable != null && mPopupDialogNotCancelable.isShowing()) {
                                        mPopupDialogNotCancelable.dismiss();
                                    }
                                    contractGenerationCallback(flag, msg, result);
                                }
                            });
                }
            });
        }

        @JavascriptInterface
        public void takeIdcPhoto() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String[] permissionArray;
                    if (29 <= Build.VERSION.SDK_INT) {
                        permissionArray = new String[]{Manifest.permission.CAMERA};
                    } else {
                        permissionArray = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    }
                    AndPermission
                            .a(MoudleWebActivity.this)
                            .a(permissionArray)
                            .a(new Rationale() {
                                @Override
                                public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                                    executor.execute();
                                }
                            })
                            .a(new Action() {
                                @Override
                                public void onAction(List<String> list) {
                                    try {
                                        Intent ipb = new Intent(MoudleWebActivity.this, com.ixlavik.intelligenceportal.activity.pronunciation.idcphoto.IdcPhotoActivity.class);
                                        startActivityForResult(ipb, 4101);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        takeIdcPhotoCallback(false, "用户未授权或者硬件不支持!", "");
                                    }
                                }
                            })
                            .b(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    AndPermission.hasAlwaysDeniedPermission(MoudleWebActivity.this, permissions);
                                    PermissionHelper.showDeniedPermissions(MoudleWebActivity.this, permissions);
                                    takeIdcPhotoCallback(false, "用户未授权或者硬件不支持!", "");
                                }
                            }).a();

                }
            });
        }

        @JavascriptInterface
        public void deviceScan() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent ipb = new Intent(MoudleWebActivity.this, CaptureActivity.class);
                    ipb.putExtra("realnamestate", IpApplication.getInstance().getRealNameState());//实名认证状态
                    ipb.putExtra("title", "扫一扫");
                    ipb.putExtra("description", "将二维码放框内，即可自动扫描");
                    ipb.putExtra("showbottom", false);
                    ipb.putExtra("textcolor", getResources().getColor(R.color.color_new_tool));
                    startActivityForResult(ipb, 5);
                }
            });
        }

        @JavascriptInterface
        public void jumpMoBike(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        String jpurl = jsonObject.optString("url");
                        String bickAuthToken = jsonObject.optString("bickAuthToken");
                        String bikeUserId = jsonObject.optString("bikeUserId");
                        String citycode = jsonObject.optString("citycode");
                        Intent ipb = new Intent(MoudleWebActivity.this, MoudleWebActivity.class);
                        ipb.putExtra("url", jpurl);
                        ipb.putExtra("title", "摩拜单车");
                        ipb.putExtra("key", key + "");
                        ipb.putExtra("fromqrcode", true);
                        JSONObject qrobj = new JSONObject();
                        qrobj.put("bickAuthToken", bickAuthToken);
                        qrobj.put("bikeUserId", bikeUserId);
                        qrobj.put("citycode", citycode);
                        ipb.putExtra("qrextras", qrobj.toString());
                        startActivity(ipb);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void getNALocation(final String callback) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLastLocation != null) {
                        String mLatitude = "" + mLastLocation.getLatitude();
                        String mLongitude = "" + mLastLocation.getLongitude();
                        JSONObject loallonObj = new JSONObject();
                        try {
                            loallonObj.put("latitude", mLatitude);
                            loallonObj.put("longitude", mLongitude);
                            loallonObj.put("type", "GCJ02");
                            jsCallback(webView, "javascript:" + callback + "('" + loallonObj.toString() + "')", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }

        @JavascriptInterface
        public void scanMobikeQRCode(final String callback) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    moBikeCallback = callback;
                    Intent ipb = new Intent(MoudleWebActivity.this, CaptureActivity.class);
                    ipb.putExtra("realnamestate", IpApplication.getInstance().getRealNameState());//实名认证状态
                    ipb.putExtra("title", "扫一扫");
                    ipb.putExtra("description", "将二维码放框内，即可自动扫描");
                    ipb.putExtra("showbottom", false);
                    ipb.putExtra("textcolor", getResources().getColor(R.color.color_new_tool));
                    startActivityForResult(ipb, 3);
                    BytedanceInterface.openScanning(title + "");
                }
            });
        }

        @JavascriptInterface
        public void getInfo(final String callback) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (jsonQrparams != null) {
                            //bikeUserId, bickAuthToken, citycode
                            JSONObject res = new JSONObject();
                            String mLatitude = "";
                            String mLongitude = "";
                            if (mLastLocation != null) {
                                mLatitude = "" + mLastLocation.getLatitude();
                                mLongitude = "" + mLastLocation.getLongitude();
                            }
                            try {
                                res.put("loc_latitude", mLatitude);
                                res.put("loc_longitude", mLongitude);
                                res.put("citycode", jsonQrparams.optString("citycode"));
                                res.put("bikeUserId", jsonQrparams.optString("bikeUserId"));
                                res.put("bickAuthToken", jsonQrparams.optString("bickAuthToken"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jsCallback(webView, "javascript:" + callback + "('" + res.toString() + "')", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    class ImageSaveInterface {

        @JavascriptInterface
        public void openLzCash(final String orderId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LzPayInterface.startLzCashActivity(MoudleWebActivity.this, orderId);
                }
            });
        }

        @JavascriptInterface
        public void openLzWallet() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LzPayInterface.startQrCodeActivity(MoudleWebActivity.this, 0);
                }
            });
        }

        @JavascriptInterface
        public void openGroupChat(final String dataInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(dataInfo);
                        GzqInterface.openGroupChat(jsonObject.optString("groupId"), jsonObject.optString("groupName"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void awakeTXVideo(final String encryptURL) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestAwakeTXVideo(encryptURL);
                }
            });
        }

        @JavascriptInterface
        public void saveImagefileName(String fileName) {
            JSONObject jsObject = null;
            try {
                jsObject = new JSONObject(fileName);
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveImageCallback("1");
                    }
                });
                return;
            }
            String imageName = new File(jsObject.optString("imageName")).getName();
            String base64Info = jsObject.optString("dataUrl");
            if (imageName == null || imageName.equals("") || imageName.equals(".") || imageName.equals("..")
                    || base64Info == null || base64Info.equals("")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveImageCallback("1");
                    }
                });
            } else {
                byte[] bytes = Base64.decode(base64Info, Base64.DEFAULT);
                String ssstr = saveImageToFile(IpApplication.getInstance(), bytes, imageName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveImageCallback(ssstr);
                    }
                });
            }
        }

        @JavascriptInterface
        public void getImgElement(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result != null && !result.equals("null") && !result.equals("undefined")) {
                        longClickPopup.lastResult = result;
                        longClickPopup.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        Bitmap bitmap = captureScreen(webView);
                        longClickPopup.parseBarcodeAsync(bitmap);
                    }
                }
            });

        }
    }


    public static class WebParam {
        private String name;
        private String value;

        public String getName() {
            return name + "";
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value + "";
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    class WebMenuItem {
        private String title;
        private String url;

        public String getTitle() {
            return title + "";
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url + "";
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    class AuthInterface {
        @JavascriptInterface
        public void paAuth(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startPaAuth(params);
                }
            });
        }

        @JavascriptInterface
        public void getAppVersion() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appVersionCallBack();
                }
            });
        }

        @JavascriptInterface
        public void getAccessToken(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendGetAccessToken(params);
                }
            });
        }

        @JavascriptInterface
        public void setRenewal(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendSetRenewal(params);
                }
            });
        }

        @JavascriptInterface
        public void checkAccessToken(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendCheckAccessToken(params);
                }
            });
        }

        @JavascriptInterface
        public void getUserInfoByToken(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startGetUserInfoByToken(params);
                }
            });
        }

        @JavascriptInterface
        public void getGlobalRealNameCheckByArgs(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendCertTokenForId(params);
                }
            });
        }

    }

    class EsscInterface {

        @JavascriptInterface
        public void init(String extData) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //初始化前可先判断isNull的返回结果，如果服务未初始化会返回true
                        ZnmhEsscInterface.init(getApplication(), extData);
                        esscInitCallback(true, "sdk初始化成功", "");
                    } catch (Exception e) {
                        esscInitCallback(false, "参数异常，初始化失败", "");
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void startSdk(final String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url;
                    String sign;
                    try {
                        JSONObject jsdata = new JSONObject(data);
                        sign = jsdata.optString("sign");
                        int type = jsdata.optInt("type");
                        switch (type) {
                            case 0:
                                url = ZnmhEsscInterface.getMainUrl();
                                break;
                            case 1:
                                url = ZnmhEsscInterface.getPayCode();
                                break;
                            case 2:
                                url = ZnmhEsscInterface.getPwdValidate();
                                break;
                            case 3:
                                url = ZnmhEsscInterface.getSmsValidate();
                                break;
                            case 4:
                                url = ZnmhEsscInterface.getFaceValidate();
                                break;
                            case 5:
                                url = ZnmhEsscInterface.getQrCode();
                                break;
                            case 6:
                                url = ZnmhEsscInterface.getWorkerValidate();
                                break;
                            default:
                                url = "";
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        esscCallback(false, "参数异常", "");
                        return;
                    }
                    try {
                        if (ZnmhEsscInterface.isNull()) {
                            //当服务未正常初始化时，会返回true
                            esscCallback(false, "服务还未初始化", "");
                            return;
                        }
                        //根据需求，传入的url不一样，请使用init返回的mainurl进行链接拼接
                        //然后带着参数去拉起相应的界面
                        ZnmhEsscInterface.startSdk(MoudleWebActivity.this, url + "?" + sign, new ZnmhEsscInterface.ZnmhEsscCallback() {
                            @Override
                            public void onESSCResult(final String data) {
                                //远程服务回调时，会将异步的结果原串返回
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        esscCallback(true, "请求成功", data);
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        esscCallback(false, "sdk内部错误", "");
                    }
                }
            });
        }
    }

    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (isFirstLoc) {
                LatLng sourceLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.COMMON);
                // sourceLatLng待转换坐标点 LatLng类型
                converter.coord(sourceLatLng);
                isFirstLoc = false;//第一次去获取定位地址
                if (isLocationRequired(webView.getUrl())) {
                    jsCallback(webView, "javascript:moveTo(" + location.getLongitude() + "," + location.getLatitude() + ",0)", null);
                }
                LatLng desLatLng = converter.convert();
                sendCreateInfoUpload(desLatLng.latitude + "", desLatLng.longitude + "");  //进行定位上传
                addrStr = location.getAddrStr();

            } else {
                if (isLocationRequired(webView.getUrl())) {
                    jsCallback(webView, "javascript:moveTo(" + location.getLongitude() + "," + location.getLatitude() + ",1)", null);
                }
            }
            mLastLocation = location;
            if (key != null && key.equals("cs_jlwb")) {
                mLocationClient.stop();
            }
        }
    }

    private LocationClient mLocationClient;
    String addrStr;


}
