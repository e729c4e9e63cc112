/*
 * Shows one remote image per URL, loading each through the application's shared Volley
 * ImageLoader. The constructor inflates one page per URL plus one trailing page from a second
 * layout, and getView hands out these stored pages by position instead of inflating new ones. Each
 * bind tags the image with its URL and waits for the next layout pass to load it, so a page
 * rebound in between is skipped.
 */
package com.ixlavik.intelligenceportal.adapter2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;

import java.util.ArrayList;
import java.util.List;

public final class GalleryAdapter extends BaseAdapter {
    /**
     * Screen size in pixels, read once in the constructor and passed as the maximum width and
     * height of every image request.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Built once in the constructor: index i holds the page for URL i, and the last entry is the
     * extra page from the second layout.
     */
    private List<View> pageViews;
    private List<String> imageUrls = new ArrayList();
    private Context context;
    ImageLoader imageLoader;

    public GalleryAdapter(Context context1, List<String> imageUrls1) {
        WindowManager wm = (WindowManager) context1.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        this.imageUrls = imageUrls1;
        this.context = context1;
        imageLoader = IpApplication.getInstance().getDefaultImageLoader();
        pageViews = new ArrayList<>();
        for (int i = 0; i < imageUrls1.size(); i++) {
            pageViews.add(LayoutInflater.from(context).inflate(R.layout.gallery_item,
                    null));
        }
        pageViews.add(LayoutInflater.from(context).inflate(R.layout.health_item_confirm, null));
    }

    public int getCount() {
        return this.imageUrls.size();
    }

    public long getItemId(int i) {
        return 0L;
    }

    public Object getItem(int i) {
        return null;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null convertView takes the pre-built page for this position, and the holder is created
        // once per page and kept in its tag.
        if (view == null) {
            view = pageViews.get(i);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.imageView = (ImageView) view.findViewById(R.id.pic);
        final String url = imageUrls.get(i);
        final ImageView imageView = viewHolder.imageView;
        // The URL is stored on the image under the pic key, so the deferred listener can check
        // that this view still shows the same URL when layout happens.
        imageView.setTag(R.id.pic, url);
        // A reused page gets a new listener on each bind, and older listeners find a different URL
        // in the tag and return without loading.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so each registration triggers at most one
                // load, and only if the page is still bound to this URL.
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (!url.equals(imageView.getTag(R.id.pic))) {
                    return;
                }
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
                        R.drawable.banner, R.drawable.banner);
                imageLoader.get(url, listener, screenWidth, screenHeight);
            }
        });
        return view;
    }

    public final class ViewHolder {
        ImageView imageView;
    }
}
