/*
 * Shows a list of electricity accounts fetched from the server and sends a tap on a row either to
 * a detail screen or to a binding screen, based on that account's status. Every onResume requests
 * the list again, and onPostHandle routes each response by its request id. A list response
 * rebuilds the adapter; an unbind response refreshes the list. A header popup menu can add an
 * account, switch the adapter into delete mode, or open messages. In delete mode, each row's
 * delete icon asks for confirmation and then sends an encrypted unbind request. The click handlers
 * and the response handlers share the fields list and mAdapter.
 */
package com.ixlavik.intelligenceportal.activity.family.fee.electric;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialog;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerAccount;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerAccountList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectricListActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Item positions in this view index straight into list.getPowerBingList(), so the adapter and
	 * list must always come from the same response.
	 */
	private ListView listAccount;

	private RelativeLayout btnRight;
	private RelativeLayout btnLeft;
	private TextView textTitle;

	/**
	 * Created with mHandler in onCreate; results come back through onPostHandle.
	 */
	private RequestSender http;

	/**
	 * Holds the most recent successful list response; it is null until the first one arrives.
	 */
	private PowerAccountList list;

	/**
	 * Kept so that showPopMenu can tell whether the menu is already open and close it instead.
	 */
	private PopupWindow popup;

	private int messageCount = 0;

	/**
	 * Only the first onResume passes true as the display flag; later resumes refresh without it.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electric_list);

		http = new RequestSender(this, mHandler);

		listAccount = (ListView) findViewById(R.id.electric_accountlist);

		listAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Tracker.onItemClick(parent, view, position, id);
				
				Intent intent = null;
				// The list view shows the same PowerAccount list the adapter was built from, so
				// position selects the tapped account.
				PowerAccount account = list.getPowerBingList().get(position);
				String status = account.getStatus();
				String zhh = account.getZhh();

				// Status "1" opens ElectricActivity with only the account number. Any other
				// status, including null, opens the binding screen with the business id, time and
				// status as extras.
				if ("1".equals(status)) {
					intent = new Intent(ElectricListActivity.this,
							ElectricActivity.class);
					intent.putExtra("zhh", zhh);
					startActivity(intent);
				} else {
					String busitime = account.getBusitime();
					String busiid = account.getBusiid();
					intent = new Intent(ElectricListActivity.this,
							ElectricBindActivity.class);
					intent.putExtra("zhh", zhh);
					intent.putExtra("busiid", busiid);
					intent.putExtra("status", status);
					intent.putExtra("busitime", busitime);
					startActivity(intent);
				}

			}
		});

		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);

		textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setText("电费查询");

		btnRight.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirst) {
			sendCardList(true);
			isFirst = false;
		} else {
			sendCardList(false);
		}
	}

	/**
	 * The list request carries no parameters; isDisplay is passed straight to RequestSender.
	 */
	private void sendCardList(boolean isDisplay) {
		Map<String, String> map = new HashMap<String, String>();
		http.sendRequest(2928, map, isDisplay);
	}

	@Override
	public void onPostHandle(int requestId, Object object, boolean success,
			int resultCode) {
		// The base class sees each response first. Successful responses are then split by id: 2928
		// is the list sent by sendCardList, and 2921 is the unbind sent by sendDeleteRequest.
		super.onPostHandle(requestId, object, success, resultCode);
		if (success) {
			switch (requestId) {

			case 2928:
				// Closes the progress dialog opened by sendDeleteRequest. An unbind success
				// triggers sendCardList, so the dialog stays up until the refreshed list arrives.
				if (mPopupDialog != null && mPopupDialog.isShowing()) {
					mPopupDialog.dismiss();
				}
				setDataCardList(object);
				break;
			case 2921:
				setDataDeleteBind(object);
				break;
			default:
				break;
			}
		} else {
			// Any failed request also closes the dialog, so it cannot stay open after a failed
			// unbind.
			if (mPopupDialog != null && mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			}
			ReservationUtil.showNetWorkError(this, resultCode);
		}
	}

	/**
	 * Stores the response in list for item clicks. It also copies each account number, in order,
	 * into a string list saved on the application under "elec_accounts"; for example, two accounts
	 * give a two-entry list.
	 */
	private void setDataCardList(Object object) {
		list = (PowerAccountList) object;

		List<PowerAccount> plist = list.getPowerBingList();

		List<String> elecList = new ArrayList<String>();

		for (int i = 0; i < plist.size(); i++) {
			elecList.add(plist.get(i).getZhh());
		}
		IpApplication.getInstance().setAccounts(elecList, "elec_accounts");

		// A new adapter starts with status 0, so any delete mode ends whenever a list response
		// arrives.
		mAdapter = new ElectricAccountListAdapter(this, plist);
		listAccount.setAdapter(mAdapter);
	}

	/**
	 * Status 0 is STATUS_NORMAL, so the rows leave delete mode before the list is fetched again
	 * without the display flag.
	 */
	private void setDataDeleteBind(Object object) {
		mAdapter.setStatus(0);
		Toast.makeText(ElectricListActivity.this, "解绑成功", Toast.LENGTH_SHORT)
				.show();
		sendCardList(false);
	}

	ElectricAccountListAdapter mAdapter;

	/**
	 * Shows an arrow on each row in STATUS_NORMAL and a delete icon in any other status; setStatus
	 * redraws every visible row.
	 */
	class ElectricAccountListAdapter extends BaseAdapter {
		public static final int STATUS_NORMAL = 0;
		public static final int STATUS_DELETE = 1;
		private List<PowerAccount> accountList;
		private BaseActivity mContext;
		private int status;

		public ElectricAccountListAdapter(BaseActivity context,
				List<PowerAccount> accountList) {
			this.mContext = context;
			this.accountList = accountList;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return accountList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final LayoutInflater mInflater = LayoutInflater.from(mContext);

			ViewHolder holder;
			// Inflates a row and caches its views in a ViewHolder only when no recycled view is
			// available.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.electric_accountitem,
						null);

				holder = new ViewHolder();

				holder.textAccount = (TextView) convertView
						.findViewById(R.id.electric_account);

				holder.imageDelete = (ImageView) convertView
						.findViewById(R.id.electric_delete);

				holder.imageArraw = (ImageView) convertView
						.findViewById(R.id.electric_arraw);

				holder.textBinding = (TextView) convertView
						.findViewById(R.id.electric_binding);
				
				holder.textArrearage = (TextView) convertView.findViewById(R.id.electric_arrearage);

				// This value is overwritten below on every bind, depending on status.
				holder.imageDelete.setVisibility(View.GONE);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.textAccount.setText("");

			// Any status other than STATUS_NORMAL counts as delete mode.
			if (status == STATUS_NORMAL) {
				holder.imageDelete.setVisibility(View.INVISIBLE);
				holder.imageArraw.setVisibility(View.VISIBLE);

			} else {
				holder.imageDelete.setVisibility(View.VISIBLE);
				holder.imageArraw.setVisibility(View.INVISIBLE);
			}

			// Attached on every bind because a recycled row may now stand for another position;
			// the final position is captured.
			holder.imageDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					final ConfirmTipDialog dialog = ConfirmTipDialog
							.newInstance("确认", "是否确认删除该帐号", "取消", "确定");
					// The confirmation's left-button callback sends the unbind for this row's
					// account number.
					dialog.leftCallback = new ClickCallback() {

						@Override
						public void Onclick() {
							sendDeleteRequest(accountList.get(position)
									.getZhh());
						}
					};
					dialog.show(mContext.getSupportFragmentManager(), "tag");
				}
			});

			// Only status "0" shows the binding label.
			if ("0".equals(accountList.get(position).getStatus())) {
				holder.textBinding.setVisibility(View.VISIBLE);
			} else {
				holder.textBinding.setVisibility(View.GONE);
			}

			// String concatenation makes a null account number appear as the text "null".
			holder.textAccount.setText("" + accountList.get(position).getZhh());

			String arrearage = accountList.get(position).getArrearage();
			// A null or empty amount clears the text, so a recycled row does not keep the previous
			// row's amount.
			if(arrearage != null && !"".equals(arrearage)){
				holder.textArrearage.setText(PortalInfoUtils.buildDetailSpan(mContext, arrearage));	
			}else{
				holder.textArrearage.setText("");
			}
			

			return convertView;
		}

		class ViewHolder {
			private TextView textAccount;
			private ImageView imageDelete;
			private ImageView imageArraw;
			private TextView textBinding;
			private TextView textArrearage;
		}

	}

	/**
	 * Opens a translucent full-screen dialog whose add, delete and cancel rows share one listener.
	 * Add opens the binding screen with no extras, and delete and cancel switch the adapter's
	 * mode. Each option closes the dialog.
	 */
	private void showOperateDialog() {
		View contentView = getLayoutInflater().inflate(R.layout.electric_operate,
				null);

		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(contentView);
		dialog.getWindow().setWindowAnimations(R.style.mystyle);

		LinearLayout llAdd = (LinearLayout) contentView
				.findViewById(R.id.electric_add);
		LinearLayout llDel = (LinearLayout) contentView
				.findViewById(R.id.electric_del);
		LinearLayout llCancel = (LinearLayout) contentView
				.findViewById(R.id.electric_cancel);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				switch (v.getId()) {
				case R.id.electric_add:
					Intent intent = new Intent(ElectricListActivity.this,
							ElectricBindActivity.class);

					startActivity(intent);
					dialog.dismiss();
					break;
				case R.id.electric_del:
					mAdapter.setStatus(ElectricAccountListAdapter.STATUS_DELETE);
					dialog.dismiss();
					break;
				case R.id.electric_cancel:
					mAdapter.setStatus(ElectricAccountListAdapter.STATUS_NORMAL);
					dialog.dismiss();
					break;
				}
			}
		};

		llAdd.setOnClickListener(listener);
		llDel.setOnClickListener(listener);
		llCancel.setOnClickListener(listener);
		dialog.show();
	}

	/**
	 * A second tap on the right button closes the open menu; otherwise a new popup is built each
	 * time. The message count comes from PortalInfoUtils.getIntValue and is hidden when it is zero
	 * or less.
	 */
	private void showPopMenu() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			return;
		}

		LayoutInflater l1 = LayoutInflater.from(this);
		View popupView = l1.inflate(R.layout.electric_popup, null);
		
		LinearLayout ll_add_account = (LinearLayout) popupView.findViewById(R.id.electric_addaccount);
		LinearLayout ll_delete_account = (LinearLayout) popupView.findViewById(R.id.electric_deleteaccount);
		LinearLayout ll_elec_message = (LinearLayout) popupView.findViewById(R.id.electric_message);
		TextView textCount = (TextView) popupView.findViewById(R.id.electric_msgcount);
		
		// The popup rows send their clicks to this activity's onClick.
		ll_add_account.setOnClickListener(this);
		ll_delete_account.setOnClickListener(this);
		ll_elec_message.setOnClickListener(this);
		
		if(PortalInfoUtils.getIntValue() > 0){
			textCount.setText("" + PortalInfoUtils.getIntValue());
		}else{
			textCount.setVisibility(View.GONE);
		}

		popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// Android's PopupWindow needs a background drawable for an outside touch to close it.
		popup.setBackgroundDrawable(new PaintDrawable());
		popup.setOutsideTouchable(true);

		// The menu drops below btnRight, shifted down by the power_pop_yoff dimension.
		int yoff = getResources().getDimensionPixelSize(R.dimen.power_pop_yoff);
		popup.showAsDropDown(btnRight, 0, yoff);

		return;
	}

	/**
	 * Sends the account number as an encrypted request and shows the progress dialog if it is not
	 * already visible; onPostHandle closes it.
	 */
	private void sendDeleteRequest(String zhh) {
		Map<String, String> map = new HashMap<String, String>();

		map.put("zhh", zhh);

		http.sendEncryptedRequest(2921, map);

		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}

	}

	/**
	 * Handles both the header buttons and the popup rows. Each popup action also closes the menu.
	 */
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_right:
			showPopMenu();
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.electric_addaccount:
			intent = new Intent(ElectricListActivity.this,
					ElectricBindActivity.class);
			startActivity(intent);
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
			break;
		case R.id.electric_deleteaccount:
			// The adapter only exists after the first list response, hence the null check.
			if (mAdapter != null) {
				mAdapter.setStatus(ElectricAccountListAdapter.STATUS_DELETE);
			}
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
			break;
		case R.id.electric_message:
			intent = new Intent(ElectricListActivity.this,
					ElecMessageListActivity.class);
			startActivity(intent);
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
			break;
		}

	}

}
