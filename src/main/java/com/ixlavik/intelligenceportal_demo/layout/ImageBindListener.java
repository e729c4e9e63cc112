/*
 * Volley image callback for a single ImageView. When a bitmap arrives, it makes the view visible,
 * sets the bitmap after BitmapHelper transforms it for the binder's activity, and clears the
 * background. Errors leave the view as it was.
 */
package com.ixlavik.intelligenceportal_demo.layout;

import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlavik.intelligenceportal.utils.BitmapHelper;

final class ImageBindListener
  implements ImageLoader.ImageListener
{
  final ImageView targetView;

  final TemplateBinder binder;

  ImageBindListener(TemplateBinder templateBinder, ImageView imageView)
  {
    this.binder = templateBinder;
    this.targetView = imageView;
  }

  @Override
  public final void onErrorResponse(VolleyError error)
  {
  }

  @Override
  public final void onResponse(ImageLoader.ImageContainer container, boolean isImmediate)
  {
    // Volley can call back early with no bitmap while the request is still running, so only a
    // non-null bitmap is applied.
    if (container.getBitmap() != null)
    {
      this.targetView.setVisibility(View.VISIBLE);
      this.targetView.setImageBitmap(BitmapHelper.getInstance(this.binder.activity).transform(container.getBitmap()));
      this.targetView.setBackgroundDrawable(null);
    }
  }
}
