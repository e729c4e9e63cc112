/*
 * Lets the user enter a web address, fetches the page and shows a preview of its title, opening
 * text and one image, then returns that preview to the caller as an activity result. Pressing the
 * analyse button adds a scheme if one is missing, shows the progress dialog and starts
 * RequestTask. RequestTask parses the page with Jsoup on a background thread, then fills the
 * preview views and linkUrl on the UI thread. The send label returns a result only once linkUrl
 * holds a finished preview. Failures post message 3023, which processMessage turns into a toast.
 */
package cn.velnonia.workgroup;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.ui.ForUserDialog;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.CommonUtil;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SendLinkActivity extends RtxBaseActivity implements View.OnClickListener {

    private ImageView backIcon;
    private TextView titleName;
    private TextView rightTv;
    private EditText link_edit;
    private TextView tv_linkTitle;
    private TextView tv_linkContent;
    private ImageView iv_linkImage;

    private Button startAnalyse;
    private ForUserDialog userDialog;

    private String info;
    private UserInfo self;
    private UserInfoDao userInfoDao;

    /**
     * Holds the preview as title, image address, text and page address joined by '┼'. Null means
     * no parse has finished, and a tap on send then does nothing.
     */
    private String linkUrl;
    /**
     * onClick shows this dialog and RequestTask dismisses it on every outcome: empty page, success
     * or exception.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_send_link);

        progressDialog = new ProgressDialog(this);
        initView();
        addListener();

    }

    private void initView() {
        userInfoDao = UserInfoDao.getDBProxy(mContext);
        self = GpApplication.getInstance().selfInfo;

        titleName = (TextView) findViewById(R.id.titleName);
        rightTv = (TextView) findViewById(R.id.rightTv);
        backIcon = (ImageView) findViewById(R.id.backIcon);
        link_edit = (EditText) findViewById(R.id.link);
        startAnalyse = (Button) findViewById(R.id.gp_agree);
        tv_linkTitle = (TextView) findViewById(R.id.gp_notice_title);
        tv_linkContent = (TextView) findViewById(R.id.gp_notice_content);
        iv_linkImage = (ImageView) findViewById(R.id.id_file_image);

        titleName.setText("发链接");
        rightTv.setText("发送");
        // Send starts unclickable and becomes clickable when RequestTask publishes a preview.
        rightTv.setClickable(false);
    }

    @SuppressLint("NewApi")
    private void addListener() {
        backIcon.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        startAnalyse.setOnClickListener(this);
    }

    private void hideKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(link_edit.getWindowToken(), 0);
    }

    @Override
    public void processMessage(Message msg) {
        // 3023 is the code RequestTask posts when the page has no text or the fetch or parse
        // throws.
        if (3023 == msg.what) {
            makeTextShort("解析网页失败");
        }
    }


    /**
     * Returns null if the request throws; otherwise returns the body with entities of 1 to 10
     * letters (such as "&nbsp;") and all tags removed. Numeric entities such as "&#160;" do not
     * match the pattern and are kept.
     */
    public static String createhttpClient(String url, String param) {
        String result = null;
        HttpClient client = new HttpClient();
        PostMethod myPost = new PostMethod(url);
        try {
            client.executeMethod(myPost);
            result = myPost
                    .getResponseBodyAsString();
            // The body string is turned back into its ISO-8859-1 bytes, and those bytes are
            // decoded again as gb2312.
            result = new String(result.getBytes("ISO-8859-1"), "gb2312");
            // strip HTML entities and tags
            result = result.replaceAll("\\&[a-zA-Z]{1,10};", "").replaceAll(
                    "<[^>]*>", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.backIcon) {
            hideKeyBoard();
            finish();
        } else if (v.getId() == R.id.gp_agree) {
            // Trimming makes input of only whitespace count as empty.
            String link = link_edit.getText().toString().trim();
            if ("".equals(link) || link == null) {
                makeTextShort("请输入链接地址");
                return;
            }
            progressDialog.setMessage("正在解析网页内容...");
            progressDialog.show();

            if (!link.startsWith("http://") && !link.startsWith("https://")) {
                link = "http://" + link;
            }

            // Cleared before each parse, so send cannot return the previous preview while this
            // parse runs or after it fails.
            linkUrl = null;
            // The empty UserInfo array only fills the varargs parameter, and doInBackground never
            // reads it.
            new RequestTask(link).execute(new UserInfo[0]);
        } else if (v.getId() == R.id.rightTv) {
            if (linkUrl == null) {
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("link", linkUrl);
            // Result code 3022 carries the joined preview string in the "link" extra.
            setResult(3022, intent);
            finish();
        }
    }

    /**
     * Fetches and parses on a background thread. The Boolean result is true on every path, so
     * failure is reported only through message 3023.
     */
    class RequestTask extends AsyncTask<UserInfo, Integer, Boolean> {
        String _url = "";

        RequestTask(String url) {
            this._url = url;
        }

        protected Boolean doInBackground(UserInfo... su) {
            try {
                // Jsoup sends a GET request with a 3000 ms timeout, and any network or parse error
                // lands in the catch blocks below.
                Document doc = Jsoup.connect(_url).timeout(3000).get();

                String title = doc.title();
                String text = doc.text();

                String img = "";

                // A page with no visible text counts as a failure and gets no preview.
                if ("".equals(doc.text())) {
                    progressDialog.dismiss();

                    Message msg = Message.obtain();
                    msg.what = 3023;
                    sendMessage(msg);
                } else {
                    // Copies of the title at the start of the body text are removed before the
                    // cuts to 50 characters of text and 30 of title.
                    text = urltext(text, title);

                    if (text.length() > 50) {
                        text = text.substring(0, 50);
                    }

                    if (title.length() > 30) {
                        title = title.substring(0, 30);
                    }

                    // Each img element gives its src, or its data-src when src is blank. Elements
                    // where both are blank are skipped.
                    Elements element = doc.select("img");
                    if (element.size() > 0) {

                        List<String> imgs = new ArrayList<String>();
                        for (int j = 0; j < element.size(); j++) {
                            String src = element.get(j).attr("src");

                            String datasrc = element.get(j).attr("data-src");

                            if ("".equals(src.trim())) {
                                if (!"".equals(datasrc.trim())) {
                                    imgs.add(datasrc);
                                }
                            } else {
                                imgs.add(src);
                            }
                        }

                        // With two or more candidates the second is used, so three images give
                        // imgs.get(1). A single image gives imgs.get(0).
                        if (imgs.size() > 1) {
                            img = imgs.get(1);
                        } else if (imgs.size() > 0) {
                            img = imgs.get(0);
                        }

                        // An image address longer than 150 characters leaves the preview without
                        // an image.
                        if (img.length() > 150) {
                            img = "";
                        } else {
                            if (img.startsWith("//")) {
                                img = "http:" + img;
                            } else if (img.startsWith("/")) {
                                img = new URL(new URL(doc.location()), img).toString();
                            } else if (!img.startsWith("http://") && !img.startsWith("https://")) {
                                img = new URL(new URL(doc.location()), img).toString();
                            }
                        }
                    }

                    // Final copies let the UI runnable read the values that were computed here.
                    final String fTitle = title;
                    final String fText = text;
                    final String fImg = img;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_linkTitle.setText(fTitle);

                            tv_linkContent.setText(fText);

                            ImageLoader.getInstance().displayImage(fImg, iv_linkImage,
                                    CommonUtil.Linkoptions);

                            // Set on the UI thread together with the views and the clickable flag,
                            // so send only ever sees a complete preview. An empty image gives two
                            // separators side by side.
                            linkUrl = fTitle + "┼" + fImg + "┼" + fText + "┼" + _url;

                            rightTv.setClickable(true);
                        }
                    });

                    progressDialog.dismiss();

                    SendLinkActivity.this.hideKeyBoard();
                }

            } catch (IOException e) {
                progressDialog.dismiss();
                e.printStackTrace();

                Message msg = Message.obtain();
                msg.what = 3023;
                sendMessage(msg);
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();

                Message msg = Message.obtain();
                msg.what = 3023;
                sendMessage(msg);
            }
            return true;
        }
    }

    /**
     * Removes repeated leading occurrences of the given prefix from the text.
     */
    public String urltext(String text, String string) {
        // Example: text "AbAbxyz" with prefix "Ab" recurses twice and returns "xyz". A blank
        // prefix returns the text unchanged, which also ends the recursion.
        String text_url = "";
        if (string.trim().length() > 0 && text.trim().startsWith(string.trim())) {
            text = text.substring(string.length(), text.length());
            text_url = urltext(text, string);
        } else {
            text_url = text;
        }
        return text_url;
    }
}
