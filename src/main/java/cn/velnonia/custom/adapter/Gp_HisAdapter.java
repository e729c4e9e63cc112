/*
 * Renders recent message rows: sender name, message content as HTML with inline emotion images,
 * sender avatar and a relative time label. The label comes from getDaySub, which counts whole days
 * between the message date and the date captured when the adapter was built. browGetter resolves
 * numeric image sources in the HTML to emotion drawables. clear empties the shared list but does
 * not call notifyDataSetChanged.
 */
package cn.velnonia.custom.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velnonia.custom.ui.RoundAngleImageView;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Gp_HisAdapter extends BaseAdapter {

    protected List<MessageInfo> list_data;

    protected LayoutInflater inflater;

    private Resources res;
    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Today's date, formatted once when the adapter is created and never refreshed, so labels stay
     * relative to that day.
     */
    String date = sDateFormat.format(new java.util.Date());

    private Activity activity;

    /**
     * Reused across binds for the weekday calculation, so its time is reset before each use.
     */
    Calendar cal = Calendar.getInstance();


    /**
     * Indexed from 0 for Sunday, matching Calendar.DAY_OF_WEEK minus one.
     */
    private static String[] week = {"星期日", "星期一",
            "星期二", "星期三",
            "星期四", "星期五",
            "星期六"};


    public Gp_HisAdapter(Activity activity, LayoutInflater inflater,
                         List<MessageInfo> list_data, Resources res) {
        this.inflater = inflater;
        this.list_data = list_data;
        this.res = res;
        this.activity = activity;
    }

    public void clear() {
        list_data.clear();
    }

    @Override
    public int getCount() {
        return list_data.size();

    }

    @Override
    public Object getItem(int position) {
        return list_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each message's hashCode, so they depend on how MessageInfo defines it.
        return list_data.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.gp_recent_list_item, null);

        }

        RoundAngleImageView gp_recent_friend_icon = (RoundAngleImageView) convertView.findViewById(R.id.icon);
        TextView lastMsgTime = (TextView) convertView.findViewById(R.id.lastMsgTime);
        TextView tv_showName = (TextView) convertView.findViewById(android.R.id.text1);
        TextView tv_msgShow = (TextView) convertView.findViewById(android.R.id.text2);
        convertView.findViewById(R.id.relativeItem);

        convertView.findViewById(R.id.go_isnodisturbe);

        MessageInfo item = (MessageInfo) getItem(position);

        String time = item.getTime();
        // The time is expected as a date, a space, then the clock part. items[0] feeds the day
        // difference, and items[1] is shown for today's messages.
        String[] items = time.split(" ");

        /**
         * 消息名称设置
         */
        String sendName = item.getSendName();
        tv_showName.setText(sendName);

        String time1 = items[0];
        int daySub = getDaySub(time1, date);
        if (daySub == 0) {
            lastMsgTime.setText(items[1]);
        } else if (daySub == 1) {
            lastMsgTime.setText("昨天");
        } else if (daySub == 2) {
            lastMsgTime.setText("前天");
        } else if (daySub > 2 && daySub < 7) {
            cal.setTime(sDateFormat.parse(date, new java.text.ParsePosition(0)));
            int week1 = cal.get(Calendar.DAY_OF_WEEK);
            // Steps back daySub days from today's weekday. With today Wednesday (4) and daySub 3,
            // (4 + 6 - 3) % 7 = 0 selects Sunday. daySub is 3 to 6 here, so the sum is never
            // negative.
            lastMsgTime.setText(week[(week1 + 6 - daySub) % 7]);
        } else {
            // Older dates show month and day as numbers, so a month part "08" prints as 8.
            int m = Integer.parseInt(time1.split("-")[1]);
            int d = Integer.parseInt(time1.split("-")[2]);

            lastMsgTime.setText(m + "月" + d + "日");
        }

        /**
         * 消息内容
         */
        String msg = item.getMsg();
        // A null message skips the content update.
        if (msg != null)
            tv_msgShow.setText(Html.fromHtml(msg, browGetter, null));


        ImageLoader.getInstance().displayImage(item.getSendHeadid(),gp_recent_friend_icon, CommonUtil.UserInfooptions);

        return convertView;
    }

    private Html.ImageGetter browGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            int sourceInt;
            try {
                sourceInt = Integer.parseInt(source);
            } catch (NumberFormatException e) {
                return null;
            }
            Drawable drawable;
            try {
                // Source "1" maps to gp_f001 itself and "2" to the next id, which assumes
                // consecutive drawable ids; a missing resource returns null.
                drawable = res.getDrawable(R.drawable.gp_f001 + sourceInt-1);
            } catch (Resources.NotFoundException e) {
                return null;
            }
            // Bounds are set to one third of the intrinsic width and height, so the image is drawn
            // at a third of its natural size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 3,
                    drawable.getIntrinsicHeight() / 3);
            return drawable;
        }
    };

    public int getDaySub(String beginDateStr, String endDateStr) {
        long day = 0;
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        java.util.Date beginDate = null;
        java.util.Date endDate = null;

        try {
            beginDate = format.parse(beginDateStr);
            endDate = format.parse(endDateStr);
            // Integer division by 86,400,000 ms truncates partial days. A parse failure leaves day
            // at 0, which the caller shows as today.
            day = (endDate.getTime() - beginDate.getTime())
                    / (24 * 60 * 60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return (int) day;
    }

}
