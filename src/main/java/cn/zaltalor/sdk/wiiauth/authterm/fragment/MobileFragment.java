package cn.zaltalor.sdk.wiiauth.authterm.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.authterm.AuthTermActivity;

/** Step 4: the mobile number and its verification code. */
public class MobileFragment extends Fragment {
    private EditText mobileView;
    private EditText codeView;

    public static MobileFragment newInstance() {
        return new MobileFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_fragment_authterm_mobile, container, false);
        mobileView = (EditText) view.findViewById(R.id.wa_mobile_input);
        codeView = (EditText) view.findViewById(R.id.wa_mobile_code);
        view.findViewById(R.id.wa_mobile_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getMobile().matches("1\\d{10}")) {
                    mobileView.setError(getString(R.string.authterm_mobile_invalid));
                } else {
                    ((AuthTermActivity) getActivity()).onMobileConfirmed();
                }
            }
        });
        return view;
    }

    public String getMobile() {
        return mobileView == null ? "" : mobileView.getText().toString().trim();
    }

    public String getIdentifyCode() {
        return codeView == null ? "" : codeView.getText().toString().trim();
    }
}
