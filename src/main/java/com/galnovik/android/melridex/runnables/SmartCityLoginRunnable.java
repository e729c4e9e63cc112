/*
 * Prepares a login from a DeviceInfo passed in the Bundle under "user", combined with the device
 * name and device info held in MelridexContext.mSystemInfo. handleOperation logs before and after
 * calling loginStart.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.util.MLog;

public class SmartCityLoginRunnable extends AbstractOperation {

    private String userName;
    private String passWord;
    private String teamName;
    private String deviceName;
    private String deviceInfo;
    private int flag;
    /**
     * True when the supplied DeviceInfo already carries both a token and a secret.
     */
    private boolean isLogined = false;
    private DeviceInfo device;

    public SmartCityLoginRunnable(Bundle extras, OperationListener listener) {
        super(7, extras, listener);
        setData(extras);
    }

    /**
     * The Bundle must hold a DeviceInfo under "user", otherwise the first getter call throws
     * NullPointerException. The local variable shadows the String field deviceInfo, which is why
     * the field is written through this.
     */
    private void setData(Bundle extras) {
        // 获取参数
        DeviceInfo deviceInfo = (DeviceInfo) extras.getSerializable("user");
        teamName = deviceInfo.getTeamName();
        userName = deviceInfo.getUserName();
        passWord = deviceInfo.getPassWord();
        deviceName = MelridexContext.mSystemInfo.getDeviceName();
        this.deviceInfo = MelridexContext.mSystemInfo.getDeviceInfo();
        flag = deviceInfo.getCode();
        device = deviceInfo;
        if (null != deviceInfo.getToken() && null != deviceInfo.getSecret()) {
            isLogined = true;
        }
    }

    @Override
    public void handleOperation() {
        MLog.d(this.getClass().getSimpleName(), "## start login");
        loginStart();
        MLog.d(this.getClass().getSimpleName(), "end LoginBuilder ");
    }

    private void loginStart() {
    }

}
