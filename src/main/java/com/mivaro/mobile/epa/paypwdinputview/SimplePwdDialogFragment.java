/*
 * Shows a full-screen dialog where a password is entered into a SecurityPasswordEditText through a
 * custom keyboard popup, and the completed password is handed to a caller. A single static
 * instance from getInstance is shared. showDialog stores three listeners, removes an earlier copy
 * and adds the instance with optional tips in its arguments. initView binds the keyboard to the
 * widget's inner edit field and routes the keyboard's delete key to the widget. When the widget
 * reports completion, a Handler message shows the loading view while the password is submitted;
 * resetView later restores the input state.
 */
package com.mivaro.mobile.epa.paypwdinputview;

import android.app.Application;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaro.mobile.epa.customsecuritykeyboard.safekeyboard.LogUtils;
import com.mivaro.mobile.epa.customsecuritykeyboard.safekeyboard.NewSafeKeyboard;
import com.mivaro.mobile.epa.customsecuritykeyboard.safekeyboard.NewSafeKeyboardPopWindow;
import com.mivaro.mobile.epa.paypwdinputview.view.SecurityPasswordEditText;
import com.mivaro.mobile.epa.paypwdinputview.view.SheetPayLoadingView;
import com.mivaro.mobile.epa.paypwdinputview.view.SheetPayTitleBar;

/**
 * Use the object returned by getInstance: showDialog keeps listeners on the object it is called
 * on, but it adds and dismisses the static instance.
 */
public class SimplePwdDialogFragment extends DialogFragment {

    private static final String TAG = "SimplePwdDialogFragment";

    /**
     * Message code for the only message MyHandler acts on.
     */
    private static final int SHOW_LODINGVIEW = 1;

    private SheetPayTitleBar titleBar;

    /**
     * Composite password widget. The keyboard types into its inner EditText, kept in
     * passwordEditText, while deletes go through the widget's delTextValue.
     */
    private SecurityPasswordEditText securityPasswordEditText;

    private SheetPayLoadingView loadingView;

    private CloseListener mCloseListener;

    private CompleteListener mCompleteListener;

    private FindPwdListener mFindPwdListener;

    /**
     * Shared instance from getInstance. showDialog, checkOld and dismissDialog act on it.
     */
    private static SimplePwdDialogFragment dialog;

    private NewSafeKeyboardPopWindow safeKeyboardPopWindow;

    private Application mApplication;

    private EditText passwordEditText;

    /**
     * Copied into each new keyboard popup. showDialog resets it to true, so set it after
     * showDialog.
     */
    private boolean isShowKeyboardHint;

    private TextView mTips;

    /**
     * Records whether this fragment added FLAG_SECURE to the activity window, so onDestroyView
     * clears only a flag it added.
     */
    private boolean mAddedActivitySecure;

    private void initView(View view) {
        titleBar = (SheetPayTitleBar) view.findViewById(R.id.ppwdiv_sdk_simple_titlebar);
        titleBar.setTitle(R.string.ppwdiv_simple_pwd_input_title);
        securityPasswordEditText = (SecurityPasswordEditText) view.findViewById(R.id.ppwdiv_sdk_simple_edit);
        loadingView = (SheetPayLoadingView) view.findViewById(R.id.ppwdiv_sdk_simple_loading);
        loadingView.setVisibility(View.GONE);
        mTips = (TextView) view.findViewById(R.id.tv_tips);
        Bundle bundle = getArguments();
        // Tips come from the bundle showDialog sets. An empty or missing entry hides the tip view
        // with INVISIBLE, so it keeps its space.
        if(bundle != null){
            String tips = bundle.getString("tips");
            if(!TextUtils.isEmpty(tips)){
                mTips.setVisibility(View.VISIBLE);
                mTips.setText(tips);
            }else{
                mTips.setVisibility(View.INVISIBLE);
            }
        }
        // The keyboard is bound to the widget's inner EditText rather than to the widget itself.
        passwordEditText = securityPasswordEditText.getSecurityEdit();
        if (mApplication != null) {
            safeKeyboardPopWindow = new NewSafeKeyboardPopWindow(mApplication,
                    getActivity(), passwordEditText, 3, null ,true);
        } else {
            safeKeyboardPopWindow = new NewSafeKeyboardPopWindow(getActivity(),
                    passwordEditText, 3,true);
        }
        safeKeyboardPopWindow.setShowHint(isShowKeyboardHint);
        // Delete presses from the keyboard are routed through the widget's delTextValue.
        safeKeyboardPopWindow.setOnDeleteClickedListener(new NewSafeKeyboard.OnDeleteClickedListener() {
            @Override
            public void OnDeleteClicked() {
                securityPasswordEditText.delTextValue();
            }
        });

        showSimple();
    }

    private void showSimple() {
        titleBar.setTitleBarInterface(new SheetPayTitleBar.OnTitleBarClickListener() {

            @Override
            public void onTitleBarClickListener(int i) {
                // Index 0 calls the close listener before dismissDialog, which clears it. Index 1
                // hides the keyboard, calls the find-password listener and keeps the dialog open.
                switch (i) {
                    case 0:
                        if (mCloseListener != null) {
                            mCloseListener.close();
                        }
                        dismissDialog();
                        break;
                    case 1:
                        dismissSafeKey();
                        if (mFindPwdListener != null) {
                            mFindPwdListener.findPwd();
                        }
                        break;
                }
            }
        });

        securityPasswordEditText.setSecurityEditCompleListener(new SecurityPasswordEditText.SecurityEditCompleteListener() {
            @Override
            public void onNumCompleted(final String password) {
                try {
                    // new MyHandler() binds to the calling thread's Looper and throws if that
                    // thread has none; the exception is logged. The message is handled later, so
                    // submit below runs before the keyboard is hidden and the loading view
                    // appears.
                    new MyHandler().sendEmptyMessage(SHOW_LODINGVIEW);
                }catch (Exception e){
                    LogUtils.logException(e);
                }
                // There is no submit button: the widget's completion callback submits the password
                // directly.
                if (mCompleteListener != null) {
                    mCompleteListener.submit(password);
                }
            }
        });
    }

    public void clearEdittext() {
        // Does nothing after onDestroyView, when the widget reference is null.
        if (securityPasswordEditText != null) {
            securityPasswordEditText.clearSecurityEdit();
        }
    }

    /**
     * Hides the keyboard and dismisses the shared instance with state loss allowed, logging any
     * exception. The listeners are then dropped, so none fires until showDialog sets them again.
     */
    public void dismissDialog() {
        dismissSafeKey();
        if (dialog != null) {
            try {
                dialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        if (mCompleteListener != null) {
            mCompleteListener = null;
        }
        mCloseListener = null;
        mFindPwdListener = null;
    }

    public void dismissSafeKey() {
        if (safeKeyboardPopWindow != null) {
            safeKeyboardPopWindow.dismiss();
        }
    }

    public void hideTips(){
        if(mTips!= null){
            mTips.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mCloseListener != null) {
            mCloseListener.close();
        }
        mCloseListener = null;
        mCompleteListener = null;
        mFindPwdListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if (mApplication != null) {
            LayoutInflater mInflater = (LayoutInflater) mApplication.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.ppwdiv_sdk_fragment_simple_password, container, false);
        } else {
            view = inflater.inflate(R.layout.ppwdiv_sdk_fragment_simple_password, container, false);
        }
        // FLAG_SECURE on both windows keeps the password screen out of screenshots and screen
        // recording. The activity flag is cleared in onDestroyView only if it was added here.
        mAddedActivitySecure = (getActivity().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_SECURE) == 0;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // initView reads the arguments and mApplication set by showDialog.
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAddedActivitySecure) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            mAddedActivitySecure = false;
        }
        dismissSafeKey();
        // The shared instance lives on after its view is destroyed. These references are released
        // here, and the next onCreateView builds new widgets and a new keyboard.
        safeKeyboardPopWindow = null;
        titleBar = null;
        securityPasswordEditText = null;
        loadingView = null;
        passwordEditText = null;
        mTips = null;

    }

    @Override
    public void onPause() {
        super.onPause();
        dismissSafeKey();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView has run by now, so titleBar is set.
        titleBar.setTitleBarClickStatus(true);
        // Reopens the keyboard on each resume unless the activity is finishing. onPause hides it
        // again.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if(safeKeyboardPopWindow!=null) {
                safeKeyboardPopWindow.showPop();
            }
        }
    }

    /**
     * Undoes the state left by a completed entry: loading is hidden, the keyboard reopens and the
     * widget is cleared. Each step is skipped once its view has been released.
     */
    public void resetView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (safeKeyboardPopWindow != null) {
            safeKeyboardPopWindow.showPop();
        }
        clearEdittext();
    }

    /**
     * @param isShowKeyboardHint 是否显示键盘提示文字
     */
    public void setShowKeyboardHint(boolean isShowKeyboardHint) {
        // Kept for the next popup built in initView, and applied to the live popup if one exists.
        this.isShowKeyboardHint = isShowKeyboardHint;
        if (safeKeyboardPopWindow != null) {
            safeKeyboardPopWindow.setShowHint(isShowKeyboardHint);
        }
    }

    public interface CloseListener {
        public void close();
    }

    public interface CompleteListener {
        public void submit(String pwd);
    }

    public interface FindPwdListener {
        public void findPwd();
    }

    public void showDialog(Application application, FragmentManager fm, CloseListener closeListener,
                           CompleteListener comListener, FindPwdListener listener) {
        showDialog(application, fm, null ,  closeListener, comListener, listener);
    }

    /**
     * Stores the listeners on this object, resets the keyboard hint and removes any earlier copy
     * through checkOld. The shared instance is then added under TAG in an asynchronous commit that
     * allows state loss, so the view does not exist yet when this returns.
     */
    public void showDialog(Application application, FragmentManager fm, String tips, CloseListener closeListener,
                           CompleteListener comListener, FindPwdListener listener) {
        mApplication = application;
        mCloseListener = closeListener;
        mCompleteListener = comListener;
        mFindPwdListener = listener;
        isShowKeyboardHint = true;
        checkOld(fm);
        if (dialog != null) {
            dialog.setCancelable(true);
        }
        Bundle bundle = new Bundle();
        if(!TextUtils.isEmpty(tips)) {
            bundle.putString("tips", tips);
        }
        // Arguments are replaced on every show. Without tips the bundle is empty and the tip view
        // stays hidden.
        dialog.setArguments(bundle);
        android.app.FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(dialog, TAG);
        transaction.commitAllowingStateLoss();
    }

    public void showDialog(FragmentManager fm, CloseListener closeListener,
                           SimplePwdDialogFragment.CompleteListener comListener, FindPwdListener listener) {
        // A null application makes inflation and the keyboard popup use only the activity.
        showDialog(null,  fm,  closeListener,  comListener,  listener);
    }

    public void showDialog(FragmentManager fm, String tips, CloseListener closeListener,
                           SimplePwdDialogFragment.CompleteListener comListener, FindPwdListener listener) {
        showDialog(null,  fm,  tips , closeListener,  comListener,  listener);
    }

    /**
     * Runs any pending transactions, then removes the fragment tagged TAG, or else the shared
     * instance. An IllegalStateException from the manager is logged and the show still proceeds.
     */
    private static void checkOld(FragmentManager fm) {
        SimplePwdDialogFragment old = (SimplePwdDialogFragment) fm.findFragmentByTag(TAG);
        try {
            fm.executePendingTransactions();
            android.app.FragmentTransaction transaction = fm.beginTransaction();
            if (transaction == null) {
                return;
            }
            if (old != null) {
                transaction.remove(old);
            } else if (dialog != null) {
                transaction.remove(dialog);
            }
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            LogUtils.w("Double remove of error dialog fragment: " + old);
        }
    }

    public static SimplePwdDialogFragment getInstance() {
        // Created on first use with a no-title, full-screen style and cancelable. Nothing here
        // resets the field, so later calls return the same object.
        if (dialog == null) {
            dialog = new SimplePwdDialogFragment();
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ppwdiv_dialog_fullscreen);
            dialog.setCancelable(true);
            if (dialog.getDialog() != null)
                dialog.getDialog().setCanceledOnTouchOutside(true);
        }
        return dialog;
    }


    /**
     * As an inner class it reads this fragment's fields when the message is handled. By then
     * onDestroyView may have released loadingView or the activity may be finishing, hence both
     * checks.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_LODINGVIEW) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dismissSafeKey();
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
