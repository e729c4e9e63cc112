/*
 * Loads banner images for the adapter. A single shared instance keeps a soft-referenced drawable
 * cache keyed by file name, a main-thread Handler for delivering results, and a queue of GIF
 * download tasks served by one background thread. enqueue adds tasks under a shared lock; the
 * worker takes them in order, downloads each GIF into a temporary file, renames it into the GIF
 * folder, decodes it and posts onImageLoaded or onImageFailed to the main thread. loadGif reads a
 * GIF already in that folder without queueing.
 */
package com.ixlavik.intelligenceportal.components.banner;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.ImageLoader;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public final class ImageManager implements Runnable {
	/**
	 * Created on the first getInstance call; the constructor starts the worker thread at once.
	 */
	private static ImageManager instance = null;

	ImageLoader imageLoader = null;
	/**
	 * Values are SoftReferences, so the garbage collector can empty entries and readers must check
	 * get() for null.
	 */
	HashMap<String, SoftReference<Drawable>> memoryCache = null;

	/**
	 * Bound to the main looper, so callbacks posted here run on the UI thread.
	 */
	Handler mainHandler = null;
	/**
	 * Shared with the worker thread; adds and removes happen under lock.
	 */
	List<ImageTask> tasks = null;

	private Thread worker = null;
	private Object lock = new Object();
	private boolean running = true;

	public ImageManager() {
		this.imageLoader = IpApplication.getInstance().getDefaultImageLoader();
		this.memoryCache = new HashMap<String, SoftReference<Drawable>>();

		this.mainHandler = new Handler(Looper.getMainLooper());
		this.tasks = new LinkedList<ImageTask>();

		if (this.worker == null) {
			this.worker = new Thread(this);
			this.worker.start();
		}
	}

	public static ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

    /**
     * Returns the GIF saved under the URL's file name in the GIF folder, or null when no such file
     * exists or it cannot be decoded; it never downloads.
     */
    public static GifDrawable loadGif(String uri) {
        GifDrawable drawable = null;

        try {
            String fileName = ImageManager.getFileName(uri);
            String filePath = AppFileUtils.gifDir + File.separator + fileName;

            File saveFile = new File(filePath);
            if (saveFile.exists()) {
                drawable = new GifDrawable(saveFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawable;
    }

	@Override
	public void run() {
		try {
			while (running) {
				if (tasks.size() > 0) {
					ImageTask task;
					// The head is taken under the lock so the removal cannot interleave with
					// enqueue adding to the list.
					synchronized (this.lock) {
						task = tasks.get(0);
						tasks.remove(0);
					}

					long t1 = System.currentTimeMillis();

					if (task != null) {
						new StringBuilder("-----MynjImageManager--------running---start---").append(task.url);

						String fileName = ImageManager.getFileName(task.url);

						GifDrawable drawable = null;
                        String errorCause = "";

						InputStream is = null;
						FileOutputStream fos = null;

						File saveFile = null;
						File tempFile = null;

						try {
							String filePath = AppFileUtils.gifDir + File.separator + fileName;

							saveFile = new File(filePath);
							// A file already in the GIF folder skips the download and goes
							// straight to decoding.
							if (!saveFile.exists()) {
								// A POST with 10-second connect and read timeouts; the response
								// body is copied as the GIF bytes.
								HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
								conn.setDoOutput(true);
								conn.setDoInput(true);
								conn.setRequestMethod("POST");
								conn.setUseCaches(false);
								conn.setConnectTimeout(10000);
								conn.setReadTimeout(10000);
								conn.setInstanceFollowRedirects(true);
								conn.setRequestProperty("Content-type", "text/html;charset=UTF-8");
								conn.connect();

								is = conn.getInputStream();

								// Bytes go to a ".tmp" file first and are moved to the final name
								// only after the whole stream is copied, so a partial download
								// never sits under the name that loadGif and this check look for.
								String savePath = AppConstants.getFilePath(fileName + ".tmp");

								File imgPathFile = new File(AppFileUtils.gifDir);
								if (!imgPathFile.exists()) {
									imgPathFile.mkdirs();
								}

								tempFile = new File(savePath);
								if (tempFile.exists()) {
									tempFile.delete();
								}

								fos = new FileOutputStream(tempFile);

								byte[] buffer = new byte[1024];
								int len = -1;

								while ((len = is.read(buffer, 0, buffer.length)) != -1) {
									fos.write(buffer, 0, len);
								}

								fos.flush();
								fos.close();

								tempFile.renameTo(saveFile);
							} else {
								// already on disk: decoded below and delivered without a download
							}
						} catch (MalformedURLException e) {
                            errorCause = e.getMessage();
                            e.printStackTrace();
                        } catch (IOException e) {
                            errorCause = e.getMessage();
                            e.printStackTrace();
                        } finally {
							try {
								if (is != null) {
									is.close();
								}
							} catch (Exception e) {
                                errorCause = e.getMessage();
                                e.printStackTrace();
                            }
							try {
								if (fos != null) {
									fos.flush();
									fos.close();
								}
							} catch (Exception e) {
                                errorCause = e.getMessage();
                                e.printStackTrace();
                            }
							// After a successful rename the temp file no longer exists; after a
							// failure the partial temp file is removed here.
							if (tempFile != null) {
								if (tempFile.exists()) {
									tempFile.delete();
								}
							}
						}

						// Decoding runs whether the file was just downloaded or was already
						// present; a decode failure is reported as a failure too.
						try {
							if (saveFile != null && saveFile.exists()) {
								drawable = new GifDrawable(saveFile);
							}
						} catch (Exception e) {
                            errorCause = e.getMessage();
                            e.printStackTrace();
                        }

						if (drawable != null) {
							Drawable loaded = drawable;

							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									task.callback.onImageLoaded(task.url, loaded);
								}
							});
						} else {
                            // Each catch above overwrites errorCause, so the message passed on is
                            // the last error recorded; with none, a fixed fallback text is sent.
                            final String failure = errorCause;

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String cause = failure;
                                    if (cause == null || cause.equals("")) {
                                        cause = "gif下载失败";
                                    }
                                    task.callback.onImageFailed(task.url, String.valueOf(cause));
                                }
                            });
                        }

						long t2 = System.currentTimeMillis();
						new StringBuilder("-----MynjImageManager--------running---end---").append(task.url).append("||").append(t2 - t1);
					}
				} else {
					try {
						new StringBuilder("-----MynjImageManager--------wait------").append(tasks.size());
						// With an empty queue the worker waits up to one second, and enqueue's
						// notify wakes it early, so a new task need not wait out the second.
						synchronized (this.lock) {
							this.lock.wait(1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Throwable t) {
			// An error that escapes the loop is rethrown and ends the worker thread.
			throw t;
		}
	}

	/**
	 * Appends under the lock and wakes the worker, so tasks run one at a time in order. A URL
	 * queued twice is handled twice: the second task finds the file on disk and delivers it
	 * without downloading again.
	 */
	final void enqueue(String uri, ImageCallback callback) {
		synchronized (this.lock) {
			ImageTask task = new ImageTask();
			task.url = uri;
			task.callback = callback;

			this.tasks.add(task);
			this.lock.notify();
		}
	}

	/**
	 * One queued download: the GIF URL and the callback that receives its result.
	 */
	final class ImageTask {
		String url = null;
		ImageCallback callback = null;
	}

	/**
	 * Worker results arrive on the main thread through mainHandler; Volley responses and the
	 * adapter's cache hits also report through this interface.
	 */
	interface ImageCallback {
		void onImageLoaded(String uri, Drawable drawable);
        void onImageFailed(String uri, String message);
	}

	public static String getFileName(String uri) {
		int lastIndex = uri.lastIndexOf("/");
		return uri.substring(lastIndex + 1);
	}

}
