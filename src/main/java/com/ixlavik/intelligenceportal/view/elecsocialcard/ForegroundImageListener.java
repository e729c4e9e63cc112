/*
 * Receives a Volley image result and, when it carries a bitmap, stores it as the renderer's
 * foreground and asks the card view to redraw through postInvalidate. Load errors are ignored.
 */
package com.ixlavik.intelligenceportal.view.elecsocialcard;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

final class ForegroundImageListener implements ImageLoader.ImageListener {
	final CardRenderer self;
	
	ForegroundImageListener(CardRenderer cp) {
		this.self = cp;
	}
	
	public final void onErrorResponse(VolleyError de) {
		
	}

	public final void onResponse(ImageLoader.ImageContainer ic, boolean b) {
		Bitmap bm = ic.getBitmap();
		// A null bitmap, which Volley can deliver before the image arrives, leaves the current
		// foreground in place.
		if (bm != null) {
			this.self.foregroundBitmap = bm;
			if (this.self.cardView != null) {
				this.self.cardView.postInvalidate();
			}
		}
	}
}
