/*
 * Fills a list of reservation members with swipeable SlideView rows, each offering set-default,
 * edit and delete actions. Set-default and confirmed delete store optType ("0" or "1") and the row
 * position in index. They then send an encrypted request with code 2816 through the shared
 * RequestSender, and the getters expose both values to whoever handles the reply. Edit opens
 * ReservationModifyMemberActivity with the member entity as an extra. onSlide keeps at most one
 * row swiped open by collapsing the last opened row when another one slides. tipWindow holds
 * whichever popup is currently shown, so the shared cancel listener dismisses that one.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation.adapter;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationManageMemberActivity;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationModifyMemberActivity;
import com.ixlavik.intelligenceportal.activity.city.newreservation.tipdialog.TipPopuWindow;
import com.ixlavik.intelligenceportal.activity.city.newreservation.until.MessageItem;
import com.ixlavik.intelligenceportal.activity.city.newreservation.until.SlideView;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationMemberEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReservationAddMemberAdapter extends BaseAdapter implements
		SlideView.OnSlideListener {

	private final ReservationManageMemberActivity mActivity;
	private final List<MessageItem> listEntity;
	/**
	 * Last row that reported the open status 2; collapsed when a different row slides.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private final RequestSender http;
	private PopupWindow tipWindow;
	/**
	 * Starts as "-1" until an action sets it to "0" (set default) or "1" (delete).
	 */
	private String optType;
	private int index;

	public ReservationAddMemberAdapter(
			ReservationManageMemberActivity activity, List<MessageItem> list,
			RequestSender sender) {
		this.mActivity = activity;
		this.listEntity = list;
		this.http = sender;
		this.optType = "-1";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return listEntity.size();
	}

	@Override
	public Object getItem(final int position) {
		return listEntity.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast works because this adapter only ever returns SlideView rows, so any recycled
		// view is one.
		SlideView slideView = (SlideView) convertView;
		HoldView holdView;
		MessageItem item = listEntity.get(position);
		final ReservationMemberEntity entity = item.getMemberEntity();

		if (slideView == null) {
			holdView = new HoldView();
			View itemView = LayoutInflater.from(mActivity).inflate(
					R.layout.reservation_manage_member_item, null);
			slideView = new SlideView(mActivity);
			slideView.setContentView(itemView);
			slideView.setOnSlideListener(this);

			holdView.textname = (TextView) slideView.findViewById(R.id.textname);
			holdView.textuser = (TextView) slideView.findViewById(R.id.textuser);
			holdView.textmoblie = (TextView) slideView
					.findViewById(R.id.textmoblie);
			holdView.textMoren = (TextView) slideView.findViewById(R.id.textMoren);
			holdView.textNum = (TextView) slideView.findViewById(R.id.textNum);
			holdView.imgselect = (ImageView) slideView
					.findViewById(R.id.imgselect);
			holdView.imgmove = (ImageView) slideView.findViewById(R.id.imgmove);
			holdView.imgset = (ImageView) slideView.findViewById(R.id.imgset);
			holdView.imgedit = (ImageView) slideView.findViewById(R.id.imgedit);
			holdView.imgdel = (ImageView) slideView.findViewById(R.id.imgdel);

			slideView.setTag(holdView);
		} else {
			holdView = (HoldView) slideView.getTag();
		}

		// The slide mode depends on the member: the default member always gets 2; others get 0
		// when they are the only entry and 3 otherwise.
		if ("0".equals(entity.getIscurr())) {
			slideView.setChange(2);
		} else {
			if (listEntity.size() == 1) {
				slideView.setChange(0);
			} else {
				slideView.setChange(3);
			}

		}

		holdView.textname.setText(entity.getName());
		holdView.textuser.setText(entity.getIdnumber());
		holdView.textmoblie.setText(entity.getPhone());

		// The item keeps a reference to the row currently showing it, and the row is collapsed so
		// a recycled view never appears swiped open for a new member.
		item.setSlideView(slideView);
		item.getSlideView().shrink();

		if (item.isLeft()) {
			holdView.imgmove.setBackgroundResource(R.drawable.res_add_zuola);
		} else {
			holdView.imgmove.setBackgroundResource(R.drawable.res_add_youla);
		}

		if (item.isSelect()) {
			holdView.imgselect.setVisibility(View.VISIBLE);
		} else {
			holdView.imgselect.setVisibility(View.GONE);
		}

		if ("0".equals(entity.getIscurr())) {
			holdView.textMoren.setVisibility(View.VISIBLE);
		} else {
			holdView.textMoren.setVisibility(View.GONE);
		}

		// Listeners are re-set on every bind because they capture position and entity, which
		// change when the row is recycled.
		holdView.imgset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Already the default member, so only a tip is shown and no request is sent.
				if ("0".equals(entity.getIscurr())) {
					showTipDialog("当前已经是默认状态");
					return;
				}
				optType = "0";
				index = position;
				sendModifyReservationBind(entity.getYuyueAccount(), optType);
			}
		});

		holdView.imgedit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				Intent intent = new Intent(mActivity,
						ReservationModifyMemberActivity.class);
				intent.putExtra("ReservationMemberEntity_key", entity);
				mActivity.startActivity(intent);
			}
		});

		holdView.imgdel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// The last remaining member cannot be deleted; with two or more a confirmation
				// popup is shown first.
				if (listEntity.size() == 1) {
					showTipDialog("不能将就诊者全部删除");
				} else {
					showDelDialog(position, entity.getYuyueAccount());
				}
			}
		});
        
		// 数量角标，大于30时显示30+
		String djzNum = entity.getDjzNum();
		// Null, empty or "0" hides the badge; "12" shows 12, "45" shows 30+, and text that fails
		// to parse, such as "1a", hides it.
		if (djzNum != null && !"".equals(djzNum) && !"0".equals(djzNum)) {
			holdView.textNum.setVisibility(View.VISIBLE);
			try {
				if(Integer.parseInt(djzNum) >30 ) {
					holdView.textNum.setText("30+");
				} else {
					holdView.textNum.setText(djzNum);
				}
			} catch (Exception e) {
				holdView.textNum.setVisibility(View.GONE);
			}
		} else {
			holdView.textNum.setVisibility(View.GONE);
		}
      
		return slideView;
	}

	@Override
	public void onSlide(View view, int status) {
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: 滑开状态
		if (status == 2) {
			// Only the open status is remembered; other statuses leave the previous reference in
			// place.
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	class HoldView {
		private TextView textname, textuser, textmoblie, textMoren;
		private ImageView imgselect, imgmove, imgset, imgedit, imgdel;
		private TextView textNum;
	}

	/**
	 * Shows the activity's progress dialog if it exists and is not already up, then sends the map
	 * with the account and operation type.
	 */
	private void sendModifyReservationBind(String yuyueAccount, String optType) {
		if (mActivity.mPopupDialog != null
				&& !mActivity.mPopupDialog.isShowing())
			mActivity.mPopupDialog.show();
		Map<String, String> m = new HashMap<String, String>();
		m.put("yuyueAccount", yuyueAccount);
		m.put("optType", optType);
		http.sendEncryptedRequest(2816, m);
	}

	public String getOptType() {
		return optType;
	}

	public void setOptType(String optType) {
		this.optType = optType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Shared by both popups; it dismisses whatever tipWindow currently references.
	 */
	View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Tracker.onClick(v);
			tipWindow.dismiss();
		}
	};

	/**
	 * Replaces tipWindow with a one-button popup centred on the activity's R.id.linear view.
	 */
	private void showTipDialog(String message) {
		tipWindow = TipPopuWindow.getInstance().TipOnePopuWindow(mActivity,
				message, "确定", cancelOnClickListener);
		tipWindow.showAtLocation((View) mActivity.findViewById(R.id.linear),
				Gravity.CENTER, 0, 0);

	}

	/**
	 * On confirm, the popup is dismissed, optType becomes "1" and index records the row before the
	 * request is sent; cancel only dismisses.
	 */
	private void showDelDialog(final int position, final String account) {
		tipWindow = TipPopuWindow.getInstance().TipTwoPopuWindow(mActivity,
				"是否删除当前就诊者信息？", "取消", "确定", this.cancelOnClickListener,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						tipWindow.dismiss();
						optType = "1";
						index = position;
						sendModifyReservationBind(account, optType);
					}
				});
		tipWindow.showAtLocation((View) mActivity.findViewById(R.id.linear),
				Gravity.CENTER, 0, 0);
	}

}
