package cn.velnonia.tools;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The SMS button's countdown: shows the seconds left on the button, then gives the button back its
 * text and enables it again.
 */
public class MinituteUtils extends CountDownTimer {

    private final TextView button;

    public MinituteUtils(long millisInFuture, long countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        button.setText("重新获取");
        button.setEnabled(true);
    }
}
