/*
 * A BaseAdapter that lists SMS backup records, one row per SmsHistory. Each row shows the update
 * time, the message count and the device name, plus a delete button. All delete buttons share one
 * click listener and carry their row position as a tag. The backing list may be null: getCount
 * then returns 0 and add creates the list. Removal matches records by signature, ignoring case.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.melridex.client.bean.sms.SmsHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信备份记录列表适配器
 *
 */
public class SmsHistoryAdapter extends BaseAdapter {

    /**
     * 短信备份记录
     */
    private List<SmsHistory> smsList;
    /**
     * 布局填充
     */
    private LayoutInflater mInflater;
    /**
     * 删除按钮的点击事件
     */
    private View.OnClickListener onClickListener;

    /**
     * constructor of SmsHistoryAdapter
     *
     * @param context
     * @param list
     */
    public SmsHistoryAdapter(Context context,
                             List<SmsHistory> list) {
        mInflater = LayoutInflater.from(context);
        // The list is held by reference, so add and remove change the caller's own list.
        this.smsList = list;
    }

    /**
     * 添加一条记录
     *
     * @param sms
     */
    public void add(SmsHistory sms) {
        // Creates the list on first use. This does not refresh the view, so the caller must call
        // notifyDataSetChanged.
        if (smsList == null) {
            smsList = new ArrayList<SmsHistory>();
        }
        smsList.add(sms);
    }


    /**
     * 根据Signature移除SmsHistory
     *
     * @param sms
     */
    public void remove(SmsHistory sms) {
        if (smsList == null) {
            return;
        }
        // Keeps only records whose signature differs, ignoring case, so every matching record
        // goes, not just the first. Removing "Ab" from "AB", "ab", "cd" leaves "cd". The same list
        // instance is cleared and refilled, so outside references see the change.
        List<SmsHistory> smses = new ArrayList<SmsHistory>();
        for (SmsHistory s : smsList) {
            if (!s.signature.equalsIgnoreCase(sms.signature)) {
                smses.add(s);
            }
        }
        smsList.clear();
        smsList.addAll(smses);
    }


    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        if (smsList == null) {
            return 0;
        }
        return smsList.size();
    }

    /**
     * @param position
     * @return SmsHistory
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public SmsHistory getItem(int position) {
        // Unlike getCount, this expects a non-null list and a position within range.
        return smsList.get(position);
    }

    static class ViewHolder {
        TextView smsTimestamp;
        TextView smsSize;
        TextView smsModel;
        View smsDelete;
    }

    /**
     * 返回Item的id
     *
     * @param position
     *            该Item的下标
     * @return long 始终返回0
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * 生成ViewHolder，为了提供ListView显示的性能。
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final SmsHistory sms = smsList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ls_sms_record_item, parent,
                    false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.smsTimestamp = (TextView) convertView.findViewById(R.id.sms_timestamp);
            holder.smsSize = (TextView) convertView.findViewById(R.id.sms_size);
            holder.smsModel = (TextView) convertView.findViewById(R.id.sms_model);
            holder.smsDelete = convertView.findViewById(R.id.sms_delete);
            // The listener is attached only when a row is first inflated. Rows created before a
            // later setOnClickListener call keep the old listener.
            holder.smsDelete.setOnClickListener(onClickListener);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The tag is refreshed on every bind, so the shared listener reads the position the reused
        // row now shows.
        holder.smsDelete.setTag(position);
        holder.smsTimestamp.setText(sms.updatetime);
        // The count is converted to a String first, because setText(int) would treat the number as
        // a resource id.
        holder.smsSize.setText(String.valueOf(sms.count));
        holder.smsModel.setText(sms.devicename);

        return convertView;
    }

    /**
     * @return 获取删除按钮的点击监听器
     */
    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * 设置删除按钮的点击监听器
     *
     * @param onClickListener
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
