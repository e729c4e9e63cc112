package cn.velnonia.scroll.content;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_session.CMD_SessionRead_TaskWrapper;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.webrtc.WebRtcDao;
import cn.velnonia.webrtc.WebRtcRecordData;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.RtxChatActivity;
import cn.velnonia.workgroup.RtxNoticeActivity;
import cn.velnonia.workgroup.RtxSysmsgActivity;
import cn.velnonia.workgroup.VideoMeettingRecordActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The module's session list (the main app's chat tab): each session with its last message and
 * unread count, newest first; it reloads when GpApplication says sessions changed (403, 2000), the
 * login went through (3019) or the connection changed (3015), and keeps the total unread count
 * that the main app's badge shows. A tap opens the chat. A call or conference recorded (3011, 1304)
 * puts or refreshes the call records row ("VideoMeeting"), which counts the records not yet read.
 */
public class Conversation extends RtxBaseFragment {

    private final List<Bean> sessions = new ArrayList<>();
    private BaseAdapter adapter;
    private TextView state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gp_conversation, container, false);
        state = (TextView) view.findViewById(R.id.gp_conversation_state);
        ListView list = (ListView) view.findViewById(R.id.gp_conversation_list);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return sessions.size();
            }

            @Override
            public Object getItem(int position) {
                return sessions.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.gp_conversation_item, parent, false);
                Bean bean = sessions.get(position);
                ((ImageView) row.findViewById(R.id.gp_conversation_head)).setImageBitmap(
                        CommonUtil.createHead(parent.getResources(), bean.getHeadID(), bean.getId()));
                ((TextView) row.findViewById(R.id.gp_conversation_name)).setText(bean.getName());
                ((TextView) row.findViewById(R.id.gp_conversation_msg)).setText(bean.getLast_msg());
                TextView unread = (TextView) row.findViewById(R.id.gp_conversation_unread);
                unread.setText(String.valueOf(bean.getReceiveMsgNo()));
                unread.setVisibility(bean.getReceiveMsgNo() > 0 ? View.VISIBLE : View.GONE);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                open(sessions.get(position));
            }
        });
        reload();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        GpApplication.getInstance().isConversationVisible = true;
        reload();
    }

    @Override
    public void onPause() {
        GpApplication.getInstance().isConversationVisible = false;
        super.onPause();
    }

    private void reload() {
        GpApplication app = GpApplication.getInstance();
        String selfId = app.selfInfo.getId();
        if (selfId == null || selfId.isEmpty() || app.dbhelper == null) {
            return;
        }
        sessions.clear();
        sessions.addAll(app.dbhelper.getNearByTime(selfId));
        int unread = 0;
        for (Bean b : sessions) {
            unread += b.getReceiveMsgNo();
        }
        app.updateUnReadNum(unread);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void open(Bean bean) {
        GpApplication app = GpApplication.getInstance();
        String selfId = app.selfInfo.getId();
        MarsServiceProxy.send(new CMD_SessionRead_TaskWrapper(bean.getSessionName()));
        app.dbhelper.updateNearCount(selfId, bean.getSessionName(), 0);
        // the chat opened shows the messages that arrive for this session (as the person card and my groups open it)
        app.dataHelper.putString("sessionName", bean.getSessionName());
        if (bean.getSessionName().startsWith("F2F")) {
            UserInfo target = new UserInfo();
            target.setId(bean.getId());
            target.setName(bean.getName());
            target.setHeadID(bean.getHeadID());
            target.setSessionName(bean.getSessionName());
            Intent intent = new Intent(getActivity(), RtxChatActivity.class);
            intent.putExtra("Bean", target);
            intent.putExtra("needzhuan", "no");
            startActivity(intent);
        } else if (bean.getSessionName().startsWith("G")) {
            app.OpenGroupChat(bean.getSessionName().substring(1), bean.getName());
        } else if (bean.getSessionName().startsWith("N")) {
            startActivity(new Intent(getActivity(), RtxNoticeActivity.class).putExtra("Bean", bean).putExtra("needzhuan", "no"));
        } else if ("系统通知".equals(bean.getSessionName())) {
            startActivity(new Intent(getActivity(), RtxSysmsgActivity.class));
        } else if ("VideoMeeting".equals(bean.getSessionName())) {
            startActivity(new Intent(getActivity(), VideoMeettingRecordActivity.class));
        }
        reload();
    }

    private void putVideoMeeting(String text) {
        GpApplication app = GpApplication.getInstance();
        String selfId = app.selfInfo.getId();
        int unread = 0;
        for (WebRtcRecordData record : WebRtcDao.getDBProxy(app.context).findDatas(selfId)) {
            unread += "0".equals(record.getHasRead()) ? 1 : 0;
        }
        Bean bean = new Bean();
        bean.setId("VideoMeeting");
        bean.setName("通话记录");
        bean.setSessionName("VideoMeeting");
        bean.setHeadID("");
        if (app.dbhelper.selectIsHave(selfId, bean.getSessionName()) == 0) {
            app.dbhelper.insertNearNew(bean, selfId, text, unread);
        }
        app.dbhelper.updateNearMsg(selfId, bean.getSessionName(), text, unread, CommonUtil.getTimeNoY());
    }

    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            case 403:
            case 2000:
            case 3019:
                reload();
                break;
            case 1304:
            case 3011:
                putVideoMeeting(msg.what == 1304 ? "邀请您加入语音会议" : "给您拨打了视频电话");
                reload();
                break;
            case 3015:
                if (state != null) {
                    state.setVisibility(msg.arg1 == 8 ? View.GONE : View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }
}
