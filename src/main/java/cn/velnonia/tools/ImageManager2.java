/*
 * Loads images into ImageViews through a singleton that checks a memory LruCache first, then a
 * local file or a DiskLruCache, then the network, all on one background HandlerThread. Callers tag
 * each view with its URL and push an ImageRef onto a LIFO stack. sendRequest hands one ref at a
 * time to the worker handler and records it in a FIFO so the reply can be matched. The worker
 * decodes and caches the bitmap, writes a JPEG copy to storage and posts it back to a handler on
 * the creating thread. That handler applies it only if the view's tag still matches, then marks
 * the loader idle and starts the next request.
 */
package cn.velnonia.tools;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import cn.velnonia.app.GpApplication;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.blueware.agent.android.instrumentation.HttpInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class ImageManager2 {
	/**
	 * Name of the subdirectory that DiskLruCache.getDiskCacheDir resolves for the disk cache.
	 */
	private static final String DISK_CACHE_SUBDIR = "thumbnails";
	/**
	 * Disk cache limit of 20 MB, that is 20,971,520 bytes.
	 */
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20;
	private static ImageManager2 imageManager;
	public LruCache<String, Bitmap> mMemoryCache;
	public DiskLruCache mDiskCache;

	private static final int MSG_REQUEST = 1;
	private static final int MSG_REPLY = 2;
	private static final int MSG_STOP = 3;

	/**
	 * Pending requests, popped newest first so the most recently requested view loads before older
	 * ones.
	 */
	private Stack<ImageRef> mImageQueue = new Stack<ImageRef>();
	/**
	 * Requests already sent to the worker, in send order; the reply handler removes the head,
	 * which matches because only one request is in flight at a time.
	 */
	Queue<ImageRef> mRequestQueue = new LinkedList<ImageRef>();
	Handler mImageLoaderHandler;
	/**
	 * True when no request is in flight; sendRequest clears it and the reply handler sets it
	 * again.
	 */
	boolean mImageLoaderIdle = true;
	/**
	 * Read by the reply handler to choose a fade-in; the worker sets it after a network load or a
	 * local thumbnail, and the reply handler resets it after each applied bitmap.
	 */
	boolean isFromNet = true;

	@SuppressWarnings("deprecation")
	private ImageManager2(Context context) {
		final int memoryClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		// Caps the memory class at 32 MB before taking an eighth, so a 64 MB device gets 32 * 1024
		// * 1024 / 8 = 4,194,304 bytes of memory cache.
		final int memClass = (memoryClass > 32) ? 32 : memoryClass;
		int cachesize = 1024 * 1024 * memClass / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cachesize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measures entries in bytes so the LruCache limit above is a byte budget rather
				// than an entry count.
				return value.getRowBytes() * value.getHeight();
			}
		};

		File diskCacheDir = DiskLruCache.getDiskCacheDir(context,
		        DISK_CACHE_SUBDIR);
		mDiskCache = DiskLruCache.openCache(context, diskCacheDir,
		        DISK_CACHE_SIZE);

	}
	
	/**
	 * Returns a new list holding the strings that do not contain "default", in their original
	 * order; the input list is not changed.
	 */
	public static ArrayList<String> getIntentArrayList(
			ArrayList<String> arrays) {
		ArrayList<String> tmpkArrayList = new ArrayList<String>();
		for (String str : arrays) {
			if (!str.contains("default")) {
				tmpkArrayList.add(str);
			}
		}
		return tmpkArrayList;
	}


	/**
	 * The passed context is ignored; the instance is built from the application context, and the
	 * reply handler binds to the looper of the thread that first calls this.
	 */
	public static ImageManager2 from(Context context) {
		// The main-thread check makes the Handler created without a looper in the field
		// initializer attach to the UI looper.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException(
			        "Cannot instantiate outside UI thread.");
		}

		if (imageManager == null) {
			imageManager = new ImageManager2(GpApplication.getInstance().context);
		}

		return imageManager;
	}

	/**
	 * Shows the full-size image for url, keyed in the memory cache by the URL alone.
	 */
	public void displayImage(ImageView imageView, String url, int default_pic) {
		
		if (imageView == null) {
			return;
		}
		// A view whose tag already equals url is left alone, so repeated binds of the same URL
		// queue nothing new.
		if (imageView.getTag() != null && imageView.getTag().toString().equals(url)) {
			return;
		}
		if (default_pic >= 0 && imageView.getBackground() == null) {
			imageView.setBackgroundResource(default_pic);
		}
		if (url == null || url.equals("")) {
			return;
		}

		// The tag is set before loading so the reply handler can drop results for a view that has
		// since been bound to another URL.
		imageView.setTag(url);
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			setImageBitmap(imageView, bitmap, false);
			return;
		}else{
		// A URL with no '.' yields no file path, and then nothing is queued and only the default
		// background remains.
		String filePath = urlToFilePath(url);
		if (filePath != null) {
				queueImage(new ImageRef(imageView, url, filePath, default_pic));
				return;
			}
		}
		return;
	}

	/**
	 * Shows a thumbnail of width x height; the cache key is the URL with both numbers appended,
	 * e.g. "a.png", 100 and 50 give "a.png10050".
	 */
	public void displayImage(ImageView imageView, String url, int default_pic,
	        int width, int height) {
		if (imageView == null) {
			return;
		}
		if (default_pic >= 0) {
			if (imageView.getBackground() == null) {
				imageView.setBackgroundResource(default_pic);
			}
			// Clears any earlier image so a recycled view shows only the default background while
			// loading.
			imageView.setImageDrawable(null);

		}
		if (url == null || url.equals("")) {
			return;
		}

		imageView.setTag(url);
		Bitmap bitmap = mMemoryCache.get(url + width + height);
		if (bitmap != null) {
			setImageBitmap(imageView, bitmap, false);
			return;
		} else {
			String filePath = urlToFilePath(url);
			if (filePath != null) {
				queueImage(new ImageRef(imageView, url, filePath, default_pic,
				        width, height));
				return;
			}
		}
		return;
	}

	/**
	 * Same as the sized displayImage but without a default background and with resId 0.
	 */
	public void displayImage2(ImageView imageView, String url, int width,
	        int height) {
		if (imageView == null) {
			return;
		}
		if (url == null || url.equals("")) {
			return;
		}

		imageView.setTag(url);
		Bitmap bitmap = mMemoryCache.get(url + width + height);
		if (bitmap != null) {
			setImageBitmap(imageView, bitmap, false);
			return;
		} else {
			String filePath = urlToFilePath(url);
			if (filePath != null) {
				queueImage(new ImageRef(imageView, url, filePath, 0, width,
				        height));
				return;
			}
		}
		return;
	}

	private String SdPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	private String zssqPath = "workgroup" + File.separator;
	
	private String dirPath = "";
	/**
	 * Sets dirPath to "workgroup/anyPhotoImages" and creates that directory through FileUtils if
	 * it does not exist yet.
	 */
	private void createDir() {
		dirPath = zssqPath + "anyPhotoImages";
		if (!FileUtils.isDirExist(dirPath)) {
			FileUtils.createSDDirs(dirPath);
		}
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG under "workgroup/anyPhotoImages", on the SD card
	 * when FileUtils reports one and under FileUtils.dataRoot otherwise; any exception is
	 * swallowed and both streams are closed in finally.
	 */
	private void outStreamToSDCard(Bitmap mBitmap, String filePath) {
		FileOutputStream fOut = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] byteArray = baos.toByteArray();
			File mfile = null;
			if (FileUtils.hasSdcard()) {
				// An existing file is reused and overwritten; otherwise the directory and file are
				// created first.
				if (FileUtils.isFileExist(filePath, zssqPath + "anyPhotoImages")) {
					mfile = new File(FileUtils.SDCardRoot + zssqPath
							+ "anyPhotoImages" + File.separator + filePath);
				} else {
					createDir();
					mfile = FileUtils.createSDFile(filePath, zssqPath
							+ "anyPhotoImages");
				}
			} else {
				if (FileUtils.isDataFileExist(filePath, zssqPath
						+ "anyPhotoImages")) {
					mfile = new File(FileUtils.dataRoot + zssqPath
							+ "anyPhotoImages" + File.separator + filePath);
				} else {
					FileUtils.createDDir(zssqPath + "anyPhotoImages");
					mfile = FileUtils.createFile(filePath, zssqPath
							+ "anyPhotoImages");
				}

			}
			fOut = new FileOutputStream(mfile);
			fOut.write(byteArray);
			fOut.flush();
		} catch (Exception e) {
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * Drops any queued request for the same ImageView, compared by identity, so a reused view only
	 * gets its latest URL; then pushes the new request and tries to send it.
	 */
	public void queueImage(ImageRef imageRef) {
		Iterator<ImageRef> iterator = mImageQueue.iterator();
		while (iterator.hasNext()) {
			ImageRef ir = iterator.next();
			if (ir.imageView == imageRef.imageView) {
				iterator.remove();
			}
		}
		mImageQueue.push(imageRef);
		sendRequest();
	}

	/**
	 * Starts the "image_loader" thread on first use; later calls reuse its handler.
	 */
	final void sendRequest() {
		if (mImageLoaderHandler == null) {
			HandlerThread thread = new HandlerThread("image_loader");
			thread.start();
			mImageLoaderHandler = new ImageLoaderHandler(thread.getLooper());
		}

		// Sends nothing while a request is in flight; the reply handler calls this again once the
		// worker answers.
		if (mImageLoaderIdle && mImageQueue.size() > 0) {
			ImageRef imageRef = mImageQueue.pop();
			Message msg = mImageLoaderHandler.obtainMessage(MSG_REQUEST,
			        imageRef);
			mImageLoaderHandler.sendMessage(msg);
			mImageLoaderIdle = false;
			mRequestQueue.add(imageRef);
		}
	}

	class ImageLoaderHandler extends Handler {
		public ImageLoaderHandler(Looper looper) {
			super(looper);
		}

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case MSG_REQUEST:
					Bitmap bitmap = null;
					if (msg.obj != null && msg.obj instanceof ImageRef) {
						ImageRef imageRef = (ImageRef) msg.obj;
						String url = imageRef.url;
						if (url == null) {
							break;
						}

						// URLs naming external storage are decoded straight from the file and
						// never looked up in or loaded into the disk cache.
						if (url.toLowerCase().contains(SdPath)
								|| url.toLowerCase().contains("sdcard1")
								|| url.toLowerCase().contains("sdcard0")) {
							BitmapFactory.Options option = new BitmapFactory.Options();

							option.inSampleSize = 1;
							option.inJustDecodeBounds = true;
							BitmapFactoryInstrumentation.decodeFile(url, option);

							// Aims for a decoded size near 2,000,000 bytes at 4 bytes per pixel,
							// e.g. 2000x1000 gives 8,000,000 / 2,000,000 = 4, whose square root 2
							// halves each side, so every fourth pixel is kept.
							int ss = (int) Math.sqrt((option.outHeight * option.outWidth * 4)
							        / (2000000));
							option.inSampleSize = ss;
							option.inJustDecodeBounds = false;
							bitmap = BitmapFactoryInstrumentation.decodeFile(url,
							        option);
							if (imageRef.width != 0 && imageRef.height != 0) {
								bitmap = ThumbnailUtils.extractThumbnail(
								        bitmap, imageRef.width, imageRef.height,
								        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								isFromNet = true;
							}
						} else {
							// Non-local URLs are looked up in the disk cache under the same key
							// scheme as the memory cache.
							bitmap = (imageRef.width != 0 && imageRef.height != 0)
							        ? mDiskCache.get(url + imageRef.width + imageRef.height)
							        : mDiskCache.get(url);
						}

						// A cached or local bitmap is put in the memory cache only if the key is
						// absent, so an entry already there is not replaced.
						if (bitmap != null) {
							if(imageRef.width != 0 && imageRef.height != 0){
								if (mMemoryCache.get(url + imageRef.width
										+ imageRef.height) == null) {
									mMemoryCache.put(url + imageRef.width
											+ imageRef.height, bitmap);
								}
							}else{
								if(mMemoryCache.get(url) == null){
									mMemoryCache.put(url, bitmap);
								}
							}
						} else {
							try {
								byte[] bs = loadByteArrayFromNetwork(url);
								if (bs != null) {
									BitmapFactory.Options option = new BitmapFactory.Options();

									option.inSampleSize = 1;
									option.inJustDecodeBounds = true;
									BitmapFactoryInstrumentation.decodeByteArray(bs, 0, bs.length,
									        option);
									// Counts bytes at 4 per pixel; e.g. 640x480 gives 1,228,800,
									// which exceeds 1,200,000, so the image is decoded at half
									// size, 320x240.
									int ss = (option.outHeight * option.outWidth * 4);
									if (ss > 1200000) {
										option.inSampleSize = 2;
									}
									option.inJustDecodeBounds = false;
									bitmap = BitmapFactoryInstrumentation.decodeByteArray(bs, 0, bs.length,
									        option);
									// OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the full
									// decoded bitmap once the thumbnail is cut from it.
									if (imageRef.width != 0
									        && imageRef.height != 0) {
										bitmap = ThumbnailUtils
										        .extractThumbnail(
										                bitmap, imageRef.width,
										                imageRef.height,
										                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
									}
									if (bitmap != null && url != null) {
										if (imageRef.width != 0
										        && imageRef.height != 0) {
											mDiskCache.put(url + imageRef.width
											        + imageRef.height, bitmap);
											mMemoryCache.put(url + imageRef.width
											        + imageRef.height, bitmap);
										} else {
											mDiskCache.put(url, bitmap);
											mMemoryCache.put(url, bitmap);
										}
										isFromNet = true;
									}
								}else{
									// retry the download once
									bs = loadByteArrayFromNetwork(url);
									if (bs != null) {
										BitmapFactory.Options option = new BitmapFactory.Options();

										option.inSampleSize = 1;
										option.inJustDecodeBounds = true;
										BitmapFactoryInstrumentation.decodeByteArray(bs, 0, bs.length,
										        option);
										int ss = (option.outHeight * option.outWidth * 4);
										if (ss > 1200000) {
											option.inSampleSize = 2;
										}
										option.inJustDecodeBounds = false;
										bitmap = BitmapFactoryInstrumentation.decodeByteArray(bs, 0, bs.length,
										        option);
										if (imageRef.width != 0
										        && imageRef.height != 0) {
											bitmap = ThumbnailUtils
											        .extractThumbnail(
											                bitmap, imageRef.width,
											                imageRef.height,
											                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
										}
										if (bitmap != null && url != null) {
											if (imageRef.width != 0
											        && imageRef.height != 0) {
												mDiskCache.put(url + imageRef.width
												        + imageRef.height, bitmap);
												mMemoryCache.put(url + imageRef.width
												        + imageRef.height, bitmap);
											} else {
												mDiskCache.put(url, bitmap);
												mMemoryCache.put(url, bitmap);
											}
											isFromNet = true;
										}
									}
								}
							} catch (OutOfMemoryError e) {
							}
						}
						// Every bitmap obtained, from any source, is written to storage with the
						// URL as the file name argument.
						if (bitmap != null) {
							outStreamToSDCard(bitmap, url);
						}

					}

					// A reply is posted with the bitmap or null, so the main side can match the
					// request and go idle either way.
					if (mImageManagerHandler != null) {
						Message message = mImageManagerHandler
						        .obtainMessage(MSG_REPLY, bitmap);
						mImageManagerHandler.sendMessage(message);
					}

					break;
				case MSG_STOP:
					// Ends the worker thread's loop.
					Looper.myLooper().quit();
					break;
				}
			}
		}
	}

	/**
	 * Runs on the looper of the thread that built the singleton, which from() requires to be the
	 * main thread.
	 */
	private Handler mImageManagerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case MSG_REPLY:
					// Takes the oldest sent request, which is the one this reply answers.
					ImageRef imageRef = mRequestQueue.remove();
					if (imageRef != null) {
						if (imageRef.imageView != null
						        && imageRef.imageView.getTag() != null) {
							if (imageRef.url != null) {
								if (msg.obj instanceof Bitmap) {
									Bitmap bitmap = (Bitmap) msg.obj;
									if (bitmap != null) {
										// Skips the bitmap when the view's tag has since changed
										// to a different URL, as happens with recycled list rows.
										if (imageRef.url
										        .equals((String) imageRef.imageView
										                .getTag())) {
											setImageBitmap(imageRef.imageView,
											        bitmap, isFromNet);
											isFromNet = false;
										}
									}
								}
							}
						}
					}
					break;
				}
			}
			// Runs for every message, so the next pending request is sent even when this result
			// was dropped.
			mImageLoaderIdle = true;
			if (mImageLoaderHandler != null) {
				sendRequest();
			}
		}
	};

	/**
	 * With shouldFade the bitmap cross-fades in from transparent over 300 ms; otherwise it is set
	 * at once.
	 */
	final void setImageBitmap(ImageView imageView, Bitmap bitmap,
	        boolean shouldFade) {
		if (shouldFade) {
			TransitionDrawable fadeIn = new TransitionDrawable(new Drawable[] {
			        new ColorDrawable(Color.TRANSPARENT),
			        new BitmapDrawable(bitmap) });
			fadeIn.setCrossFadeEnabled(true);
			imageView.setImageDrawable(fadeIn);
			fadeIn.startTransition(300);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * One pending load; width and height of 0 mean full size and select the URL-only cache key.
	 */
	class ImageRef {
		ImageView imageView;
		String url;
		String filePath;
		int resId;
		int width = 0;
		int height = 0;

		ImageRef(ImageView imageView, String url, String filePath, int resId) {
			this.imageView = imageView;
			this.url = url;
			this.filePath = filePath;
			this.resId = resId;
		}

		ImageRef(ImageView imageView, String url, String filePath, int resId,
		        int width, int height) {
			this.imageView = imageView;
			this.url = url;
			this.filePath = filePath;
			this.resId = resId;
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Fetches the URL with the application's shared HttpClient, creating it on first use; any
	 * exception leaves the result null, which the worker treats as a failed download.
	 */
	private byte[] loadByteArrayFromNetwork(String url) {
		byte[] bitmap = null;
		try {
			HttpGet get = new HttpGet(url);
			if (GpApplication.getInstance().getGpHttpClient() == null) {
				GpApplication.getInstance().createGpHttpClient();
			}
			HttpClient client = GpApplication.getInstance().getGpHttpClient();
			HttpResponse response = null;
			// A non-null client is always run through HttpInstrumentation.execute.
			if (client instanceof HttpClient) {
				response = HttpInstrumentation.execute(client, get);
			} else {
				response = client.execute(get);
			}
			bitmap = EntityUtils.toByteArray(response.getEntity());

		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Builds the cache directory path, '/', the MD5 of the URL and the URL's text from its last
	 * '.', e.g. "<cacheDir>/<md5>.jpg" for a URL ending in ".jpg"; returns null when the URL has
	 * no '.'.
	 */
	public String urlToFilePath(String url) {
		String filePath;
		int lastPoint = url.lastIndexOf('.');
		if (lastPoint == -1) {
			filePath = null;
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(GpApplication.getInstance().context.getCacheDir()
			        .toString()).append('/');
			sb.append(MD5.Md5(url)).append(url.substring(lastPoint));
			filePath = sb.toString();
		}
		return filePath;
	}

	/**
	 * Only discards requests not yet sent; a request already with the worker still completes and
	 * is applied.
	 */
	public void stop() {
		mImageQueue.clear();
	}
}
