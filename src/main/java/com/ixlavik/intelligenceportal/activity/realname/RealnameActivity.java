/*
 * Shows the user's name, masked id number and avatar, all read from the IpApplication singleton.
 * Each onResume sends request 2333 with the user's id number and shows the progress dialog.
 * onPostHandle dismisses the dialog. On success it fills the ListView from the response's "list"
 * array; on failure it passes the code and reason to RealnameUtil.showNetworkError.
 */
package com.ixlavik.intelligenceportal.activity.realname;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.BitmapUtil2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealnameActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout btn_left;
	private ImageView realname_main_headicon;
	private TextView realname_main_name;
	private TextView realname_main_idnumber;
	private ListView realname_main_list;
	
	private RequestSender http;
	private String fileName;
	
	private RelativeLayout realname_main_titlebar;
	private TextView text_title;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.realname_main);
        // Requests sent through http are matched by their numeric id in onPostHandle below.
        http = new RequestSender(this, mHandler);
        initView();
        updateStatusBar(findViewById(R.id.layout),getResources().getColor(R.color.titlebar_bgcolor), true);
    }
    
    private void requsetReealNameList(){
    	Map<String, String> param = new HashMap<String, String>();
    	String idNumber = IpApplication.getInstance().getIdNumber();
    	param.put("idNumber", idNumber);
    	http.sendRequest(2333, param, true);
		// The dialog is shown only if it exists and is not already visible, so repeated resumes do
		// not show it twice.
		if(mPopupDialog != null && !mPopupDialog.isShowing()){
			mPopupDialog.show();
		}
    }
    
    /**
     * Requesting on every resume reloads the list whenever the user comes back from another
     * screen.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	requsetReealNameList();
    }
    
	private void initView() {
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		realname_main_titlebar = (RelativeLayout) findViewById(R.id.realname_main_titlebar);
		text_title = (TextView) findViewById(R.id.text_title);
		
		realname_main_headicon = (ImageView) findViewById(R.id.realname_main_headicon);
		realname_main_name = (TextView) findViewById(R.id.realname_main_name);
		realname_main_idnumber = (TextView) findViewById(R.id.realname_main_idnumber);
		realname_main_list = (ListView) findViewById(R.id.realname_main_list);
		
		btn_left.setOnClickListener(this);
		text_title.setText("实名认证");
		
		realname_main_name.setText(IpApplication.getInstance().getUserName());
		realname_main_idnumber.setText(RealnameUtil
				.getIdNumberMain((IpApplication.getInstance().getIdNumber())));
		
		// The avatar path is per user: the register image directory, then the user id, then
		// user.jpg.
		fileName = AppFileUtils.registerImageDir + "/"
				+ IpApplication.getInstance().getUserId_2() + "/user.jpg";

		if (new File(fileName).exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(fileName);
			// A file that exists but fails to decode gives a null bitmap, which falls back to the
			// default icon.
			if (bitmap == null) {
				realname_main_headicon.setBackgroundResource(R.drawable.newmy_headunlogin);
			} else {
				realname_main_headicon.setImageBitmap(BitmapUtil2
						.toHeadBitmap(bitmap));
			}
		} else{
			// With no local file, the default icon is set only for states "0" and "2". Any other
			// state keeps the icon from the layout. The background is cleared before the resource
			// is set.
			if("0".equals(IpApplication.getInstance().getRealNameState())){
				realname_main_headicon.setBackgroundDrawable(null);
				realname_main_headicon.setBackgroundResource(R.drawable.newmy_headunlogin);
			} else if("2".equals(IpApplication.getInstance().getRealNameState())){
				realname_main_headicon.setBackgroundDrawable(null);
				realname_main_headicon.setBackgroundResource(R.drawable.newmy_headunlogin);
			}
		}
		
	}
    
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		if(v.getId() == R.id.btn_left){
      		finish();
  	    }
	}
	
	/**
	 * On API 19 and above, makes the status bar translucent and sets the title bar view's height
	 * to the system status bar height. If the lookup by name finds no resource, it returns 0 and
	 * the height is left unchanged. Exceptions are logged.
	 */
	private void initStatusBar() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				realname_main_titlebar.setVisibility(View.VISIBLE);
				getResources().getDimensionPixelSize(R.dimen.modulesearch_titlebarheight);
				int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (identifier > 0) {
					int statusHeight = getResources().getDimensionPixelSize(identifier);
					ViewGroup.LayoutParams params = realname_main_titlebar.getLayoutParams();
					params.height = statusHeight;
					realname_main_titlebar.setLayoutParams(params);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPostHandle(int requestId, Object resultObj, boolean isOk, int retcode, String reason){
	  // The dialog is dismissed for every response, whether it succeeded or failed, before
	  // branching.
	  if(mPopupDialog != null && mPopupDialog.isShowing()){
	      mPopupDialog.dismiss();
	  }
	  if(isOk){
		  if(requestId == 2333){
			  JSONObject result = (JSONObject) resultObj;
			  // optJSONArray gives null when "list" is absent or not an array, and that value goes
			  // to the adapter as is.
			  JSONArray list = result.optJSONArray("list");
			  RealnameTypeAdapter adapter = new RealnameTypeAdapter(this, list);
			  realname_main_list.setAdapter(adapter);
		  }
	  } else {
		  RealnameUtil.showNetworkError(this, retcode, reason);
	  }
	}
	
}
