/*
 * Process-wide singleton that runs trusted login through TrustLoginProxy and passes the outcome to
 * queued LoginResultListener callbacks. Callers queue callbacks with addListener and then call
 * login. The login callback dismisses the shared progress dialog, sets the static loggedIn flag
 * and calls notifyListeners. notifyListeners clears loginInProgress, answers each queued callback
 * once and empties the queue. Result 2 also calls the registered logoutListener first. Result 3
 * only clears loginInProgress and registers an app action listener once, leaving the queued
 * callbacks waiting.
 */
package com.mivaro.epafusion.login;

import android.content.Context;

import com.mivaro.epafusion.AppActions;
import com.mivaro.epafusion.AppGlobals;
import com.mivaro.epafusion.cookie.RiskInfoHelper;
import com.mivaro.epafusion.cookie.RiskInfoUtil;
import com.mivaro.mobile.epa.epatrustloginandroid.TrustLoginProxy;
import com.mivaro.mobile.epa.epatrustloginandroid.common.EPATrustLoginListener;
import com.mivaro.mobile.epa.epatrustloginandroid.common.TLInfo;
import com.mivaro.mobile.epa.kits.view.ProgressViewDialog;

import java.util.LinkedList;
import java.util.List;

public class LoginManager {
    private static LoginManager instance;
    /**
     * True only while notifyListeners runs. addListener drops callbacks during that time, so a
     * callback that calls addListener can't change the list being iterated.
     */
    public static boolean notifying;
    public static boolean loggedIn;
    public static boolean loginInProgress;

    public interface LoginResultListener {
        void onResult(boolean success);
    }

    public interface LogoutListener {
        void onLogout();
    }

    /**
     * Single slot; each EPAPluginBaseActivity.onCreate overwrites it.
     */
    public LogoutListener logoutListener;
    private List<LoginResultListener> pendingListeners = new LinkedList<>();
    private AppActions.AppActionListener appActionListener;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            // Checked again inside the lock, so two threads that both saw null create only one
            // instance.
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public void notifyListeners(boolean result) {
        loginInProgress = false;
        notifying = true;
        for (LoginResultListener listener : pendingListeners) {
            listener.onResult(result);
        }

        // Cleared after the loop, so each queued callback is called at most once.
        pendingListeners.clear();
        notifying = false;
    }

    public void login(Context context) {
        // A null context starts no login and leaves loginInProgress as the caller set it.
        if (context != null) {
            // TLInfo gets empty first and last fields, with city, province, latitude and longitude
            // from RiskInfoUtil.
            TLInfo tlInfo = new TLInfo("", RiskInfoUtil.getCity(), RiskInfoUtil.getProvince(), RiskInfoUtil.getLatitude(), RiskInfoUtil.getLongitude(), "");
            TrustLoginProxy.getInstance().doEPATrustLogin(AppGlobals.getContext(), "2.9.4.2", tlInfo, new EPATrustLoginListener() {
                @Override
                public void onTrustLoginResult(int result) {
                    // The dialog is dismissed for every result code, including codes not handled
                    // below.
                    ProgressViewDialog.getInstance().dismissProgressDialog();
                    switch (result) {
                        case 0:
                            loggedIn = true;
                            LoginManager.getInstance().notifyListeners(true);
                            break;
                        case 1:
                            loggedIn = false;
                            LoginManager.getInstance().notifyListeners(false);
                            break;
                        case 2:
                            loggedIn = false;
                            LogoutListener listener = LoginManager.getInstance().logoutListener;
                            if (listener != null) {
                                listener.onLogout();
                            }
                            LoginManager.getInstance().notifyListeners(false);
                            break;
                        case 3:
                            loginInProgress = false;
                            // The stored appActionListener makes repeated result 3 register only
                            // one listener.
                            if (appActionListener == null) {
                                AppGlobals.getAppActions().registerListener(appActionListener = new AppActions.AppActionListener() {
                                });
                            }
                            break;
                        default:
                            break;
                    }

                }
            });
        }
    }

    public void addListener(LoginResultListener listener) {
        if (!notifying) {
            pendingListeners.add(listener);
        }

    }

    public String getDeviceId() {
        return RiskInfoHelper.getRiskToken();
    }
}
