/*
 * Shows a popup of file-type filters over the cloud file list. When a filter is picked, it clears
 * the list, records the filter and action in the host and reloads the current folder with that
 * filter. The constructor's context must implement ListParamsCallback, and for show it must also
 * be a CloudFileActivity. initAllPopup has to run before show, showAsDropDown, dismiss or any
 * click, since they all use the popup it builds. The reload is delegated to the LoadDataOperate
 * cached in the shared DialogFactory.
 */
package com.galnovik.android.melridex.operate.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.CloudFileActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.components.FilterComponent;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.operate.factory.DialogFactory;
import com.galnovik.android.melridex.runnables.FilterRunnable;
import com.melridex.client.exception.MelridexServerException;

/**
 * 文件列表中筛选不同文件类型操作
 */
@SuppressLint("UseSparseArrays")
public class FilterOperate extends AbstractListOperate {
	private PopupWindow allPopupWindow;
	Details currentDetails;
	FilterRunnable fRunnable;
	Handler handler;
	private PopUpItemOnClickListener listener = new PopUpItemOnClickListener();
	/**
	 * The last filter value picked, as returned by FilterComponent.getFilterFromId; it starts at
	 * 0.
	 */
	private int filter = 0;
	ListParamsCallback listParamsCallback;

	public FilterOperate(Context cxt, ListOperateCallback callback) {
		super();
		this.cxt = cxt;
		this.callback = callback;
		// The cast throws ClassCastException if the context does not implement ListParamsCallback.
		listParamsCallback = (ListParamsCallback) cxt;
	}

	/**
	 * 初始化弹出框
	 */

	public void initAllPopup() {

		// Passing false makes the popup match its parent in both width and height.
		allPopupWindow = getPopupWindow(R.layout.ls_popup_cloud_all,
				Boolean.FALSE);
		View pop = allPopupWindow.getContentView();

		View view = pop.findViewById(R.id.lw_btn_quit);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					allPopupWindow.dismiss();
				}
			});
		}
		int resIds[] = { R.id.pop_item_all, R.id.pop_item_application,
				R.id.pop_item_archive, R.id.pop_item_document,
				R.id.pop_item_favorite, R.id.pop_item_image,
				R.id.pop_item_music, R.id.pop_item_video };
		// The all item is selected and the activity title set for it each time the popup is built,
		// so a newly built popup shows all selected whatever filter was last used.
		setFilterItemSelected(R.id.pop_item_all,
				FilterComponent.getFilterFromId(R.id.pop_item_all));
		for (int i = 0; i < resIds.length; ++i) {
			pop.findViewById(resIds[i]).setOnClickListener(listener);
		}
	}

	private PopupWindow getPopupWindow(int layoutId, Boolean wrapContent) {
		// The popup is created on the parent of the list activity, while its content is inflated
		// with the list activity's own inflater.
		PopupWindow pw = new PopupWindow(getActivity().getParent());
		View contentView = getActivity().getLayoutInflater().inflate(layoutId,
				null);
		pw.setContentView(contentView);
		int width = wrapContent ? ViewGroup.LayoutParams.WRAP_CONTENT
				: ViewGroup.LayoutParams.MATCH_PARENT;
		pw.setWidth(width);
		pw.setHeight(width);
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.setAnimationStyle(android.R.style.Animation_Toast);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return pw;
	}

	private void setFilterItemSelected(int resId, int filter) {
		View pop = allPopupWindow.getContentView();
		int resIds[] = { R.id.pop_item_all, R.id.pop_item_application,
				R.id.pop_item_archive, R.id.pop_item_document,
				R.id.pop_item_favorite, R.id.pop_item_image,
				R.id.pop_item_music, R.id.pop_item_video };

		ViewGroup item;
		// Clears the selection on all eight items, then selects the one matching resId; each item
		// must be a ViewGroup or the cast fails.
		for (int i = 0; i < resIds.length; ++i) {
			item = (ViewGroup) pop.findViewById(resIds[i]);
			item.setSelected(false);
			if (resIds[i] == resId) {
				item.setSelected(true);
			}
		}
		if (getActivity() instanceof CloudFileActivity) {
			CloudFileActivity cfa = CloudFileActivity.class.cast(getActivity());
			cfa.setCenterTitleByFilter(filter);
		}
	}

	public void showAsDropDown(View view) {
		allPopupWindow.showAsDropDown(view);
	}

	public void show() {
		CloudFileActivity cfa = (CloudFileActivity) cxt;
		allPopupWindow.showAtLocation(cfa.lv, Gravity.CENTER, 0, 0);

	}
	
	public void dismiss(){
		allPopupWindow.dismiss();
	}

	/**
	 * 隐藏弹出框
	 */
	private void hide() {
		// Checking isShowing lets the click handler call this even when the popup is not open.
		if (allPopupWindow.isShowing()) {
			allPopupWindow.dismiss();
		}
	}

	// 响应筛选条目点击的动作。
	private class PopUpItemOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Tracker.onClick(view);
			int viewId = view.getId();
			// Ids other than the eight filter items skip the reload but still close the popup
			// below.
			if (viewId == R.id.pop_item_all
					|| viewId == R.id.pop_item_application
					|| viewId == R.id.pop_item_archive
					|| viewId == R.id.pop_item_document
					|| viewId == R.id.pop_item_favorite
					|| viewId == R.id.pop_item_image
					|| viewId == R.id.pop_item_music
					|| viewId == R.id.pop_item_video) {
				// The old rows are removed before the new filter applies, so rows from the
				// previous filter are not left showing.
				CloudFileAdapter adapter = (CloudFileAdapter) getAdapter();
				adapter.clear();
				filter = FilterComponent.getFilterFromId(view.getId());
				setFilterItemSelected(viewId, filter);
				listParamsCallback.setFilter(filter);
				// The all item records action 8 and every other filter records action 29, before
				// the reload starts.
				if (viewId == R.id.pop_item_all) {
					listParamsCallback.setAction(8);
				} else {
					listParamsCallback.setAction(29);
				}
				Details d = LocalNavigation.getInstance().getCurrentDetails();
				// Reloads the folder that LocalNavigation reports as current, passing the new
				// filter together with the sort and order kept by the host.
				DialogFactory
						.getInstance()
						.getLoadDataOperate()
						.setCurrentDetails(d)
						.startLoadData(filter,
								listParamsCallback.getSort(),
								listParamsCallback.getOrder());
			}
			hide();
		}
	}

	@Override
	public void onResponse(int id, Bundle configId, boolean sucessful,
			String stateCode, Object resultData, MelridexServerException exc) {
	}

}
