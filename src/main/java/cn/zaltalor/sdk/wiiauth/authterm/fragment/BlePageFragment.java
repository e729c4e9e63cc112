package cn.zaltalor.sdk.wiiauth.authterm.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;

/** Step 1: finding and connecting the auth terminal; finishStep marks it done. */
public class BlePageFragment extends Fragment {
    private TextView stateView;
    private boolean finished;

    public static BlePageFragment newInstance() {
        return new BlePageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_fragment_authterm_ble, container, false);
        stateView = (TextView) view.findViewById(R.id.wa_ble_state);
        show();
        return view;
    }

    public void finishStep() {
        finished = true;
        show();
    }

    private void show() {
        if (stateView != null) {
            stateView.setText(finished ? R.string.authterm_ble_connected : R.string.authterm_ble_searching);
        }
    }
}
