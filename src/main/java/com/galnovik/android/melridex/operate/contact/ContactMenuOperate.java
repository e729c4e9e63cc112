/*
 * Shows a drop-down menu on the contacts screen with the way-back history, a cloud sync and an
 * option to overwrite the phone's contacts from the cloud. show builds the popup lazily and wires
 * the three items to one listener. The phone overwrite goes through confirmation dialogs and then
 * starts a CoverPhoneContactsTask. The cloud item asks ContactsActivity to sync. Both write paths
 * set the shared ContactStatus syncing flag, which the menu checks before starting either one. The
 * context must be an Activity, and a ContactsActivity for the cloud item.
 */
package com.galnovik.android.melridex.operate.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.ContactsActivity;
import com.galnovik.android.melridex.activity.WayBackActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ItemOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractItemOperate;
import com.galnovik.android.melridex.runnables.FilterRunnable;
import com.galnovik.android.melridex.task.contacts.CoverPhoneContactsTask;
import com.galnovik.android.melridex.widget.AlterPopupDialog;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.model.LContactHistory;

@SuppressLint("UseSparseArrays")
public class ContactMenuOperate extends AbstractItemOperate {
	
	/**
	 * Created on the first show call; showAsDropDown, dismiss and hide use it without a null
	 * check, so show must have run first.
	 */
	private PopupWindow menuPopupWindow;

	private PopUpItemOnClickListener listener = new PopUpItemOnClickListener();

	FilterRunnable fRunnable;
	Handler handler;
	Details currentDetails;

	public ContactMenuOperate(Context cxt,ItemOperateCallback callback) {
		this.cxt = cxt;
		this.callback = callback;
	}


	/**
	 * Throws ClassCastException when the context is not an Activity.
	 */
	public Activity getActivity() {
		return (Activity)cxt;
	}

	
	public void initMenuPopup() {
		menuPopupWindow = getPopupWindow(R.layout.ls_popup_contact_menu, false);
		View contentView = menuPopupWindow.getContentView();

		// All three items share one listener, which tells them apart by view id.
		int[] ids = { R.id.wayBack, R.id.coverCloud, R.id.coverPhone };
		for (int id : ids) {
			contentView.findViewById(id).setOnClickListener(listener);
		}
	}

	/**
	 * 
	 * @param layoutRes
	 * @param isShadeScreen
	 *            : true 包裹内容， false matchParent
	 * @return
	 */
	private PopupWindow getPopupWindow(int layoutRes, Boolean isShadeScreen) {
		
		PopupWindow popupWindow = new PopupWindow(getActivity());
		popupWindow.setContentView(getActivity().getLayoutInflater().inflate(layoutRes,
				null));

		// initMenuPopup passes false, so the menu fills its parent both ways; true would wrap the
		// content in both directions.
		int size = ViewGroup.LayoutParams.MATCH_PARENT;

		if (isShadeScreen) {
			size = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		popupWindow.setWidth(size);
		popupWindow.setHeight(size);
		popupWindow.setFocusable(true); // 焦点
		popupWindow.setOutsideTouchable(true); // 点外层区域是否消失
		popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
		// Setting a background drawable, even a transparent one, lets outside touches and back
		// dismiss the popup on older platform versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return popupWindow;
	}
	
	public void showAsDropDown(View parent){
		menuPopupWindow.showAsDropDown(parent);
	}
	
	public void show(View parent) {
		if (menuPopupWindow == null) {
			initMenuPopup();
		}
		// Drops the menu 15 pixels below the anchor.
		menuPopupWindow.showAsDropDown(parent, 0, 15);
	}

	public void dismiss() {
		menuPopupWindow.dismiss();	
	}
	
	public void covertPhone(){
		
		// OK runs coverPhoneExecute unless a sync is already running; either button closes the
		// dialog otherwise.
		final AlterPopupDialog dialog = new AlterPopupDialog(getActivity(),"提示", "将使用云端通讯录覆盖掉您手机通讯录，您可以通过时光机恢复当前版本！", AlterPopupDialog.BtnOKCacel);
		dialog.show();
		
		View confirmbtn = dialog.findViewById(R.id.lw_btn_ok);
		View cancelbtn = dialog.findViewById(R.id.lw_btn_quit);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                Tracker.onClick(arg0);
				if (arg0.getId() == R.id.lw_btn_ok) {
					// While a sync runs, this return comes before hide, so the dialog stays open.
					if(ContactStatus.getInstance().isSyncContactIng()) return;
					coverPhoneExecute();
				}
				// PopupDialog.hide dismisses the popup, so its window is released.
				dialog.hide();
			}
		};
		confirmbtn.setOnClickListener(listener);
		cancelbtn.setOnClickListener(listener);
	}
	
	public void coverPhoneExecute(){
		
        // Only the exact, case-sensitive manufacturer string gets the extra confirmation; every
        // other device overwrites straight away.
        if(Build.MANUFACTURER.equals("Xiaomi")){
    		final AlterPopupDialog dialog = new AlterPopupDialog(getActivity(),"提示", "您正在使用小米设备或者MIUI系统，请确认小米账号已退出，否则会导致通讯录不同步！", AlterPopupDialog.BtnOKCacel);
    		dialog.show();
    		View confirmbtn = dialog.findViewById(R.id.lw_btn_ok);
    		View cancelbtn = dialog.findViewById(R.id.lw_btn_quit);
    		View.OnClickListener listener = new View.OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
                    Tracker.onClick(arg0);
    				if (arg0.getId() == R.id.lw_btn_ok) {
    					executeCover();
    				}
    				dialog.hide();
    			}
    		};
    		confirmbtn.setOnClickListener(listener);
    		cancelbtn.setOnClickListener(listener);
        }else{
        	executeCover();
        }
		
	}
	
	public void executeCover(){
		
		// The flag is raised before the task starts, so the menu's checks refuse a second sync
		// meanwhile.
		ContactStatus.getInstance().setSyncContactIng(true);
		
		// From Honeycomb on, the task runs on the shared thread pool instead of the serial
		// default.
		if (MelridexContext.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new CoverPhoneContactsTask(getCxt(),callback.getmHandler(),callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LContactHistory[]{});
       } else {
   		   (new CoverPhoneContactsTask(getCxt(),callback.getmHandler(),callback)).execute(new LContactHistory[]{});
       }
	}

	private void hide() {
		// Checking isShowing first makes a repeated call harmless once the menu is closed.
		if (menuPopupWindow.isShowing()) {
			menuPopupWindow.dismiss();
		}
	}

	class PopUpItemOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
            Tracker.onClick(arg0);
			int id = arg0.getId();
			if (id == R.id.wayBack) {
				Intent intent = new Intent(getActivity(),WayBackActivity.class);
				// fromEntry tells WayBackActivity it was opened from this menu.
				intent.putExtra("fromEntry", true);
				getActivity().startActivity(intent);
			}else if(id == R.id.coverCloud){
				
				// Check-then-set on the shared flag keeps a second tap from starting another cloud
				// sync.
				if(ContactStatus.getInstance().isSyncContactIng()) return;
				ContactStatus.getInstance().setSyncContactIng(true);
				
				// Class.cast throws ClassCastException when the context is not a ContactsActivity.
				ContactsActivity activity = ContactsActivity.class.cast(cxt);
	    		activity.setOption(true);
	    		activity.startSyncContact();
				
			}else if(id == R.id.coverPhone){
				covertPhone();
			}
			// Each item closes the menu after acting, except the cloud item's early return when a
			// sync is already running.
			hide();
		}
	}

	
	/**
	 * Replies, progress and messages are ignored; the cover task reports through the callback
	 * handed to it.
	 */
	@Override
	public void onResponse(int requestId, Bundle extras, boolean result,
			String message, Object data, MelridexServerException exception) {
		
	}

	@Override
	public void onProgress(int current, int total) {
		
	}

	@Override
	public void onMessage(String message) {
		
	}

	@Override
	public void refresh() {
		
	}
}
