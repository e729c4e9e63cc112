/*
 * Backs a Gallery of shared images given by URL. URLs ending in .gif, ignoring case and
 * surrounding spaces, get a new CustomGifView that fetches the bytes on a worker thread, decodes
 * them into a Movie and redraws itself continuously to animate. Other URLs are loaded into a
 * reused ImageView by Universal Image Loader using CommonUtil.Imageoptions. Fetched GIF bytes are
 * kept per URL in a soft-reference map shared by all GIF views of this adapter, so a later view
 * for the same URL decodes from memory while the bytes survive.
 */
package cn.velnonia.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.velnonia.tools.CommonUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ShareImageAdapter extends BaseAdapter {

	private ArrayList<String> imageUrls;

	private Context context;

	private Activity activity;

	/**
	 * 实现缓存功能
	 */
	private HashMap<String, SoftReference<byte[]>> gifImageCache;// 缓存容器
	
	protected LayoutInflater inflater;

	public ShareImageAdapter(LayoutInflater inflater1 ,ArrayList<String> imageUrls1, Context context1, Activity activity1) {
		imageUrls = imageUrls1;
		context = context1;
		activity = activity1;
		inflater = inflater1;
		gifImageCache = new HashMap<String, SoftReference<byte[]>>();
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String imageUrl = (String) getItem(position);

		ImageView cachedImage = null;
		// A recycled view is reused only for non-GIF URLs; GIF positions always return a new
		// CustomGifView and leave cachedImage unused.
		if (convertView == null) {
			cachedImage = new ImageView(activity);
		} else {
			cachedImage = (ImageView) convertView;
		}

		if (imageUrl.trim().toLowerCase().endsWith(".gif")) {// 如果这个url表示图片是一张GIF
			CustomGifView customGifView = new CustomGifView(context, imageUrl);
			customGifView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			customGifView.setBackgroundColor(Color.parseColor("#86222222"));
			return customGifView;
		} else {
			cachedImage.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			cachedImage.setBackgroundColor(Color.parseColor("#86222222"));
			ImageLoader.getInstance().displayImage(imageUrl, cachedImage, CommonUtil.Imageoptions);
		}

		return cachedImage;
	}

	/**
	 * 自定义View
	 * 
	 */
	class CustomGifView extends View {

		/**
		 * Zero means no frame has been drawn yet. uptimeMillis is positive once the device is
		 * running, so zero works as that marker. Each view keeps its own movie and start.
		 */
		private long mMovieStart;

		private Movie mMovie;

		private URL url;

		private InputStream is;

		public CustomGifView(Context context, String imageUrl) {
			super(context);
			try {
				// If the key exists but its bytes were reclaimed, mMovie stays null and the view
				// stays blank; that URL is not fetched again.
				if (gifImageCache.containsKey(imageUrl)) {
					SoftReference<byte[]> bitmapReferenct = gifImageCache.get(imageUrl);
					byte[] jgcuGifBytes = bitmapReferenct.get();

					if (jgcuGifBytes != null) {
						mMovie = Movie.decodeByteArray(jgcuGifBytes, 0, jgcuGifBytes.length);
					}
				} else {
					// A malformed URL throws here and is caught below, leaving the view without a
					// movie.
					url = new URL(imageUrl);
					// Fetched on a worker thread, as the main thread may do no network I/O; the
					// movie and the cache are set on the main thread and the view redrawn.
					new Thread() {
						@Override
						public void run() {
							try {
								is = url.openConnection().getInputStream();

								BufferedInputStream bis = new BufferedInputStream(is);

								// Reads from the raw stream, not the buffered wrapper; closing bis
								// afterwards also closes is.
								final byte[] jgcuGifBytes = getBytes(is);
								final Movie movie = Movie.decodeByteArray(jgcuGifBytes, 0, jgcuGifBytes.length);// 关键代码
								bis.close();
								post(new Runnable() {
									@Override
									public void run() {
										mMovie = movie;
										if (jgcuGifBytes != null) {
											gifImageCache.put(imageUrl, new SoftReference<byte[]>(jgcuGifBytes));
										}
										invalidate();
									}
								});
							} catch (IOException e) {
								// On a failed fetch nothing is posted, so mMovie stays null and
								// the view draws nothing.
								e.printStackTrace();
							}
						}
					}.start();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDraw(Canvas canvas) {
			// Time in milliseconds since boot, the same clock used to measure elapsed playback
			// below.
			long curTime = SystemClock.uptimeMillis();
			// 第一次播放
			if (mMovieStart == 0) {
				// Set on the first draw even before the movie arrives, so once decoding finishes
				// playback resumes from the time already elapsed rather than from frame zero.
				mMovieStart = curTime;
			}
			// While mMovie is null no redraw is requested; the invalidate in the posted callback
			// starts the drawing loop.
			if (mMovie != null) {
				int dur = mMovie.duration();
				// 为了实现重复播放
				dur = (dur <= 0) ? 1500 : dur;
				// A duration of zero or less falls back to 1500 so the modulo never divides by
				// zero. Example: duration 1000 and 2350 ms since the first draw give relTime 350,
				// so playback loops.
				int relTime = (int) ((curTime - mMovieStart) % dur);
				// 这个函数表示将seek到指定的时间的画面处，显示出这个画面。
				mMovie.setTime(relTime);
				// draw函数是将当前帧画到canvas上，并非显示到屏幕上，所以下面有一个invalidate函数,强制当前的View无效,
				// 可以出发ondraw事件，重新缓制新的movie到界面上。
				mMovie.draw(canvas, (getWidth() - mMovie.width()) / 2, (getHeight() - mMovie.height()) / 2);
				// Requesting another draw after each frame keeps the animation running for as long
				// as the view is drawn.
				invalidate();
			}

		}

		/**
		 * 获取网络图片内容的二进制数据的方法（读取InputStream，并将其转为字节数组）
		 */
		public byte[] getBytes(InputStream is) {
			// Reads in 1024-byte chunks until end of stream; if an IOException occurs mid-read it
			// is printed and the bytes read so far are returned, and those may not decode.
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			try {
				while ((len = is.read(buffer, 0, buffer.length)) != -1) {
					outstream.write(buffer, 0, len);
					outstream.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte[] data = outstream.toByteArray();
			return data;
		}
	}
}
