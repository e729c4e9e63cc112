/*
 * Lets the user write a group notice, pick its recipients and a validity in hours, and post it to
 * the server. onCreate wires the views and caps the content at 500 characters. The publish button
 * checks the form and, when online, starts HttpPublishGroupNotice. That task signs the form fields
 * with MD5, encrypts them with AES, POSTs them, decrypts the reply and closes the screen on a
 * "success" result. Recipient ids come back from ChooseNoticePersonActivity under request code 1
 * and are kept in memberIds, whose size decides between sending "all" and sending an explicit
 * list.
 */
package cn.velnonia.workgroup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.switchbutton.GiftSwitch;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.AES;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.MD5;
import cn.velnonia.tools.NetWorkUtil;

import com.bytedance.applog.tracker.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseNoticeActivity extends RtxBaseActivity implements View.OnClickListener, View.OnTouchListener {
    private String groupId;
    private UserInfo self;
    private ImageView backIcon;
    private TextView titleName;
    private TextView rightTv;
    private EditText et_content;     //输入通知内容
    private EditText et_time;        //输入有效时间
    private RelativeLayout rl_choose_person;     //选择通知人员
    /**
     * Both default to true, so a notice asks for receipts and replies unless the user switches
     * them off; the listeners in initView keep them in step with the switches.
     */
    private boolean send_receipt = true, need_response = true;     //回执开关状态，回复开关状态
    private GiftSwitch gs_send_receipt;    //回执开关
    private GiftSwitch gs_need_response;   //回复开关
    private MD5 md5;      //加密工具类
    private AES aes;      //加密工具类
    private TextView tv_choose_person;   //选择通知人文本控件
    /**
     * Starts empty, so publishing is refused until a selection comes back; onActivityResult
     * replaces it as a whole, and it is passed to the chooser so it can show what is already
     * picked.
     */
    private ArrayList<String> memberIds = new ArrayList<String>();    //群成员id
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_notice);
        self = GpApplication.getInstance().selfInfo;
        groupId = getIntent().getStringExtra("groupId");
        md5 = new MD5();
        aes = new AES();
        initView();
        // et_content was already looked up in initView; this fetches the same view again before
        // attaching the length watcher.
        et_content = (EditText) findViewById(R.id.et_content);
        et_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Text over 500 characters, typed or pasted, is cut to its first 500 and the
                // cursor is moved to the end; setText fires onTextChanged again, but the length is
                // then 500, so it stops after one pass.
                if (s.length() > 500) {

                    et_content.setText(s.toString().substring(0, 500));
                    et_content.setSelection(500);
                    Toast.makeText(ReleaseNoticeActivity.this, "输入字数已达上限", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initView() {
        backIcon = (ImageView) findViewById(R.id.backIcon);
        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("发布通知");
        rightTv = (TextView) findViewById(R.id.rightTv);
        rightTv.setText("发布");
        et_content = (EditText) findViewById(R.id.et_content);
        // Lets the content box scroll by itself inside a scrolling parent; see onTouch.
        et_content.setOnTouchListener(this);
        et_time = (EditText) findViewById(R.id.et_time);
        rl_choose_person = (RelativeLayout) findViewById(R.id.rl_choose_person);
        gs_send_receipt = (GiftSwitch) findViewById(R.id.gs_send_receipt);
        gs_need_response = (GiftSwitch) findViewById(R.id.gs_need_response);
        tv_choose_person = (TextView) findViewById(R.id.tv_choose_person);
        backIcon.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        rl_choose_person.setOnClickListener(this);
        gs_send_receipt.setOnCheckedChangeListener(new GiftSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(boolean open) {
                send_receipt = open;
            }
        });
        gs_need_response.setOnCheckedChangeListener(new GiftSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(boolean open) {
                need_response = open;
            }
        });
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.backIcon) {
            finish();

        } else if (viewId == R.id.rl_choose_person) {
            // Request code 1 ties the reply to the branch in onActivityResult.
            Intent intent = new Intent(ReleaseNoticeActivity.this, ChooseNoticePersonActivity.class);
            intent.putExtra("groupId", groupId);
            intent.putStringArrayListExtra("memberIdsAdded", memberIds);
            startActivityForResult(intent, 1);

        } else if (viewId == R.id.rightTv) {
            // Checks run in order and stop at the first failure with a toast: at least 4
            // characters after trimming, a non-empty validity, a value from 1 to 500 hours, and at
            // least one recipient.
            if (et_content.getText().toString().trim().length()<4){
                makeTextShort("内容少于4字");
                return;
            }
            if (et_time.getText().toString().equals("")) {
                makeTextShort("请输入有效期");
                return;
            }
            // For example, "0" is rejected here, "501" by the next check, and "24" passes both.
            if (Integer.valueOf(et_time.getText().toString()) == 0) {
                makeTextShort("有效期不得为0小时");
                return;
            }
            if (Integer.valueOf(et_time.getText().toString()) > 500) {
                makeTextShort("有效期不得大于500小时");
                return;
            }
            if (memberIds.size() == 0) {
                makeTextShort("未选择通知人员");
                return;
            }

            String send_receipt_str, need_response_str;
            send_receipt_str = send_receipt ? "1" : "0";
            need_response_str = need_response ? "1" : "0";
            if (NetWorkUtil.isNetworkConn(mContext)) {
                //通知人员为群全成员
                if (GroupDao.getDBProxy(mContext).findGroupMemActive(groupId, self.getId()).size() == memberIds.size()) {
                    new HttpPublishGroupNotice(et_content.getText().toString(), send_receipt_str, need_response_str,
                            et_time.getText().toString()).execute();
                } else {
                    //通知人员为群部分成员
                    new HttpPublishGroupNotice(et_content.getText().toString(), memberIds, send_receipt_str, need_response_str,
                            et_time.getText().toString()).execute();
                }
            } else {
                makeTextShort("当前网络不可用");
            }


        }
    }

    /**
     * Runs one publish request. The dialog shows before the work, the network call and decryption
     * run on a background thread, and the reply is parsed back on the UI thread.
     */
    public class HttpPublishGroupNotice extends AsyncTask<Void, Integer, String> {
        private String notice_content;
        private String need_feedback;
        private String need_reply;
        private String notice_person = "";
        private String expire_hour;
        private ProgressDialog progressDialog;

        /**
         * Used when every active member is a recipient; notice_person becomes the literal "all".
         */
        public HttpPublishGroupNotice(String notice_content, String need_feedback, String need_reply, String expire_hour) {
            progressDialog = new ProgressDialog(ReleaseNoticeActivity.this);
            progressDialog.setCancelable(false);
            try {
                // The content is URL-encoded so that '&' or '=' in the text cannot break the form
                // string built later; if UTF-8 is unsupported, the raw text is kept.
                this.notice_content = URLEncoder.encode(notice_content, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                this.notice_content = notice_content;
            }
            this.need_feedback = need_feedback;
            this.need_reply = need_reply;
            this.expire_hour = expire_hour;
            this.notice_person = "all";
        }

        public HttpPublishGroupNotice(String notice_content, ArrayList<String> notice_person, String need_feedback,
                                      String need_reply, String expire_hour) {
            progressDialog = new ProgressDialog(ReleaseNoticeActivity.this);
            progressDialog.setCancelable(false);
            try {
                this.notice_content = URLEncoder.encode(notice_content, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                this.notice_content = notice_content;
            }
            this.need_feedback = need_feedback;
            this.need_reply = need_reply;
            this.expire_hour = expire_hour;
            // Joins ids with '|' and no trailing separator, e.g. ["a1","b2","c3"] gives
            // "a1|b2|c3"; an empty list leaves the field as "".
            for (int i = 0; i < notice_person.size(); i++) {
                if (i == notice_person.size() - 1) {
                    this.notice_person += notice_person.get(i);
                } else {
                    this.notice_person += (notice_person.get(i) + "|");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Fields are joined in alphabetical key order; the sign computed next covers this
            // exact string, so any change to order, keys or values changes the signature.
            String requestList = "expire_hour=" + expire_hour + "&group_id=" + groupId + "&need_feedback="
                    + this.need_feedback + "&need_reply=" + this.need_reply + "&notice_content=" + notice_content
                    + "&notice_person=" + notice_person +
                    "&request_time=" + CommonUtil.getNowStringTime()+ "&request_userid=" + GpApplication.getInstance().selfInfo.getId() +
                    "&user_id=" + GpApplication.getInstance().selfInfo.getId();
            // The signature is the MD5 of the whole query plus "|" and a fixed suffix, appended as
            // the last field.
            requestList = requestList + "&sign=" + md5.Md5(requestList + "|" + "SIGN_SALT_PLACEHOLDER");

            String body = "";
            try {
                // The complete form, sign included, is AES-encrypted into the body; if the UTF-8
                // conversion fails, body stays "".
                body = aes.encrypt(requestList.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String findUrl = GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/api/publishGroupNotice";
            // The encrypted payload is sent with the text "and" placed in front of it.
            body = "and" + body;
            System.out.println(body);
            String str = "";
            HttpURLConnection con = null;
            InputStream in = null;
            try {
                URL url = new URL(findUrl);
                con = (HttpURLConnection) url
                        .openConnection();
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.setUseCaches(false);
                con.setInstanceFollowRedirects(true);
                con.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                con.setConnectTimeout(10000);
                con.connect();
                DataOutputStream out = new DataOutputStream(
                        con.getOutputStream());

                try {
                    out.writeBytes(body);
                    out.flush();
                } finally {
                    out.close();
                }

                // Reads the reply byte by byte into a buffer, decodes it with the platform default
                // charset and then AES-decrypts it. If decrypt throws, str keeps the raw reply; an
                // earlier exception leaves it "". The finally block closes the stream and the
                // connection either way.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                in = con.getInputStream();
                int ch;
                while ((ch = in.read()) != -1) {
                    bos.write(ch);
                }

                str = new String(bos.toByteArray());
                System.out.println(str);
                str = aes.decrypt(str);
                System.out.println(str);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.cancel();
            // An empty reply means the request failed. A JSON reply with result "success" closes
            // the screen, any other result shows the server's reason, and bad JSON or a missing
            // key shows the generic failure toast.
            if (result != null && !"".equals(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getString("result").equals("success")) {
                        makeTextShort("发布成功");
                        finish();
                    } else {
                        String reason = json.getString("reason");
                        makeTextShort(reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    makeTextShort("发布失败");
                }
            } else {
                makeTextShort("发布失败");
            }
        }

    }

    /**
     * Required by the base class; this screen handles no messages.
     */
    @Override
    public void processMessage(Message msg) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Replaces the whole selection with the chooser's list; the label changes only
                // when at least one person was chosen, so an empty result keeps the previous label
                // text.
                memberIds = data.getStringArrayListExtra("memberIds");
                if (memberIds.size() > 0) {
                    tv_choose_person.setText("选择通知人员(已选择" + memberIds.size() + "人)");
                }
            }
        }
    }

    // 内容可滚动时，让EditText自己处理滑动，抬起后交还给父控件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the content box can scroll, the parent is told not to intercept the gesture, and
        // on ACTION_UP interception is allowed again. Returning false lets the EditText still
        // handle the event itself.
        if (v.getId() == R.id.et_content) {
            if (canVerticalScroll(et_content)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return false;
    }

    //scrollview嵌套EditText的问题：滑动EditText时，上下滑动失效，只能左右滑动
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // Equal content and visible heights leave nothing to scroll. A negative difference, where
        // the content is shorter than the box, also ends up false below when scrollY is 0.
        if(scrollDifference == 0) {
            return false;
        }

        // True when already scrolled down or not yet at the bottom. For example, content of 800px
        // in a 300px view gives a difference of 500: scrollY 0 returns true since 0 < 499, and
        // scrollY 499 returns true through scrollY > 0.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }
}
