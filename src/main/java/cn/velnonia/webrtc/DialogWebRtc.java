/*
 * A message dialog with a confirm button and an optional cancel button, sized from the screen
 * width. The constructor only stores its settings; onCreate calls init, which inflates the layout,
 * applies them and sizes the window. Button clicks go through the inner listener to the
 * ClickListenerInterface passed to setClickListener. That listener must be set before either
 * button is pressed.
 */
package cn.velnonia.webrtc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velnonia.workgroup.R;

import com.bytedance.applog.tracker.Tracker;

public class DialogWebRtc extends Dialog {
	
	private Context context;
	private Button btEnsure,btCancel;
	private LinearLayout ll;
	private TextView tvText,tvLine,tvRemind;
	private String text ;
	private boolean showCancel;
	/**
	 * When true, init relabels the two buttons with the ascending and descending sort labels.
	 */
	private boolean isSeqcontrol;
	private ViewGroup.LayoutParams mParams ;
	private ClickListenerInterface clickListenerInterface;
	public interface ClickListenerInterface {
		void Ensure();
		void Cancel();
	}

	public DialogWebRtc(Context context, String text, boolean showCancel,boolean seqcontrol) {
		super(context, R.style.gp_dialog);
		this.context = context;
		this.text = text;
		this.showCancel = showCancel;
		this.isSeqcontrol = seqcontrol;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	public void init(){
		View view = LayoutInflater.from(context).inflate(R.layout.gp_mywebrtc_member_dialog, null);
		setContentView(view);

		tvText = (TextView) view.findViewById(R.id.textView1);
		tvText.setText(text);
		tvRemind = (TextView)view.findViewById(R.id.tv_remind);
		btEnsure = (Button)view.findViewById(R.id.bt_ensure);
		btEnsure.setOnClickListener(new clickListener());
		btCancel = (Button)view.findViewById(R.id.bt_cancel);
		btCancel.setOnClickListener(new clickListener());
		tvLine = (TextView)view.findViewById(R.id.line);
		ll = (LinearLayout) view.findViewById(R.id.ll);
		if(isSeqcontrol) {
			btEnsure.setText("升序");
			btCancel.setText("降序");
		}
		Window dialogWindow = getWindow();
		DisplayMetrics dm = new DisplayMetrics();
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int mLayoutHeight = 0;

		// mParams is reused for three views, and each view's height is added to mLayoutHeight. The
		// window is then sized to fit the three rows exactly.
		mParams=tvRemind.getLayoutParams();
		mParams.width =(int) (screenWidth *0.8);
		mParams.height =(int) (screenWidth *0.1);
		tvRemind.setLayoutParams(mParams);
		mLayoutHeight = mLayoutHeight+mParams.height;

		mParams = tvText.getLayoutParams();
		mParams.width =(int) (screenWidth *0.8);
		mParams.height=(int) (screenWidth *0.2);
		tvText.setLayoutParams(mParams);
		mLayoutHeight = mLayoutHeight+mParams.height;

		mParams = ll.getLayoutParams();
		mParams.width =(int) (screenWidth *0.8);
		mParams.height=(int) (screenWidth *0.1);
		ll.setLayoutParams(mParams);
		mLayoutHeight = mLayoutHeight +mParams.height;

		// With a single button, the divider and the cancel button are hidden, and confirm takes
		// the background for a lone button.
		if(!showCancel){
			tvLine.setVisibility(View.GONE);
			btCancel.setOnClickListener(null);
			btCancel.setVisibility(View.GONE);
			btEnsure.setBackgroundResource(R.drawable.gp_webrtc_dialog_bt);
		}

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (screenWidth *0.8);
		// At screenWidth 1080 and density 3, the rows are 108 + 216 + 108 = 432, and 1 dp adds 3,
		// giving a height of 435 and a width of 864.
		lp.height = mLayoutHeight+dip2px(context,1);
		dialogWindow.setAttributes(lp);

	}

	/**
	 * Adding 0.5 before truncating rounds positive results to the nearest pixel: 1 dp at density
	 * 2.625 is 3.125, which becomes 3.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	public void setClickListener(ClickListenerInterface clickListenerInterface){
		this.clickListenerInterface = clickListenerInterface;
	}
	
	class clickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			Tracker.onClick(view);
			// Both buttons share this listener class, so the view id decides which callback runs.
			int i = view.getId();
			if(i == R.id.bt_ensure){
				clickListenerInterface.Ensure();
			}else if(i == R.id.bt_cancel){
				clickListenerInterface.Cancel();
			}
		}
	}
}
