/*
 * Shows a blocking privacy-consent screen in which the bracketed agreement title is coloured and
 * tappable, opening ProtocolActivity. The screen's display and each button choice are logged
 * through RecordManager. Accepting stores privacy_accepted as "true" in PreferenceStore and closes
 * the screen; refusing sends the task to the back and kills the process. Back presses are ignored,
 * so only the two buttons leave the screen.
 */
package com.ixlavik.intelligenceportal.activity.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.newregister.ProtocolActivity;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

public class PrivacyDialogActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout privacy_main;
    private TextView privacy_protocol;
    private RelativeLayout privacy_accept,privacy_refuse;

    private String content = "感谢您选择我的南京App!\n"
            + "我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《我的南京软件使用协议》内的所有条款，尤其是：\n"
            +"1.用户资料及保密等条款；\n"
            +"如您对以上协议有任何疑问，可以通过人工客服或智能客服与我们联系。您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。\n"
            +"如您同意以上协议内容，请点击“同意并继续”，开始使用我们的产品和服务！\n";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacydialog);



        privacy_main=findViewById(R.id.privacy_main);
        privacy_protocol=findViewById(R.id.privacy_protocol);
        privacy_accept=findViewById(R.id.privacy_accept);
        privacy_refuse=findViewById(R.id.privacy_refuse);
        // The span covers the title including both 《》 brackets; if either is missing, the range is
        // invalid, setSpan throws, and only the grey span stays applied.
        int start = content.indexOf("《");
        int end = content.indexOf("》")+1;

        SpannableString spannableString = new SpannableString(content);
        try {
            // The grey base colour for the whole text is set first, so the later link colour
            // overrides it within the title range.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")),0, content.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            //设置颜色
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#577af6")), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            //部分字体可点击
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    startActivity(new Intent(PrivacyDialogActivity.this, ProtocolActivity.class));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#577af6")); //设置文字颜色
                    ds.setUnderlineText(false); //去掉下划线
                    ds.clearShadowLayer();
                }
            }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        privacy_protocol.setText(spannableString);
        //开始响应点击事件
        privacy_protocol.setMovementMethod(LinkMovementMethod.getInstance());
        // 控制进行点击时去掉背景色块
        privacy_protocol.setHighlightColor(getResources().getColor(android.R.color.transparent));
        privacy_accept.setOnClickListener(this);
        privacy_refuse.setOnClickListener(this);
        // The background is registered but has no case in onClick, so taps on it are consumed and
        // do nothing.
        privacy_main.setOnClickListener(this);

        //增加 协议弹窗展示record
        RecordManager.getInstance(this).addOpenProtocol("00","00","-");
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the tracking library before it is handled.
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.privacy_accept:
                //增加点击事件 protocol_accept record
                RecordManager.getInstance(this).addClickProtocol("00","00","-","00");
                // The flag is stored as the string "true", so readers must compare it as a string.
                PreferenceStore
                        .getInstance(PrivacyDialogActivity.this)
                        .put("privacy_accepted", "true");
                finish();
                break;
            case R.id.privacy_refuse:
                //增加点击事件 protocol_refuse record
                RecordManager.getInstance(this).addClickProtocol("00","00","-","01");
                moveTaskToBack(true);
                // The app is moved to the back before the process is killed, so refusing closes
                // the whole app instead of returning to an earlier screen.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Swallows back presses so the screen cannot be dismissed without a choice.
        return;
    }
}
