/*
 * Shows a single frameless progress spinner as a DialogFragment tagged "ProgressDialog", with an
 * optional message read from a string resource. All state lives in the static mDialog, which
 * points at the fragment currently on screen, so the singleton instance only groups the calls.
 * Each show call dismisses the tracked dialog, removes any fragment left under the tag, and then
 * adds a new one, committing with state loss allowed. The fragment passes its message through its
 * arguments bundle. When the framework restores the fragment from saved state, it points mDialog
 * back at itself so a later dismiss still reaches it.
 */
package com.mivaro.mobile.epa.kits.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivaro.mobile.epa.kits.EpaKitsApplication;
import com.mivaro.mobile.epa.kits.R;
import com.mivaro.mobile.epa.kits.utils.ActivityLifeCycleUtil;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.kits.utils.ResUtil;

/**
 * dialog 进度条
 */
@SuppressLint("NewApi")
public class ProgressViewDialog {


    public interface DialogCancelListener {

        void onCancelDialog();

    }

    private static ProgressViewDialog mInstance;

    private static ProgressDialog mDialog;

    private ProgressViewDialog() {

    }

    /**
     * Lazily creates the holder under the class lock; the instance carries no fields of its own.
     */
    public static synchronized ProgressViewDialog getInstance() {
        if (mInstance == null) {
            mInstance = new ProgressViewDialog();
        }
        return mInstance;
    }


    /**
     * Dismissing with state loss allowed lets this run after the activity has saved its state. The
     * reference is cleared only when the dismiss call returns normally, so if it throws, mDialog
     * still points at the old fragment.
     */
    public void dismissProgressDialog() {
        if (mDialog != null) {
            try {
                mDialog.dismissAllowingStateLoss();
                mDialog = null;
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }


    }

    public void showProgressDialog(Activity activity) {
        // A resId of -1 fails the resId > 0 check below, so the dialog shows the spinner with no
        // message.
        showProgressDialog(activity, -1);
    }

    public void showProgressDialog(Activity activity, int resId) {
        showProgressDialog(activity, null, resId);
    }

    public void showProgressDialog(Activity activity, boolean isCancelable) {
        showProgressDialog(activity, -1, isCancelable);
    }

    public void showProgressDialog(Activity activity, int resId, boolean isCancelable) {
        showProgressDialog(activity, null, resId, isCancelable, null);
    }

    /**
     * This form always makes the dialog cancelable but passes no cancel listener.
     */
    public void showProgressDialog(Activity activity, Context context, int resId) {
        showProgressDialog(activity, context, resId, true, null);
    }

    public void showProgressDialog(Activity activity, Context context, int resId, boolean isCancelable, DialogCancelListener cancelListener) {
        // If the activity is destroyed, the method returns at once and leaves any current dialog
        // as it is.
        if (ActivityLifeCycleUtil.isActivityDestory(activity)) {
            return;
        }
        dismissProgressDialog();
        FragmentManager fm = activity.getFragmentManager();
        // Catches a fragment still registered under the tag that mDialog no longer points to, so
        // at most one progress fragment is added per call.
        removeIfExist(fm);
        mDialog = new ProgressDialog();

        if (context != null) {
            mDialog.setContext(context);
        }

        mDialog.setCancelable(isCancelable);
        // The listener is stored only for cancelable dialogs, because onCancel is reached only
        // when the user can cancel.
        if (isCancelable) {
            mDialog.setCancelListener(cancelListener);
        }

        // The message is read through the activity, not the given context. For example, a resId of
        // 0 or -1, or a resource that resolves to an empty string, leaves the arguments unset, so
        // the text view stays hidden.
        if (resId > 0) {
            if (context != null) {
                mDialog.setContext(context);
            }
            String content = ResUtil.getString(activity, resId);
            if (!TextUtils.isEmpty(content)) {
                Bundle bundle = new Bundle();
                bundle.putString(CONTENT, content);
                mDialog.setArguments(bundle);
            }
        }
        mDialog.show(fm, NAME);

    }

    private static void removeIfExist(FragmentManager fm) {
        Fragment fragment = fm.findFragmentByTag(NAME);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }


    @Deprecated
    public void setCannotDissmis() {
    }

    /**
     * Key for the message string in the fragment's arguments bundle.
     */
    private static final String CONTENT = "dialog_progress_content";
    private static final String NAME = "ProgressDialog";


    /**
     * Kept public and static with a no-argument constructor so the framework can recreate it.
     * mContext and mCancelListener are plain fields that are not put in the arguments, so a
     * recreated fragment has neither.
     */
    public static class ProgressDialog extends DialogFragment {
        private Context mContext;
        private DialogCancelListener mCancelListener;

        public void setContext(Context context) {
            mContext = context;
        }

        public ProgressDialog() {
            // The style is set in the constructor so it is in place before onCreate builds the
            // dialog.
            setStyle(STYLE_NO_FRAME, R.style.kit_progress_dialog);
        }

        public void setCancelListener(DialogCancelListener listener) {
            this.mCancelListener = listener;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A non-null bundle means the framework restored this fragment, so mDialog is
            // re-pointed to it for later dismiss calls.
            if (savedInstanceState != null) {
                mDialog = this;
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            Dialog dialog = getDialog();
            LogUtils.i(NAME, "dialog== null 1:" + (dialog == null));
            if (dialog == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // called for its side effect of creating the dialog
                getLayoutInflater();
            }
            dialog = getDialog();
            // With no dialog, dialog mode is turned off before the base class runs, so it does not
            // attach the view to the dialog.
            if (dialog == null) {
                LogUtils.i(NAME, "dialog== null 2:" + (dialog == null));
                setShowsDialog(false);
                super.onActivityCreated(savedInstanceState);
                return;
            }
            // If the base class fails here, dialog mode is turned off and the exception is logged
            // rather than left to crash the host activity.
            try {
                super.onActivityCreated(savedInstanceState);
            } catch (Exception ex) {
                LogUtils.logException(ex);
                setShowsDialog(false);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view;
            // A context given by the caller takes priority for inflation. Otherwise the fragment's
            // inflater is tried first, and if the layout is not found, the application-wide
            // inflater is used instead.
            if (mContext != null) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.kits_dialog_progress, container, false);
            } else {
                try {
                    view = inflater.inflate(R.layout.kits_dialog_progress, container, false);
                } catch (Resources.NotFoundException ex) {
                    LayoutInflater layoutInflater = (LayoutInflater) EpaKitsApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = layoutInflater.inflate(R.layout.kits_dialog_progress, container, false);
                }
            }

            TextView textView = (TextView) view.findViewById(R.id.progress_txt);
            // The text stays hidden unless the arguments hold a non-empty message.
            textView.setVisibility(View.GONE);

            if (getArguments() != null) {
                String content = getArguments().getString(CONTENT);
                if (!TextUtils.isEmpty(content)) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(content);
                }
            }
            return view;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // The base cancel handling runs first, then the caller's listener, if one was set.
            super.onCancel(dialog);
            if (mCancelListener != null) {
                mCancelListener.onCancelDialog();
            }
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            // Committing with state loss allowed avoids the exception a plain show would throw
            // after state is saved. If the add fails, the error is logged and no dialog appears.
            try {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(this, tag);
                transaction.commitAllowingStateLoss();
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
        }
    }

    @Deprecated
    public void dismissErrorLayout() {
    }

    @Deprecated
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
