/*
 * Full-width popup with a close button, a save-image row, and a barcode row that stays hidden
 * until a scan succeeds. parseBarcodeAsync scans a bitmap on a background thread at shrinking
 * sizes while the popup is showing, and reveals the barcode row through messageHandler.
 * SaveImageTask reports to messageHandler: what 0 carries a saved file path, which is then copied
 * into the gallery with ImageSaver, and what 1 means failure; both cases end in a toast. create
 * keeps the newest popup in a static field.
 */
package com.ixlavik.intelligenceportal.cropimg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.utils.ImageSaver;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

public final class ImageSavePopup extends PopupWindow {
    private Activity activity;
    private View view;
    public LinearLayout saveImageLayout;
    public LinearLayout barcodeLayout;
    private static ImageSavePopup imageSavePopup;
    public String barcodeResult;
    public String lastResult;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the popup and handles messages there.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                 String path = (String) msg.obj;
                 // The path from msg.obj is passed to ImageSaver with the app name plus a fixed
                 // suffix as the two further arguments. A null result shows the same failure toast
                 // as what 1.
                 String inPath = ImageSaver.saveImageToGallery(IpApplication.getInstance(), path, IpApplication.getInstance().getAppName() + "图片", IpApplication.getInstance().getAppName() + "图片");

                if (inPath != null) {
                    Toast.makeText(activity, "图片已保存至" + inPath, Toast.LENGTH_LONG).show();
                } else {
                   Toast.makeText(activity, "保存图片到手机失败", Toast.LENGTH_LONG).show();
                }
            } else if (msg.what == 1) {
               Toast.makeText(activity, "保存图片到手机失败", Toast.LENGTH_LONG).show();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each call builds a new popup and replaces the one held in the static field.
     */
    public static ImageSavePopup create(Activity activity) {
        imageSavePopup = new ImageSavePopup(activity);
        return imageSavePopup;
    }

    private ImageSavePopup() {
    }

    private ImageSavePopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popuwindow_longclick, null);

        View img_close = view.findViewById(R.id.img_close);
        saveImageLayout = (LinearLayout) view.findViewById(R.id.linear_saveimage);
        barcodeLayout = (LinearLayout) view.findViewById(R.id.linear_getbarcode);
        // Stays hidden until parseBarcodeAsync finds a code.
        barcodeLayout.setVisibility(View.GONE);

        img_close.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });
        // This listener only records the click and dismisses the popup.
        saveImageLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });

        setContentView(view);

        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.mystyle);
        // Semi-transparent black backdrop behind the content.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        view.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // The touch's y coordinate is compared with the top edge of pop_layout.
                int height = view.findViewById(R.id.pop_layout).getTop();

                int y = (int) event.getY();
                // a tap above the popup content closes it
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including touches that do
                // not dismiss the popup.
                return true;
            }
        });
    }

    /**
     * Shrinks by the smaller of the two side ratios, so the shorter side ends at max and the
     * aspect ratio is kept. For example, 2048x1024 with max 512 gives ratio 2 and a result of
     * 1024x512. A bitmap whose shorter side is already at most max is returned unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int max) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        float ratiow = bw / (float) max;
        float ratioh = bh / (float) max;
        float ratio = ratiow < ratioh ? ratiow : ratioh;

        if (ratio > 1.0F)
            return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratio), (int) (bitmap.getHeight() / ratio), true);
        return bitmap;
    }

    /**
     * Returns at once; the scan runs on a new thread and shows the barcode row when it finds a
     * non-empty result.
     */
    public void parseBarcodeAsync(final Bitmap item) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = item;
                int max = 512;
                int times = 100;

                // retry decoding with a slightly smaller image each time
                for (int i = 0; i < times; i++) {
                    try {
                        // The scan stops as soon as the popup is no longer showing.
                        if (!isShowing())
                            break;

                        Bitmap scaledBitmap = scaleBitmap(bitmap, max);

                        barcodeResult = decodeBarcode(scaledBitmap);

                        // max falls by 3 per attempt, from 512 on the first attempt to 215 on the
                        // hundredth.
                        max = max - 3;

                        System.gc();
                        // decodeBarcode returns null when nothing is found, so the loop goes on
                        // until it gets non-empty text, reaches 100 attempts, or hits an
                        // exception.
                        if (barcodeResult != null && !barcodeResult.equals("")) {
                            // The row is changed on messageHandler's thread, and only if the popup
                            // is still showing at that point.
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (barcodeResult != null && isShowing() && barcodeLayout != null) {
                                        barcodeLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            break;
                        }
                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };
        Thread t = new Thread(task);
        t.start();
    }

    /**
     * Limits ZXing to QR Code and Data Matrix, asks it to try harder, and reads text as UTF-8.
     * Returns the decoded text, or null when decoding throws, as it does when no code is found.
     */
    public static String decodeBarcode(Bitmap barcodeImg) {
        String barcode = null;
        try {
            MultiFormatReader multiFormatReader = new MultiFormatReader();

            Hashtable<DecodeHintType, Object> hints = new Hashtable(2);
            Vector decodeFormats = new Vector();
            if (decodeFormats.isEmpty()) {
                decodeFormats = new Vector();
                decodeFormats.add(BarcodeFormat.QR_CODE);
                decodeFormats.add(BarcodeFormat.DATA_MATRIX);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            BitmapLuminanceSource bls = new BitmapLuminanceSource(barcodeImg);

            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(bls));

            barcode = multiFormatReader.decode(bitmap, hints).getText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return barcode;
    }

    /**
     * Returns the text after the last dot when that dot falls within the last four characters, and
     * "jpg" otherwise. For example, "a/b.png" gives "png" and "a/b.jpeg" gives "jpg". A null url
     * throws inside the try and also yields "jpg".
     */
    static String getFileExtension(String fileUrl) {
        String imageType = "jpg";
        try {
            if (fileUrl.length() - fileUrl.lastIndexOf(".") < 5) {
                imageType = fileUrl.substring(fileUrl.lastIndexOf(".") + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageType;
    }
}
