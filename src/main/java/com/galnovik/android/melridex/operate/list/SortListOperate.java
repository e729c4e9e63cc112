/*
 * Shows a dropdown popup where the user picks name or time ordering, and each tap also flips
 * between ascending and descending. create() must run before show() because it builds the
 * PopupWindow and binds the button and image fields. refreshSortView and the click listener both
 * use those fields. The sort and order values live in the host Context and are read and written
 * through ListParamsCallback. A tap stores the new values, redraws the arrows, empties the adapter
 * and asks the shared load operate to fetch again. Dismissing the popup clears the selected state
 * of the activity's btnSort view.
 */
package com.galnovik.android.melridex.operate.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.operate.factory.DialogFactory;
import com.melridex.client.exception.MelridexServerException;

public class SortListOperate extends AbstractListOperate {

	private View btnSortWithName;
	private View btnSortWithTime;
	ImageView imgSortWithName;
	ImageView imgSortWithTime;
	private PopupWindow sortPopupWindow;
	/**
	 * A single instance serves both sort buttons and tells them apart by view id; being an inner
	 * class, it can reach the buttons, the popup and listParamsCallback.
	 */
	private PopUpItemOnClickListener listener = new PopUpItemOnClickListener();
	ListParamsCallback listParamsCallback;

	public SortListOperate(Context cxt, ListOperateCallback callback) {
		super();
		this.cxt = cxt;
		this.callback = callback;
		// The Context must also implement ListParamsCallback, otherwise this cast throws
		// ClassCastException during construction.
		listParamsCallback = (ListParamsCallback) cxt;
	}

	public void create() {
		Activity activity = getActivity();
		// When this activity sits inside a parent activity, the popup window is built on the
		// parent instead.
		if (activity.getParent() != null) {
			activity = activity.getParent();
		}
		sortPopupWindow = new PopupWindow(activity);

		// 创建排序弹出窗口
		View sortPopView = getActivity().getLayoutInflater().inflate(
				R.layout.ls_popup_sort, null);

		// 获取控件
		btnSortWithName = sortPopView.findViewById(R.id.btnSortWithName);
		btnSortWithTime = sortPopView.findViewById(R.id.btnSortWithTime);
		imgSortWithName = ((ImageView) sortPopView
				.findViewById(R.id.imgSortWithName));
		imgSortWithTime = ((ImageView) sortPopView
				.findViewById(R.id.imgSortWithTime));

		// 0 按名称排序，其他按时间排序
		int sort = listParamsCallback.getSort();
		// A sort value of 0 selects the name button, and every other value selects the time
		// button; the same rule picks which arrow is visible in refreshSortView.
		if (sort == 0) {
			btnSortWithName.setSelected(true);
			btnSortWithTime.setSelected(false);
		} else {
			btnSortWithName.setSelected(false);
			btnSortWithTime.setSelected(true);
		}

		// 刷新和排序相关的控件状态
		refreshSortView(sortPopView);

		btnSortWithName.setOnClickListener(listener);
		btnSortWithTime.setOnClickListener(listener);
		sortPopupWindow.setContentView(sortPopView);
		sortPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		sortPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);

		// 设置可以获得焦点
		sortPopupWindow.setFocusable(true);
		// 设置弹窗外可点击
		sortPopupWindow.setOutsideTouchable(true);
		// A non-null background lets an outside touch dismiss the popup. Being transparent, it
		// leaves the inflated layout's own look unchanged.
		sortPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		sortPopupWindow.setBackgroundDrawable(dw);

		// This runs however the popup closes: an outside touch, the back key, or dismiss() in the
		// click listener.
		sortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Activity activity = getActivity();
				activity.findViewById(R.id.btnSort).setSelected(false);
			}
		});

	}

	/**
	 * The method updates the image fields bound in create(), not the view passed in, so create()
	 * must run first.
	 */
	private void refreshSortView(View sortPopView) {
		if (sortPopView == null) {
			sortPopView = getActivity().getLayoutInflater().inflate(
					R.layout.ls_popup_sort, null);
		}

		int sort = listParamsCallback.getSort();
		if (sort == 0) {
			imgSortWithName.setVisibility(View.VISIBLE);
			imgSortWithTime.setVisibility(View.INVISIBLE);
		} else {
			imgSortWithName.setVisibility(View.INVISIBLE);
			imgSortWithTime.setVisibility(View.VISIBLE);
		}
		// 根据排序状态，设置相应的图片
		int resid = R.drawable.ls_sort_down;
		int order = listParamsCallback.getOrder();
		if (order == 0) {
			resid = R.drawable.ls_sort_up;
		}
		imgSortWithName.setImageResource(resid);
		imgSortWithTime.setImageResource(resid);
	}

	public void show(View v) {
		// sortPopupWindow is null until create() has run, so calling this earlier throws
		// NullPointerException.
		sortPopupWindow.showAsDropDown(v);
	}

	class PopUpItemOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Tracker.onClick(v);
			int sortNew = listParamsCallback.getSort();
			int orderNew = listParamsCallback.getOrder();

			// 根据激活状态进行相应的处理
			int id = v.getId();
			// The tapped view is selected first, and each branch then deselects the other button.
			// An id matching neither button keeps the old sort and order.
			v.setSelected(true);
			if (id == R.id.btnSortWithName) {
				sortNew = 0;
				btnSortWithTime.setSelected(false);
				// The order toggles between 0 and 1: 0 becomes 1, and 1 becomes 2, which wraps to
				// 0. Tapping either button flips the direction, even when the key changes.
				orderNew = orderNew + 1;
				if (orderNew > 1) {
					orderNew = 0;
				}
			} else if (id == R.id.btnSortWithTime) {
				sortNew = 1;
				btnSortWithName.setSelected(false);
				orderNew = orderNew + 1;
				if (orderNew > 1) {
					orderNew = 0;
				}
			}

			// 返回Params
			listParamsCallback.setOrder(orderNew);
			listParamsCallback.setSort(sortNew);

			refreshSortView(null);

			// The adapter must be a CloudFileAdapter. It is emptied before the reload so rows in
			// the old order do not stay on screen.
			CloudFileAdapter adapter = (CloudFileAdapter) getAdapter();
			adapter.clear();
			int action = listParamsCallback.getAction();
			// 请求数据后台
			Details details = LocalNavigation.getInstance().getCurrentDetails();
			// Action 24 reloads through startSearch with sort and order only. Actions 8 and 29 use
			// startLoadData, which also passes the filter. Any other action leaves the list empty
			// with no reload started.
			if (action == 24) {
				DialogFactory
						.getInstance()
						.getLoadDataOperate()
						.setCurrentDetails(details)
						.startSearch(listParamsCallback.getSort(),
								listParamsCallback.getOrder());
			} else if (action == 8 || action == 29) {
				DialogFactory
						.getInstance()
						.getLoadDataOperate()
						.setCurrentDetails(details)
						.startLoadData(listParamsCallback.getFilter(),
								listParamsCallback.getSort(),
								listParamsCallback.getOrder());
			}
			// The filter popup is closed as well, and the sort popup is closed only if it is still
			// showing.
			DialogFactory.getInstance().getFilterOperate().dismiss();
			if (sortPopupWindow.isShowing()) {
				sortPopupWindow.dismiss();
			}
		}
	}

	/**
	 * Nothing is requested through this operate, so server responses are ignored.
	 */
	@Override
	public void onResponse(int requestType, Bundle bundle, boolean isSuccess,
			String message, Object result, MelridexServerException exception) {

	}
}
