/*
 * Shows a paged list of reports for the name and number passed in the intent, and opens a tapped
 * report by downloading its file and handing it to an external viewer. onCreate reads the extras
 * and asks for the first page, and onPostHandle passes action 2946 results to loadData. loadData
 * appends each page to listItem, rebuilds the adapter, sets the footer text and advances curIndex.
 * A tap on the footer or on the empty view requests the page that follows curIndex. An item tap
 * sends a download request whose result reaches cebxHandler, which fixes the file's permissions
 * and fires a VIEW intent, offering a reader download if none is installed.
 */
package com.ixlavik.intelligenceportal.activity.city.docreport;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter.DocReportDetailAdapter;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.city.DocReportDetailItem;
import com.ixlavik.intelligenceportal.model.city.DocReportDetailList;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocReportDetailNewActivity extends BaseActivity
                            implements
                                View.OnClickListener {

    /**
     * Sends the page queries; it is built with the base class's mHandler and this activity, and
     * action 2946 results are handled in onPostHandle.
     */
    private RequestSender httpManger;
    private RelativeLayout btn_left;
    private TextView titleName;
    private TextView text_tip;
    private LinearLayout linearSomthing;
    private LinearLayout linearNothing;
    private TextView footerHintText;
    /** 尾部视图 */
    private View moreView;
    private ListView listRecord;
    private String docName;
    private String docNum;
    /**
     * Count of items loaded so far, used both to pick the next page number and as the scroll
     * target for the newly loaded rows.
     */
    private int curIndex;
    private DocReportDetailAdapter docAdapter;
    /**
     * Holds every page loaded so far, in list order, so a ListView position below its size maps
     * straight to an item and position == size is the footer row.
     */
    private List<DocReportDetailItem> listItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docreportdetailnew);

        httpManger = new RequestSender(this, mHandler, this);

        Intent intent = getIntent();
        docName = intent.getStringExtra("DOC_NAME");
        docNum = intent.getStringExtra("DOC_NUM");
        listItem = new ArrayList<DocReportDetailItem>();
        // Starting from zero makes the first query ask for page 1.
        curIndex = 0;

        initRes();
        // Runs after initRes because the result handlers touch the views bound there.
        sendQueryMedicareByNameNew();

        updateStatusBar(findViewById(R.id.layout),getResources().getColor(R.color.titlebar_bgcolor),true);

    }

    private void initRes() {
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        titleName = (TextView) findViewById(R.id.text_title);
        listRecord = (ListView) findViewById(R.id.listRecord);
        linearSomthing = (LinearLayout) findViewById(R.id.linearSomthing);
        linearNothing = (LinearLayout) findViewById(R.id.linearNothing);
        text_tip = (TextView) findViewById(R.id.text_tip);

        titleName.setText("医检报告");
        btn_left.setOnClickListener(this);
        linearNothing.setOnClickListener(this);
        /** 初始化尾部加载缓冲view */
        moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
        footerHintText = (TextView) moreView
                .findViewById(R.id.xlistview_footer_hint_textview);
        footerHintText.setTextColor(getResources().getColor(R.color.mecolor));
        /** 点击尾部view刷新 */
        footerHintText.setOnClickListener(this);
        listRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tap on to the analytics tracker before the app's own handling.
                Tracker.onItemClick(parent, view, position, id);
                if (position != listItem.size()) {// 排除footerView
                    if (mPopupDialog != null && !mPopupDialog.isShowing()) {
                        mPopupDialog.show();
                    }
                    // A separate sender bound to cebxHandler, so the download result is delivered
                    // as message 508 to that handler rather than to onPostHandle.
                    RequestSender requestSender = new RequestSender(DocReportDetailNewActivity.this, cebxHandler, DocReportDetailNewActivity.this);
                    Map hashMap = new HashMap();
                    // The item's path is the only parameter the download request needs.
                    hashMap.put("filePath", listItem.get(position).getPath());
                    requestSender.sendDownloadRequest(hashMap);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.linearNothing:
            case R.id.xlistview_footer_hint_textview:
                // The footer and the empty view share the reload path; the footer is ignored once
                // it shows the all-loaded text, and otherwise it is removed first because loadData
                // or the error branch adds it again.
                if (v.getId() == R.id.xlistview_footer_hint_textview) {
                    if (footerHintText.getText().equals(getResources().getString(R.string.more_load_all))) {
                        return;
                    }
                    listRecord.removeFooterView(moreView);
                }

                sendQueryMedicareByNameNew();
                break;
            default:
                break;
        }
    }

    /**
     * 获取体检报告列表
     */
    private void sendQueryMedicareByNameNew() {
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map hashMap = new HashMap();
        hashMap.put("medinum", docNum);
        hashMap.put("name", docName);
        // Turns the loaded count into a 1-based page number, for example 0 gives 1, 30 gives 2 and
        // 60 gives 3; this only lines up when every earlier page held exactly 30 items.
        hashMap.put("index", String.valueOf(curIndex / 30 + 1));// 第几页,从1开始
        hashMap.put("pageSize", "30");// 每页几条
        httpManger.sendRequest(2946, hashMap);
    }

    @Override
    public void onPostHandle(int actionId, Object resultObj, boolean isSuccess, int errorCode, String errorMessage) {
        super.onPostHandle(actionId, resultObj, isSuccess, errorCode, errorMessage);
        // The loading dialog is closed on every outcome, success or failure, before the result is
        // handled.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (isSuccess) {
            switch (actionId) {
                case 2946:
                    loadData(resultObj);
                    break;
            }
        } else {
            switch (actionId) {
                case 2946:
                    // With a server message, an empty list shows a disabled "no data" view, while
                    // a non-empty list keeps its rows and gets its footer back so the user can tap
                    // it to retry.
                    if (errorMessage != null && !"".equals(errorMessage)) {
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                        if (listItem.isEmpty()) {
                            linearSomthing.setVisibility(View.GONE);
                            linearNothing.setVisibility(View.VISIBLE);
                            text_tip.setText("暂无数据");
                            linearNothing.setEnabled(false);
                        } else {
                            linearSomthing.setVisibility(View.VISIBLE);
                            linearNothing.setVisibility(View.GONE);
                            listRecord.addFooterView(moreView);
                        }
                    } else {
                        // With no message the failure is treated as a network error, and the empty
                        // view is enabled so that tapping it goes back through onClick and
                        // requests the page again.
                        linearSomthing.setVisibility(View.GONE);
                        linearNothing.setVisibility(View.VISIBLE);
                        text_tip.setText("网络异常\n请点击屏幕刷新");
                        linearNothing.setEnabled(true);
                    }
                    break;
                default:
                    if (errorMessage != null && !"".equals(errorMessage)) {
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    private void loadData(Object resultObj) {
        DocReportDetailList docList = (DocReportDetailList) resultObj;
        List<DocReportDetailItem> tmp = docList.getMedicareList();
        // Appends instead of replacing, so earlier pages stay in the list; if the combined list is
        // still empty, the visibility of the views is left as it was.
        listItem.addAll(tmp);
        if (listItem.size() != 0) {
            linearSomthing.setVisibility(View.VISIBLE);
            linearNothing.setVisibility(View.GONE);

            // A page of 30 or more rows suggests there is more to load; a shorter one is taken as
            // the last page, for example 12 rows sets the all-loaded text, which onClick then
            // ignores.
            if (tmp.size() >= 30) {
                listRecord.addFooterView(moreView);
                footerHintText.setText(getResources().getString(R.string.xlistview_footer_hint_normal));
            } else {
                listRecord.addFooterView(moreView);
                footerHintText.setText(getResources().getString(R.string.more_load_all));
            }

            // A new adapter over the whole list is set on every load, which resets the scroll
            // position, hence the setSelection call that follows.
            docAdapter = new DocReportDetailAdapter(this, listItem);
            listRecord.setAdapter(docAdapter);
            // Runs before curIndex is updated, so it scrolls to the first new row, for example row
            // 30 after the second page.
            listRecord.setSelection(curIndex);// 刷新到加载点数
            /** 更新当前索引 */
            curIndex = listItem.size();
        }
    }

    protected Handler cebxHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            // Only message 508 is handled; its obj is taken to be the local path of the downloaded
            // file.
            if (message.what == 508) {
                if (mPopupDialog != null && mPopupDialog.isShowing()) {
                    mPopupDialog.dismiss();
                }
                Intent intent = new Intent();
                try {
                    String filePath = (String) message.obj;
                    // Sets a flag shared through RegisterPrefs before the viewer is launched.
                    RegisterPrefs.flagB = true;
                    // Makes the file readable by other apps, because it is opened by an external
                    // activity through a file URI.
                    chmod("644", filePath);
                    Uri uri;
                    // Both branches build the same file URI; on API 24 and above the VM policy is
                    // replaced first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().build());
                        uri = Uri.fromFile(new File(filePath));
                    } else {
                        uri = Uri.fromFile(new File(filePath));
                    }

                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setDataAndType(uri, "application/x-cebx");
                    startActivity(intent);
                } catch (Exception e) {
                    boolean readerInstalled;
                    readerInstalled = isExistApk("com.founder.apabi.reader");
                    if (false == readerInstalled) {
                        makeDialogTips("0");
                    }
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs the system chmod command as a separate process and blocks until it exits; an interrupt
     * restores the thread's interrupt flag, the process is destroyed either way, and an
     * IOException is only logged.
     */
    public static void chmod(String permission, String path) {
        try {
            String command = "chmod " + permission + " " + path;
            Process process = Runtime.getRuntime().exec(command);
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                process.destroy();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-screen translucent prompt: OK opens the reader download link in whatever app handles
     * VIEW, and Cancel just closes it.
     */
    private void makeDialogTips(String upload) {
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(
                R.layout.tip_download_dialog, null);
        dialog.setContentView(view);
        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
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
                dialog.dismiss();
            }
        });
        dialog.show();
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
}
