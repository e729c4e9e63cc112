package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.EmojAdapter;
import cn.velnonia.custom.adapter.SharesAdapter;
import cn.velnonia.custom.ui.ModHeadWin;
import cn.velnonia.custom.ui.PullToRefreshLayout;
import cn.velnonia.data.dao.ShareDisscussDao;
import cn.velnonia.data.dao.ShareLikePersonDao;
import cn.velnonia.data.dao.SharesDataDao;
import cn.velnonia.data.infos.SharesData;
import cn.velnonia.data.infos.SharesDisscuss;
import cn.velnonia.data.infos.SharesLike;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.ChatEmoj;
import cn.velnonia.tools.KeyBoardUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The friend circle (工作圈分享): the shares of this user and the people around, newest first, with
 * their likes and discussion. Pull down to refresh, up for older ones; like, comment, reply and
 * delete in the list; the publish button opens PublishActivity. Its data comes from the module's
 * share service (/api/share... at the setting gp_http_base) and is kept in the share tables.
 */
public class FriendCircleActivity extends RtxBaseActivity implements SharesAdapter.UpdateListener,
        PullToRefreshLayout.OnRefreshListener {

    private static final String PAGE = "10";

    UserInfo self;
    EditText et_editer;
    View layout_bottom;
    int clickCount;
    SharesAdapter sharesApter;
    ShareDisscussDao disscussContentDao;
    ShareLikePersonDao likePersonDao;
    private SharesDataDao sharesDataDao;
    private final List<SharesData> shares = new ArrayList<SharesData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_friend_circle);
        self = GpApplication.getInstance().selfInfo;
        disscussContentDao = ShareDisscussDao.getDBProxy(this);
        likePersonDao = ShareLikePersonDao.getDBProxy(this);
        sharesDataDao = SharesDataDao.getDBProxy(this, false);
        et_editer = (EditText) findViewById(R.id.gp_fc_input);
        layout_bottom = findViewById(R.id.feedprofile_layout_bottom);
        sharesApter = new SharesAdapter(this, this, shares, self);
        ((ListView) findViewById(R.id.gp_fc_list)).setAdapter(sharesApter);
        ((PullToRefreshLayout) findViewById(R.id.gp_fc_refresh)).setOnRefreshListener(this);
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.gp_fc_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FriendCircleActivity.this, PublishActivity.class), 1);
            }
        });
        shares.addAll(sharesDataDao.findShareList(self.getId(), PAGE, "", ""));
        sharesApter.notifyDataSetChanged();
        new GetShares(null).execute("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            new GetShares(null).execute("");
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        new GetShares(new RefreshHandler(this, pullToRefreshLayout)).execute("");
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if (shares.isEmpty()) {
            // nothing to go back from: end the load after a moment
            new DelayedLoadMoreHandler(this, pullToRefreshLayout).sendEmptyMessageDelayed(0, 500);
            return;
        }
        new GetShares(new LoadMoreHandler(this, pullToRefreshLayout)).execute(shares.get(shares.size() - 1).getSharetime());
    }

    @Override
    public void notifySharesData(int position) {
        sharesApter.notifyDataSetChanged();
    }

    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            case 508:
                makeTextShort("评论内容不能为空");
                break;
            case 509: {
                // the input bar opens for a comment on the share, or a reply to a discussion entry
                Bundle b = msg.getData();
                SharesDisscuss sd = (SharesDisscuss) b.getSerializable("sd_t");
                SharesData sharesData = (SharesData) b.getSerializable("sharesData");
                TableLayout table = (TableLayout) msg.obj;
                int pos = b.getInt("pos");
                layout_bottom.setVisibility(View.VISIBLE);
                View send = findViewById(R.id.gp_fc_send);
                if (b.getBoolean("replyAll")) {
                    send.setOnClickListener(new ReplyAllDisscussClickListener(this, sd, sharesData, table, pos));
                    findViewById(R.id.gp_fc_emotion).setOnClickListener(new ReplyAllEmotionToggleListener(this));
                } else {
                    et_editer.setText("");
                    et_editer.setHint("@评论:");
                    send.setOnClickListener(new ReplyDisscussClickListener(this, sd, sharesData, table, pos));
                    findViewById(R.id.gp_fc_emotion).setOnClickListener(new EmotionToggleListener(this));
                    et_editer.requestFocus();
                }
                break;
            }
            case 510:
                hideKeyBoard();
                layout_bottom.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    void showKeyBoard() {
        KeyBoardUtil.openKeyboard(et_editer, this);
    }

    void hideKeyBoard() {
        KeyBoardUtil.closeKeyboard(et_editer, this);
    }

    /** Fills the emoji window: a tap puts the emoji into the input. */
    void setView(View v, ModHeadWin window, EditText et) {
        GridView grid = (GridView) v.findViewById(R.id.gp_emotion_grid);
        grid.setAdapter(new EmojAdapter(this, ChatEmoj.mThumbIds1, false));
        grid.setOnItemClickListener(new gridClickListener(this));
    }

    class gridClickListener implements AdapterView.OnItemClickListener {
        final FriendCircleActivity activity;

        gridClickListener(FriendCircleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String tag = (String) parent.getItemAtPosition(position);
            et_editer.getText().insert(et_editer.getSelectionStart(),
                    Html.fromHtml("<img src='" + tag + "'/>", new EmojiImageGetter(this), null));
        }
    }

    /**
     * Posts one action of the share service as this user ("/api/" + action, a form); the answer's
     * JSON text, "" when the service could not be reached.
     */
    public static String post(String action, String form) {
        UserInfo self = GpApplication.getInstance().selfInfo;
        HttpURLConnection conn = null;
        try {
            String body = "user_id=" + self.getId() + "&name=" + URLEncoder.encode(String.valueOf(self.getName()), "UTF-8")
                    + "&head=" + URLEncoder.encode(String.valueOf(self.getHeadID()), "UTF-8") + "&" + form;
            conn = (HttpURLConnection) new URL(GpApplication.getInstance().context.getString(R.string.gp_http_base)
                    + "/api/" + action).openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    reply.write(buf, 0, n);
                }
                return reply.toString("UTF-8");
            }
        } catch (Exception e) {
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Keeps the likes and discussion of the answer in the share tables. */
    void saveLikesAndDiscuss(JSONObject json) throws Exception {
        JSONArray likes = json.optJSONArray("likes");
        for (int i = 0; likes != null && i < likes.length(); i++) {
            JSONObject o = likes.getJSONObject(i);
            SharesLike like = new SharesLike();
            like.setSid(o.getString("sid"));
            like.setLikeid(o.getString("like_id"));
            like.setLikename(o.optString("name"));
            like.setLikeHeadId(o.optString("head"));
            like.setLikeTime(o.getString("time"));
            likePersonDao.save(like, self.getId());
        }
        JSONArray discusses = json.optJSONArray("discusses");
        for (int i = 0; discusses != null && i < discusses.length(); i++) {
            JSONObject o = discusses.getJSONObject(i);
            SharesDisscuss sd = new SharesDisscuss();
            sd.setSid(o.getString("sid"));
            sd.setId(o.getString("id"));
            sd.setDisscussid(o.getString("discuss_id"));
            sd.setDisscussname(o.optString("name"));
            sd.setDissHeadId(o.optString("head"));
            sd.setDisscusscontent(o.optString("content"));
            sd.setPersonId(o.optString("person_id"));
            sd.setPersonName(o.optString("person_name"));
            sd.setDissTime(o.getString("time"));
            disscussContentDao.save(sd, self.getId());
        }
    }

    /** Shares from the service, newest first, older than params[0] ("" for the newest page). */
    class GetShares extends AsyncTask<String, Void, List<SharesData>> {
        private final android.os.Handler done;

        GetShares(android.os.Handler done) {
            this.done = done;
        }

        @Override
        protected List<SharesData> doInBackground(String... params) {
            try {
                JSONObject json = new JSONObject(post("shareList", "time=" + params[0] + "&count=" + PAGE));
                if (!"success".equals(json.optString("result"))) {
                    return null;
                }
                JSONArray list = json.getJSONArray("shares");
                List<SharesData> page = new ArrayList<SharesData>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    SharesData s = new SharesData();
                    s.setSid(o.getString("sid"));
                    s.setPersonId(o.getString("person_id"));
                    s.setSharename(o.optString("name"));
                    s.setPersonHead(o.optString("head"));
                    s.setSharetext(o.optString("text"));
                    s.setShareTextId(o.optString("text_id"));
                    s.setSharetime(o.getString("time"));
                    s.setShareother(o.optString("images"));
                    s.setShareadress(o.optString("address"));
                    sharesDataDao.save(s, self.getId());
                    page.add(s);
                }
                saveLikesAndDiscuss(json);
                return page;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<SharesData> page) {
            if (page != null) {
                if (done == null || done instanceof RefreshHandler) {
                    shares.clear();
                }
                shares.addAll(page);
                sharesApter.notifyDataSetChanged();
            } else {
                makeTextShort("获取分享失败");
            }
            if (done != null) {
                done.sendEmptyMessage(0);
            }
        }
    }

    /** Posts a comment or reply: sid, the id of the one replied to ("" for a comment), content. */
    class AddShareDisscuss extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String answer = post("addShareDisscuss", "sid=" + params[0] + "&target=" + params[1] + "&content=" + enc(params[2]));
            try {
                JSONObject json = new JSONObject(answer);
                if ("success".equals(json.optString("result"))) {
                    saveLikesAndDiscuss(json);
                    return null;
                }
                return json.optString("reason", "评论失败");
            } catch (Exception e) {
                return "评论失败";
            }
        }

        @Override
        protected void onPostExecute(String failure) {
            if (failure != null) {
                makeTextShort(failure);
            }
            et_editer.setText("");
            Message msg = Message.obtain();
            msg.what = 510;
            sendMessage(msg);
        }
    }

    /** The likes and discussion of one share newer than a time: sid, time. */
    class GetDisscussForShare extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                JSONObject json = new JSONObject(post("queryShareDisscuss", "sid=" + params[0] + "&time=" + params[1]));
                saveLikesAndDiscuss(json);
                return "success".equals(json.optString("result"));
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (ok) {
                sharesApter.notifyDataSetChanged();
            }
        }
    }
}
