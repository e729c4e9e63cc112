package com.dalravia.weight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravia.adapter.CommonDialogAdapter;
import com.dalravia.fangxun.R;
import com.dalravia.fangxun.element.CommonInfo;
import com.dalravia.view.THSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's collected cameras in a pull-to-refresh list, with a close button and a no-data
 * message.
 */
public class CommonDialog extends Dialog implements THSwipeRefreshLayout.OnRefreshListener {
	private final CommonDialogAdapter adapter;
	private final THSwipeRefreshLayout refreshLayout;
	private final TextView tvMsg;
	private OnTHRefreshListener refreshListener;
	private CloseClickListener closeListener;
	private CommonItemClickListener itemListener;

	public CommonDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dalravia_common_dialog);
		adapter = new CommonDialogAdapter(context, new ArrayList<CommonInfo>());
		ListView list = (ListView) findViewById(R.id.lv_common);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemListener != null) {
					itemListener.commonItemClick(parent, view, position, id);
				}
			}
		});
		tvMsg = (TextView) findViewById(R.id.tv_common_msg);
		refreshLayout = (THSwipeRefreshLayout) findViewById(R.id.refresh_common);
		refreshLayout.setOnRefreshListener(this);
		findViewById(R.id.btn_common_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (closeListener != null) {
					closeListener.closeClick(v);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void setThRefreshListener(OnTHRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setCloseListener(CloseClickListener listener) {
		this.closeListener = listener;
	}

	public void setCommonItemListener(CommonItemClickListener listener) {
		this.itemListener = listener;
	}

	public CommonDialogAdapter getAdapter() {
		return adapter;
	}

	public void setData(List<CommonInfo> list) {
		adapter.setNotifyData(new ArrayList<CommonInfo>(list));
	}

	public void setCleanData() {
		adapter.setNotifyData(new ArrayList<CommonInfo>());
	}

	public void setRefreshing(boolean refreshing) {
		refreshLayout.setRefreshing(refreshing);
	}

	/** Shows (true) or hides the no-data message. */
	public void setTvMag(boolean show) {
		tvMsg.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public interface OnTHRefreshListener {
		void onRefresh();
	}

	public interface CloseClickListener {
		void closeClick(View v);
	}

	public interface CommonItemClickListener {
		void commonItemClick(AdapterView<?> parent, View view, int position, long id);
	}
}
