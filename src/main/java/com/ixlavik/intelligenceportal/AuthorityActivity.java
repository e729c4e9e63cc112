/*
 * Routes a new incoming request to another app's login screen once the user is signed in and, when
 * enabled, has passed the grid check. onCreate only sets the layout, and routing starts in
 * onNewIntent. The login screen (request 100) and the grid screen (request 101) are opened for a
 * result. onActivityResult then continues to openIntentActivity, which hands over uuid, phone
 * number and session token and finishes this activity.
 */
package com.ixlavik.intelligenceportal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.gird.GridInputActivity;
import com.ixlavik.intelligenceportal.utils.gird.GridLaunchRouter;

public class AuthorityActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authority);
	}
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// fromOther is passed on unchanged to whichever screen opens next.
		boolean fromOther = intent.getBooleanExtra("isFromOther", false);
		// A real-name state of "2" or no stored phone number sends the user to login first.
		// Request code 100 routes the login result to the launch-intent branch of
		// onActivityResult.
		if ("2".equals(IpApplication.getInstance().getRealNameState()) || IpApplication.getInstance().getTelPhone()==null) {
			Intent intent2 = new Intent(AuthorityActivity.this,LoginActivity.class);
			intent2.putExtra("isFromOther", fromOther);
			startActivityForResult(intent2, 100);
		}else{
			if(((String)PreferenceUtil.getValue(getApplicationContext(), "String", "isGrid")).equals("1")){
				Intent intentInput = new Intent(AuthorityActivity.this,GridInputActivity.class);
				intentInput.putExtra("isBack", "1");
				intentInput.putExtra("isNeedLoginPre","1");
				intentInput.putExtra("isFromOther", fromOther);
				intentInput.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				// isBack is cleared before the grid screen opens, so a value left over from
				// earlier is not read later through InvokeMethod.isBack.
				IpApplication.isBack = false;
				startActivityForResult(intentInput, 101);
			}else{
				openIntentActivity();
			}
		}
	}
	
	/**
	 * Runs 2000 ms after a successful login, so the launch intent started in onActivityResult goes
	 * out first and the hand-over to the other app follows.
	 */
	private Handler delayHandler = new Handler(){
		public void handleMessage(Message msg) {
			openIntentActivity();
		}
	};
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK do nothing and leave this activity open.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 100:
				Intent intent = GridLaunchRouter.resolveLaunchIntent(getApplicationContext(), 
						IpApplication.getInstance().getRealNameState(), true, false);
				this.startActivity(intent);
				delayHandler.sendEmptyMessageDelayed(0, 2000);
				break;
			case 101:
				openIntentActivity();
				break;
			}
		}
	}
	
	
	private void openIntentActivity()
	{
		RegisterPrefs.flagB = true;
		Intent intent = new Intent();
		intent.setAction("com.ixlavik.bodybuilding.activity.login.IntentActivity");
		intent.setPackage("com.ixlavik.bodybuilding");
		intent.putExtra("uuid", IpApplication.getInstance().getUserId_2());
		intent.putExtra("phoneNum", IpApplication.getInstance().getTelPhone());
		intent.putExtra("token", IpApplication.getInstance().getSessionToken());
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The activity is started from the application context, which is why
		// FLAG_ACTIVITY_NEW_TASK is added above. finish() then removes this routing screen.
		IpApplication.getInstance().startActivity(intent);
		finish();
	}

}
