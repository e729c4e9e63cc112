/*
 * Hosts the blood donation section: a ViewPager with three fragments (info, the point map,
 * records) and four tab buttons under a title bar. onCreate first asks for location permissions,
 * plus storage and phone-state permissions below Android Q, and builds the screen in init whether
 * or not they are granted. Tab taps and page swipes both go through the set* methods, which
 * highlight one tab and move the pager. The title back button and the system back button both
 * record leaving the "csxxue" module.
 */
package com.ixlavik.intelligenceportal.activity.city.blood;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter.blood.BloodFragmentPagerAdapter;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.ArrayList;
import java.util.List;

public class BloodRecordMainActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout btn_left;
	private TextView text_title;
	private RelativeLayout menu_content;
	private LinearLayout linear_info;
	private ImageView img_info;
	private LinearLayout linear_pointer;
	private ImageView img_pointer;
	private LinearLayout linear_matters;
	private ImageView img_matters;
	private LinearLayout linear_record;
	private ImageView img_record;
	
	private TextView text_info;
	private TextView text_pointer;
	private TextView text_matters;
	private TextView text_record;
	
	private ViewPager pager;
	
	private BloodFragmentPagerAdapter bloodFraAdapter;
	
	private FragmentManager mFragmentManager;
	
	private FragmentTransaction fragmentTransaction;
	
	private ArrayList<Fragment> fragments;
	
	/**
	 * Page index selected when the pager is first set up.
	 */
	private final byte indexSelect=0;			//信息界面
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The requested permissions depend on the Android version: Q and later ask only for
		// location.
		final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"} :
        		new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
		AndPermission.with(this).permission(PERMISSIONS).rationale(new Rationale() {
			@Override
			public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
				// The rationale runs the request immediately without showing anything.
				executor.execute();
			}
		}).onGranted(new Action() {
			@Override
			public void onAction(List<String> permissions) {

				init();
			}
		}).onDenied(new Action() {
			@Override
			public void onAction(List<String> permissions) {
				AndPermission.hasAlwaysDeniedPermission(BloodRecordMainActivity.this, permissions);

				PermissionHelper.showDeniedPermissions(BloodRecordMainActivity.this, permissions);

				// init runs after a denial as well, so the screen opens with whatever permissions
				// were granted.
				init();
			}
		}).start();
	}
	
	
	private void init(){
		// The content view is set only inside the permission callbacks, so until the user answers
		// the activity shows no layout of its own.
		setContentView(R.layout.bloodmain);
		mFragmentManager = getSupportFragmentManager();
		initRes();
		// The share button uses the same "csxxue" module key that RecordManager uses.
		ShareHelper.getInstance().bindShareButton(this, "csxxue");
    	updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor),true);
	}
	
	private void initRes() {
		btn_left=(RelativeLayout) findViewById(R.id.btn_left);
		text_title=(TextView) findViewById(R.id.text_title);
		menu_content=(RelativeLayout) findViewById(R.id.menu_content);
		
		linear_info=(LinearLayout) findViewById(R.id.linear_info);
		img_info=(ImageView) findViewById(R.id.img_info);
		linear_pointer=(LinearLayout) findViewById(R.id.linear_pointer);
		img_pointer=(ImageView) findViewById(R.id.img_pointer);
		linear_matters=(LinearLayout) findViewById(R.id.linear_matters);
		img_matters=(ImageView) findViewById(R.id.img_matters);
		linear_record=(LinearLayout) findViewById(R.id.linear_record);
		img_record=(ImageView) findViewById(R.id.img_record);
		
		text_info=(TextView) findViewById(R.id.text_info);
		text_pointer=(TextView) findViewById(R.id.text_pointer);
		text_matters=(TextView) findViewById(R.id.text_matters);
		text_record=(TextView) findViewById(R.id.text_record);
		
		pager=(ViewPager) findViewById(R.id.viewpager);
		
		text_title.setText("献血");
		btn_left.setOnClickListener(this);
		linear_info.setOnClickListener(this);
		linear_pointer.setOnClickListener(this);
		linear_matters.setOnClickListener(this);
		linear_record.setOnClickListener(this);
		
		pager.setCurrentItem(indexSelect);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageSelected(int arg0) {
				// Page 2 goes through setRecord, so swiping there when the real-name state is "2"
				// shows a toast and setPointer sends the pager back to page 1.
				switch (arg0) {
				case 0:
					setInfo();
					break;
				case 1:
					setPointer();
					break;
				case 2:
					setRecord();
					break;
				default:
					break;
				}
			}
		});
		
		
		// List order fixes the page indexes: 0 is info, 1 is the point map, 2 is records.
		fragments=new ArrayList<Fragment>();
		fragments.add(BloodInfoFragment.newInstance());
		fragments.add(BloodPointerFragement.newInstance());
		fragments.add(BloodRecordNewFragement.newInstance());
		
		bloodFraAdapter = new BloodFragmentPagerAdapter(mFragmentManager,fragments);
		pager.setAdapter(bloodFraAdapter);
	}


	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			// The exit is recorded before finish(), matching onBackPressed.
			RecordManager.getInstance(this).addModuleInOrOut(false, "csxxue", "", "");
			finish();
			break;
		case R.id.linear_info:
			setInfo();
			break;
		case R.id.linear_pointer:
			setPointer();
			break;
		case R.id.linear_matters:
			setMatters();
			break;
		case R.id.linear_record:
			setRecord();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each set* method shows the _02 icon and orange text on its own tab, the _01 icons and
	 * color_6 text on the others, then moves the pager.
	 */
	private void setInfo() {
		img_info.setBackgroundResource(R.drawable.blood_info_02);
		img_pointer.setBackgroundResource(R.drawable.blood_point_01);
		img_matters.setBackgroundResource(R.drawable.blood_matter_01);
		img_record.setBackgroundResource(R.drawable.blood_record_01);
		
		text_info.setTextColor(getResources().getColor(R.color.bind_orange));
		text_pointer.setTextColor(getResources().getColor(R.color.color_6));
		text_matters.setTextColor(getResources().getColor(R.color.color_6));
		text_record.setTextColor(getResources().getColor(R.color.color_6));
		
		pager.setCurrentItem(0);
	}
	
	
	private void setPointer() {
		img_info.setBackgroundResource(R.drawable.blood_info_01);
		img_pointer.setBackgroundResource(R.drawable.blood_point_02);
		img_matters.setBackgroundResource(R.drawable.blood_matter_01);
		img_record.setBackgroundResource(R.drawable.blood_record_01);
		
		text_info.setTextColor(getResources().getColor(R.color.color_6));
		text_pointer.setTextColor(getResources().getColor(R.color.bind_orange));
		text_matters.setTextColor(getResources().getColor(R.color.color_6));
		text_record.setTextColor(getResources().getColor(R.color.color_6));
		
		pager.setCurrentItem(1);
	}
	
	
	/**
	 * Moves to index 2, the records fragment, without the real-name check that setRecord performs;
	 * no swipe case selects this tab.
	 */
	private void setMatters() {
		img_info.setBackgroundResource(R.drawable.blood_info_01);
		img_pointer.setBackgroundResource(R.drawable.blood_point_01);
		img_matters.setBackgroundResource(R.drawable.blood_matter_02);
		img_record.setBackgroundResource(R.drawable.blood_record_01);
		
		text_info.setTextColor(getResources().getColor(R.color.color_6));
		text_pointer.setTextColor(getResources().getColor(R.color.color_6));
		text_matters.setTextColor(getResources().getColor(R.color.bind_orange));
		text_record.setTextColor(getResources().getColor(R.color.color_6));
		
		pager.setCurrentItem(2);
	}
	
	
	private void setRecord() {
		// Switches only when the real-name state is not "2". Otherwise it shows a toast and, if the
		// pager already reached page 2, returns it to the pointer page.
		if(!"2".equals(IpApplication.getInstance().getRealNameState())){
			img_info.setBackgroundResource(R.drawable.blood_info_01);
			img_pointer.setBackgroundResource(R.drawable.blood_point_01);
			img_matters.setBackgroundResource(R.drawable.blood_matter_01);
			img_record.setBackgroundResource(R.drawable.blood_record_02);
			
			text_info.setTextColor(getResources().getColor(R.color.color_6));
			text_pointer.setTextColor(getResources().getColor(R.color.color_6));
			text_matters.setTextColor(getResources().getColor(R.color.color_6));
			text_record.setTextColor(getResources().getColor(R.color.bind_orange));
			
			pager.setCurrentItem(2);
		}else{
			Toast.makeText(this, "您尚未登录，请先登录！", Toast.LENGTH_LONG).show();
			// When the tab is tapped from page 0 or 1, the pager stays where it is and only the
			// toast appears.
			if(pager.getCurrentItem()==2){
				setPointer();
			}
		}
		
	}
	
	
	@Override
	public void onBackPressed() {
		// The exit is recorded before the default back handling finishes the activity.
		RecordManager.getInstance(this).addModuleInOrOut(false, "csxxue", "", "");
		super.onBackPressed();
	}
	
	
}
