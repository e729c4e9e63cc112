/*
 * Loads the family's gas accounts each time the screen resumes, then routes the user by how many
 * come back: one opens its detail screen, none opens the bind screen, and two or more are listed
 * behind an operations menu. Responses arrive in onPostHandle, which dispatches on request type.
 * Request 156 feeds setData, and a successful request 67 refetches through sendGasRequest. The
 * content area stays invisible until a list is shown, and that visibility also decides whether a
 * failed load closes the screen.
 */
package com.ixlavik.intelligenceportal.activity.family.fee.gas;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter2.GasAdapter;
import com.ixlavik.intelligenceportal.model.family.fee.gas.GasItem;
import com.ixlavik.intelligenceportal.model.family.fee.gas.GasItemList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewGasListActivity extends BaseActivity {

	private RelativeLayout btnLeft;
	private RelativeLayout btnRight;
	private TextView textTitle;
	private ListView gasAccountList;
	private List<GasItem> gasItemList;
	/**
	 * Created only when the response holds two or more accounts; showOperateDialog uses it, and is
	 * reachable only after btnRight is made visible in that same branch.
	 */
	GasAdapter adapter;
	private RequestSender http;
	String familyId;
	private LinearLayout gasContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas_accountlist);
		gasContent = (LinearLayout) this.findViewById(R.id.gas_content);
		// Hidden until setData shows a list; onPostHandle checks this visibility, so a failed
		// first load closes the screen while a failed refresh keeps the current list.
		gasContent.setVisibility(View.INVISIBLE);
		http = new RequestSender(this, mHandler, this);
		gasAccountList = (ListView) this.findViewById(R.id.gas_accoutlist);
		familyId = this.getIntent().getStringExtra("familyid");

		btnLeft = (RelativeLayout) this.findViewById(R.id.btn_left);
		btnRight = (RelativeLayout) this.findViewById(R.id.btn_right);
		textTitle = (TextView) this.findViewById(R.id.text_title);
		textTitle.setText(getResources().getString(R.string.gas_title));
		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				NewGasListActivity.this.finish();
			}
		});
		btnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				showOperateDialog();
			}
		});
		// Stays hidden until at least two accounts are listed, because the menu acts on adapter,
		// which exists only then.
		btnRight.setVisibility(View.GONE);
		updateStatusBar(findViewById(R.id.gas_content), getResources().getColor(R.color.titlebar_bgcolor), true);
	}

	@Override
	public void onResume() {
		super.onResume();
		Map<String, String> param2 = new HashMap<String, String>();
		param2.put("familyId", familyId);
		// Refetches on every resume, including the return from NewGasBindActivity after adding an
		// account, because this screen is not finished when the bind screen is opened from the
		// menu.
		http.sendRequest(156, param2, true);
	}

	/**
	 * Refreshes after a deletion using the encrypted send, and shows mPopupDialog itself;
	 * onPostHandle dismisses it when the response arrives.
	 */
	private void sendGasRequest() {
		Map<String, String> param2 = new HashMap<String, String>();
		param2.put("familyId", familyId);
		http.sendEncryptedRequest(156, param2);
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
	}

	@Override
	public void onPostHandle(int requestType, Object httpData, boolean isOk, int errorCode) {
		super.onPostHandle(requestType, httpData, isOk, errorCode);
		if (isOk) {
			switch (requestType) {
			case 156:
				setData(httpData);
				break;
			case 67:
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
				sendGasRequest();
				break;
			}
		} else if (requestType == 156) {
			if (gasContent.getVisibility() != View.VISIBLE) {
				finish();
			}
		} else if(requestType == 67){
			Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
		}
		// Runs after every response, success or failure, so the progress dialog opened in
		// sendGasRequest is closed.
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
	}

	public void showOperateDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.gas_operate, null);
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		LinearLayout edititem = (LinearLayout) dialog.findViewById(R.id.gas_edit);
		LinearLayout delitem = (LinearLayout) dialog.findViewById(R.id.gas_del);
		LinearLayout additem = (LinearLayout) dialog.findViewById(R.id.gas_add);
		LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.gas_cancel);
		// One listener serves all four rows. Each tap first dismisses the dialog; edit, delete and
		// cancel then set the adapter to mode 1, 2 and 0, and add opens the bind screen for this
		// family.
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				dialog.dismiss();
				switch (v.getId()) {
				case R.id.gas_edit:
					adapter.setMode(1);
					break;
				case R.id.gas_cancel:
					adapter.setMode(0);
					break;
				case R.id.gas_del:
					adapter.setMode(2);
					break;
				case R.id.gas_add:
					Intent intent = new Intent(NewGasListActivity.this, NewGasBindActivity.class);
					intent.putExtra("familyid", familyId);
					startActivity(intent);
					break;
				}
			}
		};
		edititem.setOnClickListener(onClickListener);
		delitem.setOnClickListener(onClickListener);
		additem.setOnClickListener(onClickListener);
		cancel.setOnClickListener(onClickListener);
		dialog.show();
	}

	private void setData(Object httpData) {
		GasItemList gasList = (GasItemList) httpData;
		gasItemList = gasList.getGasList();
		List<String> bandingAccountList = new ArrayList<String>();
		for (int i = 0; i < gasItemList.size(); i++) {
			bandingAccountList.add(gasItemList.get(i).getBandingAccount());
		}
		// Publishes every bound account under the "gas_accounts" key before routing, so the
		// accounts are stored even when this screen finishes at once.
		IpApplication.getInstance().setAccounts(bandingAccountList, "gas_accounts");

		// For example, one account opens NewGasActivity with that item and closes this screen.
		// Zero accounts open NewGasBindActivity instead. Three accounts show the list together
		// with the menu button.
		if (gasItemList.size() == 1) {
			Intent intent = new Intent(this, NewGasActivity.class);
			intent.putExtra("gasitem", gasItemList.get(0));
			// Copies the single item's id, bound account and bound password into PortalInfoUtils
			// before NewGasActivity starts.
			PortalInfoUtils.setUserName(gasItemList.get(0).getId());
			PortalInfoUtils.setAccessToken(gasItemList.get(0).getBandingAccount());
			PortalInfoUtils.setUserPhone(gasItemList.get(0).getBandingPassword());
			this.startActivity(intent);
			finish();
		} else {
			if (gasItemList.size() > 0) {
				gasContent.setVisibility(View.VISIBLE);
				adapter = new GasAdapter(this, gasItemList, http);
				gasAccountList.setAdapter(adapter);
				btnRight.setVisibility(View.VISIBLE);
			} else {
				Intent intent = new Intent(this, NewGasBindActivity.class);
				intent.putExtra("familyid", familyId);
				startActivity(intent);
				finish();
			}
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Re-enables PortalInfoUtils whenever this screen is destroyed, whichever routing branch
		// ended it.
		PortalInfoUtils.setEnabled(true);
	}
}
