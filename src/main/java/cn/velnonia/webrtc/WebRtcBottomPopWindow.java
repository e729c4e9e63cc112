/*
 * Full-screen popup with a reconnect button and a cancel button over a translucent black backdrop.
 * The caller's listener handles reconnect. Cancel, or a touch anywhere on the root layout,
 * dismisses the popup. Both buttons are sized from the screen width rather than the layout.
 */
package cn.velnonia.webrtc;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.velnonia.workgroup.R;

import com.bytedance.applog.tracker.Tracker;

/**
 * 底部重连popwindow
 * 
 */
public class WebRtcBottomPopWindow extends PopupWindow{
	
	private Button btCancel;
	private Button btReconnect;
	private View view;
	
	@SuppressWarnings("deprecation")
	public WebRtcBottomPopWindow(Context context,View.OnClickListener itemsOnclick)
	{	
		
		view = LayoutInflater.from(context).inflate(R.layout.gp_mywebrtc_bottom_popwindow, null);
		btReconnect = (Button) view.findViewById(R.id.bt_reconnect_bottom_popwindow);
		btCancel = (Button) view.findViewById(R.id.bt_cancel_bottom_popwindow);
		btCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				WebRtcBottomPopWindow.this.dismiss();
			}
		});
		// The popup does not dismiss itself on reconnect; that is left to the caller's listener.
		btReconnect.setOnClickListener(itemsOnclick);
		
		//点击其他地方消失
		RelativeLayout rl=(RelativeLayout)view.findViewById(R.id.rl);
		rl.setOnTouchListener(new View.OnTouchListener() {
			
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						dismiss();
						// Returning true consumes the touch on the root layout, so touching the
						// backdrop only closes the popup.
						return true;
					}
				});
		//获取屏幕信息
		DisplayMetrics dm=context.getResources().getDisplayMetrics();
		int screenWidth=dm.widthPixels;
		int screenHeight=dm.heightPixels;
		//计算Button尺寸
		ViewGroup.LayoutParams layoutParam = btCancel.getLayoutParams();
		// 80% of screen width by 15% of screen width. For example, a 1080 px wide screen gives
		// 864×162 px buttons.
		layoutParam.width = (int) (screenWidth * 0.8);
		layoutParam.height = (int) (screenWidth * 0.15);
		btCancel.setLayoutParams(layoutParam);
		ViewGroup.LayoutParams layoutParam2 = btReconnect.getLayoutParams();
		// The reconnect button copies the cancel button's computed size so both match.
		layoutParam2.width = layoutParam.width;
		layoutParam2.height = layoutParam.height;
		btReconnect.setLayoutParams(layoutParam2);
	    //设置弹窗内容视图
	    this.setContentView(this.view);
	    //设置弹窗宽度和高度
	    this.setWidth(screenWidth);
	    // The window covers the whole screen, so the backdrop colour fills everything behind the
	    // buttons.
	    this.setHeight(screenHeight);
	    //设置可以获取焦点
	    this.setFocusable(true);
	    /* 设置弹出窗体动画效果 */  
	    this.setAnimationStyle(android.R.style.Animation);
        /*//设置弹出窗体背景*/  
		this.setBackgroundDrawable(new ColorDrawable(0xC0000000));
	}
}
