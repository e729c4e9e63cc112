/*
 * Builds the app's dialogs from layout and resource ids: each factory creates a dialog of the
 * matching custom type, installs its layout, passes the given strings to that type's initializer,
 * and decides whether a touch outside cancels it. Most factories return the dialog unshown and
 * leave show() to the caller; showProgressDialog and showPrompt show it before returning. The
 * layouts used by WaitingDialog and showProgressDialog must contain the dialogText TextView and
 * the footLoading ProgressBar, since findViewById returns null for a missing id and the calls made
 * on the result would then throw.
 */
package cn.velnonia.tools;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.velnonia.custom.ui.AdjustSplitDialog;
import cn.velnonia.custom.ui.ForGuestDialog;
import cn.velnonia.custom.ui.ForUserDialog;
import cn.velnonia.custom.ui.GiftForUserDialog;
import cn.velnonia.custom.ui.MessageDialog;
import cn.velnonia.custom.ui.NearEventaddJifenDialog;
import cn.velnonia.custom.ui.SplitDialog;
import cn.velnonia.custom.ui.ToastDialog;
import cn.velnonia.custom.ui.ToastNoticeDialog;
import cn.velnonia.custom.ui.VoteAddDialog;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.workgroup.R;

/**
 * Holds only static factories and keeps no state between calls.
 */
public class DialogUtil {

	/*this dialog is for u to set the alert */
	public static Dialog WaitingDialog(Context context, int theme, int layout, int msg, boolean flag) {
		// msg is a string resource id resolved by setText(int), and flag sets whether the Back key
		// can cancel the dialog.
		Dialog gps_dialog = new Dialog(context, theme);
		gps_dialog.setContentView(layout);
		TextView tv_dialog = (TextView) gps_dialog.findViewById(R.id.dialogText);
		tv_dialog.setText(msg);
		ProgressBar progressbar = (ProgressBar) gps_dialog.findViewById(R.id.footLoading);
		// The spinner drawable replaces the progress bar's default indeterminate animation.
		Drawable d = context.getResources().getDrawable(R.drawable.gp_sc_publish_spinner_temp);
		progressbar.setIndeterminateDrawable(d);
		gps_dialog.setCancelable(flag);
		return gps_dialog;
	}
	/**
	 * 创建自定义对话框
	 * 
	 * @param context
	 *            上下文对象
	 * @param title
	 *            对话框标题
	 * @return 自定义对话框对象
	 */
	public static SplitDialog createCustomSplitDialog(Context context, String title) {
		// Uses the shared split layout with the default gp_del_selected_item array, and a touch
		// outside closes it.
		SplitDialog customSplitDialog = new SplitDialog(context);
		customSplitDialog.setContentView(R.layout.gp_custom_dialog_temp);
		customSplitDialog.initSplitDialog(R.array.gp_del_selected_item);
		customSplitDialog.setCanceledOnTouchOutside(true);
		customSplitDialog.setTitle(title);
		return customSplitDialog;
	}
	
	
	public static SplitDialog createCustomSplitDialog(Context context, Bean bean) {
		// Same steps as the title overload, except that the title comes from bean.getName() and
		// the bean itself is stored on the dialog through setBean.
		SplitDialog customSplitDialog = new SplitDialog(context);
		customSplitDialog.setContentView(R.layout.gp_custom_dialog_temp);
		customSplitDialog.initSplitDialog(R.array.gp_del_selected_item);
		customSplitDialog.setCanceledOnTouchOutside(true);
		customSplitDialog.setTitle(bean.getName());
		customSplitDialog.setBean(bean);
		return customSplitDialog;
	}

	/**
	 * 创建自定义对话框
	 * 
	 * @param context
	 *            上下文对象
	 * @param title
	 *            对话框标题
	 * @return 自定义对话框对象
	 */
	public static SplitDialog createCustomSplitDialog(Context context, String title, int item) {
		// item is an array resource id that replaces the default gp_del_selected_item list used by
		// the two-argument overload.
		SplitDialog customSplitDialog = new SplitDialog(context);
		customSplitDialog.setContentView(R.layout.gp_custom_dialog_temp);
		customSplitDialog.initSplitDialog(item);
		customSplitDialog.setCanceledOnTouchOutside(true);
		customSplitDialog.setTitle(title);
		return customSplitDialog;
	}

	/**
	 * 创建自定义对话框
	 * 
	 * @param context
	 *            上下文对象
	 * @return 自定义对话框对象
	 */
	public static SplitDialog createCustomSplitDialog(Context context, int item) {
		// No title is set here, unlike the other split overloads.
		SplitDialog customSplitDialog = new SplitDialog(context);
		customSplitDialog.setContentView(R.layout.gp_custom_dialog_temp);
		customSplitDialog.initSplitDialog(item);
		customSplitDialog.setCanceledOnTouchOutside(true);
		return customSplitDialog;
	}

	/**
	 * 创建自定义对话框
	 * 
	 * @param context
	 *            上下文对象
	 * @param title
	 *            对话框的标题
	 * @param message
	 *            对话框显示的消息
	 * @param positive
	 *            对话框确定按钮的文字
	 * @param negativce
	 *            对话框取消按钮的文字
	 * @param listener
	 *            对话框按钮单击事件监听
	 * @return 自定义对话框对象
	 */
	public static SplitDialog createCustomDialog(Context context, String title, String message, String positive,
			String negativce, View.OnClickListener listener) {
		// Unlike the list dialogs, a touch outside does not cancel this one; Back still can,
		// because setCancelable is left at its default.
		SplitDialog customDialog = new SplitDialog(context);
		customDialog.setContentView(R.layout.gp_custom_dialog_temp);
		customDialog.initCustomDialog(message, positive, negativce, listener);
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setTitle(title);
		return customDialog;
	}

	/**
	 * 创建自定义对话框
	 * 
	 * @param context
	 *            上下文对象
	 * @param title
	 *            对话框的标题
	 * @param message
	 *            对话框显示的消息
	 * @param positive
	 *            对话框确定按钮的文字
	 * @return 自定义对话框对象
	 */
	public static SplitDialog createCustomDialog(Context context, String title, String message, String positive) {
		// One-button form: only the positive text is passed, through the two-string
		// initCustomDialog, and outside touches are ignored as in the two-button form.
		SplitDialog customDialog = new SplitDialog(context);
		customDialog.setContentView(R.layout.gp_custom_dialog_temp);
		customDialog.initCustomDialog(message, positive);
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setTitle(title);
		return customDialog;
	}

	public static MessageDialog createMessageDialog(Context context, String title, String file) {
		// MessageDialog takes title and file through its own initializer, so setTitle is not
		// called here; createLOCDialog builds the same type with the gp_activity_loc layout.
		MessageDialog customDialog = new MessageDialog(context);
		customDialog.setContentView(R.layout.gp_custom_dialog_message);
		customDialog.initCustomDialog(title, file);
		customDialog.setCanceledOnTouchOutside(true);
		return customDialog;
	}

	public static ForGuestDialog createGUESTDialog(Context context, String title, String first) {
		// Same pattern with the guest-notice layout, where first is handed to ForGuestDialog's
		// initializer alongside the title.
		ForGuestDialog me = new ForGuestDialog(context);
		me.setContentView(R.layout.gp_guest_notice);
		me.initCustomDialog(title, first);
		me.setCanceledOnTouchOutside(true);
		return me;
	}

	public static MessageDialog createLOCDialog(Context context, String title, String file) {
		// Differs from createMessageDialog only in the layout installed.
		MessageDialog customDialog = new MessageDialog(context);
		customDialog.setContentView(R.layout.gp_activity_loc);
		customDialog.initCustomDialog(title, file);
		customDialog.setCanceledOnTouchOutside(true);
		return customDialog;
	}

	public static ToastNoticeDialog createNoticeDialog(Context context, String title, String file) {
		// ToastNoticeDialog is filled through initNoticeDialog rather than initCustomDialog; the
		// other steps match the rest of the factories.
		ToastNoticeDialog customDialog = new ToastNoticeDialog(context);
		customDialog.setContentView(R.layout.gp_toast_fornotice);
		customDialog.initNoticeDialog(title, file);
		customDialog.setCanceledOnTouchOutside(true);
		return customDialog;
	}

	public static GiftForUserDialog createGiftDialog(Context context, String title, String file) {
		// The gift dialog is built on the gp_activity_street_list layout.
		GiftForUserDialog customDialog = new GiftForUserDialog(context);
		customDialog.setContentView(R.layout.gp_activity_street_list);
		customDialog.initCustomDialog(title, file);
		customDialog.setCanceledOnTouchOutside(true);
		return customDialog;
	}

	public static NearEventaddJifenDialog initJifenDialog(Context context, String title, String file) {
		// Although named init, it only builds and returns the dialog, like the create factories,
		// and does not show it.
		NearEventaddJifenDialog customDialog = new NearEventaddJifenDialog(context);
		customDialog.setContentView(R.layout.gp_activity_street_diss);
		customDialog.initJifenDialog(title, file);
		customDialog.setCanceledOnTouchOutside(true);
		return customDialog;

	}

	public static VoteAddDialog createVoteDialog(Context context, String title, String file) {
		VoteAddDialog customDialog = new VoteAddDialog(context);
		customDialog.setContentView(R.layout.gp_dialog_voteadd);
		customDialog.initCustomDialog(title, file);
		customDialog.setCanceledOnTouchOutside(true);
		return customDialog;
	}

	public static ForUserDialog createForUserDialog(Context context, String time) {
		// Only a time string is handed to the initializer.
		ForUserDialog customDialog = new ForUserDialog(context);
		customDialog.setContentView(R.layout.gp_notice_foruser);
		customDialog.initCustomDialog(time);
		customDialog.setCanceledOnTouchOutside(true);
		return customDialog;
	}

	public static SplitDialog createCustomDialog(Context context, String title, String message) {
		// title and message are passed by position to the two-string initCustomDialog and no
		// setTitle call follows, so where each string appears depends on that initializer.
		SplitDialog customDialog = new SplitDialog(context);
		customDialog.setContentView(R.layout.gp_custom_dialog_temp);
		customDialog.initCustomDialog(title, message);
		customDialog.setCanceledOnTouchOutside(false);
		return customDialog;
	}

	public static ToastDialog createToastDialog(Context context) {
		// Only the layout and cancel-on-outside-touch are set; the content is left for the caller
		// to fill through ToastDialog.
		ToastDialog toastDialog = new ToastDialog(context);
		toastDialog.setContentView(R.layout.gp_custom_dialog_toast);
		toastDialog.setCanceledOnTouchOutside(true);
		return toastDialog;
	}

	/**
	 * 显示进度条对话框
	 * 
	 * @param context
	 *            上下文对象
	 * @param id
	 *            消息id
	 * @return 进度条对话框对象
	 */
	public static ProgressDialog showProgressDialog(Context context, int id) {
		// Delegates with the default spinner drawable, so both overloads build the same
		// gp_account_wait layout.
		return showProgressDialog(context, context.getResources().getDrawable(R.drawable.gp_sc_publish_spinner_temp), id);
	}

	/**
	 * 显示进度条对话框
	 * 
	 * @param context
	 *            上下文对象
	 * @param id
	 *            消息id
	 * @param drawable
	 *            进度条的图片
	 * @return 进度条对话框
	 */
	public static ProgressDialog showProgressDialog(Context context, Drawable drawable, int id) {
		ProgressDialog progressDialog = new ProgressDialog(context, R.style.gp_qZoneInputDialog);
		// show() comes before the content is set: ProgressDialog is an AlertDialog, whose onCreate
		// runs on the first show and installs its own content, so a layout set earlier would be
		// replaced.
		progressDialog.show();
		progressDialog.getWindow().setContentView(R.layout.gp_account_wait);
		progressDialog.setContentView(R.layout.gp_account_wait);
		// These lookups need dialogText and footLoading to be present in gp_account_wait.
		TextView textView = (TextView) progressDialog.findViewById(R.id.dialogText);
		// id is a string resource id, resolved by setText(int).
		textView.setText(id);
		ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.footLoading);
		progressBar.setIndeterminateDrawable(drawable);
		return progressDialog;
	}

	public static AdjustSplitDialog showPrompt(Context context, String title) {
		// Unlike the other factories, this one shows the dialog before returning and leaves the
		// outside-touch setting at its default.
		AdjustSplitDialog customSplitDialog = new AdjustSplitDialog(context);
		customSplitDialog.setContentView(R.layout.gp_conversation_longclick_dialog);
		customSplitDialog.setMessageText(title);
		customSplitDialog.show();
		return customSplitDialog;
	}

}
