/*
 * Countdown timer that shows the remaining whole seconds in a progress dialog's login-wait message
 * on each tick, then switches it to a login-timeout message.
 */
package cn.velnonia.tools;

import android.app.ProgressDialog;
import android.os.CountDownTimer;

public class CountUtil extends CountDownTimer {
	ProgressDialog process;
	
	public CountUtil(long millisInFuture, long countDownInterval,ProgressDialog process) {
		super(millisInFuture, countDownInterval);
		this.process=process;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		process.setMessage("正在登录，请稍等......"+millisUntilFinished/1000);
	}

	@Override
	public void onFinish() {
		if (process!=null) {
			process.setMessage("由于网络原因,登陆超时,请退出稍后重试");
		}
	}
}
