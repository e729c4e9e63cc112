/*
 * Entry points that forward to application-wide singletons: sharing, feedback, barcode payment,
 * and opening modules or web pages named in IpApplication.configMap. It also chooses between grid
 * and password verification and reads the one-shot flags used for back navigation and grid
 * prompts. For QR codes, openAlbumforQrcode starts an ImagePicker stored in picker.
 * getPictureFromActivityResult then decodes the chosen image and reports the outcome to a Handler
 * as a JSON string. Module pages open inside NewMainActivity's walletcontent container.
 */
package com.ixlavik.intelligenceportal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.cropimg.DecodeTask;
import com.ixlavik.intelligenceportal.cropimg.ImagePicker;
import com.ixlavik.intelligenceportal.cropimg.QrCodeDecoder;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.UserSession;
import com.ixlavik.intelligenceportal.utils.gird.GridInputActivity;
import com.ixlavik.intelligenceportal.utils.ModuleDispatcher;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_extends.PasswordVerifyActivity;

import org.json.JSONObject;

public class InvokeMethod {
	public void share() {// 分享
		ShareHelper.getInstance().shareWithKey(NewMainActivity.getInstance(),
				"jia");
	}

	public void feedBack() {// 意见反馈
		ModuleDispatcher.create(NewMainActivity.getInstance()).openModuleWeb(
				"set_advice");
	}
	public void startBarCodePay() {// 使用条码
		IpApplication.getInstance().startBarCodePay();
	}
	public void stopBarCodePay() {
		IpApplication.getInstance().stopBarCodePay();
	}
	/**
	 * Opens the module named by configMap's "wowalletKey". A missing key or an empty value does
	 * nothing.
	 */
	public void openWallet(Context fragmentActivity) {// 打开电子钱包模块
		if (IpApplication.configMap.containsKey("wowalletKey")) {
			if (!"".equals(IpApplication.configMap.get("wowalletKey").getValue())) {
				String moduel = IpApplication.configMap.get("wowalletKey").getValue();
				if (moduel != null && !moduel.equals("")) {
					ModuleNavigator navigator =ModuleNavigator.getInstance();
					navigator.openModule(NewMainActivity.getInstance(),moduel,R.id.walletcontent);
				}
			}
		}
	}
	/**
	 * VerifyType "1" opens the grid screen and "0" the password screen, both with onlyVerify set.
	 * Any other value opens nothing. The result returns to activity under requestCode.
	 */
	public void openGridInput(Activity activity,int requestCode) {//打开九宫格
		String type = (String)PreferenceUtil.getValue(IpApplication.getInstance(), "String", "VerifyType");
		PreferenceUtil.getValue(IpApplication.getInstance(), "String", "isGrid");
		if(type.equals("1")){
		Intent intent = new Intent(activity,GridInputActivity.class);
		intent.putExtra("onlyVerify", true);
		activity.startActivityForResult(intent, requestCode);
		}else if(type.equals("0")){
			Intent intent = new Intent(activity,PasswordVerifyActivity.class);
			intent.putExtra("onlyVerify", true);
			activity.startActivityForResult(intent, requestCode);
		}
	}
	/**
	 * 返回回退标记并将其清除
	 */
	public boolean isBack() {
		boolean isback = IpApplication.isBack;
		IpApplication.isBack = false;
		return isback;
	}
	public boolean isFromBack() {
		return RegisterPrefs.flagA;
	}
	public boolean hasOpenWallet() {
		return true;
	}
	/**
	 * Returns true only when the matching stored flag equals "0": "bacode" checks havegrid_barcode
	 * and "citycard" checks havegrid_citycard. Any other name, or a flag that is unset, returns
	 * false.
	 */
	public boolean shouldOpenGridInput(String fragment){
		PreferenceStore s = PreferenceStore.getInstance(IpApplication.getInstance());
		if(fragment.equals("bacode")){
			if("0".equals(s.getValue("havegrid_barcode"))){
				return true;
			}else{
				return false;
			}
		}else if(fragment.equals("citycard")){
			if("0".equals(s.getValue("havegrid_citycard"))){
				return true;
			}else{
				return false;
			}
		}
			return false;
	}
	/**
	 * Works like openWallet, but reads the module name from "elecsocialcardKey" and opens it in
	 * the same container.
	 */
	public void openElecSocialCard(Context fragmentActivity) {// 打开电子社保卡模块
		if (IpApplication.configMap.containsKey("elecsocialcardKey")) {
			if (!"".equals(IpApplication.configMap.get("elecsocialcardKey").getValue())) {
				String moduel = IpApplication.configMap.get("elecsocialcardKey").getValue();
				if (moduel != null && !moduel.equals("")) {
					ModuleNavigator navigator =ModuleNavigator.getInstance();
					navigator.openModule(NewMainActivity.getInstance(),moduel,R.id.walletcontent);
				}
			}
		}	
	}
	/**
	 * Uses the same condition as openScanInstructions, so a true result means that method will
	 * open the page.
	 */
	public boolean hasScanInstructions() {//是否显示使用说明入口
		if (IpApplication.configMap.containsKey("scan_instruction")
			&& !"".equals(IpApplication.configMap.get("scan_instruction").getValue())) {
			return true;
		}
		return false;
	}
	/**
	 * Picker set by openAlbumforQrcode. getPictureFromActivityResult creates one if none exists
	 * yet.
	 */
	private ImagePicker picker;

	public Bitmap getPictureFromActivityResult(final Activity activity, int requestCode, int resultCode,Intent data,
			final Handler handler) {
		Bitmap bmp = null;
		try {
			if (picker == null) {
				picker = new ImagePicker();
			}
			// The bitmap is decoded before resultCode is checked, and it is returned in either
			// case.
			bmp = ImagePicker.decodeBitmapFromIntent(activity, data);
			if (resultCode == Activity.RESULT_OK) {
				// Decoding runs on a new thread through DecodeTask. The callback posts a JSON
				// string with "success" and "result" to handler as message what 0.
				QrCodeDecoder qrDecoder = new QrCodeDecoder();
				QrCodeDecoder.DecodeCallback callback = new QrCodeDecoder.DecodeCallback() {
					@Override
					public void onResult(boolean success, String resultString) {
						if(handler!=null){
							try {
								JSONObject object = new JSONObject();
								object.put("success", success);
								object.put("result", resultString);
								handler.obtainMessage(0, object.toString()).sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}					
				};
				if(!qrDecoder.getScanning()){
					qrDecoder.setScanning(true);
					new Thread(new DecodeTask(qrDecoder, bmp, activity,callback)).start();
				}else{
					// While the decoder reports that a scan is running, a "识别中..." toast is shown
					// instead of starting another thread.
					Toast.makeText(IpApplication.getInstance(), "识别中...", Toast.LENGTH_SHORT).show();
				}
			}else{//没有选择东西
				// A cancelled pick sends the same JSON shape with success false, so the handler
				// receives one message format for both outcomes.
				if(handler!=null){
					try {
						JSONObject object = new JSONObject();
						object.put("success", false);
						object.put("result", "已取消选择");
						handler.obtainMessage(0, object.toString()).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are only printed, and bmp is returned anyway, possibly still null.
			e.printStackTrace();
		}
		return bmp;
	}
	
	/**
	 * Both overloads replace picker with a new ImagePicker. This form passes the fragment to
	 * startImagePicker, while the Activity form passes null in its place.
	 */
	public void openAlbumforQrcode(Fragment fragment,int requestCode){
		try {
			picker = new ImagePicker();
			picker.startImagePicker(fragment.getActivity(), fragment, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void openAlbumforQrcode(Activity activity,int requestCode){
		try {
			picker = new ImagePicker();
			picker.startImagePicker(activity, null, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void resetSeq(){
		// Clears the session id held by UserSession.
		UserSession.getInstance().setSessionId(null);
	}

	public void openScanInstructions(Context fragmentActivity) {
		if (IpApplication.configMap.containsKey("scan_instruction")) {
			if (!"".equals(IpApplication.configMap.get("scan_instruction").getValue())) {
				String url = IpApplication.configMap.get("scan_instruction").getValue();
				// Opens the configured URL in MoudleWebActivity with the title "使用说明" and an empty
				// key.
				Intent intent = new Intent(fragmentActivity,MoudleWebActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "使用说明");
				intent.putExtra("key", "");
				fragmentActivity.startActivity(intent);
			}
		}
	}
}
