package com.galnovik.android.melridex.adapter.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.model.Details;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The pictures of the detail screen, one zoomable page each: the downloaded file when there is
 * one, else its thumbnail, else the placeholder.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<Details> pics;
    private PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener;

    public ImagePagerAdapter(Context context, List<Details> pics) {
        this.context = context;
        this.pics = pics;
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        this.onPhotoTapListener = listener;
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView view = new PhotoView(context);
        Details d = pics.get(position);
        Bitmap bitmap = decode(d.getObjectPath());
        if (bitmap == null) {
            bitmap = decode(d.getThumbnail());
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(R.drawable.ls_img_default);
        }
        if (onPhotoTapListener != null) {
            view.setOnPhotoTapListener(onPhotoTapListener);
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    private static Bitmap decode(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int max = Math.max(dm.widthPixels, dm.heightPixels);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= max) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
