/*
 * Shows a full-screen password dialog where a password of 6 to 20 characters is typed on a custom
 * keyboard popup and then handed to a caller. A single static instance from getInstance is shared.
 * showDialog stores the caller's three listeners, removes any earlier copy from the
 * FragmentManager and adds the instance again, with optional tip text in its arguments. When the
 * view is created, initView finds the widgets, builds the keyboard popup on the password field and
 * wires up the title bar, text watcher and submit button. The popup is shown on resume and hidden
 * on pause, submit, find-password and dismissal. onDestroyView drops every view reference so the
 * shared instance can be shown again.
 */
package com.mivaro.mobile.epa.paypwdinputview;

import android.app.Application;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivaro.mobile.epa.customsecuritykeyboard.safekeyboard.LogUtils;
import com.mivaro.mobile.epa.customsecuritykeyboard.safekeyboard.NewSafeKeyboardPopWindow;
import com.mivaro.mobile.epa.paypwdinputview.view.SheetPayLoadingView;
import com.mivaro.mobile.epa.paypwdinputview.view.SheetPayTitleBar;

/**
 * Call showDialog on the object returned by getInstance. showDialog stores the listeners on the
 * object it is called on but adds the static instance, so the two must be the same object for the
 * listeners to be reached.
 */
public class NormalPwdDialogFragment extends DialogFragment {

    private static final String TAG = "NormalPwdDialogFragment";

    private SheetPayTitleBar titleBar;

    private EditText passwordEditText;

    private SheetPayLoadingView loadingView;

    private Button button;

    private CloseListener mCloseListener;

    private CompleteListener mComListener;

    private FindPwdListener mFindPwdListener;

    /**
     * Shared instance, created lazily by getInstance. showDialog, checkOld and dismissDialog all
     * act on it rather than on this.
     */
    private static NormalPwdDialogFragment dialog;

    /**
     * Popup keyboard that types into passwordEditText. It is rebuilt in every initView and set to
     * null in onDestroyView, so every use outside initView checks for null.
     */
    private NewSafeKeyboardPopWindow safeKeyboardPopWindow;

    /**
     * When showDialog is given an application, it is used both to inflate the layout and to build
     * the keyboard popup. Null selects the activity-only paths.
     */
    private Application mApplication;

    /**
     * Copied into each new keyboard popup in initView. showDialog resets it to true, so
     * setShowKeyboardHint only takes effect when called after showDialog.
     */
    private boolean isShowKeyboardHint;

    private TextView mTips;

    /**
     * True only while this fragment is the one that put FLAG_SECURE on the activity window, so a
     * flag the activity set itself is never cleared here.
     */
    private boolean mAddedActivitySecure;

    private void initView(View view) {
        titleBar = (SheetPayTitleBar) view.findViewById(R.id.ppwdiv_sdk_pwd_titlebar);
        titleBar.setTitle(R.string.ppwdiv_pwd_input_title);
        passwordEditText = (EditText) view.findViewById(R.id.ppwdiv_sdk_pwd_edit);
        button = (Button) view.findViewById(R.id.ppwdiv_sdk_submit_btn);
        loadingView = (SheetPayLoadingView) view.findViewById(R.id.ppwdiv_sdk_pwd_loading);
        loadingView.setVisibility(View.GONE);
        mTips = (TextView) view.findViewById(R.id.tv_tips);
        // showDialog always sets a bundle. A missing or empty "tips" entry hides the tip view with
        // INVISIBLE, so the view still keeps its space in the layout.
        Bundle bundle = getArguments();
        if(bundle != null){
            String tips = bundle.getString("tips");
            if(!TextUtils.isEmpty(tips)){
                mTips.setVisibility(View.VISIBLE);
                mTips.setText(tips);
            }else{
                mTips.setVisibility(View.INVISIBLE);
            }
        }
        // The popup is bound to this view's password field, so it is rebuilt whenever the view is
        // recreated. The hint setting stored earlier is applied right after.
        if (mApplication != null) {
            safeKeyboardPopWindow = new NewSafeKeyboardPopWindow(mApplication,
                    getActivity(), passwordEditText, 0, null ,true);
        } else {
            safeKeyboardPopWindow = new NewSafeKeyboardPopWindow(getActivity(),
                    passwordEditText,true);
        }
        safeKeyboardPopWindow.setShowHint(isShowKeyboardHint);
        setListener();
    }

    private void setListener() {
        titleBar.setTitleBarInterface(new SheetPayTitleBar.OnTitleBarClickListener() {

            @Override
            public void onTitleBarClickListener(int i) {
                // Index 0 closes the dialog: the close listener runs before dismissDialog, because
                // dismissDialog clears the listeners. Index 1 hides the keyboard and calls the
                // find-password listener, leaving the dialog open. Any other index is ignored.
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

        passwordEditText.addTextChangedListener(new TextWatcher() {

            int location = 0;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submit is enabled from 6 characters up. For example, 5 characters keep it
                // disabled and the sixth enables it.
                if (editable != null && editable.length() >= 6) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }

                if (editable != null) {
                    String res = editable.toString();
                    location = res.length();
                    // Caps input at 20 characters. At 21, delete(20, 21) removes the last
                    // character of the text, wherever the insertion was, and the watcher runs
                    // again with length 20, which leaves the text alone. A paste reaching 23 is
                    // trimmed through three nested passes down to 20.
                    if (res.length() > 20) {
                        editable.delete(location - 1, location);
                    }
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the click to the AppLog tracker before any other work.
                Tracker.onClick(view);
                // Hiding the keyboard, showing loading and disabling the button stop the same
                // password from being submitted twice. resetView clears the field and hides
                // loading again, and the button re-enables once six characters are typed.
                dismissSafeKey();
                loadingView.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                if (mComListener != null) {
                    mComListener.submit(passwordEditText.getText().toString());
                }
            }
        });
    }

    /**
     * Dismisses the shared instance with state loss allowed, so it can run after the activity has
     * saved its state. Any exception from the dismissal is logged rather than thrown.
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

        // Dropping the listeners means nothing is delivered after dismissal and the shared
        // instance keeps no caller. The next showDialog sets them again.
        if (mComListener != null) {
            mComListener = null;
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With an application set, inflation uses the application's inflater instead of the one
        // the fragment supplies.
        View view = null;
        if(mApplication != null) {
            LayoutInflater mInflater = (LayoutInflater) mApplication.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.ppwdiv_sdk_fragment_pay_pwd_input, container, false);
        }else{
            view = inflater.inflate(R.layout.ppwdiv_sdk_fragment_pay_pwd_input, container, false);
        }
        // FLAG_SECURE on both windows keeps the password screen out of screenshots and screen
        // recording. The activity flag is cleared in onDestroyView only if it was added here.
        mAddedActivitySecure = (getActivity().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_SECURE) == 0;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // initView needs the inflated view, and it reads the arguments and mApplication set by
        // showDialog.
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
        // The activity is still attached here, because onDestroyView runs before the fragment
        // detaches.
        dismissSafeKey();
        // The shared instance outlives its views, so drop them and the keyboard built for them.
        safeKeyboardPopWindow = null;
        titleBar = null;
        passwordEditText = null;
        loadingView = null;
        button = null;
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
        // titleBar is always set by this point, because onCreateView runs before onResume.
        titleBar.setTitleBarClickStatus(true);
        // The keyboard is reopened on every resume unless the activity is finishing. onPause hides
        // it, so the keyboard follows the dialog in and out of the foreground.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if(safeKeyboardPopWindow!=null) {
                safeKeyboardPopWindow.showPop();
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Clears any password the framework restored into the field, so a recreated view always
        // starts empty.
        passwordEditText.setText("");
    }

    /**
     * Returns the screen to input state after a submit click: loading is hidden, the button is
     * disabled, the field is emptied and the keyboard reopens. Each step is skipped once
     * onDestroyView has dropped its view.
     */
    public void resetView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (button != null) {
            button.setEnabled(false);
        }

        if (passwordEditText != null) {
            passwordEditText.setText("");
        }

        if (safeKeyboardPopWindow != null) {
            safeKeyboardPopWindow.showPop();
        }
    }

    /**
     * @param isShowKeyboardHint 是否显示键盘提示文字
     */
    public void setShowKeyboardHint(boolean isShowKeyboardHint) {
        // Kept for the next popup built in initView, and applied at once to the live popup if
        // there is one.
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
                           NormalPwdDialogFragment.CompleteListener comListener, FindPwdListener listener) {
        // Null tips leave the tip view hidden.
        showDialog(application,  fm,  null ,  closeListener,  comListener,  listener);
    }

    /**
     * Stores the listeners on this object and resets the keyboard hint. checkOld then removes any
     * earlier copy before the shared instance is added under TAG. The add is committed with state
     * loss allowed and runs asynchronously, so the view and keyboard do not yet exist when this
     * returns.
     */
    public void showDialog(Application application, FragmentManager fm,String tips, CloseListener closeListener,
                           NormalPwdDialogFragment.CompleteListener comListener, FindPwdListener listener) {
        mApplication = application;
        mCloseListener = closeListener;
        mComListener = comListener;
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
        // Arguments are replaced on every show. Without tips the bundle is empty, so initView
        // hides the tip view.
        dialog.setArguments(bundle);
        android.app.FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(dialog, TAG);
        transaction.commitAllowingStateLoss();
    }

    public void showDialog(FragmentManager fm, CloseListener closeListener,
                          NormalPwdDialogFragment.CompleteListener comListener, FindPwdListener listener) {
        // Without an application, layout inflation and the keyboard popup use only the activity.
        showDialog(null,  fm,  closeListener,  comListener,  listener);
    }

    public void showDialog(FragmentManager fm,String tips, CloseListener closeListener,
                           NormalPwdDialogFragment.CompleteListener comListener, FindPwdListener listener) {
        showDialog(null,  fm,  tips,  closeListener,  comListener,  listener);
    }

    /**
     * Removes the fragment tagged TAG, or failing that the shared instance, after running any
     * pending transactions. An IllegalStateException from the manager is logged, and showDialog
     * still goes on to add the instance.
     */
    private static void checkOld(FragmentManager fm) {
        NormalPwdDialogFragment old = (NormalPwdDialogFragment) fm.findFragmentByTag(TAG);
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

    public static NormalPwdDialogFragment getInstance() {
        // Built on first use with a no-title, full-screen style and cancelable. No code here sets
        // the field back to null, so later calls return the same object.
        if (dialog == null) {
            dialog = new NormalPwdDialogFragment();
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ppwdiv_dialog_fullscreen);
            dialog.setCancelable(true);
            if (dialog.getDialog() != null)
                dialog.getDialog().setCanceledOnTouchOutside(true);
        }
        return dialog;
    }

}
