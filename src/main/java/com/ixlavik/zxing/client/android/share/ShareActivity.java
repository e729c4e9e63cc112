package com.ixlavik.zxing.client.android.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shares by QR code: shows the clipboard's text as a code another phone can scan.
 */
public final class ShareActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		setContentView(image);
		CharSequence text = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).getText();
		if (text == null || text.length() == 0) {
			finish();
			return;
		}
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text.toString(), BarcodeFormat.QR_CODE, 400, 400);
			Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
			for (int y = 0; y < matrix.getHeight(); y++) {
				for (int x = 0; x < matrix.getWidth(); x++) {
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			image.setImageBitmap(bitmap);
		} catch (WriterException e) {
			finish();
		}
	}
}
