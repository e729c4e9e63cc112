package cn.velnonia.workgroup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.ui.RoundAngleImageView;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.infos.GN_ReadUser;
import cn.velnonia.data.infos.GN_UnReadUser;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_user.CMD_QuerySpecificUser_TaskWrapper;
import cn.velnonia.tools.AES;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.MD5;
import cn.velnonia.tools.NetWorkUtil;
import cn.velnonia.tools.ToastUtils;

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

public class QueryGNReadInfoActivity extends RtxBaseActivity {

    private TextView tv_gn_content, tv_name_and_time,titleName;
    private TabLayout tablayout;
    private ImageView backIcon;
    private ListView read_listView, unread_listView;

    private String noticeId, notice_abstract, name_and_time;

    private GNReadUserAdapter readUserAdapter;
    private GNUnReadUserAdapter unReadUserAdapter;

    private List<GN_ReadUser> readUsers = new ArrayList<>();
    private List<GN_UnReadUser> unReadUsers = new ArrayList<>();

    private String groupId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_gnread_info);

        noticeId = getIntent().getStringExtra("noticeId");
        notice_abstract = getIntent().getStringExtra("notice_abstract");
        name_and_time = getIntent().getStringExtra("name_and_time");
        groupId = getIntent().getStringExtra("groupId");

        initView();


        if (NetWorkUtil.isNetworkConn(mContext)) {
            new HttpQueryGNReadInfo(noticeId).execute();
        } else {
            makeTextShort("当前网络不可用");
        }
    }

    public void initView() {
        tv_gn_content = (TextView) findViewById(R.id.tv_gn_content);
        tv_gn_content.setText(notice_abstract);

        tv_name_and_time = (TextView) findViewById(R.id.tv_name_and_time);
        tv_name_and_time.setText(name_and_time);

        backIcon =  (ImageView)findViewById(R.id.backIcon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finish();
            }
        });

        titleName = (TextView)findViewById(R.id.titleName);
        tablayout = (TabLayout) findViewById(R.id.tablayout);
        read_listView = (ListView) findViewById(R.id.read_listView);
        unread_listView = (ListView) findViewById(R.id.unread_listView);

        readUserAdapter = new GNReadUserAdapter(QueryGNReadInfoActivity.this, readUsers);
        unReadUserAdapter = new GNUnReadUserAdapter(QueryGNReadInfoActivity.this, unReadUsers);

        read_listView.setAdapter(readUserAdapter);
        unread_listView.setAdapter(unReadUserAdapter);

        read_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                GN_ReadUser readUser = readUsers.get(position);
                redirect(readUser.getUser_id());
            }
        });

        unread_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                GN_UnReadUser unReadUser = unReadUsers.get(position);
                redirect(unReadUser.getUser_id());
            }
        });

        tablayout.addTab(tablayout.newTab());
        tablayout.addTab(tablayout.newTab());

        titleName.setText("阅读统计");

        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    read_listView.setVisibility(View.VISIBLE);
                    unread_listView.setVisibility(View.GONE);
                } else {
                    read_listView.setVisibility(View.GONE);
                    unread_listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    public void redirect(String userid){
        if (groupId == null || groupId.equals("null"))return;

        UserInfo userInfo = GroupDao.getDBProxy(mContext).findGroupMem(groupId, GpApplication.getInstance().selfInfo.getId(), userid);

        if(userInfo == null){
            CMD_QuerySpecificUser_TaskWrapper task = new CMD_QuerySpecificUser_TaskWrapper(userid) {
                @Override
                public void onOK() {
                    //添加到本地
                    GroupDao.getDBProxy(mContext).saveGroupMem(groupId,GpApplication.getInstance().selfInfo.getId(), queryUser);
                    Intent intent = new Intent(mContext,
                            RtxPersonCardsActivity.class);
                    intent.putExtra("info", queryUser);
                    intent.putExtra("isFromGroup", true);
                    mContext.startActivity(intent);
                }

                @Override
                public void onError() {
                    ToastUtils
                            .makeTextShort(QueryGNReadInfoActivity.this,
                                    "查询用户失败");
                }
            };
            MarsServiceProxy.send(task);
        }else{
            //跳转到用户名片
            Intent intent = new Intent(mContext,
                    RtxPersonCardsActivity.class);
            intent.putExtra("info", userInfo);
            intent.putExtra("isFromGroup", true);
            mContext.startActivity(intent);
        }

    }

    class HttpQueryGNReadInfo extends AsyncTask<Void, Integer, String> {

        String noticeId;
        private MD5 md5;
        private AES aes;
        private ProgressDialog progressDialog;

        public HttpQueryGNReadInfo(String noticeId) {
            this.noticeId = noticeId;
            md5 = new MD5();
            aes = new AES();
            progressDialog = new ProgressDialog(QueryGNReadInfoActivity.this);
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = "";
            String params = "notice_id=" + noticeId + "&request_time=" + CommonUtil.getNowStringTime() + "&request_userid=" + "" +
                    "&user_id=" + GpApplication.getInstance().selfInfo.getId();
            String sign = MD5.Md5(params + "|" + "YOUR_SIGN_KEY");
            params = params + "&sign=" + sign;
            String params2 = "";

            try {
                params2 = aes.encrypt(params.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String params3 = "and" + params2;
            String url = GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/api/queryGroupNoticeReadInfo";

            HttpURLConnection conn = null;
            try {
                URL url1 = new URL(url);
                conn = (HttpURLConnection) url1.openConnection();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);

                conn.setInstanceFollowRedirects(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.connect();

                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.writeBytes(params3);
                out.flush();
                out.close();

                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                InputStream input = conn.getInputStream();
                int val = 0;
                while ((val = input.read()) != -1) {
                    bout.write(val);
                }
                input.close();

                result = new String(bout.toByteArray());

                result = aes.decrypt(result);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.cancel();
            if (s != null && !"".equals(s)) {
                try {
                    JSONObject object = new JSONObject(s);
                    String result = object.getString("result");
                    if (result.equals("success")) {
                        Gson gson = new Gson();
                        String read_num = object.getString("read_num");
                        String unread_num = object.getString("unread_num");
                        JSONArray array_read = object.getJSONArray("read_users");

                        Type type = new TypeToken<List<GN_ReadUser>>() {
                        }.getType();

                        List<GN_ReadUser> readUsers = gson.fromJson(array_read.toString(), type);
                        JSONArray array_unread = object.getJSONArray("unread_users");

                        Type type1 = new TypeToken<List<GN_UnReadUser>>() {
                        }.getType();
                        List<GN_UnReadUser> unReadUsers = gson.fromJson(array_unread.toString(), type1);

                        tablayout.getTabAt(0).setText(read_num + "人已读");
                        tablayout.getTabAt(1).setText(unread_num + "人未读");

                        QueryGNReadInfoActivity.this.readUsers.addAll(readUsers);
                        QueryGNReadInfoActivity.this.unReadUsers.addAll(unReadUsers);

                        readUserAdapter.notifyDataSetChanged();
                        unReadUserAdapter.notifyDataSetChanged();

                    } else {
                        String reason = object.getString("reason");

                        makeTextShort(reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void processMessage(Message msg) {

    }


    class GNReadUserAdapter extends BaseAdapter {

        private Context mContext;
        private List<GN_ReadUser> mList;
        private LayoutInflater mInflater;

        public GNReadUserAdapter(Context mContext, List<GN_ReadUser> mList) {
            this.mList = mList;
            this.mContext = mContext;
            mInflater = LayoutInflater.from(this.mContext);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public GN_ReadUser getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            GN_ReadUser bean = mList.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gn_read_info_item, null);
                holder = new ViewHolder();
                holder.iv_head = (RoundAngleImageView) convertView.findViewById(R.id.iv_head);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
            } else {
                holder  = (ViewHolder) convertView.getTag();
            }
            ImageLoader.getInstance().displayImage(bean.getUser_image(), holder.iv_head, CommonUtil.UserInfooptions);

            holder.tv_name.setText(bean.getUser_name());

            String time = CommonUtil.getMsgTime2(Long.valueOf(bean.getRead_time()));

            holder.tv_data.setText(time);

            convertView.setTag(holder);

            return convertView;
        }

        class ViewHolder {
            RoundAngleImageView iv_head;
            TextView tv_name, tv_data;
        }
    }

    class GNUnReadUserAdapter extends BaseAdapter {

        private Context mContext;
        private List<GN_UnReadUser> mList;
        private LayoutInflater mInflater;

        public GNUnReadUserAdapter(Context mContext, List<GN_UnReadUser> mList) {
            this.mList = mList;
            this.mContext = mContext;
            mInflater = LayoutInflater.from(this.mContext);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public GN_UnReadUser getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            GN_UnReadUser bean = mList.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gn_read_info_item, null);
                holder = new ViewHolder();
                holder.iv_head = (RoundAngleImageView) convertView.findViewById(R.id.iv_head);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            ImageLoader.getInstance().displayImage(bean.getUser_image(), holder.iv_head, CommonUtil.UserInfooptions);
            holder.tv_name.setText(bean.getUser_name());
            holder.tv_data.setVisibility(View.GONE);

            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            RoundAngleImageView iv_head;
            TextView tv_name, tv_data;
        }
    }
}
