/*
 * Runs the personal-center screen: a profile panel or a visitor panel, a personal QR code that is
 * fetched and refreshed on a timer, switches for message push and gesture-password checks, and the
 * avatar change flow. onCreate builds the request sender, binds views and listeners, then showData
 * shows one panel; for a signed-in user, showHeadImg starts the QR query, and that query also
 * fetches the profile until dimenFlag is known. Gesture and real-name actions first ask for the
 * password; the login reply (code 37) then reads inputPasType and isChangerPwd to choose what to
 * do. Profile (2929), QR-flag (2931) and QR (2932) replies re-arm timeHandler's runnable to
 * refresh or retry. A new avatar goes from camera (6) or gallery (1) to cropping (7), and the
 * upload result is posted to hadler.
 */
package com.ixlavik.intelligenceportal.activity.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.dialog.ProtocolUtils;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.activity.realname.RealnameActivity;
import com.ixlavik.intelligenceportal.activity.setting.SettingModPswActivity;
import com.ixlavik.intelligenceportal.activity.setting.news.SettingLoginHistoryActivity;
import com.ixlavik.intelligenceportal.activity.setting.news.SettingModPhoneActivity;
import com.ixlavik.intelligenceportal.activity.webviewload.WebViewLoadActivity;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.components.ConfirmLoginDialog;
import com.ixlavik.intelligenceportal.cropimg.CropImageActivity;
import com.ixlavik.intelligenceportal.cropimg.PickPhotoPopup;
import com.ixlavik.intelligenceportal.cropimg.ImageFileUtils;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.model.my.personcenter.PersonInfo;
import com.ixlavik.intelligenceportal.net.ImageUploadTask;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.net.NetEncryptUtil;
import com.ixlavik.intelligenceportal.utils.gird.GridInputActivity;
import com.ixlavik.intelligenceportal.utils.gird.GridLaunchRouter;
import com.ixlavik.intelligenceportal.utils.gird.SetGirdPasswordActivity;
import com.ixlavik.intelligenceportal.utils.QrCodeUtil;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.BitmapUtil2;
import com.ixlavik.intelligenceportal.utils.ModuleDispatcher;
import com.ixlavik.intelligenceportal.utils.Md5Util;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal_extends.GzqInterface;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as its own click listener: setListener registers this instance on every clickable row and
 * switch, and onClick tells them apart by view id.
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout btn_left;
    private RelativeLayout grid_password_changer, mod_psw, mod_phone;
    private LinearLayout person_gdcloudmedia,person_expressionaddress;
    private ImageView ismsg_check_image, isgrid_check_image,imgIconInfoCenterRedDot;
    private TextView text_title,textselectUse;
    private RelativeLayout person_loginhistory, relateUnLogin, relateUnLoginInfo, relateCodeShiming, person_realnameauthentication,
            relateCodeHistory,relateScore,relateInfoCenter;
    private LinearLayout linearUnLoginInfoLine;
    private LinearLayout linearInfoCenterLine;
    private LinearLayout linearVistor,linearRegister;
    /**
     * Decoded from the cropped file in the crop-result branch before the upload starts, so hadler
     * has a bitmap to show and save when the upload succeeds.
     */
    private Bitmap headBitmap;
    private TextView textName,textAuthor,textScore;
    /**
     * Built in onCreate before showData runs, because showData can reach sendQueryPersonQRCode and
     * send through this sender; it carries requests 37, 2929, 2931 and 2932.
     */
    private RequestSender httpManger;
    private ImageView imgHead,imgCode, imgCodeCheck, imgInfoPushCheck, imgQrcodeError;
    private PickPhotoPopup pickPhoto;
    /**
     * Tells the login reply whether the gesture-change row (true) or the gesture on/off switch
     * (false) asked for the password; it is read only when inputPasType is not 1.
     */
    private boolean isChangerPwd = false;
    /**
     * Server path of the avatar taken from the profile reply; setData appends it to the download
     * URL.
     */
    private String picAddress;
    /**
     * Covers the QR image whenever no valid code is shown: at start, after the flag is changed,
     * and after a failed query with no code yet; flag taps are ignored while it is visible.
     */
    private RelativeLayout layoutQrcodeError;

    /**
     * Per-user avatar cache, fixed when the activity instance is built: the camera writes here,
     * cropping starts from it, showHeadImg reads it, and setData saves the downloaded avatar here.
     */
    private final String fileName = AppFileUtils.registerImageDir + "/" + IpApplication.getInstance().getUserId_2() + "/user1.jpg";
    /**
     * The uploaded avatar is saved under this name in hadler; nothing in this class reads it back.
     */
    private final String fileNameUser = AppFileUtils.registerImageDir + "/" + IpApplication.getInstance().getUserId_2() + "/user.jpg";
    /**
     * Set before loginDialog is shown and reset to -1 after a successful login reply and after a
     * failed request 37.
     */
    private int inputPasType = -1; // -1:正常 0:手势密码 1:实名信息
    /**
     * True when the QR code includes the ID number (dimenFlag "0"); it flips only when a 2931
     * update succeeds, not when the switch is tapped.
     */
    private boolean isSelectCode = false;//是否选择二维码
    /**
     * Null means no valid code is on screen; the scan-record row needs a "qid=" parameter in it.
     */
    private String qrCode;//二维码内容
    /**
     * Default 300000 ms; loadConfig can replace it, and the QR success branch uses it as the delay
     * before the next refresh.
     */
    private int codeDeadTime = (5 * 60 * 1000);//二维码有效时间(单位：毫秒)
    /**
     * Stays null until a profile reply sets it; while null, every QR query also asks for the
     * profile.
     */
    private String dimenFlag=null;
    /**
     * Last flag sent by sendUpdateUserRealInfo, kept so a failed 2931 request can be sent again.
     */
    private String currentUserRealInfo=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalcenter);
        // Must come before showData, which can send the first QR query through this sender.
        httpManger = new RequestSender(this, mHandler, this);
        initRes();
        setListener();
        showData();
        // Runs after showData; codeDeadTime is read only when a QR reply arrives, so the
        // configured value is in place by then.
        loadConfig();
        //设置状态栏颜色
        updateStatusBar(findViewById(R.id.whole), getResources().getColor(R.color.titlebar_bgcolor), true);
    }

    /**
     * 加载配置文件
     */
    private void loadConfig() {
        try {
            // The config value is in seconds; for example "120" gives 120 * 1000 = 120000 ms. A
            // missing key keeps the five-minute default.
            if (IpApplication.getInstance().configMap.containsKey("qrcodeGettime")) {
                codeDeadTime = Integer.parseInt(IpApplication.getInstance().configMap.get("qrcodeGettime").getValue()) * 1000;
            }
        } catch (Exception e) {
            // A non-numeric value or a null entry ends up here and also leaves the default in
            // place.
            e.printStackTrace();
        }
    }
    private void initRes() {
        text_title = (TextView) findViewById(R.id.text_title);
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);

        linearVistor = (LinearLayout)findViewById(R.id.linearVistor);
        linearRegister = (LinearLayout)findViewById(R.id.linearRegister);
        // Both the visitor layout and the signed-in layout are looked up here; showData chooses
        // which one is visible.
        linearRegister= (LinearLayout)findViewById(R.id.linearRegister);
        relateUnLogin = (RelativeLayout) findViewById(R.id.relateUnLogin);
        relateUnLoginInfo = (RelativeLayout) findViewById(R.id.relateUnLoginInfo);
        linearUnLoginInfoLine = (LinearLayout) findViewById(R.id.linearUnLoginInfoLine);
        ismsg_check_image = (ImageView) findViewById(R.id.ismsg_check_image);
        imgHead = (ImageView) findViewById(R.id.imgHead);
        textName = (TextView) findViewById(R.id.textName);
        textAuthor = (TextView) findViewById(R.id.textAuthor);
        imgCode = (ImageView) findViewById(R.id.imgCode);
        imgCodeCheck = (ImageView) findViewById(R.id.imgCodeCheck);
        relateCodeHistory = (RelativeLayout) findViewById(R.id.relateCodeHistory);
        relateScore = (RelativeLayout)findViewById(R.id.relateScore);
        textScore = (TextView) findViewById(R.id.textScore);
        relateInfoCenter = (RelativeLayout)findViewById(R.id.relateInfoCenter);
        imgIconInfoCenterRedDot = (ImageView)findViewById(R.id.imgIconInfoCenterRedDot);
        linearInfoCenterLine = (LinearLayout) findViewById(R.id.linearInfoCenterLine);
        imgInfoPushCheck = (ImageView) findViewById(R.id.imgInfoPushCheck);

        person_loginhistory = (RelativeLayout) findViewById(R.id.person_loginhistory);
        mod_psw = (RelativeLayout) findViewById(R.id.mod_psw);/* 修改密码 */
        mod_phone = (RelativeLayout) findViewById(R.id.mod_phone);/* 修改手机号码 */
        isgrid_check_image = (ImageView) findViewById(R.id.isgrid_check_image);/* 手势密码按钮切换 */
        grid_password_changer = (RelativeLayout) findViewById(R.id.grid_password_changer);/* 修改手势密码 */

        relateCodeShiming = (RelativeLayout) findViewById(R.id.relateCodeShiming);
        person_realnameauthentication = (RelativeLayout) findViewById(R.id.person_realnameauthentication);
        textselectUse= (TextView) findViewById(R.id.textselectUse);
        person_gdcloudmedia = (LinearLayout) findViewById(R.id.person_gdcloudmedia);
        person_expressionaddress = (LinearLayout) findViewById(R.id.person_expressaddress);

        layoutQrcodeError = (RelativeLayout)findViewById(R.id.layoutQrcodeError);
        imgQrcodeError = (ImageView)findViewById(R.id.imageQrcodeError);
        // The overlay starts visible with its image animated, so the QR area stays covered until
        // the first successful 2932 reply hides it.
        layoutQrcodeError.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_in);
        animation.setFillAfter(false);
        animation.setInterpolator(new LinearInterpolator());
        imgQrcodeError.startAnimation(animation);

        // setFlags replaces all paint flags, so anti-aliasing is switched back on in the next
        // line.
        textselectUse.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        textselectUse.getPaint().setAntiAlias(true);
        text_title.setText("个人中心");

        //根据模块是否存在显示对应入口
        if (IpApplication.getInstance().getModule("cs_jsymt") != null) {
            person_gdcloudmedia.setVisibility(View.VISIBLE);
        } else {
            person_gdcloudmedia.setVisibility(View.GONE);
        }

        if (IpApplication.getInstance().getModule("cs_lycs") != null) {
            person_expressionaddress.setVisibility(View.VISIBLE);
        } else {
            person_expressionaddress.setVisibility(View.GONE);
        }

        // Without the cs_xxzx module the message-center rows are hidden in both the signed-in and
        // visitor layouts; with it, the layout's own visibility stays.
        if (IpApplication.getInstance().getModule("cs_xxzx") == null) {
            relateInfoCenter.setVisibility(View.GONE);
            linearInfoCenterLine.setVisibility(View.GONE);
            relateUnLoginInfo.setVisibility(View.GONE);
            linearUnLoginInfoLine.setVisibility(View.GONE);
        }

        //初始化消息推送开关，默认为开启状态
        String ismsg = (String)PreferenceUtil.getValue(PersonalCenterActivity.this, "String", "isMsg");
        // On first use "isMsg" is empty, so it is stored as "1" and both push switch images are
        // drawn as on.
        if(PreferenceUtil.isEmpty(ismsg)){
            PreferenceUtil.putValue(PersonalCenterActivity.this,"isMsg","1");
            ismsg_check_image.setBackgroundResource(R.drawable.check_orange);
            imgInfoPushCheck.setBackgroundResource(R.drawable.check_orange);
        }else{
            // Both switch images, the signed-in one and the visitor one, are drawn from the same
            // "isMsg" preference.
            PreferenceUtil.updateCheckBackground(PersonalCenterActivity.this, ismsg_check_image, "isMsg",true);
            PreferenceUtil.updateCheckBackground(PersonalCenterActivity.this, imgInfoPushCheck, "isMsg",true);
        }
    }

    /**
     * 显示头像，默认头像或本地头像
     */
    private void showHeadImg() {
        // Only the local cache file is checked here; the server avatar is fetched later in
        // setData.
        File file = new File(fileName);
        Bitmap currBitmap = null;
        // 判断本地是否有头像图片，如果有就直接显示
        if (file.exists()) {
            // decodeFile returns null for a file that cannot be decoded, which falls back to the
            // default head image.
            currBitmap = BitmapFactory.decodeFile(fileName);
            if (currBitmap != null){
                imgHead.setImageBitmap(BitmapUtil2.toRoundBitmap(currBitmap));
            } else {
                // The default image goes in as a background; setData clears the background before
                // it sets a downloaded bitmap so the two do not stack.
                imgHead.setBackgroundResource(R.drawable.head_new);
            }
        } else {
            //没有图片的时候显示默认头像
            imgHead.setBackgroundResource(R.drawable.head_new);
        }
        // Because showData calls this method only for signed-in users, the QR and profile queries
        // never start for visitors.
        sendQueryPersonQRCode();
    }

    private void setListener() {
        btn_left.setOnClickListener(this);

        relateScore.setOnClickListener(this);
        relateUnLoginInfo.setOnClickListener(this);
        relateInfoCenter.setOnClickListener(this);
        person_loginhistory.setOnClickListener(this);
        mod_psw.setOnClickListener(this);// 修改密码
        mod_phone.setOnClickListener(this);//修改手机号
        isgrid_check_image.setOnClickListener(this);
        grid_password_changer.setOnClickListener(this);// 修改手势密码
        ismsg_check_image.setOnClickListener(this);//消息推送开关
        imgInfoPushCheck.setOnClickListener(this);//消息推送开关
        relateUnLogin.setOnClickListener(this); // 退出登录
        imgHead.setOnClickListener(this);//编辑个人头像
        relateCodeShiming.setOnClickListener(this);//实名信息
        person_realnameauthentication.setOnClickListener(this);//实名认证
        imgCodeCheck.setOnClickListener(this);//二维码是否包含身份证号
        relateCodeHistory.setOnClickListener(this);//扫码记录
        textselectUse.setOnClickListener(this);//使用说明
        person_gdcloudmedia.setOnClickListener(this);
        // The field person_expressionaddress holds the view with id person_expressaddress, which
        // is the id that onClick matches.
        person_expressionaddress.setOnClickListener(this);
    }

    /**
     * 根据实名状态显示访客或登录用户信息
     */
    private void showData(){
        // "2" selects the visitor panel; any other value, null included, selects the signed-in
        // panel.
        String realNameState = IpApplication.getInstance().getRealNameState();
        //未登录状态
        if ("2".equals(realNameState)){
            linearVistor.setVisibility(View.VISIBLE);
            linearRegister.setVisibility(View.GONE);
        }else{
            //已登陆状态
            linearVistor.setVisibility(View.GONE);
            linearRegister.setVisibility(View.VISIBLE);
            //设置个人姓名
            String name = IpApplication.MY_NICKNAME;
            textName.setText(name);
            //如果发现本地有头像 进行设置
            showHeadImg();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 判断手势密码开关状态
        PreferenceUtil.getValue(
                getApplicationContext(), "String", "isGrid");
        // Re-read on every resume, so returning from the gesture-setup screens shows the current
        // state; "1" shows the change row and the on image.
        if ("1".equals((String) PreferenceUtil.getValue(
                PersonalCenterActivity.this, "String", "VerifyType"))) {
            findViewById(R.id.grid_password_changer).setVisibility(View.VISIBLE);
            isgrid_check_image.setBackgroundResource(R.drawable.check_orange);
        } else {
            findViewById(R.id.grid_password_changer).setVisibility(View.GONE);
            isgrid_check_image.setBackgroundResource(R.drawable.check_out);
        }
        /**显示信息中心红点*/
        if(imgIconInfoCenterRedDot!=null) {
            try {
                // An unread count above zero shows the dot; INVISIBLE keeps its space in the
                // layout, and an exception leaves the dot as it was.
                int unReadCount = IpApplication.getInstance().getUnReadCount("cs_xxzx");
                if (unReadCount > 0) {
                    imgIconInfoCenterRedDot.setVisibility(View.VISIBLE);
                } else {
                    imgIconInfoCenterRedDot.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each click is reported to the app-log tracker before the switch acts on it.
        Tracker.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.relateUnLogin:
                // Sign-out order: clear the flag, finish, write "loginout" = 1 to spName with a
                // synchronous commit, stop the XMPP service, close other activities except
                // LoginActivity's instance, clear the tokens, sign out of the extension, then open
                // the login screen.
                RegisterPrefs.flagX=false;
                finish();
                SharedPreferences sharedPreferences = getSharedPreferences("spName",
                        Activity.MODE_PRIVATE);
                Editor editor = sharedPreferences.edit();
                editor.putInt("loginout", 1);
                editor.commit();
                IpApplication.getInstance().stopXmppService();
                IpApplication.getInstance().killOtherActivities(LoginActivity.getInstance());
                NetEncryptUtil.clearToken2();
                GzqInterface.gzqLogOut();

                intent = new Intent(PersonalCenterActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.grid_password_changer:
                // Both gesture controls ask for the password again; isChangerPwd makes the login
                // reply open the change screen instead of toggling the switch.
                isChangerPwd = true;
                inputPasType = 0;
                loginDialog();
                break;
            // 打开或关闭手势密码验证
            case R.id.isgrid_check_image:
                isChangerPwd = false;
                inputPasType = 0;
                loginDialog();

                break;
            // 打开或关闭推送验证
            case R.id.ismsg_check_image:
                // After the switch image is updated, push is resumed or stopped according to
                // isPushEnabled and the change is logged; the visitor switch below does the same
                // without logging.
                PreferenceUtil.updateCheckBackground(
                        PersonalCenterActivity.this, ismsg_check_image,
                        "isMsg",false);
                if (IpApplication.getInstance().isPushEnabled()) {
                    JPushInterface.resumePush(getApplicationContext());
                    RecordManager.getInstance(this).addOperator("infoPushSwitchOn", "开启消息推送");
                } else {
                    JPushInterface.stopPush(getApplicationContext());
                    RecordManager.getInstance(this).addOperator("infoPushSwitchOff", "关闭消息推送");
                }
                break;
            case R.id.imgInfoPushCheck:
                PreferenceUtil.updateCheckBackground(PersonalCenterActivity.this, imgInfoPushCheck, "isMsg",false);
                if (IpApplication.getInstance().isPushEnabled()) {
                    JPushInterface.resumePush(getApplicationContext());
                } else {
                    JPushInterface.stopPush(getApplicationContext());
                }
                break;
            /**个人中心扩展*/
            // 修改密码
            case R.id.mod_psw:
                RecordManager.getInstance(this).addModuleInOrOut(true, "","modifyPas", "进入修改密码");
                intent = new Intent(PersonalCenterActivity.this,
                        SettingModPswActivity.class);
                startActivity(intent);
                break;
            // 修改手机号
            case R.id.mod_phone:
                RecordManager.getInstance(this).addModuleInOrOut(true, "","modifyMobile", "进入修改手机号");
                intent = new Intent(PersonalCenterActivity.this,
                        SettingModPhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.imgHead://编辑个人头像
                // The parent folder is created so the camera can write fileName; getUriForFile
                // throws IllegalArgumentException when no provider with this authority covers the
                // path.
                File file = new File(fileName);
                File file1 = file.getParentFile();
                if(!file1.exists()){
                    file1.mkdirs();
                }
                Uri uri = FileProvider.getUriForFile(this, IpApplication.getInstance().getPackageName() + ".znmhfileprovider", file);

                // The popup gets the content URI of fileName; the camera or gallery result returns
                // through onActivityResult with request code 6 or 1.
                pickPhoto = new PickPhotoPopup(PersonalCenterActivity.this, uri,  "photoAll");
                pickPhoto.showAtLocation((View) findViewById(R.id.whole), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.relateCodeShiming://实名信息
                // Real-name info also needs the password; in the login reply, inputPasType 1 is
                // checked before isChangerPwd.
                inputPasType = 1;
                loginDialog();
                break;
            case R.id.imgCodeCheck://二维码是否包含身份证号
                // Sends the opposite of the current setting: when isSelectCode is true (ID
                // included) it sends "1", otherwise "0". The code is then cleared and covered
                // until the update and the new query finish.
                if(layoutQrcodeError.getVisibility() !=View.VISIBLE) {
                    if (isSelectCode) {
                        sendUpdateUserRealInfo("1");
                    } else {
                        sendUpdateUserRealInfo("0");
                    }
                    qrCode = null;
                    layoutQrcodeError.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.relateCodeHistory://扫码记录
                // 二维码尚未加载时无法取得qid
                if (qrCode == null || !qrCode.contains("qid=")) {
                    break;
                }
                intent = new Intent(PersonalCenterActivity.this,
                        ScanRecordActivity.class);
                intent.putExtra("qrId",qrCode.split("qid=")[1].split("&")[0]);
                startActivity(intent);
                break;
            case R.id.textselectUse://使用说明
                intent = new Intent(PersonalCenterActivity.this,
                        WebViewLoadActivity.class);
                // WebViewLoadActivity takes a title and a content key rather than a URL.
                intent.putExtra("WEBVIEW_TITLE", "二维码使用场景");
                intent.putExtra("WEBVIEW_KEY", "key_two_dimension_code");
                startActivity(intent);
                break;
            case R.id.relateInfoCenter://消息中心
            case R.id.relateUnLoginInfo://消息中心

                // The use log and the record are written before the module check, so they are
                // written even when no page opens.
                logUse("cs_xxzx");
                RecordManager.getInstance(this).addModuleInOrOut(true, "","infoCenter", "进入消息中心");

                CityModuleEntity moduleMap6 = IpApplication.getInstance().getModule("cs_xxzx");

                // Opens only for module type "2" with a non-empty URL; in all other cases the tap
                // does nothing more.
                if (moduleMap6 != null
                        && "2".equals(moduleMap6.getMOUDLETYPE())) {
                    String key = moduleMap6.getKEY();
                    String url = moduleMap6.getMOUDLEURL();
                    String title = moduleMap6.getVALUE();

                    if (url != null && !"".equals(url)) {

                        intent = new Intent(PersonalCenterActivity.this,
                                MoudleWebActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        intent.putExtra("key", key);

                        startActivity(intent);

                    }

                }
                break;
            case R.id.relateScore://积分商城
                // The score store is opened by module key through ModuleDispatcher, not by a URL
                // from this class.
                ModuleDispatcher.create(this).openModuleWeb("jia_score");//通过模块Key
                break;

            case R.id.person_gdcloudmedia:
                CityModuleEntity moduleMap = IpApplication.getInstance().getModule(
                        "cs_jsymt");
                // Unlike the message center, this entry opens for any module type and whatever URL
                // it has; logUse runs after the page starts.
                if (moduleMap != null) {
                    String key3 = moduleMap.getKEY();
                    String url3 = moduleMap.getMOUDLEURL();
                    String title3 = moduleMap.getVALUE();

                    intent = new Intent(PersonalCenterActivity.this,
                            MoudleWebActivity.class);
                    intent.putExtra("url", url3);
                    intent.putExtra("title", title3);
                    intent.putExtra("key", key3);

                    startActivity(intent);
                    logUse(key3);
                }
                break;

            case R.id.person_expressaddress:
                // This local variable hides the field of the same name for the rest of this case.
                CityModuleEntity person_expressionaddress = IpApplication.getInstance()
                        .getModule("cs_lycs");
                if (person_expressionaddress != null) {
                    String key4 = person_expressionaddress.getKEY();
                    String url4 = person_expressionaddress.getMOUDLEURL();
                    String title4 = person_expressionaddress.getVALUE();

                    intent = new Intent(PersonalCenterActivity.this,
                            MoudleWebActivity.class);
                    intent.putExtra("url", url4);
                    intent.putExtra("title", title4);
                    intent.putExtra("key", key4);

                    startActivity(intent);
                    logUse(key4);
                }
                break;

            case R.id.person_loginhistory:// 登录记录
                RecordManager.getInstance(this).addModuleInOrOut(true, "","loginHistory", "进入登录历史");
                intent = new Intent(PersonalCenterActivity.this,
                        SettingLoginHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.person_realnameauthentication://实名认证图标
                // Real-name authentication opens directly, with no password check.
                intent = new Intent(PersonalCenterActivity.this,
                        RealnameActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void loginDialog() {
        // The login name stored in spName; an empty string is passed on if none is stored.
        String username = getSharedPreferences("spName", 0)
                .getString("username", ""); // 用户登录名
        final ConfirmLoginDialog dialog = ConfirmLoginDialog
                .newInstance(username);
        dialog.show(getSupportFragmentManager(), "");
        // The callback is assigned after show(); it is only a field, read when the dialog's button
        // is tapped.
        dialog.leftCallback = new ClickCallback() {

            @Override
            public void Onclick() {
                // A null or empty password shows a toast and sends nothing, and the dialog stays
                // open.
                if (dialog.getPassword() == null
                        || "".equals(dialog.getPassword())) {
                    Toast.makeText(PersonalCenterActivity.this, "请输入密码",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (NetworkUtils.isNetworkAvailable(PersonalCenterActivity.this)) {
                    sendLogin(dialog.getPassword());
                } else {
                    Toast.makeText(PersonalCenterActivity.this, "网络未连接",
                            Toast.LENGTH_LONG).show();
                }
            }
        };
    }


    /**
     * 发送登录命令
     */
    private void sendLogin(String password) {
        // The progress popup opens only if it is not already showing; both onPostHandle overloads
        // dismiss it.
        if (mPopupDialog != null && mPopupDialog.isShowing() == false) {
            mPopupDialog.show();
        }

        Map<String, String> paramSet = new HashMap<String, String>();
        String username = getSharedPreferences("spName", 0)
                .getString("username", ""); // 用户登录名

        paramSet.put("loginName", username);
        // The password is sent only as Md5Util's salted hash, with the stored login name and
        // loginType "5", as request 37.
        paramSet.put("password", Md5Util.md5Salted(password));
        paramSet.put("loginType","5");
        httpManger.sendEncryptedRequest(37, paramSet);

    }


    private void sendQueryPersonalInfo() {
        // Request 2929 takes no parameters; its reply is passed to setData.
        HashMap<String, String> paramSet = new HashMap<String, String>();
        httpManger.sendEncryptedRequest(2929, paramSet);
    }

    //手势密码开关：通知后台
    private void sendUPDATESQUAREDSWITCH(String msgflag) {
        if (mPopupDialog != null && mPopupDialog.isShowing() == false) {
            mPopupDialog.show();
        }

        // The local VerifyType preference is written by the caller right after this call, whatever
        // the server replies.
        Map<String, String> param = new HashMap<>();
        param.put("switchFlag", msgflag);//关闭时传入1，开启时传入0

        // This uses a new RequestSender each time; neither onPostHandle switch has a case for
        // 2918, so its reply only closes the popup and, on failure in the five-argument overload,
        // shows a message.
        RequestSender requestSender = new RequestSender(PersonalCenterActivity.this, mHandler, this);
        requestSender.sendEncryptedRequest(2918, param);
    }

    /**
     * 下面方法单独处理登陆回调
     */
    @Override
    public void onPostHandle(int requestCode, Object result, boolean success,
                             int resultFlag) {

        super.onPostHandle(requestCode, result, success, resultFlag);
        // Runs on success and on failure, so the popup from sendLogin or sendUPDATESQUAREDSWITCH
        // always closes.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (success) {
            switch (requestCode) {
                case 37:
                    //登录逻辑处理
                    JSONObject obj = (JSONObject)result;
                    // The outcome comes from resultFlag in the JSON body, not from the resultFlag
                    // argument.
                    int resultFlag1 = obj.optInt("resultFlag");
                    String retMessage = obj.optString("retMessage");
                    // Flags 2 to 5 each show a fixed string resource, 1 is success, and any other
                    // value shows retMessage or, if that is empty, login_other.
                    if (resultFlag1 == 2) {
                        Toast.makeText(PersonalCenterActivity.this,
                                getResources().getString(R.string.login_user_not),
                                Toast.LENGTH_LONG).show();
                    } else if (resultFlag1 == 3) {// 注册失败
                        Toast.makeText(PersonalCenterActivity.this,
                                getResources().getString(R.string.login_register_fail),
                                Toast.LENGTH_LONG).show();
                    } else if (resultFlag1 == 4) {// 失活
                        Toast.makeText(PersonalCenterActivity.this,
                                getString(R.string.login_not_activated),
                                Toast.LENGTH_LONG).show();
                    } else if (resultFlag1 == 5) {// 服务异常
                        Toast.makeText(PersonalCenterActivity.this,
                                getString(R.string.login_system_error),
                                Toast.LENGTH_LONG).show();
                    } else if (resultFlag1 == 1) {
                        // A successful password check also renews the session: token status, both
                        // tokens, the user id and the stored agreement info.
                        IpApplication.getInstance().setCurTokenStatus(
                                IpApplication.TokenStatus_NO);
                        NetEncryptUtil.setToken2(obj.optString("token"),
                                obj.optString("encryptToken"));
                        IpApplication.getInstance().setUserId(obj.optString("userId"));// 保存用户ID

                        ProtocolUtils.saveAgreeInfo(this, obj.optString("agreeinfo"));

                        // Precedence: inputPasType 1 opens real-name info; otherwise isChangerPwd
                        // opens the gesture change screen with isMod "1"; otherwise the gesture
                        // switch is toggled.
                        if (inputPasType == 1) {
                            Intent intent = new Intent(PersonalCenterActivity.this, ShiMingActivity.class);
                            startActivity(intent);
                            //进入实名信息
                            RecordManager.getInstance(this).addModuleInOrOut(true, "","realInfo", "进入实名信息");
                        } else if (isChangerPwd) {
                            //进入修改手势密码
                            RecordManager.getInstance(this).addModuleInOrOut(true, "","modifyGesture", "进入修改手势密码");
                            Intent intent = new Intent(PersonalCenterActivity.this,SetGirdPasswordActivity.class);
                            intent.putExtra("isMod", "1");
                            startActivity(intent);
                        } else {
                            // Toggle from the stored VerifyType: "1" (on) turns it off by telling
                            // the server "1" and storing "0"; anything else turns it on with "0"
                            // and "1".
                            if ("1".equals((String) PreferenceUtil.getValue(
                                    getApplicationContext(), "String", "VerifyType"))) {//判断是否已开启
                                isgrid_check_image
                                        .setBackgroundResource(R.drawable.check_out);
                                findViewById(R.id.grid_password_changer)
                                        .setVisibility(View.GONE);
                                //关闭手势密码
                                sendUPDATESQUAREDSWITCH("1");
                                PreferenceUtil.putValue(PersonalCenterActivity.this, "VerifyType", "0");
                                RecordManager.getInstance(this).addOperator("modifyGestureSwitchOff", "关闭手势密码");
                            } else {
                                //开启手势密码
                                RecordManager.getInstance(this).addOperator("modifyGestureSwitchOn", "开启手势密码");
                                isgrid_check_image
                                        .setBackgroundResource(R.drawable.check_orange);
                                findViewById(R.id.grid_password_changer)
                                        .setVisibility(View.VISIBLE);
                                sendUPDATESQUAREDSWITCH("0");
                                PreferenceUtil.putValue(PersonalCenterActivity.this, "VerifyType", "1");
                                SharedPreferences settingPreferences = this
                                        .getSharedPreferences("setting_date_"
                                                + IpApplication.getInstance().getSessionLoginName(), 0);

                                // Stored per login name in "setting_date_" + that name; with no
                                // gesture password saved, the user is sent to GridInputActivity to
                                // draw one.
                                String gridPassword = settingPreferences.getString("gridpassword",
                                        "");
                                if (GridLaunchRouter.isBlank(gridPassword)) {
                                    Intent intent = new Intent(PersonalCenterActivity.this,
                                            GridInputActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                        // Cleared only after a success reply so a later login does not reuse the
                        // old choice; non-success replies keep the value until the next tap sets
                        // it.
                        inputPasType = -1;
                    } else {
                        if (retMessage == null || retMessage.equals("")) {
                            Toast.makeText(PersonalCenterActivity.this,
                                    getResources().getString(R.string.login_other),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(PersonalCenterActivity.this,
                                    retMessage, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                    break;
                default:
            }
        } else {
            if (requestCode == 37) {
                // A failed request also clears the choice; isChangerPwd is set again on every
                // gesture tap, so it needs no reset.
                inputPasType = -1;
            }
        }
    }

    /**
     * 请求响应封装
     * @param requestCode
     * @param result
     * @param success
     * @param resultFlag
     * @param resultMsg
     */
    @Override
    public void onPostHandle(int requestCode, Object result, boolean success,
                             int resultFlag, String resultMsg) {
        super.onPostHandle(requestCode, result, success, resultFlag);
        // As in the login handler, the popup closes before the reply is looked at.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (success) {
            switch (requestCode) {
                case 2929:
                    //成功则处理返回结果
                    setData(result);
                    break;
                case 2931:
                   // The UI is drawn for the new setting, the opposite of isSelectCode. For
                   // example, true (ID included) plus a successful update shows the unselect image
                   // and the usage link, and the flag becomes false.
                   if(isSelectCode) {
                       imgCodeCheck.setBackgroundResource(R.drawable.person_unselect);
                       textselectUse.setVisibility(View.VISIBLE);
                       RecordManager.getInstance(this).addOperator("qrCodeOff","二维码选择不包含身份证号");
                   } else {
                       imgCodeCheck.setBackgroundResource(R.drawable.person_select);
                       textselectUse.setVisibility(View.GONE);
                       RecordManager.getInstance(this).addOperator("qrCodeOn","二维码选择包含身份证号");
                   }
                    isSelectCode = !isSelectCode;
                    // The code content depends on the flag, so a new code is requested, and that
                    // query hides the overlay again.
                    sendQueryPersonQRCode();
                    break;
                case 2932:
                    JSONObject  jsonObjectQr = (JSONObject)result;
                    JSONObject obj1 = jsonObjectQr.optJSONObject("resp");
                    // Only resultCode "0" is treated as a valid code; any other value goes to the
                    // failure toast below.
                    if("0".equals(obj1.optString("resultCode"))) {
                        qrCode = jsonObjectQr.optJSONObject("resp").optString("qrCode");
                        try {
                            // Removing first keeps a single pending refresh, which then fires
                            // codeDeadTime ms after this reply.
                            timeHandler.removeCallbacks(runnable);
                            timeHandler.postDelayed(runnable, codeDeadTime);
                            Bitmap bitQRCode = QrCodeUtil.createQrBitmap400(qrCode);
                            imgCode.setImageBitmap(bitQRCode);
                            layoutQrcodeError.setVisibility(View.INVISIBLE);
                            // This break leaves the switch, skipping the failure toast; if
                            // rendering throws, qrCode and the timer stay set but the toast and
                            // overlay still appear.
                            break;
                        } catch (Exception e) {
                        }
                    }
                    Toast.makeText(PersonalCenterActivity.this, "二维码生成失败", Toast.LENGTH_LONG).show();
                    layoutQrcodeError.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        } else {
            switch (requestCode) {
                case 2931:
                    // A failed flag update is sent again after 1 s with the last flag, and again
                    // after each further failure, until it succeeds or onDestroy clears the
                    // handler.
                    timeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentUserRealInfo != null) {
                                sendUpdateUserRealInfo(currentUserRealInfo);
                            }
                        }
                    }, 1000);
                    break;
                case 2932:
                    // An earlier valid code stays visible; the overlay appears only when there is
                    // no code yet.
                    if (qrCode == null) {
                        layoutQrcodeError.setVisibility(View.VISIBLE);
                    }
                    // Any pending refresh is replaced by a retry 1 s later, so failed queries
                    // repeat every second until one succeeds.
                    timeHandler.removeCallbacks(runnable);
                    timeHandler.postDelayed(runnable, 1000);
                    break;
                default:
            }
            // For failed requests, the server message is shown when there is one.
            if (resultMsg != null && !"".equals(resultMsg)) {
                Toast.makeText(PersonalCenterActivity.this, resultMsg, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * 设置个人信息中的各个字段，获取接口的成功回调则直接执行此方法
     * @param result
     */
    private void setData(Object result){

        // The result is expected to be a PersonInfo; see the 2929 branch.
        PersonInfo personInfo = (PersonInfo)result;

        picAddress=personInfo.getPictureId();//头像地址
        if(picAddress!=null  && !"".equals(picAddress)){
            // Volley's ImageLoader can call onResponse at once with a null bitmap when nothing is
            // cached, which draws the default head; it calls again with the bitmap once loaded.
            IpApplication.getInstance().getDefaultImageLoader().get(AppConstants.fileDownloadPath + "loadpic.jsp?path=" + picAddress, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        imgHead.setBackgroundDrawable(null);
                        imgHead.setImageBitmap(BitmapUtil2.toRoundBitmap(response.getBitmap()));
                        // The downloaded avatar replaces the local cache so showHeadImg can show
                        // it on the next visit without a download.
                        AppFileUtils.getInstance().saveBitmap(PersonalCenterActivity.this, response.getBitmap(), fileName);
                    }else {
                        imgHead.setBackgroundDrawable(null);
                        imgHead.setBackgroundResource(R.drawable.head_new);
                    }
                }
            });
        }

        textName.setText(personInfo.getUserName());
        textAuthor.setText(personInfo.getUserType());
        textScore.setText(personInfo.getUserScore()+"分");

        dimenFlag = personInfo.getDimenFlag(); //二维码是否包含身份证号标识 0:包含，1：不包含
        // "0" selects the ID-included state; any other value, null included, selects not included.
        // A non-null flag also ends the extra profile query in sendQueryPersonQRCode.
        if("0".equals(dimenFlag)) {
            isSelectCode = true;
            imgCodeCheck.setBackgroundResource(R.drawable.person_select);
            textselectUse.setVisibility(View.GONE);
        } else {
            isSelectCode = false;
            imgCodeCheck.setBackgroundResource(R.drawable.person_unselect);
            textselectUse.setVisibility(View.VISIBLE);
        }
    }

    // 头像上传结果处理
    Handler hadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10000:
                    imgHead.setBackgroundDrawable(null);
                    // headBitmap was decoded from the cropped file before the upload started, so
                    // the new avatar shows without waiting for a download.
                    imgHead.setImageBitmap(BitmapUtil2.toRoundBitmap(headBitmap));
                    //保存图像到本地
                    AppFileUtils.getInstance().saveBitmap(PersonalCenterActivity.this, headBitmap, fileNameUser);
                    Toast.makeText(PersonalCenterActivity.this, "上传成功", Toast.LENGTH_LONG).show();
                    new RequestSender(PersonalCenterActivity.this, mHandler, PersonalCenterActivity.this);
                    // The profile is queried again so setData gets the new avatar path and
                    // downloads it into fileName.
                    sendQueryPersonalInfo();//上传后再查询信息保存
                    break;
                case 10001:
                    Toast.makeText(PersonalCenterActivity.this, "上传失败", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the avatar stays as it was.
        if(resultCode == Activity.RESULT_OK){
            Intent intent;
            switch (requestCode) {
                // A photo taken into fileName through the popup's URI goes to cropping; the crop
                // result returns as request 7.
                case 6://拍照
                    intent = new Intent(PersonalCenterActivity.this, CropImageActivity.class);
                    intent.putExtra("path", fileName);
                    startActivityForResult(intent, 7);
                    break;
                case 1://相册选取
                    if (data != null) {
                        Uri mUri = data.getData();
                        String picPath = null;
                        // A URI with an authority is looked up in the media provider's DATA
                        // column; without one, its path is used directly.
                        if (!TextUtils.isEmpty(mUri.getAuthority())) {
                            // Query the selected image from the media
                            // content provider.
                            Cursor cursor = getContentResolver()
                                    .query(mUri,
                                            new String[]{MediaStore.Images.Media.DATA},
                                            null, null, null);
                            if (cursor == null) {
                                Toast.makeText(PersonalCenterActivity.this,
                                        "图片没找到", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // An empty cursor or a missing column leaves picPath null.
                            if (cursor.moveToFirst()) {
                                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                if (dataIndex >= 0) {
                                    picPath = cursor.getString(dataIndex);
                                }
                            }
                            cursor.close();
                        } else {
                            picPath = mUri.getPath();
                        }

                        // On API 29 and later, scoped storage limits direct file paths, so the
                        // chosen image is copied to a temporary file and that path is used
                        // instead.
                        if(Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT){
                            picPath = ImageFileUtils.saveUriToTempFile(mUri);
                        }
                        intent = new Intent(PersonalCenterActivity.this, CropImageActivity.class);
                        intent.putExtra("path", picPath);
                        startActivityForResult(intent, 7);
                    }
                    break;
                case 7://裁剪完成，上传头像
                    if (data != null) {
                        // The crop screen returns the cropped file's path in the "path" extra; it
                        // is decoded and uploaded along with the user id from getUserId_2.
                        String pathFile = data.getStringExtra("path");
                        headBitmap = BitmapFactory.decodeFile(pathFile);
                        ImageUploadTask uploadTask = new ImageUploadTask(hadler, AppConstants.uploadUrl, pathFile, IpApplication.getInstance().getUserId_2(), IpApplication.getInstance().getUserId_2(), "1", "4");
                        // The result reaches hadler as message 10000 or 10001.
                        uploadTask.start();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 提交二维码是否包含身份证号的设置
     * @param flag
     */
    private void sendUpdateUserRealInfo(String flag){
        // Kept before sending so the failure branch of onPostHandle can resend the same flag.
        currentUserRealInfo = flag;
        Map<String, String> paramSet = new HashMap<String, String>();
        paramSet.put("dimenFlag", flag);
        httpManger.sendEncryptedRequest(2931, paramSet);
    }
    /**
     * 定时查询二维码是否变化
     */
    private Handler timeHandler = new Handler();
    /**
     * Each run sends one query; the next run is posted by the reply handling, so the loop goes on
     * only while replies keep coming.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
            sendQueryPersonQRCode();
        }
    };

    /**
     * 查询动态二维码
     */
    private void sendQueryPersonQRCode() {
        Map<String, String> paramSet = new HashMap<>();
        // Fixed query parameters plus the user id from getUserId_2; custom is sent as an empty
        // string.
        paramSet.put("qrType","T0100");
        paramSet.put("partnersCode","X0000");
        paramSet.put("userID", IpApplication.getInstance().getUserId_2());
        paramSet.put("custom","");
        httpManger.sendEncryptedRequest(2932, paramSet);
        // The profile is fetched alongside the QR code until a reply sets dimenFlag; after that,
        // refreshes fetch only the QR code.
        if (dimenFlag == null) {
            sendQueryPersonalInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the QR refresh loop and pending retries so no query is sent after the activity is gone.
        if (timeHandler != null) {
            // A null token removes every pending callback and message on this handler, covering
            // both the refresh runnable and the one-second retries.
            timeHandler.removeCallbacksAndMessages(null);
        }
    }
}
