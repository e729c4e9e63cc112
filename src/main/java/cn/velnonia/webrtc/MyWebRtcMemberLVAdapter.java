/*
 * Backs a member list for a video room: each WebRtcLvMember2 becomes a row showing id, name, admin
 * or member icon, join state, queue number and audio/video state icons. While the local user is
 * admin (setSelfisAdmin), an extra trailing '+' row sits at index members.size(), and other
 * members' rows get their own view type. Tapping another member's head asks for confirmation and
 * sends a TRANS operation for roomId through MarsServiceProxy; on success the adapter moves the
 * admin flag in its own list. Tapping a reconnecting member's audio icon asks for confirmation and
 * posts MSG_RECONNECT to the handler passed in.
 */
package cn.velnonia.webrtc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_video.CMD_VideoConfOper_TaskWrapper;
import cn.velnonia.workgroup.R;

import java.util.ArrayList;

public class MyWebRtcMemberLVAdapter extends BaseAdapter {
    /**
     * Same list object the caller passed in or handed to rfresh, not a copy, so the caller's edits
     * show after the next notifyDataSetChanged; the admin transfer callback also edits its
     * elements in place.
     */
    private ArrayList<WebRtcLvMember2> members=new ArrayList<WebRtcLvMember2>();
    private Handler mHandler;
    private LayoutInflater mInflater;
    private Context context;
    private AlertDialog mDialog=null;
    private String managerId;
    private String roomId;
    private static final String STATE_CONNCTED = "connected";
    private static final String STATE_FAILED = "gp_failed";
    /**
     * Message code posted to the constructor's handler when a reconnect is confirmed.
     */
    private static final int MSG_RECONNECT = 9;
    private boolean selfisAdmin = false;
    private ArrayList<String> memberIds;
    private static final String TAG = "MyWebRtcMemberLVAdapter";
    private String selfId;

    public MyWebRtcMemberLVAdapter(Context context, ArrayList<WebRtcLvMember2> lvMember2sMembers,Handler mHandler) {
        this.members=lvMember2sMembers;
        mInflater = LayoutInflater.from(context);
        this.context=context;
        this.mHandler=mHandler;
        DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        memberIds=new ArrayList<String>();
        // Read once here, so rows compare against the id the application held when the adapter was
        // built.
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    public void setManagerId(String managerId){
        this.managerId=managerId;
    }

    public String getManagerId(){
        return managerId;
    }

    public int getOnlineMembers(){
        int count=0;
        for (WebRtcLvMember2 m:members){
            if(m.isConnected()){
                count++;
            }
        }
        return count;
    }

    /**
     * With selfisAdmin the count is one higher than the list, and that extra last index is the '+'
     * row; getItem and getId must not be called with it, since members.get would throw.
     */
    @Override
    public int getCount() {

        //最后的一个item是 "+“ 不为-1
        if(selfisAdmin)
            return members.size()+1;
        else return members.size();
    }

    /**
     * A queue number of "-1" means not queued; any other string, including null, counts as queued.
     */
    public boolean isAtQueue(int position) {
        if (!"-1".equals(members.get(position).getQueueNum())) {
            return true;
        }
        return false;
    }

    /**
     * True only for the trailing '+' row, which exists only while selfisAdmin is set.
     */
    public boolean isAddItem(int position){
        String last = String.valueOf(members.size()+1);
        if(position == members.size()){
            if(selfisAdmin){
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getId(int position) {
        return members.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a row whose head can open the transfer dialog: another member while self is
        // admin. The '+' row, self's row and every row for a non-admin share type 0.
        if (!selfisAdmin) {
            return 0;
        }
        if (position >= members.size()) {
            return 0;
        }
        if(members.get(position).getId().equals(selfId))
            return 0;
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup arg2) {
        // convertView is ignored and every call inflates a new row inside a fresh wrapper, so
        // recycled views passed in are never reused.
        LinearLayout layout1 = new LinearLayout(context);
        layout1.addView(generateLeftView(position));
        return layout1;
    }

    public void setSelfisAdmin(boolean b) {
        selfisAdmin=b;
    }

    /**
     * Swaps in a new list reference and redraws; selfisAdmin and managerId keep their values.
     */
    public void rfresh(ArrayList<WebRtcLvMember2> lvMember2sMembers) {
        members=lvMember2sMembers;
        this.notifyDataSetChanged();
    }

    /**
     * Counts queued members, stopping once two are found; e.g. queue numbers "-1","2","-1" give 1
     * and true, "1","2" stop at 2 and give false, and no queued member gives 0 and false.
     */
    public boolean seqNumIsOne(){
        int count=0;
        for(int i=0;i<members.size();i++){
            if(!"-1".equals(members.get(i).getQueueNum())) count++;
            if(count>1) break;
        }
        if(count==1) return true; //串行
        else return false; //并行
    }

    /**
     * Starts the maximum at -1 so unqueued "-1" entries never raise it; e.g. "1","3","-1" give a
     * maximum of 3, so only position 1 returns true, while if nobody is queued every row matches.
     * A non-numeric queue number makes Integer.valueOf throw NumberFormatException.
     */
    public boolean isMaxSeq(int position) {
        int maxSeq=-1;
        for (int i=0;i<members.size();i++){
            if(maxSeq<Integer.valueOf(members.get(i).getQueueNum())){
                maxSeq=Integer.valueOf(members.get(i).getQueueNum());
            }
        }
        if((Integer.valueOf(members.get(position).getQueueNum())==maxSeq)) return true;
        else return false;
    }

    /**
     * Read when a TRANS command is built, so it must be set before an admin transfer is confirmed.
     */
    public void setRoomId(String roomid) {
        this.roomId=roomid;
    }

    public boolean getIsConnected(int position) {
        return members.get(position).isConnected();
    }

    /**
     * Builds one row from scratch: the member layout with its ViewHolder tag, or the '+' layout at
     * the trailing admin index or whenever members.get fails for the position.
     */
    protected View generateLeftView(final int position) {
        View  view = mInflater.inflate(R.layout.gp_webrtc_vp_member_lv_item, null);
        MyWebRtcMemberLVAdapter.ViewHolder holder = new MyWebRtcMemberLVAdapter.ViewHolder();
        holder.tvId = (TextView) view.findViewById(R.id.tv_webrtc_member_lv_id);
        holder.ivHead = (ImageView) view.findViewById(R.id.iv_head);
        holder.tvName = (TextView) view.findViewById(R.id.tv_name);
        holder.tvState = (TextView) view.findViewById(R.id.tv_state);
        holder.ivAudio = (ImageView) view.findViewById(R.id.iv_Audio);
        holder.ivVideo = (ImageView) view.findViewById(R.id.iv_Video);
        holder.tvNum = (TextView) view.findViewById(R.id.tv_Num);
        view.setTag(holder);
        //last :按钮
        if (position==members.size()&&selfisAdmin) {
            view = mInflater.inflate(R.layout.gp_item_plus_lvmember, null);
        } else {
            final WebRtcLvMember2 mem;
            try{
                mem = members.get(position);
            }catch(Exception e){
                return mInflater.inflate(R.layout.gp_item_plus_lvmember, null);
            }

            holder.tvId.setText(mem.getId());
            if (mem.isAdmin()) {
                holder.ivHead.setImageResource(R.drawable.gp_webrtcmanager);
            } else {
                holder.ivHead.setImageResource(R.drawable.gp_webrtcmember);
            }
            //给内侧的头像添加监听时间
            if (!mem.getId().equals(selfId)){
                holder.ivHead.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        final DialogWebRtc mDialog = new DialogWebRtc(context
                                , "是否确定移交管理员", true,false);
                        mDialog.show();
                        mDialog.setClickListener(new DialogWebRtc.ClickListenerInterface() {
                            @Override
                            public void Ensure() {
                                mDialog.dismiss();
                                // Asks the server to make this member admin of roomId; local flags
                                // change only when onOK reports success.
                                MarsServiceProxy.send(new CMD_VideoConfOper_TaskWrapper(roomId, "TRANS", mem.getId()) {
                                    @Override
                                    public void onOK() {

                                        // Dropping selfisAdmin first removes the '+' row and type
                                        // 1 rows on the redraw below; then self loses and the
                                        // target gains the admin flag in the shared list.
                                        setSelfisAdmin(false);
                                        for (WebRtcLvMember2 m : members) {
                                            if (m.getId() .equals(selfId)) {
                                                m.setAdmin(false);
                                            }
                                            if (m.getId().equals(mem.getId())) {
                                                m.setAdmin(true);
                                            }
                                        }
                                        managerId = mem.getId();
                                        MyWebRtcMemberLVAdapter.this.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                            }

                            @Override
                            public void Cancel() {
                                mDialog.dismiss();
                            }
                        });
                    }
                });
            }
            else holder.ivHead.setOnClickListener(null);

            holder.tvNum.setVisibility(View.VISIBLE);
            holder.ivVideo.setVisibility(View.VISIBLE);
            holder.ivAudio.setVisibility(View.VISIBLE);
            holder.tvName.setText(mem.getName());

            // Queued members always show the queue icon for video, and the reconnect icon for
            // audio only when audio is on; unqueued members show video only when it is on.
            if (!"-1".equals(mem.getQueueNum())) {
                holder.tvNum.setText(mem.getQueueNum());
                holder.ivVideo.setImageResource(R.drawable.gp_state_video_queue);
                if (mem.isAudioOn()) {
                    if (mem.isReconnecting()) {
                        holder.ivAudio.setImageResource(R.drawable.gp_state_audio_reco);
                    } else holder.ivAudio.setImageResource(R.drawable.gp_state_audioon);
                } else holder.ivAudio.setImageResource(R.drawable.gp_state_audiooff);
            } else {
                holder.tvNum.setVisibility(View.GONE);
                if (mem.isVideoOn()) {
                    holder.ivVideo.setImageResource(R.drawable.gp_state_videoon);
                } else holder.ivVideo.setVisibility(View.GONE);
                if (mem.isAudioOn()) {
                    holder.ivAudio.setImageResource(R.drawable.gp_state_audioon);
                } else holder.ivAudio.setImageResource(R.drawable.gp_state_audiooff);
                // Reconnecting overrides both icons, but a video icon hidden above stays GONE, so
                // with video off only the audio icon shows the reconnect state.
                if (mem.isReconnecting()) {
                    holder.ivVideo.setImageResource(R.drawable.gp_state_video_reco);
                    holder.ivAudio.setImageResource(R.drawable.gp_state_audio_reco);
                }
            }

            // A member not connected overrides everything above: grey text, the not-in head icon
            // and all three state views hidden.
            if (mem.isConnected()) {
                holder.tvState.setText("已加入");
                holder.tvName.setTextColor(context.getResources().getColor(R.color.gp_black));
            } else {
                holder.tvState.setText("未加入");
                holder.tvState.setTextColor(context.getResources().getColor(R.color.gp_gray));
                holder.tvName.setTextColor(context.getResources().getColor(R.color.gp_gray));
                holder.ivHead.setImageResource(R.drawable.gp_webrtcmembernotin);
                holder.ivAudio.setVisibility(View.GONE);
                holder.ivVideo.setVisibility(View.GONE);
                holder.tvNum.setVisibility(View.GONE);
            }

            // Set on every member row, but a tap only acts while the member is reconnecting.
            holder.ivAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mem.isReconnecting()) {
                        final DialogWebRtc mDialog = new DialogWebRtc(context
                                , "是否重连", true,false);
                        mDialog.show();
                        mDialog.setClickListener(new DialogWebRtc.ClickListenerInterface() {
                            @Override
                            public void Ensure() {
                                mDialog.dismiss();
                                // The state is read when Ensure runs, not when the dialog opened,
                                // so a member that reached connected meanwhile sends nothing.
                                if (!mem.getState().equals(STATE_CONNCTED)) {
                                    if (!mem.getState().equals(STATE_CONNCTED)) {
                                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECONNECT));
                                    }
                                }
                            }

                            @Override
                            public void Cancel() {
                                mDialog.dismiss();
                            }
                        });
                    }
                }
            });

            // Must follow setOnClickListener, which makes the view clickable again; with clickable
            // false the head ignores taps for non-admins.
            if(!selfisAdmin){
                holder.ivHead.setClickable(false);
            }
        }
        return view;
    }

    /**
     * Converts dp to pixels with the screen density, adding 0.5 to round; e.g. 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static class ViewHolder {
        private TextView tvId;
        private ImageView ivHead;
        private TextView tvName;
        private TextView tvState;
        private ImageView ivAudio;
        private ImageView ivVideo;
        private TextView tvNum;
    }

}
