/*
 * Adapts the in-call chat log to a list view. It keeps MessageInfo items ordered by seq and
 * renders each as "name : text", with HTML allowed and text drawn in black or white. typeList
 * grows in step with list on every insert. As rows are drawn, getView records the smallest
 * non-zero seq it has seen, which getMinseq exposes and clear resets. update marks matching
 * messages as not sending and re-sorts the list. getMessageInfos removes duplicates in place.
 */
package cn.velnonia.webrtc;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.workgroup.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyWebRtcChatAdapter extends BaseAdapter {

    /**
     * The insert path only ever stores TYPE_ITEM_SELF, so getItemViewType returns 0 for every row.
     */
    private static final int TYPE_ITEM_SELF = 0;
    private static final int TYPE_ITEM_OTHER = 1;
    private static final int TYPE_SEPARATOR = 2;

    private Context context;
    private LayoutInflater mInflater;
    private List<MessageInfo> list;
    /**
     * Each entry is inserted at the same index as its message in list.
     */
    private List<Integer> typeList;
    // 临时保存最旧消息的seq
    private int minseq = 0;
    // 会话日志字体是否为黑体
    private boolean isBlack = true;

    public MyWebRtcChatAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        list = new ArrayList<>();
        typeList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 设置信息记录文字颜色
     *
     * @param b
     */
    public void setTextColor(boolean b) {
        isBlack = b;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.gp_item_webrtc_chat_listview, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView
                    .findViewById(R.id.tv_name_item_webrtc_chat_listview);
            holder.tvText = (TextView) convertView
                    .findViewById(R.id.tv_text_item_webrtc_chat_listview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageInfo info = list.get(position);
        // Seq 0 is skipped so that messages without a sequence never become the minimum.
        if (info.getSeq() != 0) {
            minseq = getmseq(minseq, info.getSeq());
        }
        if (info.getMsg() != null) {
            // Newlines become <br> so that Html.fromHtml keeps the line breaks. The stored message
            // is rewritten in place, so later renders find no newlines.
            String str = info.getMsg().replaceAll("\n", "<br>");
            info.setMsg(str);
        }

        holder.tvName.setText(info.getSendName() + " : ");
        // A null message shows as empty text.
        holder.tvText.setText(info.getMsg() != null ? Html.fromHtml(info.getMsg()) : "");

        if (isBlack) {
            holder.tvText.setTextColor(context.getResources().getColor(
                    R.color.gp_black));
        } else {
            holder.tvText.setTextColor(context.getResources().getColor(
                    R.color.gp_white));
        }
        return convertView;
    }

    public static class ViewHolder {
        private TextView tvName;
        private TextView tvText;
    }

    @Override
    public int getItemViewType(int position) {
        int flag = typeList.get(position);
        return flag;
    }

    /**
     * Unlike addHisItem, this method does not call notifyDataSetChanged, so the caller must
     * refresh the view.
     */
    public void addItem(MessageInfo info) {

        addSelfItem(info);
    }

    // 按seq顺序插入消息
    private void addSelfItem(MessageInfo info) {

        int len = list.size();
        // When the list is empty or the message has seq 0, the message is appended at the end
        // without ordering.
        if (len == 0 || info.getSeq() == 0) {
            list.add(info);
            typeList.add(TYPE_ITEM_SELF);
        } else {
            // Scans from the newest message backwards and inserts after the last one with seq <=
            // the new seq, so equal seqs keep their arrival order. For example, adding 6 to
            // [3,5,8] fails at 8, matches at 5 and gives [3,5,6,8].
            for (int i = len - 1; i >= 0; i--) {
                if (info.getSeq() >= list.get(i).getSeq()) {
                    list.add(i + 1, info);
                    typeList.add(i + 1, TYPE_ITEM_SELF);
                    return;
                }
            }
            // 比已有消息都旧，放在最前
            list.add(0, info);
            typeList.add(0, TYPE_ITEM_SELF);
        }
    }

    public int getnumber() {
        return list.size();
    }

    public int getMinseq() {
        return minseq;
    }

    /**
     * 更新发送状态 和seq顺序
     *
     * @param message
     */
    public void update(MessageInfo message) {
        for (int i = 0; i < list.size(); i++) {
            // Matching uses MessageInfo.equals, and every match has issend cleared, not just the
            // first.
            if (list.get(i).equals(message)) {
                list.get(i).setIssend(false);
            }
        }
        try {
            // Collections.sort is stable, so messages with equal seq keep their relative order and
            // seq 0 messages move to the front. typeList is not reordered, but all its entries are
            // the same value.
            Collections.sort(list, new Comparator<MessageInfo>() {

                @Override
                public int compare(MessageInfo msgInfo1, MessageInfo msgInfo2) {
                    return msgInfo1.getSeq() - msgInfo2.getSeq();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (MessageInfo m : list) {
            new StringBuilder("======信息").append(m.getSeq()).append(m.getTime());
        }

        notifyDataSetChanged();
    }

    public List<MessageInfo> getMessageInfos() {
        // The set keeps the first occurrence according to MessageInfo's equals and hashCode. The
        // adapter's own list is rewritten and returned without a notifyDataSetChanged call, so
        // changes the caller makes to the result change the adapter.
        Set set = new HashSet();
        List newList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            MessageInfo messageInfo = list.get(i);
            if (set.add(messageInfo))
                newList.add(messageInfo);
        }
        list.clear();
        list.addAll(newList);
        return list;
    }

    public void addHisItem(MessageInfo info) {
        addSelfItem(info);
        notifyDataSetChanged();
    }

    /**
     * Resets all three pieces of state but does not notify the view.
     */
    public void clear() {
        list.clear();
        typeList.clear();
        minseq = 0;
    }

    /**
     * @param mseq 临时记录最旧消息的msg_x
     * @param seq  参数
     * @return
     */
    public int getmseq(int mseq, int seq) {
        // Returns the smaller seq, treating mseq 0 as unset. For example, getmseq(0,7)=7,
        // getmseq(7,4)=4 and getmseq(4,9)=4.
        if (mseq == 0 || mseq >= seq)
            return seq;
        else
            return mseq;
    }
}
