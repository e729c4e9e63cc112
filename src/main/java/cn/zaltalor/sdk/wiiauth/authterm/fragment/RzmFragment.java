package cn.zaltalor.sdk.wiiauth.authterm.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.authterm.AuthTermActivity;

/** Step 3: the user's authentication code (rzm). */
public class RzmFragment extends Fragment {
    private EditText rzmView;

    public static RzmFragment newInstance() {
        return new RzmFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_fragment_authterm_rzm, container, false);
        rzmView = (EditText) view.findViewById(R.id.wa_rzm_input);
        view.findViewById(R.id.wa_rzm_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(getRzm())) {
                    rzmView.setError(getString(R.string.authterm_rzm_empty));
                } else {
                    ((AuthTermActivity) getActivity()).onRzmConfirmed();
                }
            }
        });
        return view;
    }

    public String getRzm() {
        return rzmView == null ? "" : rzmView.getText().toString().trim();
    }
}
