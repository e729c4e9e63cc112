/*
 * Runs a camera barcode scanner. CameraPreview delivers frames, and each frame is decoded on one
 * background thread by a ZXing MultiFormatReader, using only the crop rectangle computed when the
 * preview starts. Decoded text, or a result picked from an album image, goes to the hosting
 * LzWalletActivity through setScanResult. The instructions button, the album picker and the album
 * result are reached by reflection on a class named by path, and failures there are caught and
 * printed. The preview follows the visibility hint and is destroyed together with the executor in
 * onDestroy.
 */
package com.daldetro.lzpaysdk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.daldetro.lzpaysdk.R;
import com.daldetro.lzpaysdk.decode.DecodeFormats;
import com.daldetro.lzpaysdk.ui.activity.wallet.LzWalletActivity;
import com.daldetro.lzpaysdk.util.DebugLog;
import com.daldetro.lzpaysdk.view.CameraPreview;
import com.daldetro.lzpaysdk.view.SquareRelativeLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class ScanFragment extends Fragment implements View.OnClickListener {

  private CameraPreview cameraPreview;
  PercentRelativeLayout container;
  SquareRelativeLayout cropView;
  private ImageView backButton;
  private TextView albumText;
  private LinearLayout brightnessLayout; //亮度
  private boolean lightOn;
  private Button explainButton;

  MultiFormatReader reader;
  /**
   * A single worker means at most one decode runs at a time.
   */
  ExecutorService executor = Executors.newSingleThreadExecutor(Executors.privilegedThreadFactory());
  /**
   * Last submitted decode; a new one is submitted only after this one is done.
   */
  Future decodeFuture;
  /**
   * Set by the worker while a decode runs and read by onFrame to skip frames.
   */
  boolean decoding;

  /**
   * Crop in preview-frame pixels; it stays null until onPreviewStarted computes it, which keeps
   * decoding off.
   */
  Rect cropRect = null;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.lz_fragment_scan, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    cameraPreview = view.findViewById(R.id.camera_preview);
    cropView = view.findViewById(R.id.capture_crop_view);
    container = view.findViewById(R.id.capture_container);

    cameraPreview.setCameraPreviewCallback(new CameraPreview.FrameCallback() {
      @Override
      public void onFrame(byte[] bytes, int width, int height) {
        // Frames are dropped until onPreviewStarted has set cropRect, while a decode is running,
        // and once onDestroy has shut the executor down. They are skipped, not queued.
        if (cropRect == null || decoding || executor.isShutdown()) {
          // Dropped frames are not kept, so the next decode always starts from whichever frame
          // arrives after the worker is free.
          return;
        }
        // This second guard catches a task that has been submitted but has not yet set decoding.
        if (decodeFuture == null || decodeFuture.isDone()) {
          decodeFuture = executor.submit(new Runnable() { //Runnable的实现
            @Override
            public void run() {
              decoding = true;
              try {
              // Takes luminance from only the crop area of the YUV frame. A crop that does not fit
              // inside width by height makes the constructor throw, and that ends the task with
              // decoding cleared by the outer finally.
              PlanarYUVLuminanceSource source = //分解并缩放亮度数据成矩形矩阵
                  new PlanarYUVLuminanceSource(bytes, width, height, cropRect.left, cropRect.top,
                      cropRect.width(), cropRect.height(), false);
              BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
              Result result = null;
              try {
                // decodeWithState uses the hints set in onViewCreated. A frame without a readable
                // code throws ReaderException, which is caught so later frames can try again.
                result = reader.decodeWithState(binaryBitmap);
              } catch (ReaderException e) {
                DebugLog.logKeyOnce();
              } finally {
                // Clears per-decode reader state before the next frame, whether or not this one
                // succeeded.
                reader.reset();
              }
              if (result != null) {
                // This runs on the executor thread. getActivity is null once the fragment is
                // detached, and the result is then dropped.
                LzWalletActivity activity = (LzWalletActivity) getActivity();
                if (activity != null) {
                  activity.setScanResult(result.getText());
                }
              }
              } finally {
                // In a finally block so that an exception thrown during a decode cannot leave
                // every later frame skipped.
                decoding = false;
              }
            }
          });
        }
      }

      @Override
      public void onPreviewStarted() {
        // Screen position of the scan window, derived from fixed fractions of the container rather
        // than from cropView's own position.
        int l = container.getWidth() * 7 / 50;
        int t = container.getHeight() / 5 - getStatusBarHeight();

        int h = cropView.getWidth();
        int w = cropView.getHeight();

        // Example: a 1080x1920 container and a 75px status bar give l = 151 and t = 384 - 75 =
        // 309, so l1 = 151*960/1080 = 134 and t1 = 309*1280/1920 = 206. A 756 by 756 cropView
        // gives w1 = 672 and h1 = 504. Multiplying before dividing keeps integer precision.
        int containerW = container.getWidth();
        int containerH = container.getHeight();

        // map the crop area onto the 960x1280 preview frame
        int l1 = l * 960 / containerW;
        int t1 = t * 1280 / containerH;
        int w1 = h * 960 / containerW;
        int h1 = w * 1280 / containerH;

        //Rect left top right bottom
        cropRect = new Rect(l1, t1, l1 + w1, t1 + h1);
      }
    });

    backButton = view.findViewById(R.id.iv_scan_back);
    albumText = view.findViewById(R.id.tv_album);
    brightnessLayout = view.findViewById(R.id.ll_brightness);
    explainButton = view.findViewById(R.id.scan_btn_explain);
    explainButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    albumText.setOnClickListener(this);
    brightnessLayout.setOnClickListener(this);

    // A null result, meaning the class or method could not be reached, hides the button just as
    // false does. INVISIBLE keeps the button's layout space.
    Object result = invokeMethod("com.ixlavik.intelligenceportal.InvokeMethod",
        "hasScanInstructions");
    if (result != null) {
      if ((boolean) result) {
        explainButton.setVisibility(View.VISIBLE);
      } else {
        explainButton.setVisibility(View.INVISIBLE);
      }
    } else {
      explainButton.setVisibility(View.INVISIBLE);
    }

    // The hints limit decoding to Aztec, PDF417 and the two DecodeFormats sets. decodeWithState
    // reuses them, so they are set once here rather than on each frame.
    reader = new MultiFormatReader();
    Map<DecodeHintType, Collection<BarcodeFormat>> hints =
        new EnumMap<DecodeHintType, Collection<BarcodeFormat>>(DecodeHintType.class);
    Collection<BarcodeFormat> allFormats = new ArrayList<>();

    allFormats.addAll(EnumSet.of(BarcodeFormat.AZTEC));
    allFormats.addAll(EnumSet.of(BarcodeFormat.PDF_417));
    allFormats.addAll(DecodeFormats.primaryFormats());
    allFormats.addAll(DecodeFormats.additionalFormats());
    hints.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
    reader.setHints(hints);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) { //要显示fragment的时候触发该方法
    Tracker.setUserVisibleHint(this, isVisibleToUser);
    super.setUserVisibleHint(isVisibleToUser);
    // cameraPreview is null until onViewCreated, because this hint can arrive before the view
    // exists.
    if (cameraPreview != null) {
      if (isVisibleToUser) {
        cameraPreview.onResume();
      } else {
        cameraPreview.onPause();
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    cameraPreview.onDestroy();
    // After shutdown, onFrame's isShutdown check drops every later frame.
    executor.shutdownNow();
  }

  @Override
  public void onClick(View view) {
    Tracker.onClick(view);
    if (view.getId() == R.id.iv_scan_back) { //取消扫描
      LzWalletActivity activity = (LzWalletActivity) getActivity();
      if (activity != null) {
        activity.cancelScan();
      }
    } else if (view.getId() == R.id.ll_brightness) { //亮度
      // The torch state is tracked only here; it starts off and flips on each tap.
      lightOn = !lightOn;
      cameraPreview.turnLight(lightOn);
    } else if (view.getId() == R.id.scan_btn_explain) { //扫描说明
      invokeMethodWithArgs("com.ixlavik.intelligenceportal.InvokeMethod",
          "openScanInstructions", new Class[] { Context.class }, getActivity());
    } else if (view.getId() == R.id.tv_album) {
      // The preview stays paused while the album is open, and the handler in onActivityResult
      // resumes it.
      cameraPreview.onPause();
      // Request code 101 must match the check in onActivityResult; the int argument is passed
      // boxed.
      invokeMethodWithArgs("com.ixlavik.intelligenceportal.InvokeMethod",
          "openAlbumforQrcode", new Class[] { Fragment.class, int.class }, this, 101);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (101 == requestCode) {
      // The handler expects message.obj to be a JSON string with success and result fields. On
      // success the result text goes to the activity; otherwise that text is shown as a toast.
      Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message message) {
          super.handleMessage(message);
          try {
            // The preview resumes for every message, even one that carries no result.
            cameraPreview.onResume(); //相机重新预览
            if (message.obj != null) {
              String jsonStr = (String) message.obj;
              JSONObject result = new JSONObject(jsonStr);
              boolean success = result.optBoolean("success");
              String resultTxt = result.optString("result");
              if (success) {
                LzWalletActivity activity = (LzWalletActivity) getActivity();
                if (activity != null) {
                  activity.setScanResult(resultTxt);
                }
              } else {
                Toast.makeText(getActivity(), resultTxt, Toast.LENGTH_SHORT).show();
              }
            }
          } catch (Exception e) {
            // A JSON or cast failure is printed, and the message is ignored.
            e.printStackTrace();
          }
        }
      };
      invokeMethodWithArgs("com.ixlavik.intelligenceportal.InvokeMethod",
          "getPictureFromActivityResult",
          new Class[] { Activity.class, int.class, int.class, Intent.class, Handler.class },
          getActivity(), requestCode, resultCode, data, handler);
    }
  }

  /**
   * Reads the status bar height by reflection from the framework's internal dimen resource. Any
   * failure returns 0, which leaves the crop top uncorrected.
   */
  private int getStatusBarHeight() { //得到状态栏的高度
    Class<?> c;
    Object obj;
    Field field;
    int x;
    try {
      c = Class.forName("com.android.internal.R$dimen");
      obj = c.newInstance();
      field = c.getField("status_bar_height");
      x = Integer.parseInt(field.get(obj).toString());
      return getResources().getDimensionPixelSize(x);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Each call builds a fresh instance through the no-argument constructor and invokes a declared
   * zero-argument method. Any failure is printed and yields null, which the caller treats as
   * absent.
   */
  private static Object invokeMethod(String classPath, String methodName) {
    try {
      Class<?> clazz = Class.forName(classPath);
      Object obj = clazz.newInstance();
      Method method = clazz.getDeclaredMethod(methodName);
      method.setAccessible(true);
      Object result = method.invoke(obj);
      return result;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Like invokeMethod, but the method is matched by paramsType, and args must line up with it in
   * order, with primitives passed boxed.
   */
  private static Object invokeMethodWithArgs(String classPath, String methodName,
      Class<?>[] paramsType, Object... args) {
    try {
      Class<?> clazz = Class.forName(classPath);
      Object obj = clazz.newInstance();
      Method method = clazz.getDeclaredMethod(methodName, paramsType);
      method.setAccessible(true);
      Object result = method.invoke(obj, args);
      return result;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    Tracker.onHiddenChanged(this, hidden);
    super.onHiddenChanged(hidden);
  }

  @Override
  public void onPause() {
    Tracker.onPause(this);
    super.onPause();
  }

  @Override
  public void onResume() {
    Tracker.onResume(this);
    super.onResume();
  }
}
