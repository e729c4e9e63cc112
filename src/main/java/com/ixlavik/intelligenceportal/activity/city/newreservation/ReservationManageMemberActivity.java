/*
 * Lists the reservation members bound to the user and lets one be picked or managed. onResume
 * sends encrypted request 2811 every time the screen returns to the foreground. onPostHandle then
 * rebuilds memberList as MessageItem wrappers, preselects the row whose account matches the member
 * passed in, and attaches a new adapter. The adapter shares the http sender, and the activity
 * handles its 2816 replies: it reads the adapter's operation type and row index, then either marks
 * that member current or removes it, and follows up with request 2841. Tapping a row either opens
 * ReservationMyActivity or returns the member as the result, depending on the IntentMyOper extra.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.adapter.ReservationAddMemberAdapter;
import com.ixlavik.intelligenceportal.activity.city.newreservation.until.ListViewCompat;
import com.ixlavik.intelligenceportal.activity.city.newreservation.until.MessageItem;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationMemberEntity;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationMemberList;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 12320成员管理界面
 */
public class ReservationManageMemberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private RelativeLayout btn_left;
	private ListViewCompat listViewCompat;
	/**
	 * Backs the adapter; its positions match the list rows, so onItemClick and the adapter's index
	 * address it directly.
	 */
	private List<MessageItem> memberList;
	private ReservationAddMemberAdapter memberAdapter;
	private RelativeLayout relateNothing;
	private TextView textadd;
	
	private String intentMy;//为IntentMy时，选中成员后进入我的预约界面
	public final static String ReservationMemberEntity_key = "ReservationMemberEntity_key";
	
	private ReservationMemberEntity receiveEntity;//从intent传入的当前选中成员
	
	/**
	 * Also handed to each adapter, so requests the adapter sends (code 2816) are answered through
	 * this activity's onPostHandle.
	 */
	private RequestSender http;

	private LinearLayout linear;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_manage_member);
		memberList = new ArrayList<MessageItem>();
		http = new RequestSender(this, mHandler, ReservationManageMemberActivity.this);
		Intent intent = getIntent();
		intentMy = intent.getStringExtra("IntentMyOper");
		// Null when the caller passed no member; then no row is preselected when the list loads.
		receiveEntity = (ReservationMemberEntity)intent.getSerializableExtra("MemberEntity");
		initRes();
		
		updateStatusBar(findViewById(R.id.linear),getResources().getColor(R.color.titlebar_bgcolor) , true);
	}

	private void initRes(){
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		textadd = (TextView) findViewById(R.id.textadd);
		listViewCompat = (ListViewCompat) findViewById(R.id.listViewCompat);
		relateNothing = (RelativeLayout) findViewById(R.id.relateNothing);
		linear = (LinearLayout) findViewById(R.id.linear);
		btn_left.setOnClickListener(this);
		textadd.setOnClickListener(this);
		listViewCompat.setOnItemClickListener(ReservationManageMemberActivity.this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume makes a member added on ReservationAddMemberActivity appear on
		// return.
		sendQueryAllReservationBind();
	}
	
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.textadd:
			Intent intent = new Intent(ReservationManageMemberActivity.this,
					ReservationAddMemberActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
		Tracker.onItemClick(adapterView, view, position, arg3);
		switch (adapterView.getId()) {
		case R.id.listViewCompat:
			if(listViewCompat.isClick()){
				// Single selection: only the tapped row ends up selected, and every other row is
				// cleared.
				for(int i=0;i<memberList.size();i++){
					if(i == position){
						memberList.get(i).setSelect(true);
					}else{
						memberList.get(i).setSelect(false);
					}
				}
				memberAdapter.notifyDataSetChanged();
				
				/**
				 *  如果是从我的预约进入  存储数据并进入下个页面
				 *  选中用户回到之前页面，并返回选中用户信息
				 */
				if(intentMy!=null&&intentMy.equals("IntentMy")){
					Intent intent = new Intent(ReservationManageMemberActivity.this,
							ReservationMyActivity.class);
					intent.putExtra("member", memberList.get(position).getMemberEntity());
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("member", memberList.get(position).getMemberEntity());
					// The chosen entity goes back under the "member" extra, and the screen closes.
					setResult(RESULT_OK, intent);
					finish();
				}
				
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 查询所有绑定的预约成员
	 */
	private void sendQueryAllReservationBind() {
		if (mPopupDialog != null) {
			if (!mPopupDialog.isShowing()) {
				mPopupDialog.show();
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// Sent with empty params; the reply arrives in onPostHandle under 2811.
		http.sendEncryptedRequest(2811, params);
	}

	/**
	 * 请求更新所有绑定成员
	 */
	private void sendUpdateAllReservationBind(){
		Map<String, Object> map = new HashMap<String, Object>();
		// Sent after each 2816 change; code 2841 has no case in onPostHandle, so its reply only
		// dismisses the dialog.
		http.sendEncryptedRequest(2841, map);
	}
	
	@Override
	public void onPostHandle(int requestCode, Object response, boolean isOk,
			int errorCode, String errorMsg) {
		super.onPostHandle(requestCode, response, isOk, errorCode);
		if (isOk){
			switch (requestCode) {
			case 2811://显示成员列表
				// Cleared first so a reload replaces the rows instead of appending to them.
				memberList.clear();
				ReservationMemberList reservationMemberList = (ReservationMemberList)response;
	    		List<ReservationMemberEntity> memberList2 = reservationMemberList.getReservationList();
	    		// With no members, the empty view replaces the list and the break leaves the
	    		// switch before any adapter is built; the dialog is still dismissed below.
	    		if(memberList2.size()==0){
	    			relateNothing.setVisibility(View.VISIBLE);
	    			listViewCompat.setVisibility(View.GONE);
					break;
	    		}else{
	    			relateNothing.setVisibility(View.GONE);
	    			listViewCompat.setVisibility(View.VISIBLE);
	    		}
	    		
	    		String id = null;
	    		if(receiveEntity!=null){
		    		id = receiveEntity.getYuyueAccount();
	    		}
	    		for (int i = 0; i < memberList2.size(); i++) {
	    			ReservationMemberEntity memberEntity = memberList2.get(i);
					MessageItem memberItem = new MessageItem();
					
					memberItem.setMemberEntity(memberEntity);
					// Without an incoming member, the select flag is left at MessageItem's
					// default.
					if(receiveEntity != null){
						// The account match ignores case, so "Abc" and "ABC" select the same row.
						if(id.equalsIgnoreCase(memberEntity.getYuyueAccount())){
							memberItem.setSelect(true);
						}else{
							memberItem.setSelect(false);
						}
					}
					memberItem.setLeft(true);
					memberList.add(memberItem);

					// A new adapter is built and attached on every pass of the loop; the one from
					// the last pass, holding all the rows, is what remains.
					memberAdapter = new ReservationAddMemberAdapter(ReservationManageMemberActivity.this,memberList,http);
					listViewCompat.setAdapter(memberAdapter);
				}

	    		break;
			case 2816:
				// The adapter records which operation it last sent and for which row; these drive
				// the update below.
				String optType = memberAdapter.getOptType();
				int index = memberAdapter.getIndex();
				// For "0", the chosen row gets iscurr "0" and all others "1"; with index 2 of four
				// rows, rows 0, 1 and 3 become "1".
				if("0".equals(optType)){
					for(int i=0;i<memberList.size();i++){
						if(index == i){
							memberList.get(i).getMemberEntity().setIscurr("0");
						}else{
							memberList.get(i).getMemberEntity().setIscurr("1");
						}
					}
					memberAdapter.notifyDataSetChanged();
					sendUpdateAllReservationBind();
				}else if("1".equals(optType)){
					// For "1", the row is removed and a new adapter is attached, so row positions
					// restart from the shortened list.
					memberList.remove(index);
					memberAdapter = new ReservationAddMemberAdapter(ReservationManageMemberActivity.this,memberList,http);
					listViewCompat.setAdapter(memberAdapter);
					sendUpdateAllReservationBind();
				}
				break;
			}
		}else{
			// A non-empty server message is shown as a toast; otherwise the generic network error
			// for -10001 is shown.
			if(!"".equals(errorMsg)){
				Toast.makeText(ReservationManageMemberActivity.this, errorMsg, Toast.LENGTH_LONG).show();
			}else{
				ReservationUtil.showNetWorkError(ReservationManageMemberActivity.this, -10001);
			}
			
		}
		
		// Runs after every reply, including 2816 and 2841, which never showed the dialog
		// themselves.
		if (mPopupDialog != null) {
			if (mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			}
		}
	}
}
