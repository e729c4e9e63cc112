package cn.zaltalor.sdk.wiiauth.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import cn.zaltalor.sdk.wiiauth.widget.LoadingDialog;
import cn.zaltalor.sdk.wiiauth.widget.TipDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's screens: reads the caller's arguments (readAuthArguments, which ends the screen
 * when it returns false), sets getLayoutId(), then initView() and initData(); offers tip and
 * loading dialogs, toasts and runtime permissions.
 */
public abstract class BaseActivity extends FragmentActivity {
    private LoadingDialog loadingDialog;
    private TipDialog tipDialog;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!readAuthArguments(getIntent().getExtras())) {
            finish();
            return;
        }
        setContentView(getLayoutId());
        initView();
        initData();
    }

    /** The caller's arguments; false ends the screen. */
    public boolean readAuthArguments(Bundle arguments) {
        return true;
    }

    public void initView() {
    }

    /** Then starts the screen's card reader: NFC or the BLE reader service, where it has one. */
    public void initData() {
        initNfcAdapter();
        bindBleService();
    }

    public void initNfcAdapter() {
    }

    public void bindBleService() {
    }

    /** A tip with two buttons; empty button texts keep the dialog's own. */
    public void showTipDialog(String message, String cancelText, String confirmText,
                              View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        tipDialog = new TipDialog(this);
        tipDialog.setMessage(message);
        tipDialog.setCancelText(cancelText);
        tipDialog.setConfirmText(confirmText);
        tipDialog.setCancelListener(cancelListener);
        tipDialog.setConfirmListener(confirmListener);
        tipDialog.show();
    }

    /** A one-button tip that only closes itself. */
    public void showErrorTip(String message) {
        showTipDialog(message, "", "", null, null);
        tipDialog.setSingleButton();
    }

    public void showMessage(String message) {
        showToast(message);
    }

    /** Toasts and the loading dialog may be asked for from a card-reading thread: they run on the UI thread. */
    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLoading(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(BaseActivity.this);
                }
                loadingDialog.setMessage(message);
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    public void showProgress(String message) {
        showLoading(message);
    }

    public void dismissLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void hideLoading() {
        dismissLoading();
    }

    /** True when every permission is held; otherwise asks for the missing ones under requestCode. */
    public boolean checkPermissions(int requestCode, String... permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public boolean checkPermissions(String[] permissions) {
        return checkPermissions(0, permissions);
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        super.onDestroy();
    }
}
