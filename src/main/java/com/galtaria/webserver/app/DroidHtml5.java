/*
 * Hosts a WebView that opens an app page from the assets folder and connects its JavaScript to
 * native code. Calls from the page come in three ways: prompt() calls run a PluginManager service
 * at once, URLs with the bestpayhtml prefix start an AsynServiceHandlerImpl on a new thread, and
 * the AppJavaInterface object is exposed as "nintf". Two Handlers turn plugin update-check and
 * download results into dialogs. All those dialogs are built lazily in onCreateDialog from shared
 * fields such as newversion, updateContent, updateUrl and isoptional, so the handlers must set
 * those fields before calling showDialog. The activity binds to ServerService in onCreate, unbinds
 * in onDestroy, and passes each lifecycle callback on to the PluginManager.
 */
package com.galtaria.webserver.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtaria.plugin.Plugin;
import com.galtaria.webserver.R;
import com.galtaria.webserver.client.CheckUpdateThread_2;
import com.galtaria.webserver.client.CustomDialog_Edit;
import com.galtaria.webserver.client.CustomProgressBarDialog_1;
import com.galtaria.webserver.client.NotificationView;
import com.galtaria.webserver.client.ParamsList;
import com.galtaria.webserver.client.UpdateClientThread;
import com.galtaria.webserver.client.Util;
import com.galtaria.webserver.plugin.PluginCheckUpdate;
import com.galtaria.webserver.plugin.PluginManager;
import com.galtaria.webserver.plugin.PluginNotFoundException;
import com.galtaria.webserver.plugin.PluginResult;
import com.galtaria.webserver.server.AsynServiceHandler;
import com.galtaria.webserver.server.AsynServiceHandlerImpl;
import com.galtaria.webserver.server.ServerService;
import com.galtaria.webserver.style.CustomDialog;
import com.galtaria.webserver.style.CustomToast;
import com.galtaria.webserver.utils.SdCard;
import com.bytedance.applog.tracker.Tracker;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Also acts as the click listener for the top-bar back arrow, the title text and the top-right
 * image, all wired in initContentView.
 */
public class DroidHtml5 extends Activity implements View.OnClickListener {
	public static final String TAG = DroidHtml5.class.getSimpleName();

	/**
	 * Key used by onSaveInstanceState to store the launch extras bundle.
	 */
	private static final String EXTRAS_INTENT_BUNDLE = "intent_bundle";
	/**
	 * Extras keys read in onCreate; the JSPARAMS value is a JavaScript call string whose JSON
	 * object loadMynj extracts and sends back to the page.
	 */
	public static final String EXTRAS_NAME_APP_ID = "APP_ID";
	public static final String EXTRAS_NAME_PHONE = "PRODUCTNO";
	public static final String EXTRAS_NAME_LOCATION = "LOCATION";
	public static final String EXTRAS_NAME_JSPARAMS = "JSPARAMS";
	static final boolean DEVELOPE_IN_ASSETS = true;
	/**
	 * Dialog ids are the case labels of onCreateDialog, and message codes are the case labels of
	 * the two handlers, together with constants from CheckUpdateThread_2, PluginCheckUpdate and
	 * UpdateClientThread; within one switch the compiler rejects any two labels with the same
	 * value.
	 */
	private static final int DIALOG_NO_SD_CARD = 2;
	private static final int DIALOG_DOWLOAD_FAILED = 4;
	private static final int DIALOG_DOWN_WAITTING = 6;
	private static final int NOTIFICATION_NUMBER = 100;
	public final int MSG_SHOW_WAIT_DIALOG = 2000;
	private final int START_PLUGIN = 100;// 启动支付插件
	private final int DIALOG_MSG_NOTE_NET_ERROR = 1409011629;
	public final int DIALOG_WAIT = 61;
	private final int DIALOG_TIMEOUT = 80;
	private final int DIALOG_SDCARD = 13;
	private final int MSG_NETWORK_SETTING = 4;
	private final int MSG_SHOW_UPDATE_PROGRESS = 5;
	private final int MSG_LOGIN = 6;
	private final int MSG_SD_NOTEXIST = 7;
	private final int DIALOG_SET_NETWORK = 102;
	private final int DIALOG_UPDATE_NOTE = 103;
	private final int DIALOG_UPDATE_PROGRESS = 104;
	private final int DIALOG_UPGRADE_CHECKING = 105;
	private final int DIALOG_ONPAY_UPDATE_NOTE = 106;
	private final int DIALOG_VERSON_NEWEST = 12;
	private final int DIALOG_UPDATE_PROGRESS_1 = 603;
	private final int DIALOG_UPDATE_CLIENT_NOTE = 111;
	private TextView mTitleTextView;
	private WebView mWebView;
	private ProgressBar mProgress;
	private ImageView topBarImageView;
	/**
	 * Extras of the launching Intent; null when the activity was started with no extras.
	 */
	private Bundle intentBundle;
	private String appId;
	private String productno;
	private String location;
	private AppManager appManager;
	private String mAppLocalUri;
	/**
	 * JavaScript run by topRightImageEvent when the top-right image is tapped.
	 */
	public String topBarCallback;
	private PluginManager mPluginManager;
	private ServerService.ServerBinder binder;
	/**
	 * JavaScript run once in the next onResume and then cleared, so it runs only on the first
	 * return to the activity after it is set.
	 */
	public String execWhenReturnAndAppearJSFunc;
	/**
	 * Payment parameters passed to Plugin.pay; onPayHandler adds SESSIONKEY to this table, so it
	 * must be set through setParamsHashtable before the gateway plugin is started.
	 */
	private Hashtable<String, String> paramsHashtable;// 网关支付拼装
	/**
	 * Latest version reported by an update check; it stays "0.0.0" until a reply with VERSION
	 * arrives, and a later reply without VERSION keeps the earlier value.
	 */
	private String newversion = "0.0.0";
	public PluginCheckUpdate checkUpdate;
	public PluginCheckUpdate onPayCheckUpdate;
	private String pluginCurrentVer = "1.0.0";
	private String updateUrl = "";
	private String updateContent;
	/**
	 * "0" selects the forced update wording and a Back button that does not launch the plugin; any
	 * other value selects the optional wording, where cancelling still launches the installed
	 * plugin.
	 */
	private String isoptional = "";
	private String fileName = "";
	private ApplicationVar var;
	/**
	 * When true, back presses are handed to the page's App.onKeyEvent instead of moving back
	 * through WebView history.
	 */
	public boolean bound;
	private boolean isCheckUpdate;
	/**
	 * Gives each asynchronous bridge thread a distinct name: asyn_0, asyn_1, and so on.
	 */
	private int threadIdCounter;
	private String backmerchanturl = "";
	private NotificationView mNotificationView;

	private String jsParams;

	/**
	 * REQUEST_CODE_PAYMENT is used by startPackage and REQUEST_CODE_RECHARGE by the START_PLUGIN
	 * case of handler; results for both reach onActivityResult.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	private static final int REQUEST_CODE_RECHARGE = 2014032610;

	/**
	 * Package and activity class of the external plugin, launched by an explicit ComponentName;
	 * pluginType is the type code passed to PluginCheckUpdate in onCreate.
	 */
	public static final String PLUGIN_PKG_NAME = "com.chinatelecom.bestpayplugin";
	public static final String PLUGIN_CLS_NAME = "com.chinatelecom.bestpayplugin.RechargeMainActivity";
	public static final String pluginType = "08";
	/**
	 * Created during construction, so it runs on the main thread. It receives results from the
	 * CheckUpdateThread_2 and UpdateClientThread workers started by checkUpdate, downLoadPlugin
	 * and updateClient, and turns them into dialogs or a plugin launch.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_UPDATE_PROGRESS:
				showDialog(DIALOG_UPDATE_PROGRESS);
				break;
			case MSG_SD_NOTEXIST:
				showDialog(DIALOG_SDCARD);
				break;
			case MSG_SHOW_WAIT_DIALOG:
				showDialog(DIALOG_WAIT);
				break;
			// 版本更新校验返回
			case CheckUpdateThread_2.UPDATE_MSG_OK:
				// The wait dialog is removed before parsing, so it goes away whatever the reply
				// holds.
				removeDialog(DroidHtml5.this.DIALOG_WAIT);
				JSONObject jsonObject;
				try {
					// 分割返回报文，获取下载地址、版本、版本说明、实在强制更新还是强制登录更新
					String isforceupdate = "0";
					// A reply that is not valid JSON throws JSONException; the exception is only
					// printed and no dialog is shown.
					jsonObject = new JSONObject(msg.obj.toString());
					// Only ERRORCODE "000000" is handled; any other code ends the case with no
					// dialog. Each optional key overwrites its field only when present.
					if ("000000".equals(jsonObject.getString("ERRORCODE"))) {
						if (jsonObject.has("VERSION")) {
							newversion = jsonObject.getString("VERSION");
						}
						if (jsonObject.has("VERDESC")) {
							updateContent = jsonObject.getString("VERDESC");
						}
						if (jsonObject.has("FORCEUPGRADE")) {
							isforceupdate = jsonObject
									.getString("FORCEUPGRADE");
						}

						if (jsonObject.has("ISOPTIONAL")) {
							isoptional = jsonObject.getString("ISOPTIONAL");
						}
						if (jsonObject.has("URL")) {
							updateUrl = jsonObject.getString("URL");
						}

						// FORCEUPGRADE "1" overrides ISOPTIONAL with "0", so the note is built
						// with the forced wording and with no way to launch the old plugin.
						if ("1".equals(isforceupdate)) {
							// 如果强制登录升级
							isoptional = "0";
							showDialog(DIALOG_UPDATE_NOTE);
							return;
						}
						// When comparePuginVersion returns true, the update note is shown in both
						// branches. When it returns false, START_PLUGIN is posted and the plugin
						// launches with no prompt.
						if (Util.comparePuginVersion(DroidHtml5.this,
								newversion, checkUpdate.getCurVersion())) {
							if ("0".equals(isoptional)) {
								showDialog(DIALOG_UPDATE_NOTE);
							} else {
								showDialog(DIALOG_UPDATE_NOTE);
							}
						} else {
							handler.sendEmptyMessage(PluginCheckUpdate.START_PLUGIN);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				break;
			// All three failure codes lead to the same timeout dialog.
			case CheckUpdateThread_2.UPDATE_MSG_NULL:
			case CheckUpdateThread_2.UPDATE_MSG_TIMEOUT:
			case CheckUpdateThread_2.UPDATE_MSG_NETWORK_ERROR:
				removeDialog(DroidHtml5.this.DIALOG_WAIT);
				showDialog(DroidHtml5.this.DIALOG_TIMEOUT);
				break;

			// The plugin counts as installed only when its current version is non-null, not empty
			// and not "0.0.0". The login number goes in as PHONENUM, and the launch is reported
			// through collectGatewayPayPluginDatas after startActivityForResult returns.
			case PluginCheckUpdate.START_PLUGIN:
				String curVersion = checkUpdate.getCurVersion();
				if (curVersion != null && !"".equals(curVersion)
						&& !"0.0.0".equals(curVersion)) {
					// 启动充值插件
					Bundle mBundle = new Bundle();
					mBundle.putString("PHONENUM", var.getProductno(DroidHtml5.this));
					Intent mIntent = new Intent();
					mIntent.putExtras(mBundle);
					ComponentName component = new ComponentName(
							PLUGIN_PKG_NAME, PLUGIN_CLS_NAME);
					mIntent.setComponent(component);
					startActivityForResult(mIntent, REQUEST_CODE_RECHARGE);
					Util.collectGatewayPayPluginDatas(DroidHtml5.this, "01",
							"01", var.getProductno(DroidHtml5.this), var.getSessionkey());
				} else {
					new CustomToast(DroidHtml5.this, "网关充值插件尚未安装！").show();
				}
				break;
			case PluginCheckUpdate.WAITTING_PROGRESS:
				showDialog(DIALOG_WAIT);
				break;
			case PluginCheckUpdate.SD_CARD_NOT_EXIST:
				showDialog(DIALOG_NO_SD_CARD);
				break;

			// showDialog creates a dialog only once per id and then shows the cached one, so
			// repeated size messages do not stack progress dialogs.
			case UpdateClientThread.MSG_UPDATE_SIZE:
				showDialog(DIALOG_UPDATE_PROGRESS_1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Must be called before onPayHandler handles START_PLUGIN, because that case writes SESSIONKEY
	 * into this table.
	 */
	public void setParamsHashtable(Hashtable<String, String> paramsHashtable) {
		this.paramsHashtable = paramsHashtable;
	}

	/**
	 * Handler for the gateway-pay plugin, given to onPayCheckUpdate in onCreate. It parses the
	 * same reply fields as handler, but also shows the timeout dialog when ERRORCODE is not
	 * "000000" or the reply cannot be parsed.
	 */
	public Handler onPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 版本更新校验返回
			case PluginCheckUpdate.UPDATE_MSG_OK:
				removeDialog(DroidHtml5.this.DIALOG_WAIT);
				JSONObject jsonObject;
				try {
					// 分割返回报文，获取下载地址、版本、版本说明、实在强制更新还是强制登录更新
					String isforceupdate = "0";
					jsonObject = new JSONObject(msg.obj.toString());
					if ("000000".equals(jsonObject.getString("ERRORCODE"))) {
						if (jsonObject.has("VERSION")) {
							newversion = jsonObject.getString("VERSION");
						}
						if (jsonObject.has("VERDESC")) {
							updateContent = jsonObject.getString("VERDESC");
						}
						if (jsonObject.has("FORCEUPGRADE")) {
							isforceupdate = jsonObject
									.getString("FORCEUPGRADE");
						}

						if (jsonObject.has("ISOPTIONAL")) {
							isoptional = jsonObject.getString("ISOPTIONAL");
						}
						if (jsonObject.has("URL")) {
							updateUrl = jsonObject.getString("URL");
						}
						// Removes any cached note dialog so onCreateDialog runs again and builds
						// it with the version and description just parsed; otherwise showDialog
						// would show the text from an earlier check.
						removeDialog(DIALOG_ONPAY_UPDATE_NOTE);

						if ("1".equals(isforceupdate)) {
							// 如果强制登录升级
							isoptional = "0";
							showDialog(DIALOG_ONPAY_UPDATE_NOTE);
							return;
						}
						if (Util.comparePuginVersion(DroidHtml5.this,
								newversion, onPayCheckUpdate.getCurVersion())) {
							if ("0".equals(isoptional)) {
								showDialog(DIALOG_ONPAY_UPDATE_NOTE);
							} else {
								showDialog(DIALOG_ONPAY_UPDATE_NOTE);
							}
						} else {
							onPayHandler.sendEmptyMessage(PluginCheckUpdate.START_PLUGIN);
						}
					} else {
						// The timeout dialog's retry button calls onPayCheckUpdate.checkVersion,
						// so a failed reply can be retried from here.
						showDialog(DroidHtml5.this.DIALOG_TIMEOUT);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					showDialog(DroidHtml5.this.DIALOG_TIMEOUT);
				}

				break;
			case PluginCheckUpdate.UPDATE_MSG_NULL:
			case PluginCheckUpdate.UPDATE_MSG_TIMEOUT:
			case PluginCheckUpdate.UPDATE_MSG_NETWORK_ERROR:
				removeDialog(DroidHtml5.this.DIALOG_WAIT);
				showDialog(DroidHtml5.this.DIALOG_TIMEOUT);
				break;

			// Same installed-version test as in handler; when it passes, the stored payment table
			// gets the current session key and goes to Plugin.pay.
			case PluginCheckUpdate.START_PLUGIN:
				String curVersion = onPayCheckUpdate.getCurVersion();
				if (curVersion != null && !"".equals(curVersion)
						&& !"0.0.0".equals(curVersion)) {
					// 跳到支付界面
					paramsHashtable.put("SESSIONKEY", var.getSessionkey());
					Plugin.pay(DroidHtml5.this, paramsHashtable);
				} else {
					new CustomToast(DroidHtml5.this, "网关支值插件尚未安装！").show();
				}
				break;
			case PluginCheckUpdate.WAITTING_PROGRESS:
				showDialog(DIALOG_WAIT);
				break;
			case PluginCheckUpdate.SD_CARD_NOT_EXIST:
				showDialog(DIALOG_SDCARD);
				break;

			// downloadWaitingDialog is assigned only in onCreateDialog, so it is null before the
			// first download. The isShowing check keeps repeated size messages from calling
			// showDialog again.
			case UpdateClientThread.MSG_UPDATE_SIZE:
				if (downloadWaitingDialog == null) {
					showDialog(DIALOG_DOWN_WAITTING);
				} else {
					if (!downloadWaitingDialog.isShowing()) {
						showDialog(DIALOG_DOWN_WAITTING);
					}
				}
				break;
			// msg.obj holds the path of the downloaded file; the wait dialog is removed before
			// openFile hands that path on.
			case UpdateClientThread.MSG_OPEN_FILE:
				removeDialog(DIALOG_DOWN_WAITTING);
				onPayCheckUpdate.openFile((String) msg.obj);
				break;
			case UpdateClientThread.MSG_UPDATE_FAIL:
				removeDialog(DIALOG_DOWN_WAITTING);
				showDialog(DIALOG_DOWLOAD_FAILED);
				break;
			default:
				break;
			}
		}
	};
	private CustomProgressBarDialog_1 progressdialog;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Update note for the client itself. Its positive button starts updateClient with the URL
		// from the last check reply.
		case DIALOG_UPDATE_CLIENT_NOTE: {
			CustomDialog_Edit.Builder builder = getEditDialogBuilder();
			int temp = R.string.h5pay_update_message_force;
			int label = isoptional.equals("0") ? R.string.h5pay_update_message_force
					: R.string.h5pay_update_message_unforce;
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.h5pay_custemdialog_update, null);
			TextView mess = (TextView) customView.findViewById(R.id.message);
			// The description is stripped of whitespace and split on the full-width semicolon,
			// then joined with ASCII ";" plus a newline; for example "a；b；c" becomes "a;\nb;\nc".
			String[] temps = Util.replaceBlank(updateContent).split("；");
			String genxinsb_1 = "";
			int len_1 = temps.length;
			for (int index = 0; index < len_1; index++) {
				if (index == len_1 - 1) {
					genxinsb_1 = genxinsb_1 + temps[index];
				} else {
					genxinsb_1 = genxinsb_1 + temps[index] + ";\n";
				}
			}
			mess.setText(getString(label) + "\n"
					+ getString(R.string.h5pay_new_version) + newversion + "\n"
					+ getString(R.string.h5pay_new_version_con) + "\n"
					+ genxinsb_1);

			builder.setTitle(R.string.h5pay_update_title)
					.setContentView(customView)
					.setPositiveButton(R.string.h5pay_update_sure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Tracker.onClick(dialog, which);
									updateClient(updateUrl);
									dialog.dismiss();
								}
							})

					.setCancel(true)
					.setCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (isoptional.equals("0")) {
								dialog.dismiss();
							} else {
								dialog.dismiss();
							}
						}
					});

			// In both branches the negative button only dismisses; the label differs between
			// forced ("0") and optional.
			if (isoptional.equals("0")) {
				builder.setNegativeButton(R.string.h5pay_update_back,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Tracker.onClick(dialog, which);
								dialog.dismiss();
							}
						});
			} else {
				builder.setNegativeButton(R.string.h5pay_update_cancer,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Tracker.onClick(dialog, which);
								dialog.dismiss();
							}
						});
			}
			dialog = builder.create();
			break;
		}

		// Shown for PluginCheckUpdate.SD_CARD_NOT_EXIST when it arrives on handler.
		case DIALOG_NO_SD_CARD: {
			CustomDialog.Builder builder = getDialogBuilder();
			builder.setTitle(R.string.h5pay_sdcard_note)
					.setMessage(R.string.h5pay_sdcard_message)
					.setNegativeButton(R.string.h5pay_sure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Tracker.onClick(dialog, which);
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			break;
		}
		case DIALOG_DOWLOAD_FAILED: {
			CustomDialog.Builder builder = getDialogBuilder();
			builder.setTitle(getString(R.string.h5pay_note))
					.setMessage(getString(R.string.h5pay_dowload_failed))
					.setPositiveButton(R.string.h5pay_sure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Tracker.onClick(dialog, which);
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			break;
		}
		// The negative button opens the system wireless settings before dismissing.
		case DIALOG_SET_NETWORK: {
			CustomDialog.Builder builder = getDialogBuilder();
			builder.setTitle(R.string.h5pay_network_error)
					.setMessage(R.string.h5pay_network_error_message)
					.setNegativeButton(R.string.h5pay_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Tracker.onClick(dialog, which);
									Intent mobileCfg = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(mobileCfg);
									dialog.dismiss();
								}
							})
					.setPositiveButton(R.string.h5pay_sure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Tracker.onClick(dialog, which);
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			break;
		}
		// On OK the dialog is removed instead of dismissed, so each later show builds it again.
		case DIALOG_MSG_NOTE_NET_ERROR: {
			CustomDialog.Builder builder = getDialogBuilder();
			builder.setPositiveButton(R.string.h5pay_sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Tracker.onClick(dialog, which);
							removeDialog(DroidHtml5.this.DIALOG_MSG_NOTE_NET_ERROR);
						}
					});
			dialog = builder.createNetErrorDialog();
			break;
		}
		// Shared waiting dialog for MSG_SHOW_WAIT_DIALOG and PluginCheckUpdate.WAITTING_PROGRESS;
		// both handlers remove it when a check result arrives.
		case DIALOG_WAIT: {
			CustomProgressBarDialog_1.Builder builder = getProgressBarDialog();
			builder.setTitle("更新").setMessage("检查更新中，请稍候……");
			dialog = builder.createGif();
			break;
		}

		// The retry button always calls onPayCheckUpdate.checkVersion, including when the timeout
		// was reported through handler.
		case DIALOG_TIMEOUT: {
			CustomDialog.Builder builder = getDialogBuilder();
			builder.setTitle(R.string.h5pay_timeout_note)
					.setMessage(R.string.h5pay_timeout_message)
					.setNegativeButton(R.string.h5pay_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Tracker.onClick(dialog, which);
									dialog.dismiss();
								}
							})
					.setPositiveButton(R.string.h5pay_relogin,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Tracker.onClick(dialog, which);
									dialog.dismiss();
									onPayCheckUpdate.checkVersion();
								}
							})

					.setCancel(true)
					.setCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		}

		// Cancelling stops the download thread if updateClient started one, ends the notification,
		// and removes the dialog so the next download gets a new one; progressdialog keeps this
		// instance.
		case DIALOG_UPDATE_PROGRESS: {
			CustomProgressBarDialog_1.Builder builder = getProgressBarDialog();
			builder.setMessage(R.string.h5pay_downing).setCancel(true)

					.setCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (updateClientThread != null) {
								updateClientThread.setThreadRun(false);
							}
							mNotificationView.downLoadOver();
							removeDialog(DIALOG_UPDATE_PROGRESS);
						}
					});
			progressdialog = builder.create();

			dialog = progressdialog;
			break;
		}
		case DIALOG_VERSON_NEWEST: {
			CustomDialog.Builder builder = getDialogBuilder();
			builder.setTitle(R.string.h5pay_note)
					.setCancel(true)
					.setMessage(R.string.h5pay_menu_update_newest)
					.setPositiveButton(R.string.h5pay_sure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Tracker.onClick(dialog, which);
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			break;
		}
		// Cancelling clears isCheckUpdate.
		case DIALOG_UPGRADE_CHECKING: {
			CustomProgressBarDialog_1.Builder builder = getProgressBarDialog();
			builder.setMessage(R.string.h5pay_menu_update_checking)
					.setCancel(true)
					.setCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							isCheckUpdate = false;
						}
					});
			dialog = builder.createGif();
			break;
		}
		/**
		 * 充值插件升级
		 */
		case DIALOG_UPDATE_NOTE: {
			CustomDialog_Edit.Builder builder = getEditDialogBuilder();
			int temp = R.string.h5pay_update_plugin_message_force;
			int label = isoptional.equals("0") ? R.string.h5pay_update_plugin_message_force
					: R.string.h5pay_update_message_unforce;
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(
					R.layout.h5pay_custemdialog_update, null);
			TextView mess = (TextView) customView.findViewById(R.id.message);
			String[] temps = PluginCheckUpdate.replaceBlank(updateContent).split("；");
			String genxinsb = "";
			int len = temps.length;
			for (int index = 0; index < len; index++) {
				if (index == len - 1) {
					genxinsb = genxinsb + temps[index];
				} else {
					genxinsb = genxinsb + temps[index] + ";\n";
				}
			}
			mess.setText(getString(label) + "\n"
					+ getString(R.string.h5pay_new_version) + newversion + "\n"
					+ getString(R.string.h5pay_new_version_con) + "\n"
					+ genxinsb);
			builder.setTitle(R.string.h5pay_update_title)
					.setContentView(customView)
					.setPositiveButton(R.string.h5pay_update_sure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Tracker.onClick(dialog, which);
									checkUpdate.downloadPlugin(updateUrl,
											checkUpdate.getFileName());
									dialog.dismiss();
								}
							})

					.setCancel(true)
					.setCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (isoptional.equals("0")) {
								dialog.dismiss();
							} else {
								dialog.dismiss();
								handler.sendEmptyMessage(PluginCheckUpdate.START_PLUGIN);
							}

						}
					});

			if (isoptional.equals("0")) {
				builder.setNegativeButton(R.string.h5pay_update_back,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Tracker.onClick(dialog, which);
								dialog.dismiss();
							}
						});
			} else {
				builder.setNegativeButton(R.string.h5pay_update_cancer,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Tracker.onClick(dialog, which);
								dialog.dismiss();
								handler.sendEmptyMessage(PluginCheckUpdate.START_PLUGIN);
							}
						});
			}
			dialog = builder.create();
			break;
		}
		/**
		 * 网关支付升级
		 */

		case DIALOG_ONPAY_UPDATE_NOTE: {
			CustomDialog_Edit.Builder builder = getEditDialogBuilder();
			int temp = R.string.h5pay_update_plugin_message_force;
			int label = isoptional.equals("0") ? R.string.h5pay_update_plugin_message_force
					: R.string.h5pay_update_message_unforce;
			LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View customView1 = inflater1.inflate(
					R.layout.h5pay_custemdialog_update, null);
			TextView mess1 = (TextView) customView1.findViewById(R.id.message);
			String[] temps1 = PluginCheckUpdate.replaceBlank(updateContent).split("；");
			String genxinsb = "";
			int len = temps1.length;
			for (int index = 0; index < len; index++) {
				if (index == len - 1) {
					genxinsb = genxinsb + temps1[index];
				} else {
					genxinsb = genxinsb + temps1[index] + ";\n";
				}
			}
			mess1.setText(getString(label) + "\n"
					+ getString(R.string.h5pay_new_version) + newversion + "\n"
					+ getString(R.string.h5pay_new_version_con) + "\n"
					+ genxinsb);
			builder.setTitle(R.string.h5pay_update_title)
					.setContentView(customView1)
					.setPositiveButton(R.string.h5pay_update_sure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Tracker.onClick(dialog, which);
									onPayCheckUpdate.downloadPlugin(updateUrl,
											onPayCheckUpdate.getFileName());
									dialog.dismiss();
								}
							})

					.setCancel(true)
					.setCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (isoptional.equals("0")) {
								dialog.dismiss();
							} else {
								dialog.dismiss();
								onPayHandler.sendEmptyMessage(PluginCheckUpdate.START_PLUGIN);
							}

						}
					});

			if (isoptional.equals("0")) {
				builder.setNegativeButton(R.string.h5pay_update_back,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Tracker.onClick(dialog, which);
								dialog.dismiss();
							}
						});
			} else {
				builder.setNegativeButton(R.string.h5pay_update_cancer,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Tracker.onClick(dialog, which);
								dialog.dismiss();
								onPayHandler.sendEmptyMessage(PluginCheckUpdate.START_PLUGIN);
							}
						});
			}
			dialog = builder.create();
			break;
		}

		/**
		 * 网关更新升级进度
		 */
		case DIALOG_DOWN_WAITTING: {
			CustomProgressBarDialog_1.Builder builder = getProgressBarDialog();
			builder.setTitle("更新").setMessage(getString(R.string.h5pay_downing));
			downloadWaitingDialog = builder.createGif();
			dialog = downloadWaitingDialog;
			break;
		}

		default:
			break;
		}
		return dialog;
	}

	private CustomProgressBarDialog_1 downloadWaitingDialog;

	/**
	 * Builds the request from the stored product number and location and runs CheckUpdateThread_2
	 * on a new thread; its result codes come back to handler, not to onPayHandler.
	 */
	private void checkUpdate(String link_url, String curversion, String request) {
		String phone = getProductNo();
		String location = getLocation();
		List<NameValuePair> params = new ParamsList().CheckUpdatePluginParams(
				this, phone, location, curversion, request);
		new Thread(new CheckUpdateThread_2(this, handler, params, link_url))
				.start();
	}

	/**
	 * Checks for an SD card first. The progress dialog is requested through handler rather than
	 * shown here, so it opens on the main thread after the download thread has started.
	 */
	private void downLoadPlugin(String url, String fileName) {
		boolean isCheck = SdCard.isSdCardExist();
		if (isCheck) {
			new Thread(new UpdateClientThread(DroidHtml5.this, handler, url,
					fileName)).start();
			handler.sendEmptyMessage(MSG_SHOW_UPDATE_PROGRESS);
		} else {
			handler.sendEmptyMessage(MSG_SD_NOTEXIST);
		}
	}

	/**
	 * Each builder call returns a new builder bound to this activity, so one dialog's settings
	 * never carry into the next.
	 */
	public CustomDialog.Builder getDialogBuilder() {
		CustomDialog.Builder builder = new CustomDialog.Builder(DroidHtml5.this);
		return builder;
	}

	public CustomDialog_Edit.Builder getEditDialogBuilder() {
		CustomDialog_Edit.Builder builder = new CustomDialog_Edit.Builder(
				DroidHtml5.this);
		return builder;
	}

	public CustomProgressBarDialog_1.Builder getProgressBarDialog() {
		CustomProgressBarDialog_1.Builder builder = new CustomProgressBarDialog_1.Builder(
				DroidHtml5.this);
		return builder;
	}

	/**
	 * 去掉json字符串中的空格，制表符(\t)，回车符(\r)，换行符(\n)
	 * 
	 * @param str
	 *            　JSON字符串
	 * @return String
	 */

	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * 启动充值插件
	 * 
	 * @param packageName
	 * @param className
	 */
	private void startPackage(String packageName, String className) {
		Bundle mBundle = new Bundle();
		// 将登陆手机号带到充值插件
		mBundle.putString("PHONENUM", getProductNo());
		Intent mIntent = new Intent();
		mIntent.putExtras(mBundle);
		// 根据充值插件包名/类名启动充值插件
		ComponentName component = new ComponentName(packageName, className);
		mIntent.setComponent(component);
		try {
			startActivityForResult(mIntent, REQUEST_CODE_PAYMENT);
		} catch (Exception e) {
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		var = ApplicationVar.getInstance(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initContentView();
		onPayCheckUpdate = new PluginCheckUpdate(this,
				getString(R.string.h5pay_plugin_update_url), pluginType,
				"com.chinatelecom.bestpayplugin", "BestpayClient", onPayHandler);
		mPluginManager = new PluginManager(this);
		mPluginManager.loadPlugin();
		bindService(new Intent(this, ServerService.class), serverConnection, Context.BIND_AUTO_CREATE);
		mPluginManager.onCreate(savedInstanceState);
		intentBundle = getIntent().getExtras();
		if (savedInstanceState != null)
			savedInstanceState.getBundle(EXTRAS_INTENT_BUNDLE);

		// With extras, JSPARAMS falls back to a built-in JavaScript call string when absent.
		// ismyNjloaded is reset so the next onPageFinished sends the payload. Without extras, only
		// productno and location get fixed defaults, and appId stays null.
		if (intentBundle != null) {
			appId = intentBundle.getString(EXTRAS_NAME_APP_ID);
			productno = intentBundle.getString(EXTRAS_NAME_PHONE);
			location = intentBundle.getString(EXTRAS_NAME_LOCATION);
			jsParams = intentBundle.getString(EXTRAS_NAME_JSPARAMS);
			if (jsParams == null) {
				jsParams = "javascript:mynjFunction('{\"BARCODE\":\"0153661749\",\"NUMBERTYPE\":\"U\",\"PAYORGCODE\":\"\",\"PAYORGNAME\":\"江苏省电力公司南京供电公司\",\"ACCOUNTMONTH\":\"\",\"STATUS\":\"0\",\"TXNAMT\":\"\",\"BUSINESSTYPE\":\"D\",\"NOTICEMETHOD\":\"0001\",\"NOTICETIME\":\"\",\"SYSBILLNO\":\"0731111714126074\",\"PROVINCECODE\":\"320000\",\"REPLACEFLAG\":\"0\",\"REMARK\":\"我的电费帐单\",\"CITYCODE\":\"320100\",\"MONTHMARK\":\"0\",\"BILLORGCODE\":\"3200003201002002\",\"BILLORGNAME\":\"江苏省电力公司南京供电公司\"}')";
			}
			ismyNjloaded = false;
		} else {
			productno = "13000000000";
			location = "01";
		}
		appManager = AppManager.getAppManager(DroidHtml5.this, appId);

		try {
			mAppLocalUri = appManager.getMainPage();
			loadMainPage();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStart() {
		mPluginManager.onStart();
		super.onStart();
	}

	@Override
	protected void onRestart() {
		mPluginManager.onRestart();
		super.onRestart();
	}

	/**
	 * The deferred JavaScript runs after super.onResume and is cleared at once, so it runs a
	 * single time.
	 */
	@Override
	protected void onResume() {
		mPluginManager.onResume();
		super.onResume();
		if (execWhenReturnAndAppearJSFunc != null) {
			mWebView.loadUrl("javascript:" + execWhenReturnAndAppearJSFunc);
			execWhenReturnAndAppearJSFunc = null;
		}
	}

	@Override
	protected void onPause() {
		mPluginManager.onPause();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBundle(EXTRAS_INTENT_BUNDLE, intentBundle);
		super.onSaveInstanceState(outState);
		mPluginManager.onSaveInstanceState(outState);
	}

	/**
	 * Keeps the ServerService binder while connected; getServerPort and getToken call it directly
	 * and need a live connection.
	 */
	private final ServiceConnection serverConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (ServerService.ServerBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			binder = null;
		}
	};

	@Override
	protected void onDestroy() {
		unbindService(serverConnection);
		mPluginManager.onDestroy();
		mWebView.clearCache(true);
		mWebView.clearFormData();
		mWebView.clearHistory();
		mWebView.clearMatches();
		mWebView.clearSslPreferences();
		mWebView.clearView();
		ismyNjloaded = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mWebView == null)
			return super.onKeyDown(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bound) {
				mWebView.loadUrl("javascript:App.onKeyEvent('backpress');");
				return true;
			} else if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
			ismyNjloaded = false;
			return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			mWebView.loadUrl("javascript:App.onKeyEvent('menupress');");
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			mWebView.loadUrl("javascript:App.onKeyEvent('searchpress');");
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mPluginManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	class WebServerChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}

		@Override
		public boolean onJsAlert(WebView view, String url, final String message,
				final JsResult result) {
			if (isFinishing()) {
				return true;
			}
			CustomDialog.Builder m_customBuilder = new CustomDialog.Builder(
					DroidHtml5.this);
			m_customBuilder.setTitle("信息提示").setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Tracker.onClick(dialog, which);
							dialog.dismiss();
							result.confirm();
						}
					}).create(R.layout.h5pay_custemdialog_html, 2).show();

			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			try {
				JSONObject command = new JSONObject(message);
				JSONObject argParams = null;
				if (defaultValue != null && !defaultValue.equals(""))
					try {
						argParams = new JSONObject(defaultValue);
					} catch (Exception e) {
						e.printStackTrace();
					}

				result.confirm(mPluginManager.exec(
						command.getString("service"),
						command.getString("action"), argParams));
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				result.confirm(PluginResult.getErrorJSON(e));
				return true;
			} catch (PluginNotFoundException e) {
				e.printStackTrace();
				result.confirm(PluginResult.getErrorJSON(e));
				return true;
			}
		}

		@Override
		@SuppressLint("NewApi")
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			String s = new StringBuilder().append("L").append(lineNumber)
					.append(": (").append(sourceID).append(")")
					.append(message).toString();
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

		}
	}

	class WebServerClient extends WebViewClient {

		/**
		 * Given to each asynchronous bridge handler; it does nothing with the messages it
		 * receives.
		 */
		Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				default:
				}

				super.handleMessage(msg);
			}
		};

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && url.startsWith("bestpayhtml")) {
				String key;
				JSONObject cmd, argments;
				try {
					key = url.substring(url.indexOf("id=") + 3);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				try {
					// The command and arguments stored under the key come from AppJavaInterface.
					// If either is not valid JSON, false is returned and the WebView handles the
					// URL itself.
					cmd = new JSONObject(AppJavaInterface.getCmdOnce(key));
					argments = new JSONObject(AppJavaInterface.getArgOnce(key));
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				try {
					AsynServiceHandler astHandler = new AsynServiceHandlerImpl();
					astHandler.setKey(key);
					astHandler.setService(cmd.getString("service"));
					astHandler.setAction(cmd.getString("action"));
					astHandler.setArgs(argments);
					astHandler.setWebView(mWebView);
					astHandler.setMessageHandler(myHandler);
					// The call runs off the main thread in its own named thread; threadIdCounter
					// is only incremented here.
					new Thread(astHandler, "asyn_" + threadIdCounter++).start();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			} else if (url != null && url.startsWith("file:///android_asset/" + appId + "/")) {
				view.loadUrl(url);
				return true;
			} else {
				// 应用外的页面交给浏览器打开，不进入带插件桥的 WebView
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Tracker.onPageStarted(this, view, url, favicon);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Tracker.onPageFinished(this, view, url);
			super.onPageFinished(view, url);
			if (!ismyNjloaded) {
				loadMynj();
				ismyNjloaded = true;
			}
		}

		@Override
		@SuppressLint("NewApi")
		public void onReceivedSslError(WebView view,
				SslErrorHandler sslErrorHandler, SslError e) {
			// 证书校验失败时拒绝继续加载
			sslErrorHandler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initContentView() {
		setContentView(R.layout.h5pay_html5);
		ImageView backButton = (ImageView) findViewById(R.id.reward_go_back);
		mTitleTextView = (TextView) findViewById(R.id.reward_title_txt);
		mTitleTextView.setText("");
		mProgress = (ProgressBar) findViewById(R.id.html5_progress);
		mWebView = (WebView) findViewById(R.id.html5_webview);
		backButton.setOnClickListener(this);
		mTitleTextView.setOnClickListener(this);
		topBarImageView = (ImageView) findViewById(R.id.reward_share);
		topBarImageView.setOnClickListener(this);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath());

		mProgress.setMax(100);
		mProgress.setVisibility(View.GONE);

		mWebView.setWebChromeClient(new WebServerChromeClient());
		mWebView.setWebViewClient(new WebServerClient());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.requestFocusFromTouch();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}
		mWebView.addJavascriptInterface(new AppJavaInterface(), "nintf");
		setZoom();
	}

	/**
	 * Low density maps to CLOSE, medium to MEDIUM and high to FAR; any other densityDpi, such as
	 * 320, keeps MEDIUM.
	 */
	private void setZoom() {
		int mDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (mDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		mWebView.getSettings().setDefaultZoom(zoomDensity);
	}

	private void loadMainPage() {
		mAppLocalUri = "file:///android_asset/" + appId + "/"
				+ mAppLocalUri.substring(mAppLocalUri.lastIndexOf("/") + 1);
		mWebView.loadUrl(mAppLocalUri);
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		int id = v.getId();
		if (id == R.id.reward_go_back) {
			imitateKeyCodeBackEvent();
		} else if (id == R.id.reward_title_txt) {
			imitateKeyCodeBackEvent();
		} else if (id == R.id.reward_share) {
			topRightImageEvent();
		}
	}

	private boolean ismyNjloaded = false;

	/**
	 * Takes the text from the first "{" to the last "}" inclusive and returns quietly if there is
	 * no such pair. The title is set from BUSINESSTYPE: S, D or M; any other type leaves it
	 * unchanged. Invalid JSON is printed and nothing is sent to the page.
	 */
	private void loadMynj() {
		if (jsParams != null && !"".equals(jsParams)) {
			try {
				int start = jsParams.indexOf("{");
				int end = jsParams.lastIndexOf("}") + 1;
				if (start < 0 || end <= start) {
					return;
				}
				String payload = jsParams.substring(start, end);
				if (payload.startsWith("{\\")) {
					// startPayApp escaped the payload for a single-quoted JS string: undo that first
					payload = (String) new JSONTokener("\"" + payload.replace("\\'", "'") + "\"").nextValue();
				}
				JSONObject jsonObject = new JSONObject(payload);
				String businesstype = jsonObject.optString("BUSINESSTYPE");
				if ("S".equals(businesstype)) {
					mTitleTextView.setText("水费");
				} else if ("D".equals(businesstype)) {
					mTitleTextView.setText("电费");
				} else if ("M".equals(businesstype)) {
					mTitleTextView.setText("燃气费");
				}
				// JSONObject.quote turns the JSON back into a double-quoted, escaped string
				// literal, so the page gets mynjFunction("{\"A\":1}") and the object text cannot
				// end the call early.
				mWebView.loadUrl("javascript:mynjFunction("
						+ JSONObject.quote(jsonObject.toString()) + ")");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public void setButton() {
		setTopTitle("usahsahsa");
	}

	/**
	 * If no callback has been set, this loads "javascript:null".
	 */
	private void topRightImageEvent() {
		mWebView.loadUrl("javascript:" + topBarCallback);
	}

	/**
	 * Same routing as the back key in onKeyDown, except that with no history and bound unset
	 * nothing happens; the activity is not finished.
	 */
	private void imitateKeyCodeBackEvent() {
		if (bound) {
			mWebView.loadUrl("javascript:App.onKeyEvent('backpress');");
		} else if (mWebView.canGoBack()) {
			mWebView.goBack();
		}
	}

	public String getProductNo() {
		return productno;
	}

	public String getLocation() {
		return location;
	}

	public AppManager getAppManager() {
		return appManager;
	}

	/**
	 * Throws NullPointerException if called before onServiceConnected or after
	 * onServiceDisconnected, since binder is null then.
	 */
	public int getServerPort() {
		return binder.getServerPort();
	}

	public String getToken() {
		return binder.getToken();
	}

	public String getAppVersion() {
		return appManager.getAppVersion();
	}

	public String getAppHome() {
		return appManager.getAppHome().getAbsolutePath();
	}

	/**
	 * Posted to the UI thread because bridge calls can arrive on other threads; a null title
	 * clears the text.
	 */
	public void setTopTitle(final String title) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mTitleTextView.setText(title == null ? "" : title);
			}
		});

	}

	/**
	 * Only success returns a result: ORDERSEQ with RESULT_OK, then the activity finishes. On
	 * failure the activity stays open and no result is set.
	 */
	public void finishPay(boolean success, String orderSeq) {
		if (success) {
			Intent intent = new Intent();
			intent.putExtra("ORDERSEQ", orderSeq);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

	}

	/**
	 * The image path is resolved against the app's home directory and passed to setImageURI as a
	 * plain path Uri; the image becomes visible even if it was hidden before.
	 */
	public void setTopBarImage(final String imageUrl) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String file = new File(getAppManager().getAppHome(), imageUrl)
						.getAbsolutePath();
				System.out.print("topbar image full path:" + file);
				Uri uri = Uri.parse(file);
				topBarImageView.setImageURI(uri);
				topBarImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				topBarImageView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void showTopBarImage() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				topBarImageView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideTopBarImage() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				topBarImageView.setVisibility(View.GONE);
			}
		});
	}

	public void setTopTitleBackground(final int color) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mTitleTextView.setBackgroundColor(color);
			}
		});
	}

	/**
	 * Unlike the color overload, this one is not posted to the UI thread, so callers must already
	 * be on it.
	 */
	public void setTopTitleBackground(Drawable drawable) {
		mTitleTextView.setBackgroundDrawable(drawable);
	}

	/**
	 * Like downLoadPlugin, but it keeps the thread in updateClientThread so cancelling the
	 * progress dialog can stop it, and it shows a notification for the download.
	 */
	private void updateClient(String url) {
		boolean isCheck = SdCard.isSdCardExist();
		if (isCheck) {
			mNotificationView.init();
			mNotificationView.showNotification();
			updateClientThread = new UpdateClientThread(DroidHtml5.this,
					handler, url);
			new Thread(updateClientThread).start();
			handler.sendEmptyMessage(MSG_SHOW_UPDATE_PROGRESS);
		} else {
			handler.sendEmptyMessage(MSG_SD_NOTEXIST);
		}
	}

	/**
	 * Set only by updateClient; null until a client download starts.
	 */
	private UpdateClientThread updateClientThread = null;

	public String getBackmerchanturl() {
		return backmerchanturl;
	}

	public void setBackmerchanturl(String backmerchanturl) {
		this.backmerchanturl = backmerchanturl;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Tracker.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

}
