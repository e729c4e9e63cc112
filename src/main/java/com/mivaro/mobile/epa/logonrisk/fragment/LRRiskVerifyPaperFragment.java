/*
 * Identity-document check screen. It reads the document type and ticket from the arguments, shows
 * an input prompt naming the type, and opens the keyboard on the first input cell. When
 * LRPaperInputLayout reports a completed entry, a progress dialog is shown and the presenter is
 * asked to verify. Its callback either finishes the activity and hands the response to
 * LRAuthLoginManager, or dismisses the dialog and shows a toast.
 */
package com.mivaro.mobile.epa.logonrisk.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.mivaro.mobile.epa.kits.utils.ActivityLifeCycleUtil;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.kits.utils.ToastUtil;
import com.mivaro.mobile.epa.kits.view.ProgressViewDialog;
import com.mivaro.mobile.epa.logonrisk.R;
import com.mivaro.mobile.epa.logonrisk.contract.LRRiskVerifyContract;
import com.mivaro.mobile.epa.logonrisk.manager.LRAuthLoginManager;
import com.mivaro.mobile.epa.logonrisk.model.entity.LRBundleKey;
import com.mivaro.mobile.epa.logonrisk.model.entity.LRVerifyType;
import com.mivaro.mobile.epa.logonrisk.presenter.LRRiskIdentityVerifyPresenter;
import com.mivaro.mobile.epa.logonrisk.view.LRPaperInputLayout;

import org.json.JSONObject;

public class LRRiskVerifyPaperFragment extends LRAbstractFragment implements LRRiskVerifyContract.IVerifyIdentityView {
    private static final String TAG = "LRRiskVerifyPaperFragment";
    TextView inputTipTv;
    LRPaperInputLayout paperInputLayout;
    LRRiskIdentityVerifyPresenter presenter;
    String ticket;
    String type; // 证件类型
    String typeName; // 证件类型名称

    @Override
    protected int layoutResId() {
        return R.layout.authenticate_login_frag_risk_verify_paper;
    }

    @Override
    protected void initData() {
        super.initData();

        // Arguments are required here: a fragment created without them throws NullPointerException
        // on this line.
        type = getArguments().getString(LRBundleKey.PAPER_TYPE);
        typeName = LRVerifyType.getTypeName(type);
        // The ticket uses the literal key "TICKET", the same key the phone screen reads.
        ticket = getArguments().getString("TICKET");

        presenter = new LRRiskIdentityVerifyPresenter(this);
    }

    @Override
    protected void initView() {
        super.initView();

        setTitleText(R.string.authenticate_login_risk_paper_title);

        inputTipTv = view(R.id.paper_input_title_tv);
        paperInputLayout = view(R.id.paper_input_layout);

        // The prompt resource is formatted with the document type name looked up from type.
        inputTipTv.setText(String.format(getString(R.string.authenticate_login_risk_paper_input_tip), typeName));

        paperInputLayout.setOnCodeFinishListener(new LRPaperInputLayout.OnCodeFinishListener() {
            @Override
            public void onComplete(String content) {
                doVerify(content);
            }
        });

        // Runs 200 ms later. The context check skips it when the fragment has detached in that
        // time, because openKeyBoard needs a context to reach the input method service.
        paperInputLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) {
                    return;
                }
                openKeyBoard();
            }
        }, 200);
    }

    private void openKeyBoard() {
        paperInputLayout.getFirst().requestFocus();
        InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            LogUtils.e(TAG, "打开键盘");
            im.showSoftInput(paperInputLayout.getFirst(), 0);
        }
    }

    private void doVerify(String paper) {
        // The dialog stays up until one of the verify callbacks dismisses it.
        ProgressViewDialog.getInstance().showProgressDialog(getActivity());
        presenter.verifyPaper(ticket, paper);
    }

    @Override
    public void onVerifySucc(JSONObject respinfJo) {
        // Responses that arrive after the activity is destroyed or the fragment is detached are
        // dropped, leaving the dialog untouched.
        if(ActivityLifeCycleUtil.isActivityDestory(getActivity()) || isDetached()){
            return;
        }
        getActivity().finish();
        ProgressViewDialog.getInstance().dismissProgressDialog();
        LRAuthLoginManager.success(respinfJo);
    }

    @Override
    public void onVerifyFailed(String resultCode, String resultDesc) {
        if(ActivityLifeCycleUtil.isActivityDestory(getActivity()) || isDetached()){
            return;
        }
        ProgressViewDialog.getInstance().dismissProgressDialog();
        // An empty or null description falls back to a generic failure message.
        ToastUtil.showMessage(TextUtils.isEmpty(resultDesc) ? "验证失败" : resultDesc);
    }
}
