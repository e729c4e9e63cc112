/*
 * Lists a work group's live-stream recordings page by page and plays the one that is tapped.
 * getLivesData sends a query with the group id and the current page, parses the pipe-separated
 * records in the reply into videoLiveData rows appended to datas, and sorts them newest first.
 * MyVideoLiveAdaper renders each row with a duration and a relative day label, using
 * TimeStamp2Date and getDaySub. Loading more from the XListView fetches the next page, and
 * pageIndex advances only after a reply that carried records. Tapping a row opens
 * VideoPlayerActivity with the row's URL.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.data.infos.Group;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_video.CMD_VideoLive_TaskWrapper;
import cn.velnonia.scroll.layout.XListView;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.videoliveplayer.VideoPlayerActivity;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mars.xlog.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class VideoLiveFileActivity extends RtxBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private static final String TAG = "VideoLiveFileActivity";
    private Group group;
    private ImageView btBack;
    private TextView tvTitle;
    private XListView lvVideoLive;
    private MyVideoLiveAdaper adapter;

    /**
     * Rows shown by the adapter. Each page is appended to this list and it is never cleared, so it
     * holds every page loaded so far.
     */
    private List<videoLiveData> datas;

    private TextView tvHint; //没有直播的时候显示

    private int pageIndex = 1; //第几页 因为刚开始的时候已经是第一页了，所以初始化的时候为1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_video_live_file);
        group = (Group) this.getIntent().getSerializableExtra("group");

        initViews();
        tvHint.setText("正在拉取直播列表...");
        getLivesData();

        // The list is created after the request is sent, and the reply callback appends into it.
        datas = new ArrayList<videoLiveData>();
        // onRefresh only stops the refresh indicator, so nothing is reloaded here.
        onRefresh();
    }

    /**
     * 拉取直播列表
     */
    private void getLivesData() {
        String cmd = "Q";
        // The query carries the group id and the current page number as a string, with no extra
        // argument.
        MarsServiceProxy.send(new CMD_VideoLive_TaskWrapper(cmd, group.getId(), String.valueOf(pageIndex), null) {
            @Override
            public void onOK() {
                List<String> lists = new ArrayList<>();
                // In each reply packet, fields from index 3 onward are record strings; packets
                // with three or fewer fields add nothing.
                for (Packet.DataPacket item : response.list) {
                    List<String> items = Arrays.asList(item.subField.fields);
                    if (items.size() > 3) {
                        for (int i = 3; i < items.size(); i++) {
                            lists.add(items.get(i));
                        }
                    }
                }
                // Advances only when some record string arrived, even if every one is later
                // skipped, so an empty reply asks for the same page again next time.
                if (lists.size() > 0) {
                    pageIndex++;
                }
                for (int i = 0; i < lists.size(); i++) {
                    Log.i(TAG, String.valueOf(i) + ": " + lists.get(i));
                    // Each record is url|name|startTime|endTime with an optional |headUrl. "|" is
                    // escaped because split takes a regex.
                    String[] temp = lists.get(i).split("\\|");
                    // Records with fewer than three parts or a literal "null" start time are
                    // dropped, as are records with three parts or more than five.
                    if (temp.length > 2 && !temp[2].equals("null")) {
                        if (temp.length == 4) {
                            datas.add(new videoLiveData(temp[0], temp[1], temp[2], temp[3], null));
                        } else if (temp.length == 5) {
                            datas.add(new videoLiveData(temp[0], temp[1], temp[2], temp[3], temp[4]));
                        }
                    }
                }
                try {
                    // Sorts newest first by start time in seconds. For example, 200 and 100
                    // compare to -1, so 200 comes first.
                    Collections.sort(datas, new Comparator<videoLiveData>() {
                        @Override
                        public int compare(videoLiveData o1, videoLiveData o2) {
                            int date1 = Integer.valueOf(o1.getStartTime());
                            int date2 = Integer.valueOf(o2.getStartTime());
                            if (date2 < date1) {
                                return -1;
                            } else if (date1 == date2) {
                                return 0;
                            }
                            return 1;
                        }
                    });
                } catch (Exception e) {
                    // A start time that is not an int throws out of the comparator, and the error
                    // is only printed so the list is still shown.
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                lvVideoLive.stopRefresh();
                lvVideoLive.stopLoadMore();
                // With no rows, the list is hidden and the hint switches from "loading" to the
                // no-recordings text.
                if (datas.size() == 0) {
                    lvVideoLive.setVisibility(View.GONE);
                    tvHint.setText(getResources().getString(R.string.gp_havenovideofile));
                    tvHint.setVisibility(View.VISIBLE);
                } else {
                    tvHint.setVisibility(View.GONE);
                    lvVideoLive.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError() {
                // On failure only the pull indicators are reset; datas, pageIndex and the hint
                // stay as they were.
                lvVideoLive.stopRefresh();
                lvVideoLive.stopLoadMore();
            }
        });
    }

    //初始化ui
    private void initViews() {
        tvHint = this.findViewById(R.id.tv_novideofile);
        btBack = this.findViewById(R.id.backIcon);
        btBack.setOnClickListener(this);
        tvTitle = this.findViewById(R.id.titleName);
        tvTitle.setText("直播录像");
        lvVideoLive = this.findViewById(R.id.lv_videoLive);
        adapter = new MyVideoLiveAdaper();
        lvVideoLive.setAdapter(adapter);
        lvVideoLive.setXListViewListener(this);
        // Enables pull-to-load-more, which calls onLoadMore to fetch the next page.
        lvVideoLive.setPullLoadEnable(true);
        lvVideoLive.setOnItemClickListener(this);
    }

    /**
     * 计算两个日期相差的天数
     */
    public int getDaySub(String date1, String date2) {
        // Returns 0 when either string fails to parse as yyyy-MM-dd.
        int daysub = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);
            long diff = d2.getTime() - d1.getTime();

            // Milliseconds divided by 86,400,000 and truncated. Two dates three days apart give
            // 259,200,000 / 86,400,000 = 3, and a negative gap gives a negative count.
            long days = diff / (1000 * 60 * 60 * 24);
            daysub = (int) days;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return daysub;
    }

    /*
     * 将时间戳转换为时期
     */
    public static String TimeStamp2Date(String timestampString, String formats) {
        // The input is whole seconds; multiplying by 1000 gives the milliseconds Date needs.
        // "1500" becomes 1,500,000 ms. Non-numeric text throws NumberFormatException.
        Long timestamp = Long.parseLong(timestampString) * 1000;
        String date = new SimpleDateFormat(formats).format(new Date(timestamp));
        return date;
    }

    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.backIcon:
                this.finish();
                break;
        }
    }

    static class ViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView tvTime;
        TextView tvDay;
    }

    class MyVideoLiveAdaper extends BaseAdapter {
        /**
         * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday.
         */
        private String[] week={"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        /**
         * Today's date and two-digit year are captured once, when the adapter is built; every day
         * label is measured from them.
         */
        String date = sDateFormat.format(new Date());
        Calendar cal = Calendar.getInstance();
        String year = new SimpleDateFormat("yy").format(new Date());
        @Override
        public int getCount() {
            if (datas != null) {
                return datas.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            if (datas != null) {
                // The item is the recording URL, which onItemClick turns into the player path.
                return datas.get(i).getUrl();
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Reuses the recycled row and its cached view references, and inflates a new row only
            // when none is given.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(VideoLiveFileActivity.this).inflate(R.layout.gp_item_videolivefile, null);
                holder.ivHead = view.findViewById(R.id.iv_head);
                holder.tvName = view.findViewById(R.id.tv_name);
                holder.tvTime = view.findViewById(R.id.tv_time);
                holder.tvDay = view.findViewById(R.id.tv_day);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ImageLoader.getInstance().displayImage(datas.get(i).getHeadUrl(), holder.ivHead, CommonUtil.Imageoptions);
            holder.tvName.setText(datas.get(i).getName());
            // A missing or "null" start or end time shows "unknown" for both the day and the
            // duration, and skips all timestamp parsing.
            if (datas.get(i).getStartTime()==null||datas.get(i).getStartTime().equals("null")
                    ||datas.get(i).getEndTime()==null||datas.get(i).getEndTime().equals("null")) {
                holder.tvDay.setText("未知");
                holder.tvTime.setText("时长:未知");
                return view;
            }
            String timeStart = TimeStamp2Date(datas.get(i).getStartTime(), "yyyy-MM-dd HH:mm:ss");
            String timeEnd = TimeStamp2Date(datas.get(i).getEndTime(), "yyyy-MM-dd HH:mm:ss");
            // Duration in seconds. The lines below turn it into minutes by formatting it as a date
            // after the epoch.
            Long time = Long.parseLong(datas.get(i).getEndTime()) - Long.parseLong(datas.get(i).getStartTime());
            // 时长按东八区格式化后再换算成分钟
            String timeLong = TimeStamp2Date(String.valueOf(time), "yyyy-MM-dd HH:mm:ss");
            // Minutes = (day − 1)·1440 + (hour − 8)·60 + minute. For 5400 s the formatted time is
            // day 01 09:30, so 0 + 60 + 30 = 90. Seconds are dropped, and only spans that stay
            // within the first month after the epoch are counted this way.
            int day = (Integer.valueOf(timeLong.substring(8, 10)) - 1) * 24 * 60 + (Integer.valueOf(timeLong.substring(11, 13)) - 8) * 60 + Integer.valueOf(timeLong.substring(14, 16));
            // A duration under 60 s comes to 0 and shows "less than 1 minute".
            if (day > 0)
                holder.tvTime.setText("时长:" + String.valueOf(day) + "分");
            else
                holder.tvTime.setText("时长:小于1分钟");
            String tempData = TimeStamp2Date(datas.get(i).getStartTime(), "yyyy-MM-dd");
            // Whole days from the recording's start date to the adapter's today.
            int dayTo = getDaySub(tempData, date);
            // A recording from today, or a later date, shows only HH:mm from the start timestamp.
            if (dayTo >0) {
                if (dayTo == 1) {
                    holder.tvDay.setText("昨天");
                } else if (dayTo == 2) {
                    holder.tvDay.setText("前天");
                } else if (dayTo>2&&dayTo<7){
                    cal.setTime(new Date(System.currentTimeMillis()));
                    // Adding 6 − dayTo to DAY_OF_WEEK (1–7) gives the index of the day dayTo days
                    // back, plus 7. For days 3–6 back the result lies in 1–10. Example: on a
                    // Wednesday (4), 3 days back gives 7, which wraps to 0, Sunday.
                    int weekDay =cal.get(Calendar.DAY_OF_WEEK)+6-dayTo;
                    if (weekDay<0||weekDay>6){
                        if (weekDay<0){
                            holder.tvDay.setText(week[weekDay%6+6]);
                        }else if (weekDay>6){
                            holder.tvDay.setText(week[weekDay-7]);
                        }
                    }else {
                        holder.tvDay.setText(week[weekDay]);
                    }
                }else if (year.equals(tempData.substring(2,4))){
                    holder.tvDay.setText(timeStart.substring(5));
                }else {
                    holder.tvDay.setText(timeStart);
                }
            } else {
                holder.tvDay.setText(timeStart.substring(11, 16));
            }
            return view;
        }
    }

    @Override
    public void onRefresh() {
        lvVideoLive.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Fetches the page in pageIndex; onOK appends its rows and advances the page.
        getLivesData();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Tracker.onItemClick(adapterView, view, i, l);
        // The adapter row used is the clicked position minus one, so row 0 of datas answers to
        // position 1.
        if (adapter.getItem(i - 1) != null) {
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            // Every "vod" in the URL is replaced with "play" to form the player's path.
            intent.putExtra("videoPath", adapter.getItem(i - 1).toString().replaceAll("vod", "play"));
            startActivity(intent);
        }
    }

    /**
     * Record fields in server order. The constructor takes headUrl last because it is the optional
     * fifth part.
     */
    class videoLiveData {
        String url;
        String headUrl;
        String name;
        String startTime;
        String endTime;

        public videoLiveData(String url, String name, String startTime, String endTime, String headUrl) {
            this.url = url;
            this.name = name;
            this.startTime = startTime;
            this.endTime = endTime;
            this.headUrl = headUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public String getName() {
            return name;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
