/*
 * Checks a person's name against an identity card number through a server request. The submit
 * handler validates both fields, saves them to search history, sends them encrypted and shows the
 * inherited waiting dialog. onPostHandle then closes that dialog and reports the server's status
 * in a result dialog. Earlier entries come back as autocomplete suggestions from the same history
 * keys, and the number field uses a custom keyboard. Leaving by the title bar button or the back
 * key records the module exit before closing.
 */
package com.ixlavik.intelligenceportal.activity.city;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.components.UnCompletedDialog;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.utils.history.SearchHistory;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal_demo.idckeyboard.IdcKeyboardHelper;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 描述：身份证验证
 */

public class IdQueryActivity extends BaseActivity {

    private RelativeLayout btn_left;
    private AutoCompleteTextView name_edit;
    private AutoCompleteTextView id_car_num_edit;
    private Button submit;
    private TextView page_title;

    private String name;// 姓名
    private String idCarNum;// 身份证号码
    public static final String SER_KEY = "com.ixlavik.intelligenceportal.activity.city.ser";

    /** 网络请求类 */
    RequestSender http;
    private IdcKeyboardHelper idcKeyboardUtil;// 数字键盘对象

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_id_query);
        page_title = (TextView) findViewById(R.id.text_title);
        page_title.setText("身份证验证");
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Called with false and the module key cssfzcx, as onBackPressed also does, before
                // finishing.
                RecordManager.getInstance(IdQueryActivity.this).addModuleInOrOut(false, "cssfzcx",
                        "", "");
                finish();
            }
        });
        name_edit = (AutoCompleteTextView) findViewById(R.id.name_edit);
        id_car_num_edit = (AutoCompleteTextView) findViewById(R.id.id_car_num_edit);

        idcKeyboardUtil =new IdcKeyboardHelper(IdQueryActivity.this);
        // Connects the custom keyboard to the number field.
        idcKeyboardUtil.attachTo(id_car_num_edit);
        submit = (Button) findViewById(R.id.btn_submit);

        // Created once and reused for every submit.
        http = new RequestSender(getApplicationContext(), mHandler, this);

        
        // A threshold of 1 makes suggestions appear after the first typed character.
        name_edit.setThreshold(1);
        id_car_num_edit.setThreshold(1);
        name_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The history adapter is rebuilt on each tap, so entries saved by the latest
                // submit appear. The submit handler writes to the same name key.
                name_edit.setAdapter(SearchHistory.getInstance(IdQueryActivity.this).createAdapter(
                        "QuerySfzUserName", "QuerySfzUserNameSize"));
            }
        });
      
        id_car_num_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                id_car_num_edit.setAdapter(SearchHistory.getInstance(IdQueryActivity.this)
                        .createAdapter("QuerySfzUserNum",
                                "QuerySfzUserNumSize"));
            }
        });

       

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                name = name_edit.getText().toString().trim();
                idCarNum = id_car_num_edit.getText().toString().trim();
                // Accepts 15 or 18 characters: 14 or 17 digits followed by one digit or a letter
                // of either case. matches() needs the whole string, so 17 digits then X passes,
                // while 16 characters fail both branches.
                String reg = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";
                Pattern pattern = Pattern.compile(reg);
                Matcher matcher = pattern.matcher(idCarNum);
                // The checks run in order, so only the first problem is shown: empty name, then
                // empty number, then format.
                if ("".equals(name)) {
                    Toast.makeText(IdQueryActivity.this, "请输入姓名！", Toast.LENGTH_SHORT).show();
                } else if ("".equals(idCarNum)) {
                    Toast.makeText(IdQueryActivity.this, "请输入身份证号！", Toast.LENGTH_SHORT).show();
                } else if (!matcher.matches()) {
                    Toast.makeText(IdQueryActivity.this, "身份证号格式不正确", Toast.LENGTH_SHORT).show();
                }

                else {
                    // History is saved only after validation passes, and before the request is
                    // sent.
                    SearchHistory.getInstance(IdQueryActivity.this).saveSearchRecord(
                            "QuerySfzUserName", name);
                    SearchHistory.getInstance(IdQueryActivity.this).saveSearchRecord(
                            "QuerySfzUserNum", idCarNum);
                    Map<String, String> reqParams = new HashMap<String, String>(2);
                    reqParams.put("name", name);
                    reqParams.put("idCardNumber", idCarNum);
                    // Request 8885 carries both fields encrypted. The inherited popup is shown
                    // while waiting, if it exists and isn't already showing.
                    http.sendEncryptedRequest(8885, reqParams);
                    if (mPopupDialog != null && !mPopupDialog.isShowing()) {
                        mPopupDialog.show();

                    }
                }
            }
        });

        //分享
        ShareHelper.getInstance().bindShareButton(IdQueryActivity.this, "cssfzcx");
        
        // With no network at start, a tip is shown whose OK closes the activity.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            makeDialogTips(getResources().getString(R.string.bind_hasnonettip), true);
        }
        updateStatusBar(this.findViewById(R.id.layout), this.getResources().getColor(
                R.color.titlebar_bgcolor), true);
    }

    // 弹出提示框
    private void makeDialogTips(String tip, final boolean finishOnOk) {
        // A full-screen translucent dialog that neither back nor an outside touch can dismiss, so
        // only its OK area closes it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View newView = inflater.inflate(R.layout.union_tip_window, null);
        // A semi-transparent black layer behind the tip.
        newView.setBackgroundColor(0xb0000000);

        dialog.setContentView(newView);
        dialog.setCancelable(false);
        TextView textTips = (TextView) newView.findViewById(R.id.textTips);
        RelativeLayout relateOk = (RelativeLayout) newView.findViewById(R.id.relateOk);
        textTips.setText(tip);
        relateOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Tracker.onClick(arg0);
                // finishOnOk chooses between leaving the page (no network) and just closing the
                // tip (failed request).
                if (finishOnOk) {
                    finish();
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /* 请求结果回调 */
    @Override
    public void onPostHandle(int requestCode, Object returnBean, boolean isOk, int errorCode) {
        super.onPostHandle(requestCode, returnBean, isOk, errorCode);
        // The waiting dialog is closed on success and on failure alike.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (isOk) {
            // On success the result is cast to JSONObject. Status "0" reports a match, and any
            // other value shows the not-registered text. A missing status throws JSONException,
            // which is printed, and no dialog appears.
            JSONObject json = (JSONObject) returnBean;
            try {
                String status = json.getString("status");

                if ("0".equals(status)) {
                    UnCompletedDialog dialog = UnCompletedDialog.newInstance("验证结果", "此身份证信息正确！");

                    dialog.show(getSupportFragmentManager(), "UnCompletedDialog");
                } else {
                    UnCompletedDialog dialog = UnCompletedDialog.newInstance("验证结果",
                            "南京已登记的人口中，暂无此人信息。");

                    dialog.show(getSupportFragmentManager(), "UnCompletedDialog");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // For a failed request the tip only dismisses, so the user can submit again.
            makeDialogTips(getResources().getString(R.string.bind_companylisterrortip), false);
        }
    }

    @Override
    public void onBackPressed() {
        // Records the same exit as the title bar button, then runs the normal back handling.
        RecordManager.getInstance(this).addModuleInOrOut(false, "cssfzcx", "", "");
        super.onBackPressed();
    }

}
