/*
 * Shows a loading dialog with a spinning icon and an optional message over a transparent window
 * background, so only the layout's own content is visible. The message given at construction is
 * applied in onCreate, which runs during the first show. show starts the icon animation once the
 * views exist, and dismiss clears it.
 */
package com.ixlavik.intelligenceportal.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;

public final class TransparentProgressDialog extends AlertDialog
{
	private String message;
	TextView messageView;
	Context context;

	public TransparentProgressDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	public TransparentProgressDialog(Context context, String message)
	{
		super(context);
		this.context = context;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.progress_dialog);

		// Replaces the default dialog frame background, and it must come after setContentView in
		// onCreate so the window is already set up.
		getWindow().setBackgroundDrawableResource(R.drawable.transparent);

		messageView = (TextView) this.findViewById(R.id.progress_text);

		// Null or empty messages leave the layout's default text in place.
		if (message != null && !"".equals(message))
		{
			messageView.setText(message);
		}
	}

	@Override
	public void show()
	{
		try
		{

			// Calling super.show first triggers onCreate on the first show, so the icon view
			// exists for the lookup below.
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
