/*
 * Renders message entries as list rows with a title, content, insertion time and a background that
 * reflects the read flag. Title and content come from a JSON string in each entity, which getView
 * parses again on every bind, while the time comes straight from the entity. Rows are inflated
 * from msg_item once and then recycled through a holder kept in the view tag. The msgs list is
 * public, so other code can change it, and getCount reads its size on each call.
 */
package com.ixlavik.intelligenceportal.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.setting.MsgEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class MsgAdapter extends BaseAdapter {
    private Context context;
    public List<MsgEntity> msgs;

    final class MsgViewHolder {
        TextView content;
        TextView time;
        TextView title;

        MsgViewHolder() {
        }
    }

    public MsgAdapter(Context context, List<MsgEntity> list) {
        this.context = context;
        this.msgs = list;
    }

    public final int getCount() {
        return this.msgs.size();
    }

    public final Object getItem(int i) {
        return null;
    }

    public final long getItemId(int i) {
        return (long) i;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        MsgViewHolder msgViewHolder;
        if (convertView == null) {
            msgViewHolder = new MsgViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.msg_item, null);
            msgViewHolder.content = (TextView) view.findViewById(R.id.text_content);
            msgViewHolder.time = (TextView) view.findViewById(R.id.text_time);
            msgViewHolder.title = (TextView) view.findViewById(R.id.msg_title);
            view.setTag(msgViewHolder);
        } else {
            msgViewHolder = (MsgViewHolder) convertView.getTag();
            view = convertView;
        }
        MsgEntity msgEntity = this.msgs.get(position);
        try {
            // The whole bind sits in one try block. If the message body isn't valid JSON, none of
            // the text views or the background is updated, and the row keeps whatever it showed
            // before. optString returns an empty string for a missing key rather than throwing.
            JSONObject jSONObject = new JSONObject(msgEntity.getMsgCon());
            msgViewHolder.content.setText(jSONObject.optString("content"));
            msgViewHolder.time.setText(msgEntity.getInsertTime());
            msgViewHolder.title.setText(jSONObject.optString("title"));
            // A read flag of "1" selects list_pressed, and any other value, null included, selects
            // list_normal. Because both branches set the background, a recycled row always gets it
            // reset.
            if ("1".equals(msgEntity.getReadflag())) {
                view.setBackgroundResource(R.drawable.list_pressed);
            } else {
                view.setBackgroundResource(R.drawable.list_normal);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
