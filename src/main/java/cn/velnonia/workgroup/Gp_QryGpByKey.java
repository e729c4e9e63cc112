/*
 * Joins a group by a six-character invite code. A hidden EditText takes the typing, and
 * afterTextChanged mirrors each character into one of six TextView boxes. The field flag remembers
 * the previous length, so the handler can tell typing from deleting. Each change that leaves six
 * characters sends an invite-code query and then a group-users query. On success the group info
 * screen opens for result; result code 8 then closes this screen as well.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_QueryGroupByInviteCode_TaskWrapper;
import cn.velnonia.mars.cmdtask_group.CMD_QueryGroupUsersByOther_TaskWrapper;
import cn.velnonia.swipeback.SwipeHelper;

import com.bytedance.applog.tracker.Tracker;

public class Gp_QryGpByKey extends RtxBaseActivity implements TextWatcher,
View.OnClickListener{
	private SwipeHelper mSwipeHelper;
	private EditText qry;
	private TextView EditOne,EditTwo,EditThree,EditFour,EditFive,EditSix;
	private String qrys;
	private  MyProgressDialog progressDialog;
	
	/**
	 * Length of the input as of the last handled change; compared with the new length to decide
	 * whether to fill or clear a box.
	 */
	private int flag = 0;
	/**
	 * Lets the nested success callback start the info screen only once per resume; it is reset in
	 * onResume.
	 */
	private boolean isResumed ;
	private ImageView backIcon;
	private TextView titleName;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 9 is the group info screen started from afterTextChanged.
		if(requestCode==9 && resultCode==8){
			finish();
		}
		
	}
	
	
	@Override
	public void processMessage(Message msg) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_qrygpbykey);
		mSwipeHelper = new SwipeHelper(this);
		// Must run in onCreate, before onPostCreate calls mSwipeHelper.onPostCreate.
		mSwipeHelper.onActivityCreate();
		mSwipeHelper.setSwipeEdge(1);//边缘滑动
		
		findviewlisener();

		
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeHelper.onPostCreate();
	}
	
	
	public void findviewlisener(){
		progressDialog = new MyProgressDialog(this);
		backIcon = (ImageView) findViewById(R.id.backIcon);
		backIcon.setOnClickListener(this);
		
		EditOne = (TextView) findViewById(R.id.gp_qry_one);
		EditTwo = (TextView) findViewById(R.id.gp_qry_two);
		EditThree = (TextView) findViewById(R.id.gp_qry_three);
		EditFour = (TextView) findViewById(R.id.gp_qry_four);
		EditFive = (TextView) findViewById(R.id.gp_qry_five);
		EditSix = (TextView) findViewById(R.id.gp_qry_six);
		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText("邀请码加群 ");

		qry = (EditText) findViewById(R.id.gp_qry);
		qry.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.backIcon:
			finish();
			break;

		default:
			break;
		}
		
	}
	@Override
	protected void onDestroy() {

		super.onDestroy();

		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing qry also runs afterTextChanged with length 0, which resets flag to 0 so typing
		// starts again at the first box.
		EditOne.setText("");
		EditTwo.setText("");
		EditThree.setText("");
		EditFour.setText("");
		EditFive.setText("");
		EditSix.setText("");
		qry.setText("");
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		isResumed=true;
		EditOne.setText("");
		EditTwo.setText("");
		EditThree.setText("");
		EditFour.setText("");
		EditFive.setText("");
		EditSix.setText("");
		qry.setText("");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Example with flag 2: typing a third character makes i 3, so box three shows it; deleting
		// from 4 to 3 instead clears box four.
		int i = s.toString().length();
		
		switch (i) {
		case 0:
			if(flag>i){
				EditOne.setText("");
				flag=i;
			}
			qrys = qry.getText().toString().trim();
			new StringBuilder("flag===========").append(flag).append(";;qrys====").append(qrys);
			break;
		case 1:
			
			if(flag<i){							
				EditOne.setText(String.valueOf(s.toString().charAt(i-1)));
				flag=i;
				
				
			}else if(flag>i){
				
				EditTwo.setText("");
				flag=i;
			}

			qrys = qry.getText().toString().trim();
			new StringBuilder("flag===========").append(flag).append(";;qrys====").append(qrys);
			break;
		case 2:
			if(flag<i){				
				EditTwo.setText(String.valueOf(s.toString().charAt(i-1)));
				flag=i;
			}else if(flag>i){
				
				EditThree.setText("");
				flag=i;
			}
			qrys = qry.getText().toString().trim();
			new StringBuilder("flag===========").append(flag).append(";;qrys====").append(qrys);
			break;
		case 3:
			if(flag<i){							
				EditThree.setText(String.valueOf(s.toString().charAt(i-1)));
				flag=i;
			}else if(flag>i){
				
				EditFour.setText("");
				flag=i;
			}
			qrys = qry.getText().toString().trim();
			new StringBuilder("flag===========").append(flag).append(";;qrys====").append(qrys);
			break;
		case 4:
			if(flag<i){						
				EditFour.setText(String.valueOf(s.toString().charAt(i-1)));
				flag=i;
			}else if(flag>i){
				
				EditFive.setText("");
				flag=i;
			}
			qrys = qry.getText().toString().trim();
			new StringBuilder("flag===========").append(flag).append(";;qrys====").append(qrys);
			break;
		case 5:
			if(flag<i){							
				EditFive.setText(String.valueOf(s.toString().charAt(i-1)));
				flag=i;
			}else if(flag>i){
				
				EditSix.setText("");
				flag=i;
			}
			qrys = qry.getText().toString().trim();
			new StringBuilder("flag===========").append(flag).append(";;qrys====").append(qrys);
			break;
		// Box six is filled only when growing from a shorter length, but the query below is sent
		// for any change that leaves six characters; longer text falls to the default case and
		// does nothing.
		case 6:
			if(flag<i){						
				EditSix.setText(String.valueOf(s.toString().charAt(i-1)));
				flag=i;
			}			
			qrys = qry.getText().toString().trim();
			new StringBuilder("flag===========").append(flag).append(";;qrys====").append(qrys);
			
			// The code sent is read from the whole input, not from the six boxes.
			String inviteCode = s.toString();

			progressDialog.setMessage("正在搜索群，请稍后...");
			progressDialog.show();
			MarsServiceProxy.send(new CMD_QueryGroupByInviteCode_TaskWrapper(inviteCode) {
				@Override
				public void onOK() {
					// A second query keyed by the found group's id must succeed before the info
					// screen opens.
					MarsServiceProxy.send(new CMD_QueryGroupUsersByOther_TaskWrapper(group.getId()) {
						@Override
						public void onOK() {
							progressDialog.dismiss();
							// Skips the launch if the screen has already opened one since the last
							// resume.
							if (isResumed) {
								isResumed=false;
								Intent intent = new Intent(mContext, Gp_GroupInfometionsActivity.class);
								intent.putExtra("group", group);
								// Started for result so that result code 8 from the info screen
								// can also close this screen.
								startActivityForResult(intent, 9);
							} 
						}

						@Override
						public void onError() {
							progressDialog.dismiss();
							// A failure clears all boxes and the input; clearing the input resets
							// flag, so the user can retype from the first box.
							EditOne.setText("");
							EditTwo.setText("");
							EditThree.setText("");
							EditFour.setText("");
							EditFive.setText("");
							EditSix.setText("");
							qry.setText("");
							makeTextShort("查询群失败！");
						}
					});
				}

				@Override
				public void onError() {
					progressDialog.dismiss();
					EditOne.setText("");
					EditTwo.setText("");
					EditThree.setText("");
					EditFour.setText("");
					EditFive.setText("");
					EditSix.setText("");
					qry.setText("");
					makeTextShort("该群不存在！");
				}
			});
			break;

		default:
			break;
		}

	}
	
	
	
}
