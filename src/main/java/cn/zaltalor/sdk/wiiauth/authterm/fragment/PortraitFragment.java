package cn.zaltalor.sdk.wiiauth.authterm.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.authterm.AuthTermActivity;

/** Step 2: the portrait; its button starts the face capture of the screen. */
public class PortraitFragment extends Fragment {
    private TextView stateView;

    public static PortraitFragment newInstance() {
        return new PortraitFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_fragment_authterm_portrait, container, false);
        stateView = (TextView) view.findViewById(R.id.wa_portrait_state);
        view.findViewById(R.id.wa_portrait_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AuthTermActivity) getActivity()).startFaceCapture();
            }
        });
        return view;
    }

    public void onCaptureSuccess() {
        if (stateView != null) {
            stateView.setText(R.string.authterm_portrait_ok);
        }
    }

    public void onCaptureFail() {
        if (stateView != null) {
            stateView.setText(R.string.authterm_portrait_fail);
        }
    }
}
