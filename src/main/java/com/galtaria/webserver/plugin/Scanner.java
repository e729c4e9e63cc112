/*
 * Launches a barcode capture activity and blocks the calling thread until that activity reports
 * back or 60 seconds pass. scan and onActivityResult share the latch and scannerResult fields.
 * scan presets an error result; onActivityResult overwrites that result's message and status in
 * place, then releases the latch so scan can return it.
 */
package com.galtaria.webserver.plugin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.galtaria.webserver.loginrelated.Log;
import com.caltania.zbar.CaptureActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Scanner extends Plugin {
	
	private static final int REQUEST_CODE_SCANNER = 0x1;

    private CountDownLatch latch;
    private PluginResult scannerResult;
	
	@Override
	public PluginResult exec(String action, JSONObject args)
			throws ActionNotFoundException {
		if ("scan".equals(action)) {
			return scan(args);
		}
		// Unknown actions return null rather than throwing ActionNotFoundException.
		return null;
	}
	
	@SuppressLint("NewApi")
	public PluginResult scan(JSONObject args){
		Intent i = new Intent(context, CaptureActivity.class);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		context.startActivityForResult(i, REQUEST_CODE_SCANNER);
		// This preset error result is returned as it is if the wait times out or is interrupted.
		scannerResult = new PluginResult("failuer",PluginResult.Status.ERROR);
		latch = new CountDownLatch(1);
		try {
            // The boolean telling whether the timeout elapsed is ignored; either way the current
            // scannerResult is returned.
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
		return scannerResult;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_SCANNER){
			if(data != null){
                String scanResult = data.getStringExtra("BarcodeResult");
                Log.d("sys","data.getStringExtra('BarcodeResult')" + scanResult);
                // Only the exact text "ERROR" counts as failure; any other value, null included,
                // becomes the message with OK status.
                if("ERROR".equals(scanResult)){
                    this.scannerResult.setStatus(PluginResult.Status.ERROR);
                    this.scannerResult.setMessage("ERROR");
                }else{
                    this.scannerResult.setMessage(scanResult);
                    this.scannerResult.setStatus(PluginResult.Status.OK);
                }
			}else{
				// With no result data, the status becomes ERROR and the preset message stays.
				this.scannerResult.setStatus(PluginResult.Status.ERROR);
			}
			latch.countDown();
		}
	}

}
