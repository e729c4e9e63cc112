/*
 * Shows one exam paper in a WebView. The URL joins the gp_boc_base string resource, the exam's
 * getLedgeId from the GeneralInit extra, and the id of the signed-in user that initView reads from
 * GpApplication. initView must therefore run before the URL is built. Leaving through the back
 * icon or the back key always sets RESULT_OK before finishing.
 */
package cn.velnonia.workgroup;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.GeneralInit;
import cn.velnonia.data.infos.UserInfo;

import com.bytedance.applog.tracker.Tracker;

public class ExamInfoActivity extends RtxBaseActivity implements View.OnClickListener {
    private ImageView backIcon;
    private TextView titleName;
    private WebView webView;
    private GeneralInit exam;
    private UserInfo self;
    private UserInfoDao userInfoDao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_exam_info);
        initView();
        addListener();
        // setWebView turns JavaScript on before the page loads. File access is then disabled and
        // three named bridge objects are removed from the page's script scope.
        setWebView();
        // The GeneralInit extra must be present, because exam and self are dereferenced
        // unconditionally when the URL is built below.
        exam = (GeneralInit) getIntent().getSerializableExtra("GeneralInit");
        webView.getSettings().setAllowFileAccess(false);//防止攻击
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.loadUrl(GpApplication.getInstance().context.getString(R.string.gp_boc_base) + "/BOC_ADM/PaperServlet?exam_id="+exam.getLedgeId()+"&user_id="+self.getId());
    }

    private void initView() {
        backIcon = (ImageView) findViewById(R.id.backIcon);
        titleName = (TextView) findViewById(R.id.titleName);
        webView = findViewById(R.id.webview);
        titleName.setText(getResources().getString(R.string.gp_exam_info));
        userInfoDao = UserInfoDao.getDBProxy(mContext);
        self = GpApplication.getInstance().selfInfo;
    }

    private void addListener() {
        backIcon.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        //设置webView背景色
        webView.setBackgroundColor(Color.parseColor("#FAFAFA"));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        int id = view.getId();
        switch (id) {
            case R.id.backIcon:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
    @Override
    public void processMessage(Message msg) {
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_OK, and false is returned for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return false;
    }
}
