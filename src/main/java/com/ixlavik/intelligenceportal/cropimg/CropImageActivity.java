package com.ixlavik.intelligenceportal.cropimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixlavik.intelligenceportal.R;

/**
 * Crops an image file (extra "path"): shows it with the square CropImageHelper proposes (faces are
 * looked for first); "save" writes the square's part to a temp file and returns its path in extra "path".
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	CropImageHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		CropImageView view = (CropImageView) findViewById(R.id.crop_image);
		helper = new CropImageHelper(this, view, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 2001: a rotation is done; the square is proposed again on the new bitmap
				if (msg.what == 2001) {
					new Thread(new ImageUpdateTask(helper)).start();
				}
			}
		});
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		helper.bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"), options);
		if (helper.bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		view.setImageBitmapResetBase(helper.bitmap, true);
		findViewById(R.id.crop_save).setOnClickListener(this);
		findViewById(R.id.crop_discard).setOnClickListener(this);
		findViewById(R.id.crop_rotate).setOnClickListener(this);
		new Thread(new ImageUpdateTask(helper)).start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.crop_rotate) {
			helper.rotate(90F);
		} else if (id == R.id.crop_save && helper.selectedView != null) {
			Rect r = new Rect();
			helper.selectedView.cropRect.round(r);
			String path = CropImageHelper.saveTempBitmap(
					Bitmap.createBitmap(helper.bitmap, r.left, r.top, r.width(), r.height()));
			if (path != null) {
				setResult(RESULT_OK, new Intent().putExtra("path", path));
				finish();
			}
		} else if (id == R.id.crop_discard) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
