/*
 * Builds banner pages from a list of JSON items, one GifImageView per page, filling each from a
 * local file path or, if there is none, from a network path. For network images it shows the
 * placeholder, tags the view with the URL, then tries the ImageManager memory cache, the on-disk
 * GIF folder and the shared bitmap cache in turn. A hit is posted to the main thread, and a miss
 * is downloaded by the ImageManager worker for GIFs or by Volley otherwise. Results reach the view
 * through BannerImageCallback, and clicks go to MynjViewPage as page positions.
 */
package com.ixlavik.intelligenceportal.components.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.net.CacheManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public final class BannerPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Each item may carry "key_image_filepath" (a local file) and "key_image_netpath" (a URL);
     * optString turns a missing key into an empty string.
     */
    private List<JSONObject> items = new ArrayList<JSONObject>();
    /**
     * Drawable resource shown while loading or after a failed decode; -1 means none, and the
     * places that check it then leave the view as it is.
     */
    public int placeholderResId = -1;

    public BannerPagerAdapter(Context context, List<JSONObject> items) {
        try {
            this.context = context;
            // The caller's list is kept by reference, so the adapter reads that same list.
            this.items = items;
        } catch (Exception e) {
            e.printStackTrace();
        }

        new StringBuilder("------ViewPageAdapter----init()---").append(this.items.size());
    }

    @Override
    public int getCount() {
        new StringBuilder("---ViewPageAdapter----getCount()---------").append(this.items.size());
        // An empty list still yields one page, so the pager shows a single empty view;
        // instantiateItem loads nothing for it and its clicks are not reported.
        if (items.size() == 0) {
            return 1;
        }

        return this.items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final GifImageView view = new GifImageView(context);

        try {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            view.setLayoutParams(layoutParams);

            view.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            new StringBuilder("------MynjPageAdapter--------onClick----").append(container).append("||").append(container instanceof MynjViewPage).append("||").append(position);
                            // The position is the page index captured when the page was created;
                            // the empty-list page and containers other than MynjViewPage report no
                            // click.
                            if (container instanceof MynjViewPage && items != null && items.size() > 0) {
                                ((MynjViewPage) container).performItemClick(position);
                            }
                        }
                    });
            view.setScaleType(ImageView.ScaleType.FIT_XY);

            try {
                if (this.items.size() != 0) {
                    String filePath = items.get(position).optString("key_image_filepath");
                    new StringBuilder("----ViewPageAdapter--updatedrawable-------").append(position).append("||").append(filePath);
                    // With no local path the network path is used.
                    if (filePath == null || filePath.equals("")) {
                        String netpath = items.get(position).optString("key_image_netpath");

                        if (this.placeholderResId != -1) {
                            view.setImageDrawable(context.getResources().getDrawable(placeholderResId));
                        }

                        if (netpath != null && !netpath.equals("")) {
                            // The tag records which URL this view is waiting for;
                            // BannerImageCallback compares against it before setting the drawable.
                            view.setTag(netpath);

                            ImageManager manager = ImageManager.getInstance();
                            ImageManager.ImageCallback callback = new BannerImageCallback(this, view);

                            Drawable drawable = null;

                            // The cache key is the last path segment, e.g. ".../img/top.gif" gives
                            // "top.gif", so two URLs ending in the same name share one entry.
                            String fileName = ImageManager.getFileName(netpath);
                            // The cached value is a SoftReference the garbage collector may clear,
                            // so both the entry and its referent are checked.
                            if (manager.memoryCache.get(fileName) != null && manager.memoryCache.get(fileName).get() != null) {
                                drawable = manager.memoryCache.get(fileName).get();
                            } else {
                                // GIFs are looked up only in the GIF folder on disk, other images
                                // in CacheManager's bitmap cache; a bitmap hit is also stored in
                                // the memory cache.
                                if (netpath.endsWith(".gif")) {
                                    drawable = ImageManager.loadGif(netpath);
                                } else {
                                    Bitmap bitmap = CacheManager.getBitmapCacheInstance().getBitmap(netpath);
                                    if (bitmap != null) {
                                        drawable = new BitmapDrawable(IpApplication.getInstance().getResources(), bitmap);

                                        manager.memoryCache.put(fileName, new SoftReference<Drawable>(drawable));
                                    }
                                }
                            }

                            if (drawable != null) {
                                // A ready drawable is still posted rather than set directly, so it
                                // arrives on the main thread after this method has added the view
                                // and passes the same tag check as a download.
                                manager.mainHandler.post(new ImageReadyRunnable(manager, callback, netpath, drawable));
                            } else {
                                if (netpath == null || netpath.equals("")) {
                                } else if (netpath.endsWith(".gif")) {
                                    // GIF misses are downloaded by the ImageManager worker thread;
                                    // other images go to Volley's ImageLoader, whose listener also
                                    // fills the memory cache.
                                    manager.enqueue(netpath, callback);
                                } else {
                                    manager.imageLoader.get(netpath, new VolleyImageListener(manager, netpath, callback));
                                }
                            }
                        }
                    } else {
                        if (filePath.endsWith(".gif")) {
                            try {
                                GifDrawable gifDrawable = new GifDrawable(filePath);

                                new StringBuilder("----ViewPageAdapter--drawable-------").append(position).append("||").append(gifDrawable);

                                view.setImageDrawable(gifDrawable);
                            } catch (Exception e) {
                                // A local GIF that fails to decode is deleted and the placeholder
                                // is shown instead.
                                e.printStackTrace();
                                File picFile = new File(filePath);
                                picFile.delete();
                                view.setImageDrawable(context.getResources().getDrawable(
                                        placeholderResId));
                            }
                        } else {
                            // This constructor decodes the file; a failed decode leaves no bitmap,
                            // so getIntrinsicWidth returns -1, which is how an unreadable file is
                            // detected before it is deleted.
                            Drawable drawable = new BitmapDrawable(context.getResources(), filePath);

                            new StringBuilder("----ViewPageAdapter--drawable-------").append(position).append("||").append(drawable);

                            if (drawable.getIntrinsicWidth() != -1) {
                                view.setImageDrawable(drawable);
                            } else {
                                File picFile = new File(filePath);
                                picFile.delete();
                                if (this.placeholderResId != -1) {
                                    view.setImageDrawable(context.getResources().getDrawable(placeholderResId));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while choosing or loading the image falls back to the placeholder,
                // and the view is still added to the container.
                if (this.placeholderResId != -1) {
                    view.setImageDrawable(context.getResources().getDrawable(placeholderResId));
                }
                new StringBuilder("----ViewPageAdapter--updatedrawable----error---").append(e.getMessage());
                e.printStackTrace();
            }

            container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
        // The object is the same view that instantiateItem added and returned.
        container.removeView((View) object);
    }
}
