/*
 * Binds call and voice-meeting records into list rows, each showing an avatar, a name with an
 * optional red count, a summary sentence ending in a relative time label, and a coloured status
 * label. update swaps in the record list and refreshes the list, and getView then reads each
 * WebRtcRecordData field as a row is drawn. getDaySub supplies the whole-day gap between a
 * record's date and today, and getView uses it to choose the time label. Video calls and voice
 * meetings are told apart by the group id.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velnonia.custom.ui.RoundAngleImageView;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.webrtc.WebRtcRecordData;
import cn.velnonia.workgroup.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VideoMeettingRecordAdapter extends BaseAdapter {
    private List<WebRtcRecordData> datas = new ArrayList<WebRtcRecordData>();
    private Context context;
    /**
     * Indexed 0 = Sunday through 6 = Saturday, which is Calendar.DAY_OF_WEEK minus one.
     */
    private static String[] week = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String date = sDateFormat.format(new Date());
    /**
     * Shared by every getView call and reset to the current time before each use.
     */
    Calendar cal = Calendar.getInstance();

    public VideoMeettingRecordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is empty; otherwise returns the record at that position.
        if (datas.size() != 0) {
            return datas.get(position);
        }
        return null;
    }

    /**
     * A null argument empties the current list. Otherwise the adapter holds the caller's list
     * itself rather than a copy.
     */
    public void update(List<WebRtcRecordData> datas) {
        if (datas == null) {
            this.datas.clear();
        } else {
            this.datas = datas;
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Standard view-holder reuse: views are looked up once per inflated row and cached in the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.gp_item_video_meetting_record, null);
            holder.rlRoot = (RelativeLayout) convertView
                    .findViewById(R.id.relativeItem);
            holder.ivHead = (RoundAngleImageView) convertView.findViewById(R.id.icon);
            holder.tvName = (TextView) convertView.findViewById(android.R.id.text1);
            holder.tvTime = (TextView) convertView
                    .findViewById(android.R.id.text2);
            holder.tvState = (TextView) convertView
                    .findViewById(R.id.lastMsgTime);
            holder.vMask = convertView.findViewById(R.id.v_mask);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(datas.get(position).getTargetHead(), holder.ivHead, CommonUtil.UserInfooptions);
        // Recomputed for every row, so rows drawn after midnight measure their gap against the new
        // day.
        String today = sDateFormat.format(new Date());
        String time = "";
        if (datas.get(position).getTime() != null) {
            // getTime holds epoch milliseconds as a string. The code expects getMsgTime's result
            // to have a dash-separated date (yyyy-MM-dd) before a space, with an optional second
            // part that is shown only for today's records.
            String[] msgTIme = CommonUtil
                    .getMsgTime(
                            Long.parseLong(datas.get(position).getTime()))
                    .split(" ");
            // A positive sub is the number of days the record lies before today.
            int sub = getDaySub(msgTIme[0], today);
            if (sub == 0) {// 今天
                if (msgTIme.length>1) {
                    time = msgTIme[1];
                }
            } else if (sub == 1) {// 昨天
                time = "昨天";
            } else if (sub == 2) {// 前天
                time = "前天";
            } else if (sub > 2 && sub<7) {//周几
                cal.setTime(new Date(System.currentTimeMillis()));
                // DAY_OF_WEEK is 1-based (Sunday = 1), week[] is 0-based
                int wid = cal.get(Calendar.DAY_OF_WEEK) + 6 - sub;
                if (wid >= 0 && wid <=6) {
                    time = week[wid];
                } else if (wid < 0){
                    time = week[(wid + 7)];
                } else if (wid > 6) {
                    time = week[(wid % 7)];
                }
            } else {
                // Reached for gaps of seven or more days and for negative gaps. Month "03" and day
                // "05" become 3月5日 because parseInt drops the leading zeros.
                String[] ch1 = msgTIme[0].split("-");
                String mouth = ch1[1];
                String day = ch1[2];
                time = Integer.parseInt(mouth) + "月" + Integer.parseInt(day)
                        + "日";
            }

        }
        String str = "";
        // A video call reads "you called" when isSelfCreated is "1", otherwise "called you".
        if (datas.get(position).getGroupId() != null && datas.get(position).getGroupId().equals("VIDEOCALL")) {//网络视频通话
            if (datas.get(position).getIsSelfCreated().equals("1")) {
                str = "您拨打了视频电话 " + time;//主叫
            } else {
                str = "给您拨打了视频电话 " + time;//被叫
            }
        } else {
            // Every other record is treated as a voice meeting. isSelfCreated "0" means another
            // user created it, and state "0" means it is still running.
            if (datas.get(position).getIsSelfCreated().equals("0")) {
                if (datas.get(position).getState().equals("0")) {
                    str = "邀请您加入语音会议 " + time;
                } else {
                    str = "结束了语音会议 " + time;
                }
            } else {
                if (datas.get(position).getState().equals("0")) {
                    str = "您创建的语音会议 " + time;
                } else {
                    str = "您结束了语音会议 " + time;
                }
            }
        }
        holder.tvTime.setText(str);
        // The mask view is hidden for hasRead "0" and shown for any other value.
        if (datas.get(position).getHasRead().equals("0")) {
            holder.vMask.setVisibility(View.GONE);
        } else {
            holder.vMask.setVisibility(View.VISIBLE);
        }
        String name = datas.get(position).getTargetName();
        String corder = datas.get(position).getNum();
        // For any num other than "0", the name gets num + 1 in brackets. Example: num "2" shows
        // the name followed by "(3)".
        if(corder.equals("0")){
            holder.tvName.setText(name);
        }else{
            int corder1 = Integer.valueOf(corder) + 1;
            String countText = "(" + String.valueOf(corder1) + ")";
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    name + countText);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(context
                    .getResources().getColor(R.color.gp_red));
            ForegroundColorSpan blackSpan = new ForegroundColorSpan(context
                    .getResources().getColor(R.color.gp_black));
            // The black span covers the name and the red span covers only the bracketed count, as
            // both are measured from name.length().
            builder.setSpan(blackSpan, 0, name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(redSpan, name.length(),
                    name.length() + countText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvName.setText(builder);
        }
        // Video calls always use red: state "0" shows the not-connected label and "1" the ended
        // label. Voice meetings show green while running and red once ended.
        if (datas.get(position).getGroupId() != null && datas.get(position).getGroupId().equals("VIDEOCALL")) {//网络视频通话
            holder.tvState.setTextColor(context.getResources().getColor(R.color.gp_red));
            if (datas.get(position).getState().equals("0")) {//未接通
                holder.tvState.setText("未接通");
            } else if(datas.get(position).getState().equals("1")){//已结束
                holder.tvState.setText("已结束");
            }
        } else {
            if(datas.get(position).getState().equals("0")){//进行中
                holder.tvState.setText("进行中");
                holder.tvState.setTextColor(context
                        .getResources().getColor(R.color.gp_workgroup_green));
            } else {
                holder.tvState.setText("已结束");
                holder.tvState.setTextColor(context.getResources().getColor(R.color.gp_red));
            }
        }
        return convertView;
    }

    static class ViewHolder {
        RelativeLayout rlRoot;
        ImageView ivHead;
        TextView tvName, tvTime, tvState;
        View vMask;
    }

    /**
     * Both strings are parsed with the yyyy-MM-dd pattern, so each date counts from its midnight.
     */
    private int getDaySub(String beginDateStr, String endDateStr) {
        long day = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date beginDate;
        java.util.Date endDate;
        try {
            beginDate = format.parse(beginDateStr);
            endDate = format.parse(endDateStr);
            // Integer division truncates the millisecond gap to whole days: a begin date two days
            // before the end date gives 172800000 / 86400000 = 2. If either string fails to parse,
            // day stays 0, so the record is labelled as today.
            day = (endDate.getTime() - beginDate.getTime()) / (1000 * 60 * 60 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (int) day;
    }
}
