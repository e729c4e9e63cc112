/*
 * Shows pending notices as rows with the publisher's rounded head, name and notice summary. The
 * list is changed in place by addList, addListToForent, addListToLast and clear, and the two merge
 * methods match entries by noticeId. None of them notifies the list, so callers must call
 * notifyDataSetChanged after changing data.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.data.infos.PendingCheckNotice;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.R;

import java.util.ArrayList;

public class PendingCheckNoticeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PendingCheckNotice> pendingNotices;// 待查看消息数据列表

	public PendingCheckNoticeAdapter(Context context, ArrayList<PendingCheckNotice> list) {
		this.context = context;
		this.pendingNotices = list;
	}

	@Override
	public int getCount() {

		return pendingNotices.size();
	}

	@Override
	public PendingCheckNotice getItem(int position) {

		return pendingNotices.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int positon, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call and ignores convertView, so no views are recycled.
		View view = LayoutInflater.from(context).inflate(R.layout.gp_pending_notice_item, null);

		ImageView head = (ImageView) view.findViewById(R.id.head);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView noticeSum = (TextView) view.findViewById(R.id.noticeSumm);

		PendingCheckNotice pendingNotice = getItem(positon);
		UserInfo userInfo = pendingNotice.getPublisher();

		// The head bitmap is built from the publisher's head ID and user ID, then rounded before
		// display.
		Bitmap bitmap = CommonUtil.createHead(context.getResources(), userInfo.getHeadID(),
				userInfo.getId());
		bitmap = CommonUtil.getRoundedBitmap(bitmap);
		head.setImageBitmap(bitmap);
		name.setText(userInfo.getName());

		noticeSum.setText(pendingNotice.getSummary());
		return view;
	}

	/**
	 * Replaces the contents while keeping the same list object.
	 */
	public void addList(ArrayList<PendingCheckNotice> data) {
		pendingNotices.clear();
		pendingNotices.addAll(data);
	}

	/**
	 * Puts incoming notices first and removes any existing notice with a matching noticeId, so the
	 * incoming version replaces it and moves to the top. Existing [A, B] plus incoming [B', C]
	 * gives [B', C, A].
	 */
	public void addListToForent(ArrayList<PendingCheckNotice> list) {
		ArrayList<PendingCheckNotice> databy = new ArrayList<PendingCheckNotice>();
		databy.addAll(list);
		ArrayList<PendingCheckNotice> data1 = new ArrayList<PendingCheckNotice>();
		if (pendingNotices.size() > 0) {
			for (int i = 0; i < pendingNotices.size(); i++) {
				for (int j = 0; j < databy.size(); j++) {
					if (pendingNotices.get(i).getNoticeId().equals(databy.get(j).getNoticeId())) {
						data1.add(pendingNotices.get(i));
					}
				}
			}
			pendingNotices.removeAll(data1);
			databy.addAll(pendingNotices);
		}
		pendingNotices.clear();
		pendingNotices.addAll(databy);
	}

	/**
	 * Appends only incoming notices whose noticeId isn't already present; existing entries keep
	 * their place and content. Existing [A, B] plus incoming [B', C] gives [A, B, C]. The matched
	 * items are removed from the caller's list itself.
	 */
	public void addListToLast(ArrayList<PendingCheckNotice> list) {

		ArrayList<PendingCheckNotice> data1 = new ArrayList<PendingCheckNotice>();
		if (pendingNotices.size() > 0) {
			for (int i = 0; i < pendingNotices.size(); i++) {
				for (int j = 0; j < list.size(); j++) {
					if (pendingNotices.get(i).getNoticeId().equals(list.get(j).getNoticeId())) {
						data1.add(list.get(j));
					}
				}
			}
			list.removeAll(data1);

		}
		pendingNotices.addAll(list);
	}

	// 清除数据
	public void clear() {
		pendingNotices.clear();
	}

}
