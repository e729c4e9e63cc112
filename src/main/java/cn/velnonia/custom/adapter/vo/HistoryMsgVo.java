package cn.velnonia.custom.adapter.vo;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one chat-history row (ChatHistoryAdapter's holder).
 */
public class HistoryMsgVo {
    public TextView sender;
    public TextView sendTime;
    public TextView txtMsgInfo;
    public ImageView horn;
}
