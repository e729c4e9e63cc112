/*
 * A bottom action sheet offering two video quality choices, standard and clear, plus a cancel row.
 * The constructor inflates the sheet and sends all three row clicks to the caller's listener. It
 * also places the dialog at the bottom of the screen. onClick dismisses the sheet and marks the
 * chosen option with its icon and a "selected" suffix, leaving the other unmarked. Choosing cancel
 * changes nothing.
 */
package cn.velnonia.webrtc;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velnonia.tools.ScreenDisplayMetrics;
import cn.velnonia.workgroup.R;

public class MyCaptureSelectActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_cancel;

	private ScrollView sLayout_content;
	private LinearLayout lLayout_content;

	private RelativeLayout rlMedia,rlHigh,rlCancel;
	private ImageView ivMedia,ivHigh;
	private TextView tvMedia,tvHigh;
	private Display display;

	public MyCaptureSelectActionSheetDialog(Context context, View.OnClickListener listener) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.gp_capture_select_layout, null);
		// A minimum width equal to the screen width makes the sheet span the full width.
		view.setMinimumWidth(ScreenDisplayMetrics.getScreenWidth(context));
		rlMedia = (RelativeLayout) view.findViewById(R.id.rl_media);
		rlMedia.setOnClickListener(listener);
		rlHigh = (RelativeLayout) view.findViewById(R.id.rl_high);
		rlHigh.setOnClickListener(listener);
		rlCancel = (RelativeLayout) view.findViewById(R.id.rl_cancel);
		rlCancel.setOnClickListener(listener);
		ivMedia = (ImageView) view.findViewById(R.id.iv_media);
		ivHigh = (ImageView) view.findViewById(R.id.iv_high);
		tvMedia = (TextView) view.findViewById(R.id.tv_media);
		tvHigh = (TextView) view.findViewById(R.id.tv_high);
		dialog = new Dialog(context, R.style.gp_ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// With bottom gravity, zero offsets put the sheet flush against the bottom edge.
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		// Touching outside the sheet closes it.
		dialog.setCanceledOnTouchOutside(true);
	}

	public void show() {
		dialog.show();
	}
	public void onClick(View view){
		dialog.dismiss();
		int i = view.getId();
		// Both the standard and the clear options run at 30 fps; they differ only in bitrate, 1000
		// kbps versus 1500 kbps.
		if(i == R.id.rl_media){
			ivMedia.setVisibility(View.VISIBLE);
			ivHigh.setVisibility(View.INVISIBLE);
			tvMedia.setText("标准 30fps 1000kbps (已选择)");
			tvHigh.setText("清晰 30fps 1500kbps");
		}else if(i == R.id.rl_high){
			ivMedia.setVisibility(View.INVISIBLE);
			ivHigh.setVisibility(View.VISIBLE);
			tvMedia.setText("标准 30fps 1000kbps");
			tvHigh.setText("清晰 30fps 1500kbps (已选择)");
		}else if(i == R.id.rl_cancel){
			dialog.dismiss();
		}
	}
}
