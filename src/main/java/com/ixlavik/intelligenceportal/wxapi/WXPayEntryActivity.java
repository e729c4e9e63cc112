/*
 * An entry point for WeChat Pay results. It builds an IWXAPI with the application's pay app id and
 * lets it parse the incoming intent and call back onReq or onResp. onResp posts the result code
 * and text to a Handler that the application holds.
 */
package com.ixlavik.intelligenceportal.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    
    private IWXAPI wxApi;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        wxApi = WXAPIFactory.createWXAPI(this, IpApplication.getInstance().getWxPayAppId());
        wxApi.handleIntent(getIntent(), this);
        // finish() follows handleIntent at once, so the activity closes as soon as the intent has
        // been passed on, and the pay_result layout is never meant to stay on screen.
        finish();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent keeps getIntent current when a running instance is reused for a new result.
        wxApi.handleIntent(intent, this);
    }
    
    @Override
    public void onReq(BaseReq req) {
    }
    
    @Override
    public void onResp(BaseResp resp) {
        // Forward the payment result code to the application's handler
        Handler wxPayHandler = IpApplication.getInstance().getWxPayHandler();
        // Nothing is sent when the application holds no handler. errCode becomes Message.what and
        // errStr becomes Message.obj.
        if (wxPayHandler != null) {
            wxPayHandler.obtainMessage(resp.errCode, resp.errStr).sendToTarget();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent arg0) {
        // Touch events go to the Tracker before the normal dispatch, whose result is returned
        // unchanged.
        Tracker.dispatchTouchEvent(arg0);
        return super.dispatchTouchEvent(arg0);
    }
    
}
