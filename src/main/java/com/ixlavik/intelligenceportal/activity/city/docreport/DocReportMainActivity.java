/*
 * Search form for the reports: the search button checks that both name and number are filled in,
 * saves the name to search history, and opens the paged list screen with both values as extras.
 * onPostHandle also handles actions 306 and 307. A 306 result is kept in medicCare and then either
 * sent on as action 307 with its path, when the isRemember preference is "1", or used to open
 * DocReportDetailActivity at once. Success and failure of 307 both still end in opening that
 * activity. Before opening it the code checks for the reader package; when it is missing, a prompt
 * appears whose cancel button opens the activity anyway.
 */
package com.ixlavik.intelligenceportal.activity.city.docreport;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.components.UnCompletedDialog;
import com.ixlavik.intelligenceportal.model.city.docreport.MedicCare;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.history.SearchHistory;

import java.util.HashMap;
import java.util.Map;

/**
 * 医检报告查询
 */
public class DocReportMainActivity extends BaseActivity implements
        View.OnClickListener {

    private RelativeLayout btn_left;
    /**
     * Link to DocReportSettingActivity, hidden in initView unless the real-name state is "0".
     */
    private TextView text_setting;
    private TextView titleName;
    private AutoCompleteTextView name_report;//姓名输入框
    private EditText report_num;
    private Button report_search;
    private RequestSender http;
    /**
     * Set from the 306 result and read again by the 307 handlers and the prompt's cancel button,
     * which need it to have been set first.
     */
    private MedicCare medicCare;
    private Context context;
    private Intent intent;
    /**
     * These keys match the extras read by DocReportDetailNewActivity.
     */
    public static final String DOC_NAME = "DOC_NAME";
    public static final String DOC_NUM = "DOC_NUM";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_docreport_search);

        context = this;
        intent = getIntent();
        http = new RequestSender(this, mHandler, this);
        initView();
        setListener();


        updateStatusBar(findViewById(R.id.layout),getResources().getColor(R.color.titlebar_bgcolor),true);

    }

    private void initView() {

        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        titleName = (TextView) findViewById(R.id.text_title);

        report_search = (Button) findViewById(R.id.report_search);
        name_report = (AutoCompleteTextView) findViewById(R.id.name_report);
        report_num = (EditText) findViewById(R.id.report_num);
        text_setting = (TextView) findViewById(R.id.text_setting);

        titleName.setText("医检报告");
        // INVISIBLE rather than GONE keeps the title bar layout the same when the link is hidden.
        if(!"0".equals(IpApplication.getInstance().getRealNameState())){
            text_setting.setVisibility(View.INVISIBLE);
        }

        name_report.setThreshold(1);//设置输入一个字符 提示
        // The history adapter is rebuilt on each tap of the field, so names saved since the last
        // tap show up; the two keys must match those used by saveSearchRecord.
        name_report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                name_report.setAdapter(SearchHistory.getInstance(DocReportMainActivity.this).createAdapter("DocReportName","DocReportNameSize"));
            }
        });
        /** 绑定分享按钮*/
        ShareHelper.getInstance().bindShareButton(this ,"csxjbg");

    }

    private void setListener() {
        btn_left.setOnClickListener(this);
        report_search.setOnClickListener(this);
        text_setting.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.text_setting:
                startActivity(new Intent(DocReportMainActivity.this,
                        DocReportSettingActivity.class));
                break;
            case R.id.report_search:

                // Only exact empty strings are rejected; the input is not trimmed, so a name made
                // only of spaces passes.
                if (name_report.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入您的姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (report_num.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入医检单号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saved under the same key the adapter reads, so this name is suggested on later
                // visits.
                SearchHistory.getInstance(this).saveSearchRecord("DocReportName",name_report.getText().toString());
                Intent intent = new Intent(DocReportMainActivity.this,
                        DocReportDetailNewActivity.class);
                // Both values are sent as typed, with no trimming or format check.
                intent.putExtra(DOC_NAME, name_report.getText().toString());
                intent.putExtra(DOC_NUM, report_num.getText().toString());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostHandle(int actionId, Object resultObj, boolean isSuccess,
                             int errorCode) {
        super.onPostHandle(actionId, resultObj, isSuccess, errorCode);

        // The loading dialog is closed before any result is handled, whether it succeeded or
        // failed.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }

        if (isSuccess) {
            switch (actionId) {
                case 306:
                    medicCare = (MedicCare) resultObj;
                    // A null result on a successful 306 is reported as a failed query.
                    if (medicCare != null) {
                        String isRemember = (String) PreferenceUtil.getValue(
                                context, "String", "isRemember");
                        // Only the exact stored value "1" triggers the 307 upload first; a missing
                        // or other value opens the report directly.
                        if (!PreferenceUtil.isEmpty(isRemember) && "1"
                                .equals(isRemember)) {
                            Map hashMap = new HashMap();
                            hashMap.put("path", medicCare.getPath());
                            http.sendRequest(307, hashMap);
                        } else {
                            if (!isExistApk("com.founder.apabi.reader")) {
                                makeDialogTips("0");
                            } else {
                                Intent intent = new Intent(context,
                                        DocReportDetailActivity.class);
                                intent.putExtra("medicCare", medicCare);
                                startActivity(intent);
                            }
                        }
                    } else {
                        Toast.makeText(context, "查询失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 307:
                    Toast.makeText(this, "上传云盘成功", Toast.LENGTH_SHORT).show();
                    // On 307 success the report is opened using the medicCare kept from the 306
                    // step.
                    if (!isExistApk("com.founder.apabi.reader")) {
                        makeDialogTips("0");
                    } else {
                        Intent intent = new Intent(context,
                                DocReportDetailActivity.class);
                        intent.putExtra("medicCare", medicCare);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (actionId) {
                case 306:
                    // A failed 306 is shown as a wrong name or number, whatever the error code.
                    UnCompletedDialog.newInstance("查询失败",
                            "姓名或医检单号错误，请重新输入。").show(
                            getSupportFragmentManager(), "UnCompletedDialog");
                    break;
                case 307:
                    Toast.makeText(context, "上传云盘失败", Toast.LENGTH_SHORT).show();
                    // Even after a failed 307 the report can still be opened, and "1" makes the
                    // prompt's cancel button add the upload extra.
                    if (medicCare != null) {
                        if (!isExistApk("com.founder.apabi.reader")) {
                            makeDialogTips("1");
                        } else {
                            Intent intent = new Intent(context,
                                    DocReportDetailActivity.class);
                            intent.putExtra("medicCare", medicCare);
                            startActivity(intent);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns true only when PackageManager has info for the package; NameNotFoundException is
     * logged and leaves info null, giving false.
     */
    private boolean isExistApk(String packageName) {
        PackageManager pm = getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * upload is "1" only when the prompt follows a failed 307, and "0" otherwise.
     */
    private void makeDialogTips(final String upload) {
        final Dialog dialog = new Dialog(context,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(
                R.layout.tip_download_dialog, null);
        dialog.setContentView(view);
        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        // OK closes the prompt and sends the user to the reader download link instead of opening
        // the report.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dialog.dismiss();
                Uri uri = Uri.parse("https://gdown.baidu.com/data/wisegame/6e0101a39f0e1e0b/ApabiReader_36.apk");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Cancel still opens the report without the reader installed, carrying medicCare
                // from the 306 step.
                Intent intent = new Intent(context,
                        DocReportDetailActivity.class);
                intent.putExtra("medicCare", medicCare);
                // An int extra of 1 is added only after a failed 307; otherwise no upload extra is
                // set.
                if ("1".equals(upload)) {
                    intent.putExtra("upload", 1);
                }
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
