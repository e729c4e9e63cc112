package cn.zaltalor.sdk.wiiauth.authterm.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.zaltalor.sdk.wiiauth.R;

/** Step 5: the ID card on the terminal; submit sends the data, the bar shows how far it got. */
public class IdCardFragment extends Fragment {
    private ProgressBar progressBar;
    private View submitView;
    private View.OnClickListener submitListener;
    private CountDownTimer progressTimer;

    public static IdCardFragment newInstance() {
        return new IdCardFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_fragment_authterm_idcard, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.wa_idcard_progress);
        submitView = view.findViewById(R.id.wa_idcard_submit);
        submitView.setOnClickListener(submitListener);
        return view;
    }

    public void setSubmitListener(View.OnClickListener listener) {
        submitListener = listener;
        if (submitView != null) {
            submitView.setOnClickListener(listener);
        }
    }

    /** Moves the bar from start towards stop over duration, a step each period. */
    public void startProgress(final int start, final int stop, final long duration, long period) {
        stopProgress();
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(start);
        progressTimer = new CountDownTimer(duration, period) {
            @Override
            public void onTick(long left) {
                progressBar.setProgress(start + (int) ((stop - start) * (duration - left) / Math.max(1, duration)));
            }

            @Override
            public void onFinish() {
                progressBar.setProgress(stop);
            }
        }.start();
    }

    public void stopProgress() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }
}
