package cn.velnonia.custom.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.velnonia.custom.ui.ModHeadWin;
import cn.velnonia.data.dao.ShareDisscussDao;
import cn.velnonia.data.dao.ShareLikePersonDao;
import cn.velnonia.data.dao.SharesDataDao;
import cn.velnonia.data.infos.SharesData;
import cn.velnonia.data.infos.SharesDisscuss;
import cn.velnonia.data.infos.SharesLike;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.ChatEmoj;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.HttpURLConnTool;
import cn.velnonia.workgroup.FriendCircleActivity;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.RtxBaseActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The friend circle's list (FriendCircleActivity): each share with its poster, text, pictures, the
 * people who like it and its discussion; like, comment, reply and delete go to the share service
 * and to the stored copy.
 */
public class SharesAdapter extends BaseAdapter {

    /** Told which position a deleted share had, so the screen can refresh its list. */
    public interface UpdateListener {
        void notifySharesData(int position);
    }

    public final Activity activity;
    public final UpdateListener updateListener;
    /** Clicks on the comment buttons: odd ones open the input bar (509), even ones close it (510). */
    public int counts;
    private final List<SharesData> shares;
    private final UserInfo self;
    private final ShareDisscussDao disscussDao;
    private final ShareLikePersonDao likeDao;
    private final List<SharesDisscuss> discussList = new ArrayList<SharesDisscuss>();
    private final HashMap<String, List<SharesLike>> sharesLikeMap = new HashMap<String, List<SharesLike>>();

    public SharesAdapter(Activity activity, UpdateListener updateListener, List<SharesData> shares, UserInfo self) {
        this.activity = activity;
        this.updateListener = updateListener;
        this.shares = shares;
        this.self = self;
        disscussDao = ShareDisscussDao.getDBProxy(activity);
        likeDao = ShareLikePersonDao.getDBProxy(activity);
    }

    @Override
    public int getCount() {
        return shares.size();
    }

    @Override
    public SharesData getItem(int position) {
        return shares.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<SharesDisscuss> getDiscussList() {
        return discussList;
    }

    /** Drops the share from the list; returns the position it had (-1 when it was not listed). */
    public int delItem(String sid) {
        for (int i = 0; i < shares.size(); i++) {
            if (shares.get(i).getSid().equals(sid)) {
                shares.remove(i);
                notifyDataSetChanged();
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(activity).inflate(R.layout.gp_friend_circle_item, parent, false);
        SharesData sharesData = getItem(position);
        ImageLoader.getInstance().displayImage(sharesData.getPersonHead(), (ImageView) v.findViewById(R.id.gp_fc_head),
                CommonUtil.Headoptions);
        ((TextView) v.findViewById(R.id.gp_fc_name)).setText(sharesData.getSharename());
        ((TextView) v.findViewById(R.id.gp_fc_time)).setText(CommonUtil.getMsgTime(Long.parseLong(sharesData.getSharetime())));
        TextView shareText = (TextView) v.findViewById(R.id.gp_fc_text);
        shareText.setText(Html.fromHtml(emoji(sharesData.getSharetext()), new SharesEmojiImageGetter(this), null));
        TextView allContent = (TextView) v.findViewById(R.id.gp_fc_all);
        if (sharesData.getShareTextId() != null && !"".equals(sharesData.getShareTextId())) {
            // the list holds the beginning of a long text; "全文" fetches the whole
            shareText.setMaxLines(6);
            allContent.setVisibility(View.VISIBLE);
            allContent.setOnClickListener(new ExpandContentListener(this, shareText, sharesData, allContent));
        }
        TableLayout images = (TableLayout) v.findViewById(R.id.gp_fc_images);
        String other = sharesData.getShareother();
        if (other != null && !"".equals(other)) {
            TableRow row = null;
            String[] ids = other.split("\\|");
            for (int i = 0; i < ids.length; i++) {
                if (i % 3 == 0) {
                    row = new TableRow(activity);
                    images.addView(row);
                }
                ImageView img = new ImageView(activity);
                row.addView(img, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                img.getViewTreeObserver().addOnGlobalLayoutListener(new ImageSizeListener(this, img));
                ImageLoader.getInstance().displayImage(activity.getString(R.string.gp_http_base) + "/chatPic?md5=" + ids[i], img,
                        CommonUtil.Imageoptions);
            }
        }
        TextView agree = (TextView) v.findViewById(R.id.gp_fc_like);
        TextView likers = (TextView) v.findViewById(R.id.gp_fc_likers);
        List<SharesLike> likes = likeDao.findShareLikeList(self.getId(), sharesData.getSid());
        sharesLikeMap.put(sharesData.getSid(), likes);
        showLikes(likers, likes);
        agree.setText("赞");
        for (SharesLike like : likes) {
            if (self.getId().equals(like.getLikeid())) {
                agree.setText("取消赞");
            }
        }
        agree.setOnClickListener(new LikeToggleListener(this, agree, likers, sharesData, sharesLikeMap));
        TableLayout tableDiss = (TableLayout) v.findViewById(R.id.gp_fc_discusses);
        SharesDisscuss sd_t = new SharesDisscuss();
        sd_t.setSid(sharesData.getSid());
        v.findViewById(R.id.gp_fc_discuss).setOnClickListener(new DiscussToggleListener(this, tableDiss, position, sd_t, sharesData));
        View delete = v.findViewById(R.id.gp_fc_delete);
        if (self.getId().equals(sharesData.getPersonId())) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new delDiscussClickable(this, null, sharesData, tableDiss, null));
        }
        setDisscussContents(sharesData, tableDiss, position, false);
        return v;
    }

    private void showLikes(TextView likers, List<SharesLike> likes) {
        StringBuilder names = new StringBuilder();
        for (SharesLike like : likes) {
            names.append(names.length() == 0 ? "" : ",").append(like.getLikename());
        }
        likers.setText(names);
        likers.setVisibility(likes.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the share's discussion in its table: the stored one (append false), or the entries of
     * getDiscussList() added at its end (append true).
     */
    public void setDisscussContents(SharesData sharesData, TableLayout table, int pos, boolean append) {
        if (!append) {
            table.removeAllViews();
            discussList.clear();
            discussList.addAll(disscussDao.findShareLikeList(self.getId(), sharesData.getSid()));
        }
        for (SharesDisscuss sd : discussList) {
            TableRow row = new TableRow(activity);
            TextView tv = new TextView(activity);
            String who = sd.getPersonName() == null || "".equals(sd.getPersonName()) ? sd.getDisscussname()
                    : sd.getDisscussname() + "回复" + sd.getPersonName();
            tv.setText(Html.fromHtml(emoji(who + ":" + sd.getDisscusscontent()), new SharesEmojiImageGetter(this), null));
            row.addView(tv);
            table.addView(row);
            row.setOnClickListener(new DiscussClickable(this, table, table.getChildCount() - 1, sd, sharesData, pos));
            if (self.getId().equals(sd.getDisscussid())) {
                row.setOnLongClickListener(new delDiscussClickable(this, sd, sharesData, table, row));
            }
        }
    }

    public void addSelfLike(TextView personTextView, SharesData sharesData) {
        SharesLike like = new SharesLike();
        like.setSid(sharesData.getSid());
        like.setLikeid(self.getId());
        like.setLikename(self.getName());
        like.setLikeHeadId(self.getHeadID());
        like.setLikeTime(Long.toString(System.currentTimeMillis() / 1000));
        List<SharesLike> likes = sharesLikeMap.get(sharesData.getSid());
        likes.add(like);
        showLikes(personTextView, likes);
        likeDao.save(like, self.getId());
        new ShareTask().execute("addShareLike", "sid=" + sharesData.getSid());
    }

    public void delSelfLike(TextView personTextView, SharesData sharesData, HashMap<String, List<SharesLike>> likesMap) {
        List<SharesLike> likes = likesMap.get(sharesData.getSid());
        for (int i = likes.size() - 1; i >= 0; i--) {
            if (self.getId().equals(likes.get(i).getLikeid())) {
                likes.remove(i);
            }
        }
        showLikes(personTextView, likes);
        likeDao.delShareLike(sharesData.getSid(), self.getId());
        new ShareTask().execute("delShareLike", "sid=" + sharesData.getSid());
    }

    /**
     * A text as shares and discussions are sent (ChatEmoj.FilterHtml: each emoji its tag, "[1F600]")
     * with each tag as the image that SharesEmojiImageGetter draws.
     */
    static String emoji(String text) {
        return text.replaceAll("\\[(1F[0-9A-F]{3})\\]", "<img src='$1'>");
    }

    /** The emoji panel under a discussion entry's input: a tap puts the emoji into it. */
    public void initChatEmotionWin(TableLayout table, int rowId, LinearLayout disLayout, EditText et) {
        GridView grid = new GridView(activity);
        grid.setNumColumns(7);
        ModHeadWin win = new ModHeadWin(grid, activity);
        win.setGridView(new EmojAdapter(activity, ChatEmoj.mThumbIds1, false));
        grid.setOnItemClickListener(new gridClickListener(this, et));
        win.setBackground(R.drawable.gp_card_tag_edit);
        win.showWin(disLayout);
    }

    /** Puts the tapped emoji into the input. */
    class gridClickListener implements AdapterView.OnItemClickListener {
        final SharesAdapter adapter;
        final EditText et;

        gridClickListener(SharesAdapter adapter, EditText et) {
            this.adapter = adapter;
            this.et = et;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String tag = (String) parent.getItemAtPosition(position);
            et.getText().insert(et.getSelectionStart(),
                    Html.fromHtml("<img src='" + tag + "'/>", new GridEmojiImageGetter(this), null));
        }
    }

    /** A tap on a discussion entry: the input bar opens to reply to its writer. */
    class DiscussClickable implements View.OnClickListener {
        final SharesAdapter adapter;
        final TableLayout table;
        final int rowId;
        final SharesDisscuss sd;
        final SharesData sharesData;
        final int pos;
        EditText et;

        DiscussClickable(SharesAdapter adapter, TableLayout table, int rowId, SharesDisscuss sd, SharesData sharesData, int pos) {
            this.adapter = adapter;
            this.table = table;
            this.rowId = rowId;
            this.sd = sd;
            this.sharesData = sharesData;
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            et = (EditText) activity.findViewById(R.id.gp_fc_input);
            et.setText("@" + sd.getDisscussname() + ":");
            et.setOnClickListener(new DiscussClearListener(this));
            et.setOnFocusChangeListener(new DiscussFocusListener(this));
            activity.findViewById(R.id.gp_fc_emotion_inline).setOnClickListener(
                    new DiscussEmotionListener(this, (LinearLayout) activity.findViewById(R.id.feedprofile_layout_bottom)));
            Message msg = Message.obtain();
            msg.what = 509;
            msg.obj = table;
            Bundle b = new Bundle();
            b.putInt("pos", pos);
            b.putSerializable("sd_t", sd);
            b.putSerializable("sharesData", sharesData);
            b.putBoolean("replyAll", true);
            msg.setData(b);
            RtxBaseActivity.sendMessage(msg);
        }
    }

    /** Delete of an own discussion entry (sd set) or of an own share (sd null): asks first. */
    class delDiscussClickable implements View.OnClickListener, View.OnLongClickListener {
        final SharesAdapter adapter;
        final SharesDisscuss sd;
        final SharesData sa;
        final TableLayout table;
        final TableRow tablerow;

        delDiscussClickable(SharesAdapter adapter, SharesDisscuss sd, SharesData sa, TableLayout table, TableRow tablerow) {
            this.adapter = adapter;
            this.sd = sd;
            this.sa = sa;
            this.table = table;
            this.tablerow = tablerow;
        }

        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(activity).setMessage(sd != null ? "删除这条评论?" : "删除这条分享?")
                    .setPositiveButton("删除", new DeleteConfirmListener(this))
                    .setNegativeButton("取消", new DeleteCancelListener(this)).show();
        }

        @Override
        public boolean onLongClick(View v) {
            onClick(v);
            return true;
        }
    }

    /** Posts one action of the share service: params[0] the action, params[1] its form. */
    class ShareTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return FriendCircleActivity.post(params[0], params[1]);
        }
    }

    /** Deletes a discussion entry: sid, entry id. */
    public class delShareDisscuss extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            disscussDao.delShareDisscuss(params[0], self.getId(), params[1]);
            return FriendCircleActivity.post("delShareDisscuss", "sid=" + params[0] + "&id=" + params[1]);
        }
    }

    /** Deletes an own share: sid. */
    public class delShareData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            SharesDataDao.getDBProxy(activity, false).delShareData(params[0], self.getId(), "", "rtx_share");
            return FriendCircleActivity.post("delShare", "sid=" + params[0]);
        }
    }

    /** The whole text of a long share: url, query. */
    public class GetContent extends AsyncTask<String, Void, String> {
        final TextView shareText;
        final TextView allContent;

        public GetContent(TextView shareText, TextView allContent) {
            this.shareText = shareText;
            this.allContent = allContent;
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpURLConnTool.getInstance().HttpURLConnByGet(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                if ("success".equals(json.optString("result"))) {
                    shareText.setText(Html.fromHtml(emoji(json.optString("content")), new SharesEmojiImageGetter(SharesAdapter.this), null));
                    allContent.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
