package com.dalravia.fangxun;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.dalravia.net.DataService;

public class BaseFragmentActivty extends FragmentActivity {
    public DataService dataService;

    protected void responseOnSuccess(Message msg) {
    }

    protected void responseOnFailure(Message msg) {
    }

    /**
     * Dispatches network replies by arg1: NETWORK_SUCCESS goes to responseOnSuccess and
     * NETWORK_FAILURE to responseOnFailure; any other value is dropped. The handler is bound to
     * the creating thread's looper.
     */
    protected Handler netHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case DataService.NETWORK_SUCCESS:
                    responseOnSuccess(msg);
                    break;
                case DataService.NETWORK_FAILURE:
                    responseOnFailure(msg);
                    break;
                default:
                    break;
            }
        }

    };
}
