/*
 * Shows a modal loading dialog with a spinning icon, an optional message and a cancel control
 * whose click is passed to the caller's listener. The constructor only stores the message and
 * listener, and onCreate applies them when it runs during the first show. show starts the icon
 * animation once the window exists, and dismiss stops it.
 */
package com.ixlavik.intelligenceportal.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;

public final class LoadingCancelDialog extends AlertDialog
{
	private String message;
	TextView messageView;
	Context context;
	private TextView cancelView;
	private View.OnClickListener cancelListener;

	public LoadingCancelDialog(Context context, String message, View.OnClickListener cancelListener)
	{
		super(context);
		this.context = context;
		this.message = message;
		this.cancelListener = cancelListener;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading_cancel_dialog);

		messageView = (TextView) this.findViewById(R.id.progress_text);

		cancelView = (TextView) this.findViewById(R.id.textcancel);

		// A null or empty message keeps whatever text the layout defines.
		if (message != null && !"".equals(message))
		{
			messageView.setText(message);
		}

		// Clicking only runs the given listener; nothing in this class dismisses the dialog on
		// cancel.
		cancelView.setOnClickListener(cancelListener);
	}

	@Override
	public void show()
	{
		try
		{

			// super.show runs onCreate on the first call, so the icon view can only be looked up
			// after it.
			super.show();
			// 启动加载图标动画
			ImageView imageView = (ImageView) this.findViewById(R.id.progress_in);
			Animation loadingAnim = AnimationUtils.loadAnimation(context, R.anim.progress_in);
			loadingAnim.setFillAfter(false);
			loadingAnim.setInterpolator(new LinearInterpolator());
			imageView.startAnimation(loadingAnim);
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void dismiss()
	{
		try
		{
			super.dismiss();

			// 停止加载图标动画
			ImageView imageView = (ImageView) this.findViewById(R.id.progress_in);
			imageView.clearAnimation();
		}
		catch (Exception e)
		{

		}
	}
}
