/*
 * Makes an image cell square once its width is known.
 */
package cn.velnonia.custom.adapter;

import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TableRow;

class ImageSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final SharesAdapter adapter;
	final ImageView imgView;

	ImageSizeListener(SharesAdapter adapter, ImageView imgView) {
		this.adapter = adapter;
		this.imgView = imgView;
	}

	public void onGlobalLayout() {
		// The listener detaches itself first; otherwise the layout change made below would trigger
		// it again on every layout pass.
		imgView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		// The measured width is used for both dimensions, so a width of 120 gives a 120 by 120
		// cell.
		TableRow.LayoutParams param = new TableRow.LayoutParams(
				imgView.getMeasuredWidth(), imgView.getMeasuredWidth());
		imgView.setLayoutParams(param);
		// Padding of 6 is applied on the left and bottom only.
		imgView.setPadding(6, 0, 0, 6);
	}
}
