/*
 * Clears the given BitmapCache each time a Volley image load returns a non-null bitmap. Responses
 * without a bitmap and all load errors do nothing.
 */
package com.ixlavik.intelligenceportal.view.elecsocialcard;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlavik.intelligenceportal.net.image.BitmapCache;

final class CacheClearListener implements ImageLoader.ImageListener {
	final BitmapCache self;
	
	CacheClearListener(BitmapCache c) {
		this.self = c;
	}
	
	public final void onErrorResponse(VolleyError de) {
		
	}

	public final void onResponse(ImageLoader.ImageContainer ic, boolean b) {
		if (ic.getBitmap() != null) {
			this.self.clearCache();
		}
	}
}
