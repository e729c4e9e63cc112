/*
 * Shows feedback entries as list rows with the suggestion text, the creation time and a
 * reply-status label. For a new row, getView inflates setting_feedback_item and caches its three
 * text views in a holder kept as the view's tag. A recycled row gets its holder back from that
 * tag. Each call then fills the holder from the entity at the given position.
 */
package com.ixlavik.intelligenceportal.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.setting.FeedbackEntity;

import java.util.List;

public final class FeedbackAdapter extends BaseAdapter {
    private final Context context;
    private final List<FeedbackEntity> feedbacks;

    /**
     * Keeps the three text views that are looked up once, when the row is inflated.
     */
    final class FeedbackViewHolder {
        TextView content;
        TextView status;
        TextView time;

        FeedbackViewHolder() {
        }
    }

    public FeedbackAdapter(Context context, List<FeedbackEntity> list) {
        this.context = context;
        this.feedbacks = list;
    }

    public final int getCount() {
        return this.feedbacks.size();
    }

    public final Object getItem(int i) {
        return null;
    }

    public final long getItemId(int i) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        FeedbackViewHolder feedbackViewHolder;
        if (convertView == null) {
            feedbackViewHolder = new FeedbackViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.setting_feedback_item, null);
            feedbackViewHolder.content = (TextView) view.findViewById(R.id.q_feedback);
            feedbackViewHolder.time = (TextView) view.findViewById(R.id.d_feedback);
            feedbackViewHolder.status = (TextView) view.findViewById(R.id.s_feedback);
            view.setTag(feedbackViewHolder);
        } else {
            feedbackViewHolder = (FeedbackViewHolder) convertView.getTag();
            view = convertView;
        }
        FeedbackEntity feedbackEntity = this.feedbacks.get(position);
        feedbackViewHolder.content.setText(feedbackEntity.getUserSuggest());
        feedbackViewHolder.time.setText(feedbackEntity.getCreateTime());
        // The status label is chosen by string comparison: "0" shows the replied label and "1"
        // shows the not-replied label. Any other value, including null, leaves the label's current
        // text untouched. Calling equals on the literal keeps a null isReply from throwing.
        String isReply = feedbackEntity.getIsReply();
        if ("0".equals(isReply)) {
            feedbackViewHolder.status.setText("已回复");
        } else if ("1".equals(isReply)) {
            feedbackViewHolder.status.setText("未回复");
        }
        return view;
    }
}
