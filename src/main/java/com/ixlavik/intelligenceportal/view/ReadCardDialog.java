/*
 * Shows a modal loading dialog with a spinning icon and an optional message, built from the
 * card-reading layout. The message is stored at construction and applied in onCreate, which runs
 * during the first show. show then starts the icon animation, and dismiss clears it.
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

public final class ReadCardDialog extends AlertDialog
{
	private String message;
	TextView messageView;
	Context context;

	/**
	 * Leaves message null, so onCreate keeps the layout's own text.
	 */
	public ReadCardDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	public ReadCardDialog(Context context, String message)
	{
		super(context);
		this.context = context;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading_readcard);

		messageView = (TextView) this.findViewById(R.id.progress_text);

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

			// The icon lookup must follow super.show, because the content view is set only in
			// onCreate during the first show.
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
			// Stops the animation started in show; each later show loads a new one.
			imageView.clearAnimation();
		}
		catch (Exception e)
		{

		}
	}
}
