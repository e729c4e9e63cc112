package cn.velnonia.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.ExpressionUtil;
import cn.velnonia.workgroup.Gp_Open_File_Activity;
import cn.velnonia.workgroup.PlayVideoActivity;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.RtxChatActivity;
import cn.velnonia.workgroup.RtxDeptChatActivity;
import cn.velnonia.workgroup.RtxGroupActivity;
import cn.velnonia.workgroup.ShowLocationActivity;
import cn.velnonia.workgroup.UrlWebViewActivity;

/**
 * The message list of the chat screens (1:1, group, work notice, session history): own messages on
 * the right with their send state (a failed one offers a resend), others on the left; text with
 * its expressions, voice (played on a tap), picture, video, location and file by subType, system
 * lines (subType 7, withdrawn messages) in the middle. Seqs are the server's per-session numbers.
 */
public class ChatContentAdapter extends BaseAdapter {

    public enum CHATEMODE {
        PERSON, GROUP
    }

    private final Context context;
    private final LayoutInflater inflater;
    private String friendHeadId;
    private List<MessageInfo> infos = new ArrayList<MessageInfo>();
    private CHATEMODE chatMode = CHATEMODE.PERSON;
    private ListView parentListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String id;
    private String userId;
    private UserInfo friend;
    private Group group;
    private RtxGroupActivity.headLongClick headLongClick;
    private MediaPlayer player;

    public ChatContentAdapter(Context context) {
        this(context, null);
    }

    public ChatContentAdapter(Context context, String friendHeadId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.friendHeadId = friendHeadId;
    }

    public void setChatMode(CHATEMODE chatMode) {
        this.chatMode = chatMode;
    }

    public void setMyParentListView(ListView listView) {
        this.parentListView = listView;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /** The session's target: the peer's id, or "G" + the group id. */
    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFriend(UserInfo friend) {
        this.friend = friend;
        if (friend != null && friend.getHeadID() != null) {
            friendHeadId = friend.getHeadID();
        }
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setmHeadLongClick(RtxGroupActivity.headLongClick headLongClick) {
        this.headLongClick = headLongClick;
    }

    public void setList(List<MessageInfo> list) {
        infos = list == null ? new ArrayList<MessageInfo>() : list;
        notifyDataSetChanged();
    }

    /** A new message at the end; a message already shown (same sender and random number, or same seq) is replaced. */
    public void addItem(MessageInfo info) {
        int at = indexOf(info);
        if (at >= 0) {
            infos.set(at, info);
        } else {
            infos.add(info);
        }
        notifyDataSetChanged();
        locateToBottom();
    }

    /** A stored message, in the order the caller loads them. */
    public void addHisItem(MessageInfo info) {
        if (indexOf(info) < 0) {
            infos.add(info);
        }
    }

    private int indexOf(MessageInfo info) {
        for (int i = 0; i < infos.size(); i++) {
            MessageInfo m = infos.get(i);
            if (info.getRandomNum() != 0 && m.getRandomNum() == info.getRandomNum()
                    && same(m.getSendId(), info.getSendId())) {
                return i;
            }
            if (info.getSeq() > 0 && m.getSeq() == info.getSeq()) {
                return i;
            }
        }
        return -1;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Puts the uploaded form of an own message in place of its local placeholder (same random number). */
    public void changeMessageInfo(MessageInfo info) {
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).getRandomNum() == info.getRandomNum()) {
                MessageInfo old = infos.get(i);
                info.setLocseq(old.getLocseq());
                info.setMstime(old.getMstime());
                if (info.getSendState() == null) {
                    info.setSendState(old.getSendState());
                }
                infos.set(i, info);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        infos.clear();
        notifyDataSetChanged();
    }

    public void delmsg(int randomNum) {
        for (int i = infos.size() - 1; i >= 0; i--) {
            if (infos.get(i).getRandomNum() == randomNum) {
                infos.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public List<MessageInfo> getInfos() {
        return infos;
    }

    /** A copy of what is shown, for callers that clear the list and add it back. */
    public List<MessageInfo> getMessageInfos() {
        return new ArrayList<MessageInfo>(infos);
    }

    /** The highest server seq shown, 0 when none. */
    public int getMaxseq() {
        int max = 0;
        for (MessageInfo m : infos) {
            max = Math.max(max, m.getSeq());
        }
        return max;
    }

    /** The lowest server seq shown, 0 when none has one. */
    public int getMinseq() {
        int min = 0;
        for (MessageInfo m : infos) {
            if (m.getSeq() > 0 && (min == 0 || m.getSeq() < min)) {
                min = m.getSeq();
            }
        }
        return min;
    }

    public void locateToBottom() {
        if (parentListView != null) {
            parentListView.setSelection(getCount() - 1);
        }
    }

    /** Upload progress of the own message whose text is the local path being uploaded. */
    public void notifyUploadProcess(String path, int process) {
        for (MessageInfo m : infos) {
            if (m.getMsg() != null && m.getMsg().equals(path)) {
                m.setProcess(process);
            }
        }
        notifyDataSetChanged();
    }

    /** The server's answer to a sent message: its state and, on success, its seq. */
    public void updateSendState(int randomNum, boolean succ, int seq) {
        for (MessageInfo m : infos) {
            if (m.getRandomNum() == randomNum && m.isSelfInfo()) {
                m.setSendState(succ ? MessageInfo.SENDSTATE.SUCC : MessageInfo.SENDSTATE.FAILED);
                m.setIssend(succ);
                if (succ && seq > 0) {
                    m.setSeq(seq);
                }
            }
        }
        notifyDataSetChanged();
    }

    /** A message still unanswered when its wait ran out is shown failed; an answered one stays as it is. */
    public void update(MessageInfo info) {
        for (MessageInfo m : infos) {
            if (m.getRandomNum() == info.getRandomNum() && m.getSendState() != MessageInfo.SENDSTATE.SUCC) {
                m.setSendState(MessageInfo.SENDSTATE.FAILED);
                m.setIssend(false);
            }
        }
        notifyDataSetChanged();
    }

    /** The message with this seq was withdrawn: it becomes a system line with the given text. */
    public void updateUNDO(String text, int seq) {
        for (MessageInfo m : infos) {
            if (m.getSeq() == seq) {
                m.setMsg(text);
                m.setSubType((byte) 7);
            }
        }
        notifyDataSetChanged();
    }

    public void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public MessageInfo getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class Holder {
        TextView time, system, name, text, process;
        View row;
        ImageView headLeft, headRight, image, failed;
        ProgressBar sending;
        LinearLayout bubble;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder h;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gp_chat_content_item, parent, false);
            h = new Holder();
            h.time = (TextView) convertView.findViewById(R.id.gp_cc_time);
            h.system = (TextView) convertView.findViewById(R.id.gp_cc_system);
            h.row = convertView.findViewById(R.id.gp_cc_row);
            h.headLeft = (ImageView) convertView.findViewById(R.id.gp_cc_head_left);
            h.headRight = (ImageView) convertView.findViewById(R.id.gp_cc_head_right);
            h.sending = (ProgressBar) convertView.findViewById(R.id.gp_cc_sending);
            h.failed = (ImageView) convertView.findViewById(R.id.gp_cc_failed);
            h.bubble = (LinearLayout) convertView.findViewById(R.id.gp_cc_bubble);
            h.name = (TextView) convertView.findViewById(R.id.gp_cc_name);
            h.text = (TextView) convertView.findViewById(R.id.gp_cc_text);
            h.image = (ImageView) convertView.findViewById(R.id.gp_cc_image);
            h.process = (TextView) convertView.findViewById(R.id.gp_cc_process);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        final MessageInfo info = infos.get(position);
        String time = info.getTime();
        boolean showTime = time != null && (position == 0 || !minute(time).equals(minute(infos.get(position - 1).getTime())));
        h.time.setVisibility(showTime ? View.VISIBLE : View.GONE);
        h.time.setText(time);

        String msg = info.getMsg() == null ? "" : info.getMsg();
        if (info.getSubType() == 7) {
            h.system.setVisibility(View.VISIBLE);
            h.system.setText(Html.fromHtml(msg));
            h.row.setVisibility(View.GONE);
            return convertView;
        }
        h.system.setVisibility(View.GONE);
        h.row.setVisibility(View.VISIBLE);

        final boolean self = info.isSelfInfo();
        h.headLeft.setVisibility(self ? View.GONE : View.VISIBLE);
        h.headRight.setVisibility(self ? View.VISIBLE : View.GONE);
        h.bubble.setGravity(self ? Gravity.RIGHT : Gravity.LEFT);
        String head = self ? info.getSendHeadid() : (chatMode == CHATEMODE.PERSON && friendHeadId != null ? friendHeadId : info.getSendHeadid());
        ImageView headView = self ? h.headRight : h.headLeft;
        if (head != null && head.length() > 0) {
            ImageLoader.getInstance().displayImage(head, headView, CommonUtil.Headoptions);
        } else {
            headView.setImageResource(R.drawable.gp_default_useravatar);
        }
        h.name.setVisibility(chatMode == CHATEMODE.GROUP && !self ? View.VISIBLE : View.GONE);
        h.name.setText(info.getSendName());
        h.headLeft.setOnLongClickListener(chatMode == CHATEMODE.GROUP && headLongClick != null ? new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                headLongClick.at(sender(info));
                return true;
            }
        } : null);

        MessageInfo.SENDSTATE state = info.getSendState();
        h.sending.setVisibility(self && state == MessageInfo.SENDSTATE.SENDING ? View.VISIBLE : View.GONE);
        h.failed.setVisibility(self && state == MessageInfo.SENDSTATE.FAILED ? View.VISIBLE : View.GONE);
        h.failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof RtxChatActivity) {
                    ((RtxChatActivity) context).resend(position, info);
                } else if (context instanceof RtxGroupActivity) {
                    ((RtxGroupActivity) context).resend(info.getRandomNum(), info);
                } else if (context instanceof RtxDeptChatActivity) {
                    ((RtxDeptChatActivity) context).resend(info.getRandomNum(), info);
                }
            }
        });
        h.process.setVisibility(self && info.getProcess() < 100 ? View.VISIBLE : View.GONE);
        h.process.setText(info.getProcess() + "%");

        h.text.setTextColor(context.getResources().getColor(self ? R.color.gp_color0047fa : R.color.gp_chat_other));
        h.text.setOnClickListener(null);
        h.image.setOnClickListener(null);
        final String[] parts = msg.split("\\|", -1);
        switch (info.getSubType()) {
            case 1: // voice: "seconds''|file id or local path" (the chats write the seconds with their mark)
                showText(h, parts[0]);
                h.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play(parts.length > 1 ? parts[1] : "", "/audio");
                    }
                });
                break;
            case 2: // picture: a local path, or "thumb|width|height|file id"
                showImage(h, parts[0], "/chatPic");
                h.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String big = parts.length > 3 ? parts[3] : parts[0];
                        if (context instanceof RtxChatActivity) {
                            ((RtxChatActivity) context).openImg(big);
                        } else if (context instanceof RtxGroupActivity) {
                            ((RtxGroupActivity) context).openImg(big);
                        } else if (context instanceof RtxDeptChatActivity) {
                            ((RtxDeptChatActivity) context).openImg(big);
                        }
                    }
                });
                break;
            case 3: // video: "thumb|video id" (local paths until uploaded)
                showImage(h, parts[0], "/picVideo");
                h.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PlayVideoActivity.class);
                        intent.putExtra("vediopath", address(parts.length > 1 ? parts[1] : "", "/video"));
                        context.startActivity(intent);
                    }
                });
                break;
            case 4: // location: "address|longitude|latitude"
                showText(h, "[位置] " + parts[0]);
                h.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShowLocationActivity.class);
                        intent.putExtra("loc_msg", info.getMsg());
                        context.startActivity(intent);
                    }
                });
                break;
            case 8: // file: "name|size|file id"
                showText(h, "[文件] " + parts[0] + (parts.length > 1 ? " (" + parts[1] + ")" : ""));
                h.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, Gp_Open_File_Activity.class);
                        intent.putExtra("file_name", parts[0]);
                        intent.putExtra("file_url", address(parts.length > 2 ? parts[2] : "", "/normalFile"));
                        context.startActivity(intent);
                    }
                });
                break;
            case 9: // link: "title┼image┼text┼address" (SendLinkActivity)
                final String[] link = msg.split("┼", -1);
                showText(h, "[链接] " + link[0]);
                h.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, UrlWebViewActivity.class)
                                .putExtra("title", link[0]).putExtra("webview", link[link.length - 1]));
                    }
                });
                break;
            default:
                h.image.setVisibility(View.GONE);
                h.text.setVisibility(View.VISIBLE);
                h.text.setText(ExpressionUtil.getIntense().getExpressionString(context, msg,
                        "<img src='[0-9]{1,}'>", h.text));
                break;
        }
        return convertView;
    }

    private static String minute(String time) {
        return time == null ? "" : time.length() > 16 ? time.substring(0, 16) : time;
    }

    private UserInfo sender(MessageInfo info) {
        if (group != null && group.getGroupers() != null) {
            for (UserInfo u : group.getGroupers()) {
                if (u.getId() != null && u.getId().equals(info.getSendId())) {
                    return u;
                }
            }
        }
        UserInfo u = new UserInfo();
        u.setId(info.getSendId());
        u.setName(info.getSendName());
        u.setHeadID(info.getSendHeadid());
        return u;
    }

    private void showText(Holder h, String text) {
        h.image.setVisibility(View.GONE);
        h.text.setVisibility(View.VISIBLE);
        h.text.setText(text);
    }

    private void showImage(Holder h, String name, String path) {
        h.text.setVisibility(View.GONE);
        h.image.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(address(name, path), h.image, CommonUtil.Imageoptions);
    }

    /** A local path, a web address, or an id of the module's file service under path. */
    private String address(String name, String path) {
        if (name.startsWith("http://") || name.startsWith("https://") || name.startsWith("file://")) {
            return name;
        }
        if (name.startsWith("/")) {
            return "file://" + name;
        }
        return context.getString(R.string.gp_http_base) + path + "?md5=" + name;
    }

    private void play(String name, String path) {
        stopPlaying();
        if (name.length() == 0) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(name.startsWith("/") ? name : address(name, path));
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (IOException e) {
            stopPlaying();
        }
    }
}
