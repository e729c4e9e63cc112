package com.galnovik.android.melridex.adapter.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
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
        return path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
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
