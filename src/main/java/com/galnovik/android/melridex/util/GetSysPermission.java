/*
 * Queues runtime permission requests and asks for them one at a time through a shared singleton.
 * putRequest adds a bean to the queue on Android M and later. requestPermission removes the head
 * and asks for it only if it is not yet granted; otherwise it moves straight on to the next. Later
 * requests are made only when requestPermission is called again. runSmoothly and runRefuse clear
 * the current bean and activity, and runRefuse first shows the bean's refusal text as a toast.
 */
package com.galnovik.android.melridex.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;

/**
 *请求系统权限
 * 
 */
public class GetSysPermission {

	public static final int ACTIVITY_PID_TEST_MAIN = 0;
	public static final int ACTIVITY_PID_TEST_ENTRY = 1;
	public static final int ACTIVITY_PID_TEST_CONTACTS = 2;
	
	public static GetSysPermission instance = null;

	private ArrayList<ActivityPermissionBean> list = new ArrayList<ActivityPermissionBean>();
	
	private ActivityPermissionBean permissionbean = null;
	
	private Activity activity = null;
	
	public void setActivity(Activity activit) {
		this.activity = activit;
	}
	
	/**
	 * Lazily creates the shared instance, so the queue and the current bean persist across
	 * activities.
	 */
	public static GetSysPermission getInstance() {
		if (instance == null) {
			instance = new GetSysPermission();
		}
		
		return instance;
	}
	
	public boolean putRequest(ActivityPermissionBean permissionbean) {
		boolean flag = false;
		
		// Below M nothing is queued and false is returned.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return flag;
		}
		
		try {
			
			list.add(permissionbean);
			flag = true;
			
		} catch (Exception e) {
			flag = false;
		}
		
		return flag;
	}
	
	/**请求权限申请【权限申请是链式的，即一个申请成功后触发下一个申请】
	 * 
	 * @param activity
	 * @param requestCode
	 */
	public void requestPermission(Activity activity, int requestCode) {
		if (list.size() <= 0) {
			//如果已经申请完毕,直接退出
			return ;
		}

		this.activity = activity;

		// The head is removed even below M, where no request is then made.
		permissionbean = list.get(0);
		list.remove(0);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			
			// Only a permission that is not granted triggers a request, and its result is
			// delivered to the activity under requestCode.
			if(ContextCompat.checkSelfPermission(this.activity, permissionbean.getPermission()) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this.activity, new String[] {permissionbean.getPermission()}, requestCode);
				
			} else {
				// An already granted permission skips straight to the next queued one, so one call
				// asks for at most one permission.
				requestPermission(activity, requestCode);
			}
		}
	}
	
	public boolean checkPermission(Activity activity, String PERMISSION) {
		return ContextCompat.checkSelfPermission(activity, PERMISSION) == PackageManager.PERMISSION_GRANTED;
	}
	
	public boolean checkContactsPermission(Activity activity) {
		boolean writeContactPer = checkPermission(activity, Manifest.permission.WRITE_CONTACTS);
		boolean readContactPer = checkPermission(activity, Manifest.permission.READ_CONTACTS);
		// Both read and write contacts permissions must be granted.
		return writeContactPer && readContactPer;
	}

	/**
	 * 权限申请后【正常、指定流程走】
	 */
	public void runSmoothly() {

		permissionbean = null;
		activity = null;
	}

	/**
	 * 权限申请后【拒绝权限或权限申请通不过[grantResultslength == 0)时]
	 */
	public void runRefuse() {
		if(permissionbean == null) {
			return ;
		}
		
		// Without refusal text, the method returns before clearing permissionbean and activity.
		if(permissionbean.getExcetion() == null) {
			return ;
		}
		
		// Gravity.CENTER with zero offsets places the toast in the middle of the screen.
		Toast toast = Toast.makeText(activity, permissionbean.getExcetion(), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
		permissionbean = null;
		activity = null;
		
	}
	
	/**权限信息bean
	 */
	public static class ActivityPermissionBean {
		private String permission = null;
		private String smoothly = null;
		private String excetion = null;
		
		public ActivityPermissionBean(String permission) {
			this.permission = permission;
		}
		
		public ActivityPermissionBean(String permission, String smoothly, String excetion) {
			this.permission = permission;
			this.smoothly = smoothly;
			this.excetion = excetion;
		}
		
		public String getExcetion() {
			return excetion;
		}

		public String getSmoothly() {
			return smoothly;
		}

		public String getPermission() {
			return permission;
		}
	}
}
