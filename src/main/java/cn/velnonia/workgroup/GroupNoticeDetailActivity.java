/*
 * Shows the detail of one group notice and lets users reply to it. onCreate reads the notice,
 * publisher and group IDs from the launching Intent, then starts HttpQueryGroupNoticeDetailInfo,
 * whose onPostExecute fills the text views and refills the shared replyInfos list drawn by
 * GNReplyAdapter, with GNReply2Adapter nested in each row for replies to that reply. Replies to
 * the notice ("R"), replies to a chosen reply ("RR") and switching reminders off ("NR") go through
 * MarsServiceProxy, and each successful reply starts a fresh detail fetch. A viewer who is not the
 * publisher gets the reply bar, and the local notice row is deleted with message 3035 sent once no
 * reply is needed; the publisher gets the read statistics link and the reminder button instead.
 */
package cn.velnonia.workgroup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.MyListView;
import cn.velnonia.custom.ui.RoundAngleImageView;
import cn.velnonia.data.infos.ReplyInfo;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_QueryGroupNotice_TaskWrapper;
import cn.velnonia.tools.AES;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DatabaseHelper;
import cn.velnonia.tools.MD5;
import cn.velnonia.tools.NetWorkUtil;

import com.bytedance.applog.tracker.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupNoticeDetailActivity extends RtxBaseActivity implements OnClickListener {

    private DatabaseHelper databaseHelper;
    private UserInfo self;
    private TextView titleName;
    private ImageView backIcon;
    private ScrollView scrollView;
    private TextView tv_gn_content;
    private MyListView listView_reply;   // 回复信息
    private GNReplyAdapter gnReplyAdapter;
    /**
     * The same list instance is handed to GNReplyAdapter, so onPostExecute must clear and refill
     * it in place and call notifyDataSetChanged; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<ReplyInfo> replyInfos = new ArrayList<>();

    /**
     * Read from the local database in onCreate for this user and notice: "0" clears the local
     * notice as soon as a non-publisher opens it, "1" clears it only after that user's first
     * reply.
     */
    private String needReply;
    private Button bt_reply;  // 回复群组通知
    private Button bt_reply2; // 回复群组通知评论
    private String noticeId;
    private String publisherId;
    private String groupId;
    private TextView tv_name_and_time;
    private TextView tv_see_num;    //已读人数
    private TextView tv_unsee_num;  //未读人数
    private TextView tv_reply_num;  //评论数量
    private RelativeLayout rl_see_more;   //查看更多
    private View view_line;
    private Button bt_no_notice;
    private LinearLayout ll_reply;
    private LinearLayout ll_reply2reply;
    private View view_line2;
    private ProgressDialog progressDialog;
    private EditText et_reply;
    private EditText et_reply2;
    /**
     * The reply picked through a row's reply link in GNReplyAdapter; bt_reply2 sends its reply ID
     * with "RR" and does nothing while this is still null.
     */
    private ReplyInfo mReplyInfo;
    private PopupWindow mPopWindow;
    private InputMethodManager imm;

    /**
     * Overrides the base hook with no action, so messages routed to this activity are ignored.
     */
    @Override
    public void processMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice_detail);
        // Not cancelable by the user; the reply buttons show it, and it is closed either by
        // onPostExecute of the detail fetch that follows a success or by onError.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        databaseHelper = GpApplication.getInstance().dbhelper;
        self = GpApplication.getInstance().selfInfo;
        noticeId = getIntent().getStringExtra("noticeId");
        publisherId = getIntent().getStringExtra("publisherId");
        groupId = getIntent().getStringExtra("groupId");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Views must be bound before the fetch is started, because onPostExecute writes into these
        // fields.
        initView();

        /**
         * 获取查看信息
         */
        if (NetWorkUtil.isNetworkConn(mContext)) {
            // The fetch runs in the background; its result is applied on the main thread in
            // onPostExecute.
            new HttpQueryGroupNoticeDetailInfo(noticeId).execute();
        } else {
            makeTextShort("当前网络不可用");
        }
        needReply = databaseHelper.getNeedReply(self.getId(), noticeId);   // 获取是否需要阅读回复
        // For a viewer who is not the publisher and owes no reply, opening the notice is enough:
        // the local row is deleted and a message with what 3035 carrying the notice ID is sent
        // through GpApplication.
        if (!self.getId().equals(publisherId)) {        // 不是发通知的人
            if (needReply.equals("0")) {                // 不需要回复
                databaseHelper.deleteGroupNotice(self.getId(), noticeId);
                Message message = Message.obtain();
                message.obj = noticeId;
                message.what = 3035;
                GpApplication.getInstance().sendMessage(message);
            }
        }
    }

    private void initView() {
         backIcon = findViewById(R.id.backIcon);
        titleName = findViewById(R.id.titleName);
        titleName.setText("通知详情");
        tv_gn_content=findViewById(R.id.tv_gn_content);
        listView_reply = findViewById(R.id.listView_reply);
        backIcon.setOnClickListener(this);
        rl_see_more= findViewById(R.id.rl_see_more);
        rl_see_more.setOnClickListener(this);
        view_line=findViewById(R.id.view_line);
        bt_no_notice=(Button)findViewById(R.id.bt_no_notice);
        tv_name_and_time=(TextView)findViewById(R.id.tv_name_and_time);
        tv_see_num=(TextView)findViewById(R.id.tv_see_num);
        tv_unsee_num=(TextView)findViewById(R.id.tv_unsee_num);
        tv_reply_num=(TextView)findViewById(R.id.tv_reply_num);
        ll_reply=(LinearLayout)findViewById(R.id.ll_reply);
        et_reply=(EditText)findViewById(R.id.et_reply);
        bt_reply=(Button)findViewById(R.id.bt_reply);
        ll_reply2reply=(LinearLayout)findViewById(R.id.ll_reply2reply);
        et_reply2=(EditText)findViewById(R.id.et_reply2);
        bt_reply2=(Button)findViewById(R.id.bt_reply2);
        scrollView=(ScrollView)findViewById(R.id.scrollView);
        view_line2=findViewById(R.id.view_line2);

        //回复群组通知
        et_reply.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send listener exists only while the trimmed text is non-empty, so typing
                // only spaces leaves the button grey and unclickable; it is replaced on every
                // edit, and the click reads the current text.
                if(et_reply.getText().toString().trim().length()>0){  // 有内容
                    bt_reply.setTextColor(ContextCompat.getColor(mContext,R.color.gp_color0047fa));
                    bt_reply.setClickable(true);
                    bt_reply.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            if(!progressDialog.isShowing())progressDialog.show();
                            // Command "R" with the notice ID and the trimmed reply text.
                            String[] par=new String[]{"R", noticeId,et_reply.getText().toString().trim()};
                            MarsServiceProxy.send(new CMD_QueryGroupNotice_TaskWrapper(par) {
                                public void onOK() {
                                    if(!self.getId().equals(publisherId)) {      // 不是发通知的人，
                                        if (needReply.equals("1")) { // 需要回复
                                            // The local notice is cleared only when the list from
                                            // the last fetch was empty, so if any reply was
                                            // already loaded the entry is kept after this reply.
                                            if(replyInfos.size()==0){
                                                databaseHelper.deleteGroupNotice(self.getId(), noticeId);
                                                Message message = Message.obtain();
                                                message.obj = noticeId;
                                                message.what = 3035;
                                                GpApplication.getInstance().sendMessage(message);
                                            }
                                        }
                                    }
                                    hideInput();
                                    et_reply.setText("");
                                    // The refetch closes the progress dialog in its onPostExecute
                                    // and reloads the list so the new reply appears.
                                    new HttpQueryGroupNoticeDetailInfo(noticeId).execute();
                                }
                                public void onError() {
                                   // No refetch happens on failure, so the dialog has to be closed
                                   // here.
                                   if(progressDialog.isShowing())progressDialog.cancel();
                                    Toast.makeText(GroupNoticeDetailActivity.this,"回复失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }else{// 无内容
                    bt_reply.setTextColor(ContextCompat.getColor(mContext,R.color.gp_color7e));
                    bt_reply.setClickable(false);
                    bt_reply.setOnClickListener(null);
                }
            }
        });
        //回复群组通知评论
        et_reply2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if(et_reply2.getText().toString().trim().length()>0){   // 有内容
                    bt_reply2.setTextColor(ContextCompat.getColor(mContext,R.color.gp_color0047fa));
                    bt_reply2.setClickable(true);
                    bt_reply2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            // Nothing is sent until a reply has been picked with a row's reply
                            // link, which sets mReplyInfo.
                            if(mReplyInfo != null) {
                                if(!progressDialog.isShowing())progressDialog.show();
                                // Command "RR" with the notice ID, the ID of the reply being
                                // answered and the trimmed text.
                                String[] par = new String[]{"RR", noticeId,mReplyInfo.getReply_id(),et_reply2.getText().toString().trim()};
                                MarsServiceProxy.send(new CMD_QueryGroupNotice_TaskWrapper(par) {
                                    public void onOK() {
                                        hideInput();
                                        // Hides the reply-to-reply bar again after a success; the
                                        // picked reply in mReplyInfo stays set.
                                        ll_reply2reply.setVisibility(View.GONE);
                                        et_reply2.setText("");
                                        new HttpQueryGroupNoticeDetailInfo(noticeId).execute();
                                    }
                                    public void onError() {
                                        if(progressDialog.isShowing())progressDialog.cancel();
                                        Toast.makeText(GroupNoticeDetailActivity.this,"回复失败",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        }
                    });
                }else{// 无内容
                    bt_reply2.setTextColor(ContextCompat.getColor(mContext,R.color.gp_color7e));
                    bt_reply2.setClickable(false);
                    bt_reply2.setOnClickListener(null);
                }
            }
        });

        // A viewer who is not the publisher loses the read statistics link and reminder button,
        // and the scroll view gets 45dp of bottom padding, for example 135px at density 3.0.
        if(!self.getId().equals(publisherId)){
            rl_see_more.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
            view_line2.setVisibility(View.VISIBLE);
            bt_no_notice.setVisibility(View.GONE);
            scrollView.setPadding(0,0,0,dp2px(mContext,45));
        }else {
            view_line.setVisibility(View.VISIBLE);
            view_line2.setVisibility(View.GONE);
            ll_reply.setVisibility(View.GONE);
        }
        gnReplyAdapter = new GNReplyAdapter(this, replyInfos);
        listView_reply.setAdapter(gnReplyAdapter);
        bt_no_notice.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.backIcon: // 返回
                finish();
                break;
            case R.id.rl_see_more:
                // 查看回复已读
                Intent intent1=new Intent(GroupNoticeDetailActivity.this,QueryGNReadInfoActivity.class);
                // The abstract is the first 20 characters: a 25-character notice passes characters
                // 0 to 19, while 20 or fewer pass whole.
                String noticeAbstract="";
                if(tv_gn_content.getText().toString().length()>20){
                    noticeAbstract=tv_gn_content.getText().toString().substring(0,20);
                }else{
                    noticeAbstract=tv_gn_content.getText().toString();
                }
                intent1.putExtra("noticeId",noticeId);
                intent1.putExtra("notice_abstract", noticeAbstract);
                intent1.putExtra("name_and_time", tv_name_and_time.getText().toString());
                intent1.putExtra("groupId", groupId);
                startActivity(intent1);
                break;
            case R.id.bt_no_notice:
                // Command "NR" with the notice ID, sent without the progress dialog; success hides
                // the button, deletes the local notice and sends message 3035 just as onCreate
                // does.
                String[] par=new String[]{"NR", noticeId};
                MarsServiceProxy.send(new CMD_QueryGroupNotice_TaskWrapper(par) {
                    public void onOK() {
                        bt_no_notice.setVisibility(View.GONE);
                        Toast.makeText(GroupNoticeDetailActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
                        databaseHelper.deleteGroupNotice(self.getId(), noticeId);
                        Message message = Message.obtain();
                        message.obj = noticeId;
                        message.what = 3035;
                        GpApplication.getInstance().sendMessage(message);
                    }
                    public void onError() {
                        Toast.makeText(GroupNoticeDetailActivity.this,"操作失败",Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    /**************************************** 回复群组通知**************************************************************************/
    /**
     * 隐藏键盘
     */
    public void hideInput(){
        // The decor view's token is used, so the keyboard closes whichever EditText holds focus.
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 获取焦点显示键盘
     *
     * @param activity
     * @param editText
     */
    public void showSoftInputFromWindow(Activity activity, EditText editText) {
        // The field has to be made focusable and given focus before showSoftInput, or the keyboard
        // has no target.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        imm.showSoftInput(editText, 0);
    }


    /**
     * 隐藏虚拟键盘
     *
     * @param ctx
     * @param v
     * @return 虚拟键盘隐藏(true), 否则(false)
     */
    public static Boolean hideInputMethod(Context ctx, View v) {
        // Returns the framework's answer, true only when a keyboard was actually hidden, and false
        // when the input service is unavailable.
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return false;
    }

    /**
     * 判断触摸点是否在控件范围之外
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        // The view's bounds are exclusive, so a touch exactly on an edge counts as outside: for a
        // view at top 1000 with height 135, y 1000 and y 1135 both return true; a null view
        // returns false.
        if (v != null) {
            int[] leftTop = {0, 0};
            //获取控件当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right) || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked, so moves and releases pass straight
        // through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = ll_reply2reply;
            if (v.isShown()) {
                if (isShouldHideInput(v, ev)) {
                    // A tap outside the visible reply-to-reply bar closes it and discards its
                    // draft text.
                    v.setVisibility(View.GONE);
                    et_reply2.setText("");
                    if (hideInputMethod(GroupNoticeDetailActivity.this, v)) {
                        // The tap is consumed only when a keyboard really was hidden; otherwise it
                        // still reaches the touched view.
                        return true;//隐藏键盘时，其他控件不响应点击事件
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    //dp转成px，适配页面显示效果
    private int dp2px(Context context, float dp){
        // Scales by screen density and adds 0.5 to round: 45dp at density 3.0 gives 135.5,
        // truncated to 135.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5F);
    }

    /**
     * 获取群组通知查看信息
     */
    class HttpQueryGroupNoticeDetailInfo extends AsyncTask<Void, Integer, String> {
        /**
         * Shadows the activity's noticeId and is set from the constructor argument.
         */
        String noticeId;
        private MD5 md5;
        private AES aes;

        public HttpQueryGroupNoticeDetailInfo(String noticeId) {
            this.noticeId = noticeId;
            this.md5 = new MD5();
            this.aes = new AES();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Builds the form parameters, signs them with MD5, AES-encrypts the whole string, prefixes
         * "and" and POSTs it; the response is read byte by byte and decrypted, and any exception
         * leaves the result as an empty string.
         */
        @Override
        protected String doInBackground(Void... params) {
            /**
             * notice_id: 通知 ID。
             * request_userid: 请求用户 ID，即谁发出的请求。
             * user_id: 用户 ID。
             */
            String jsonData = "notice_id=" + noticeId +
                    "&request_time=" + CommonUtil.getNowStringTime() +
                    "&request_userid=" + "" +
                    "&user_id=" + self.getId() ;
            // The signature covers the plain parameter string in this exact field order plus "|"
            // and a fixed suffix, and is computed before encryption.
            String base = jsonData + "|" + "APP_SECRET_PLACEHOLDER";
            String _md5 = MD5.Md5(base);
            jsonData = jsonData + "&sign=" + _md5;
            try {
                jsonData = aes.encrypt(jsonData.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If UTF-8 encoding fails, the body sent is just the "and" prefix.
                jsonData = "";
            }
            // The prefix is added after encryption, so it stays readable at the front of the body.
            jsonData = "and" + jsonData;
            String url = GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/api/queryGroupNoticeDetailInfo";
            URL httpURL = null;
            String result = "";
            HttpURLConnection connection = null;
            try {
                httpURL = new URL(url);
                connection = (HttpURLConnection) httpURL.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);// Post 请求不能使用缓存
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // All request properties must be set before connect, because the connection cannot
                // be reconfigured after it opens.
                connection.connect();// 连接，以上配置必须在 connect() 之前完成
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.writeBytes(jsonData);
                dos.flush();
                dos.close();

                InputStream inptStream = connection.getInputStream();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                int i;
                while ((i = inptStream.read()) != -1) {
                    os.write(i);
                }
                inptStream.close();
                // Bytes are turned into a string with the platform default charset before being
                // decrypted.
                result = new String(os.toByteArray());
                result = aes.decrypt(result);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Reached only after an exception, so this returns the empty string that onPostExecute
            // ignores.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is closed before the result is checked, so an empty or failed fetch never
            // leaves it on screen.
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            // An empty result changes nothing on screen and shows no message.
            if (result != null && !"".equals(result)) {
                try {
                    JSONObject response = new JSONObject(result);
                    String code = response.getString("result");
                    // Any result other than "success" shows the server's "reason" text; if a field
                    // is missing, the JSONException is only printed.
                    if (code.equals("success")) {
                        String notice_content = response.getString("notice_content"); // 通知内容
                        String pub_userName = response.getString("pub_userName"); // 发布人名字
                        String pub_time = response.getString("pub_time");// 发布时间
                        String read_users = response.getString("read_users");// 已读人数
                        String unread_users = response.getString("unread_users");// 未读人数
                        String reply_users = response.getString("reply_users"); // 评论人数

                        String need_remind = response.getString("need_remind");
                        // "need_remind":"0",是否需要提醒

                        Gson gson = new Gson();
                        JSONArray jsonArr = response.getJSONArray("reply_infos");
                        Type type = new TypeToken<List<ReplyInfo>>() {
                        }.getType();
                        // Gson maps the "reply_infos" array to ReplyInfo objects, including each
                        // reply's own nested reply list used by GNReply2Adapter.
                        List<ReplyInfo> replyInfoList = gson.fromJson(jsonArr.toString(), type);
                        /// 通知详情内容
                        tv_gn_content.setText(notice_content);
                        // pub_time arrives as a string, is parsed as a long and is formatted by
                        // CommonUtil.getMsgTime2 after the publisher's name.
                        tv_name_and_time.setText(pub_userName + "  ·  " +CommonUtil.getMsgTime2(Long.valueOf(pub_time)) );
                           tv_reply_num.setText(reply_users);
                        tv_see_num.setText(read_users);
                        // Shown as, for example, "未读3人" when unread_users is "3".
                        tv_unsee_num.setText("未读" + unread_users + "人" );
                        // With no replies returned the list is only hidden and replyInfos keeps
                        // its earlier contents, which the reply button's empty-list check later
                        // sees.
                        if(replyInfoList.size()>0){
                            replyInfos.clear();
                            replyInfos.addAll(replyInfoList);
                            gnReplyAdapter.notifyDataSetChanged();
                            listView_reply.setVisibility(View.VISIBLE);
                        }else{
                            listView_reply.setVisibility(View.GONE);
                        }
                        // Only the publisher can see the reminder button, and only while the
                        // server reports need_remind as "1".
                        if(self.getId().equals(publisherId)){
                            if(need_remind.equals("1")){// 需要提醒
                                bt_no_notice.setVisibility(View.VISIBLE);
                            }else{
                                bt_no_notice.setVisibility(View.GONE);
                            }
                        }else{
                            bt_no_notice.setVisibility(View.GONE);
                        }
                    } else {
                        String reason = response.getString("reason");
                        makeTextShort(reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 回复通知的评论
     */
    class GNReply2Adapter extends BaseAdapter {
        /**
         * Draws nested replies as "name : content" rows; every item ID is 0.
         */
        private Context mContext;
        private List<ReplyInfo> mList;
        private LayoutInflater mInflater;

        public GNReply2Adapter(Context context, List<ReplyInfo> infos) {
            this.mList = infos;
            this.mContext = context;
            this.mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public ReplyInfo getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and their views cached in a ViewHolder tag, and recycled rows
            // reuse that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gp_reply_item, null);
                holder = new ViewHolder();
                holder.tv_name = convertView.findViewById(R.id.tv_name);
                holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(mList.get(position).getUser_name()+" : ");
            holder.tv_content.setText(mList.get(position).getReply_content());
            return convertView;
        }

        class ViewHolder {
            TextView tv_name;
            TextView tv_content;
        }
    }

    /**
     * 回复通知
     */
    class GNReplyAdapter extends BaseAdapter {
        private Context mContext;
        private List<ReplyInfo> mList;
        private LayoutInflater mInflater;
        /**
         * Holds only the most recently created nested adapter, because getView builds a new one
         * for each row that has nested replies.
         */
        private  GNReply2Adapter adapter;// 回复回复 adapter

        public GNReplyAdapter(Context context, List<ReplyInfo> infos) {
            this.mList = infos;
            this.mContext = context;
            this.mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public ReplyInfo getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The ReplyInfo is captured as final so the reply link's listener answers this row's
            // reply, not whatever reply the recycled view later shows.
            final ReplyInfo replyInfo =mList.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.reply_info_item, null);
                holder = new ViewHolder();
                holder.iv_head = (RoundAngleImageView) convertView.findViewById(R.id.iv_head);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
                holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
                holder.ml_reply2 = (MyListView) convertView.findViewById(R.id.ml_reply2);
                holder.ll_reply = (LinearLayout) convertView.findViewById(R.id.ll_reply);
                holder.et_reply_content=(EditText)convertView.findViewById(R.id.et_reply_content);
                holder.tv_send=(TextView)convertView.findViewById(R.id.tv_send);
                holder.line=convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder=(ViewHolder) convertView.getTag();
            }

            // publisherId and the current user do not change during the activity, so every row
            // gets the same result and recycled rows never need the link turned back on.
            if(!publisherId.equals(self.getId())){
                holder.tv_reply.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(replyInfo.getUser_image(), holder.iv_head,
                    CommonUtil.UserInfooptions);
            holder.tv_name.setText(replyInfo.getUser_name());
            holder.tv_content.setText(replyInfo.getReply_content());
            // reply_time is parsed from its string form as a long, the same way as pub_time in
            // onPostExecute.
            holder.tv_data.setText(CommonUtil.getMsgTime2(Long.valueOf(replyInfo.getReply_time())));
            // 回复
            holder.tv_reply.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                     // Opens the reply-to-reply bar with a hint naming the reply's author, for
                     // example "回复Alice:".
                     et_reply2.setHint("回复"+replyInfo.getUser_name()+":");
                    ll_reply2reply.setVisibility(View.VISIBLE);
                    // 获取焦点显示键盘
                      mReplyInfo=replyInfo;
                      showSoftInputFromWindow(GroupNoticeDetailActivity.this,et_reply2);
                }
            });
            // The nested list and its divider show only when the reply has a non-null, non-empty
            // list of nested replies; otherwise both are hidden so recycled rows don't keep old
            // ones.
            if(replyInfo.getReply_infos()!=null &&replyInfo.getReply_infos().size()>0){
                adapter = new GNReply2Adapter(mContext, replyInfo.getReply_infos());
                holder.ml_reply2.setAdapter(adapter);
                holder.ml_reply2.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
            }else{
                holder.ml_reply2.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            RoundAngleImageView iv_head;
            TextView tv_name;
            TextView tv_content;
            TextView tv_data;
            TextView tv_reply;
            MyListView ml_reply2;// 评论回复
            LinearLayout ll_reply;
            EditText et_reply_content;
            TextView tv_send;
            View line;
        }
    }

}
