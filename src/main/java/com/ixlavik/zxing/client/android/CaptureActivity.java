/*
 * Runs a barcode scanner screen with three tabs: a live-camera scan tab and two tabs whose content
 * comes from fragments created by reflection. On the scan tab, startScanning either opens the
 * camera at once or waits for surfaceCreated. openCamera then asks for the camera permission,
 * configures the camera and creates the CaptureActivityHandler. handleDecode receives each decoded
 * Result, writes it to the SQLite history table, and then returns the text to the caller or shows
 * it on screen. The flags resumedFromBack, pendingTabReopen and tabRestorePending pass state
 * between onStop, onResume, switchTab and onActivityResult, so a grid input screen is reopened
 * after the app returns from the background. Every call into the host application goes through two
 * reflection helpers that return null on failure.
 */
package com.ixlavik.zxing.client.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.zxing.client.android.camera.CameraConfigurationManager;
import com.ixlavik.zxing.client.android.camera.CameraManager2;
import com.ixlavik.zxing.client.android.camera.FlashlightManager;
import com.ixlavik.zxing.client.android.history.DBHelper;
import com.ixlavik.zxing.client.android.history.HistoryManager;
import com.ixlavik.zxing.client.android.result.ResultButtonListener;
import com.ixlavik.zxing.client.android.result.ResultHandler;
import com.ixlavik.zxing.client.android.result.ResultHandlerFactory;
import com.ixlavik.zxing.client.android.result.supplement.SupplementalInfoRetriever;
import com.ixlavik.zxing.client.android.share.ShareActivity;
import com.ixlavik.zxing.view.VerticalSeekBar;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Implementing SurfaceHolder.Callback lets the preview surface drive the camera: surfaceCreated
 * opens the camera on the scan tab, and surfaceCreated and surfaceChanged both retry the one-time
 * layout sizing.
 */
public final class CaptureActivity extends FragmentActivity implements
        SurfaceHolder.Callback {
    private static final String TAG = "CaptureActivity";
    /**
     * Metadata types that showResultView prints under the result; the static block at the end of
     * the class fills it with four entries, so a capacity of 5 holds them without resizing.
     */
    private static final Set<ResultMetadataType> displayKeys = new HashSet<ResultMetadataType>(
            5);
    /**
     * When true, handleDecode with a camera bitmap puts the parsed text into the "result" extra
     * and finishes, before any result points are drawn or the source switch runs.
     */
    private boolean returnResultOnly = true;

    /**
     * Exists only while the camera is running: the permission-granted callback in openCamera
     * creates it and pauseCamera sets it back to null, so every sender checks it for null first.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Whether the preview surface currently exists; surfaceCreated sets it and surfaceDestroyed
     * clears it, and startScanning uses it to choose between opening the camera directly and
     * waiting for the callback.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private HistoryManager historyManager;
    /**
     * How the scan was requested, decided from the launching intent in startScanning; it selects
     * the back-key behaviour and the branch taken in handleDecode and handleResultAction.
     */
    private Source source;
    /**
     * Non-null while a decoded result is on screen; resetResultView clears it, and onKeyDown
     * checks it so the first back press dismisses the result instead of leaving.
     */
    private Result lastResult;
    /**
     * Read from the preferences on each startScanning, default true; when set, the shown result
     * text is also placed on the clipboard.
     */
    private boolean copyToClipboard;
    private String versionName;
    /**
     * The launching data string for the two link sources; handleResultAction turns it into the
     * follow-up query URL.
     */
    private String productSearchUrl;
    /**
     * The "ret" query parameter of a scan link; its {CODE} placeholder is replaced with the
     * decoded contents.
     */
    private String returnUrl;
    private TextView statusView;

    private View resultView;
    private ImageButton leftButton;
    private RelativeLayout adjustBarBg;
    private LinearLayout scanLayout;
    private ImageView plusImage;
    private ImageView reduceImage;
    private LinearLayout lightLayout;
    private ImageView lightImage;
    private LinearLayout scanQrLayout;
    private ImageView scanImage;
    private TextView scanText;
    private LinearLayout payLayout;
    private ImageView payImage;
    private TextView payText;
    private LinearLayout socialLayout;
    private ImageView socialImage;
    private TextView socialText;
    private RelativeLayout captureLayout;
    private TextView instructionText;
    private RelativeLayout instructionLayout;
    private TextView walletText;
    private LinearLayout walletLayout;
    private LinearLayout albumLayout;

    private Button instructionsButton;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private Fragment scanFragment;
    private Fragment payFragment;
    private Fragment socialFragment;
    private LinearLayout adjustBarLayout;
    private VerticalSeekBar zoomBar;
    private TextView titleText;
    private LinearLayout bottomLayout;
    /**
     * At most one failure dialog is shown at a time. openCamera does nothing while it is showing,
     * and dismissing it finishes the activity.
     */
    private Dialog uncompletedDialog;
    /**
     * Makes adjustLayoutSize do its work once; it becomes true only after every measurement it
     * needs has succeeded.
     */
    private boolean layoutAdjusted = false;
    /**
     * Starts at -1 so that the first showTab(0) is not skipped as a no-op. 0 is the scan tab, 1
     * the pay code tab and 2 the social card tab; zoom, flash and camera opening act only while it
     * is 0.
     */
    int currentTabId = -1;

    /**
     * True once the app has been in the background, either detected in onStop or reported by the
     * host's isBack/isFromBack. switchTab opens the grid input screen only while it is set, and a
     * RESULT_OK from that screen clears it.
     */
    private boolean resumedFromBack;
    /**
     * Set in onStop when the app leaves the foreground on tab 1 or 2, so the next onResume reopens
     * the grid input for that tab once.
     */
    private boolean pendingTabReopen;
    /**
     * Set when the launch extras ask for a non-scan tab; onResume acts on it only after
     * resumedFromBack is also true, and then clears it.
     */
    private boolean tabRestorePending;

    /**
     * Positive button of the about dialog (menu item 5); it opens the zxing_url string resource in
     * an external viewer, and the clear-when-task-reset flag keeps that viewer out of this task
     * when the task is reset.
     */
    private final DialogInterface.OnClickListener openBrowserListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Every click listener in this class passes the event to Tracker before doing its own
            // work.
            Tracker.onClick(dialogInterface, which);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.zxing_url)));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity(intent);
        }
    };

    ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null whenever the camera is paused or has not yet been opened.
     */
    public Handler getHandler() {
        return handler;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Both flags are reset before the tab logic below reads them.
        resumedFromBack = false;
        pendingTabReopen = false;
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.capture_new);
        titleText = (TextView) findViewById(R.id.capture_txt_title);
        leftButton = (ImageButton) findViewById(R.id.capture_but_left);
        zoomBar = (VerticalSeekBar) findViewById(R.id.adjust_bar);
        adjustBarLayout = (LinearLayout) findViewById(R.id.adjust_bar_layout);
        adjustBarBg = (RelativeLayout) findViewById(R.id.adjust_bar_bg);
        scanLayout = (LinearLayout) findViewById(R.id.linearScan);
        plusImage = (ImageView) findViewById(R.id.adjust_plus);
        reduceImage = (ImageView) findViewById(R.id.adjust_reduce);
        lightLayout = (LinearLayout) findViewById(R.id.linearLight);
        lightImage = (ImageView) findViewById(R.id.imgLight);
        scanQrLayout = (LinearLayout) findViewById(R.id.linearScanQr);
        bottomLayout = (LinearLayout) findViewById(R.id.capture_bottom_layout);
        scanImage = (ImageView) findViewById(R.id.imgScan);
        scanText = (TextView) findViewById(R.id.textScan);
        payLayout = (LinearLayout) findViewById(R.id.linearPay);
        payImage = (ImageView) findViewById(R.id.imgPay);
        payText = (TextView) findViewById(R.id.textPay);
        socialLayout = (LinearLayout) findViewById(R.id.linearSocial);
        socialImage = (ImageView) findViewById(R.id.imgSocial);
        socialText = (TextView) findViewById(R.id.textSocial);
        captureLayout = (RelativeLayout) findViewById(R.id.capture_layout);
        instructionText = (TextView) findViewById(R.id.capture_instruction);
        instructionLayout = (RelativeLayout) findViewById(R.id.layout_capture_instruction);
        walletText = (TextView) findViewById(R.id.capture_openwallet);
        walletLayout = (LinearLayout) findViewById(R.id.layout_capture_openwallet);
        albumLayout = (LinearLayout) findViewById(R.id.layout_capture_openalbumforqrcode);
        // Asks the host to open an image picker with request code 2; the request-code-2 branch of
        // onActivityResult passes the picked image back to the host for decoding.
        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                invokeMethod("com.ixlavik.intelligenceportal.InvokeMethod",
                        "openAlbumforQrcode", new Class[]{Activity.class, int.class},
                        CaptureActivity.this, 2);
            }
        });
        instructionsButton = (Button) findViewById(R.id.btnScanInstructions);
        instructionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                invokeMethod("com.ixlavik.intelligenceportal.InvokeMethod",
                        "openScanInstructions", new Class[]{Context.class},
                        CaptureActivity.this);
            }
        });
        // 如果支持扫码说明，页面按钮显示，否则隐藏
        Object hasScanInstructions = invokeMethodNoArgs(
                "com.ixlavik.intelligenceportal.InvokeMethod", "hasScanInstructions");
        // A null return means the reflective call failed, so the button is hidden in that case
        // too; INVISIBLE rather than GONE keeps its space in the layout.
        if (hasScanInstructions != null && (Boolean) hasScanInstructions) {
            instructionsButton.setVisibility(View.VISIBLE);
        } else {
            instructionsButton.setVisibility(View.INVISIBLE);
        }
        // The host's sequence is reset both here and in onDestroy, so each scanner session starts
        // from a clean state.
        invokeMethodNoArgs("com.ixlavik.intelligenceportal.InvokeMethod", "resetSeq");
        instructionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                invokeMethod("com.ixlavik.intelligenceportal.InvokeMethod",
                        "openScanInstructions", new Class[]{Context.class},
                        CaptureActivity.this);
            }
        });
        walletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Clicks are acted on only while the wallet entry is shown, which showTab allows
                // only on the pay tab when the host reports an open wallet.
                if (walletLayout.getVisibility() == View.VISIBLE) {
                    invokeMethod("com.ixlavik.intelligenceportal.InvokeMethod",
                            "openWallet", new Class[]{Context.class},
                            CaptureActivity.this);
                }
            }
        });
        adjustBarBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Dragging on the bar background moves the zoom bar, but only on the scan tab; the
                // listener returns true, so every touch on the background is consumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
                        && currentTabId == 0) {
                    // The finger height as a fraction of the background height; for example, y =
                    // 150 on a 300-pixel background gives a ratio of 0.5.
                    double process = motionEvent.getY()
                            / adjustBarBg.getHeight();
                    zoomBar.setProgressRatio(process);
                }
                return true;
            }
        });
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Zoom changes apply only on the scan tab, where a camera is open.
                if (currentTabId != 0) {
                    return;
                }
                // 获取摄像头参数
                try {
                    Camera camera = CameraManager2.get().camera;
                    Camera.Parameters parameters = camera.getParameters();
                    // Maps the progress from 0 to 100 onto the camera's zoom steps with integer
                    // math, multiplying before dividing. For example, a maxZoom of 30 at progress
                    // 50 gives step 15, and progress 100 gives maxZoom itself. Any failure, such
                    // as a missing camera, is only printed.
                    parameters.setZoom(parameters.getMaxZoom() * progress / 100);
                    camera.setParameters(parameters);
                    camera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Tracker.onStopTrackingTouch(seekBar);
            }
        });
        this.lightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if (currentTabId != 0) {
                    return;
                }

                Camera camera = CameraManager2.get().camera;
                Camera.Parameters parameter = camera.getParameters();
                // Before the camera parameters are touched, the device feature list is checked for
                // a camera flash; without one a toast is shown and nothing changes.
                FeatureInfo[] featureInfos = getPackageManager()
                        .getSystemAvailableFeatures();
                boolean lightflg = false;
                for (FeatureInfo info : featureInfos) {
                    if (PackageManager.FEATURE_CAMERA_FLASH.equals(info.name)) {
                        lightflg = true;
                        break;
                    }
                }
                if (!lightflg) {
                    Toast.makeText(CaptureActivity.this, "闪光灯打开失败，请检查您的摄像头设置",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // Toggles between torch and off and swaps the icon to match (flashlight_n for
                    // on, flashlight_f for off). Parameters.getFlashMode returns null when flash
                    // modes are unsupported; that throws here and lands in the catch, which resets
                    // the icon to off.
                    if (parameter.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameter);
                        // The preview is restarted after each parameter change, in the same way
                        // the zoom listener does.
                        camera.startPreview();
                        lightImage.setBackgroundResource(R.drawable.flashlight_f);
                    } else {
                        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameter);
                        camera.startPreview();
                        lightImage.setBackgroundResource(R.drawable.flashlight_n);
                    }
                } catch (Exception e) {
                    Toast.makeText(CaptureActivity.this, "闪光灯打开失败，请检查您的摄像头设置",
                            Toast.LENGTH_SHORT).show();
                    lightImage.setBackgroundResource(R.drawable.flashlight_f);
                }
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // The back button in the title bar reports a cancel with an empty "result" extra,
                // so callers that read the extra get "" rather than null.
                Intent intent = new Intent();
                intent.putExtra("result", "");
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        titleText.setText(R.string.scanner);

        // Must run before any CameraManager2.get() call; adjustLayoutSize, the zoom and flash
        // listeners and openCamera all depend on it.
        CameraManager2.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        resultView = findViewById(R.id.result_view);
        statusView = (TextView) findViewById(R.id.status_view);
        handler = null;
        lastResult = null;
        hasSurface = false;
        historyManager = new HistoryManager(this);
        // Keep only the newest 500 history entries
        SQLiteOpenHelper helper = new DBHelper(historyManager.activity);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            // History is optional; skip trimming when the database is unavailable
        }
        if (db != null) {
            Cursor cursor = null;
            try {
                // Rows are read newest first, so the rows left after the first 500 are the oldest
                // ones.
                cursor = db.query("history", HistoryManager.COLUMNS, null, null,
                        null, null, "timestamp DESC");
                // The empty loop only moves the cursor past the 500 rows that are kept. With 520
                // rows, the while loop below then deletes the 20 oldest by the id in the first
                // column; with 500 or fewer, it deletes nothing.
                for (int count = 0; count < 500 && cursor.moveToNext(); count++) {
                }
                while (cursor.moveToNext()) {
                    db.delete("history", "id=" + cursor.getString(0), null);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // The cursor and the database are closed in finally, so a failed query or delete
                // does not leave them open.
                db.close();
            }
        }
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        // Optional launch extras customise the screen; without a bundle the title keeps the
        // scanner string and the tab visibility comes from the layout.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String title = bundle.getString("title");
            if (title == null) {
                title = getResources().getString(R.string.scanner);
            }
            // getInt returns 0 when "textcolor" is absent, and 0 is treated as "keep the layout
            // colour".
            int textcolor = bundle.getInt("textcolor");
            String description = bundle.getString("description");
            viewfinderView.setDescription("将二维码放框内");
            // The social tab entry appears only when "hascitycard" is true.
            boolean hascitycard = bundle.getBoolean("hascitycard", false);
            String realnameState = bundle.getString("realnamestate", "1");
            if (hascitycard) {
                socialLayout.setVisibility(View.VISIBLE);
            } else {
                socialLayout.setVisibility(View.GONE);
            }
            boolean showbottom = bundle.getBoolean("showbottom", true);
            // The bottom tab bar is shown only when "realnamestate" is "0" and "showbottom" is
            // true; with the defaults "1" and true it stays invisible.
            if ("0".equals(realnameState) && showbottom) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.INVISIBLE);
            }
            titleText.setText(title);
            if (textcolor != 0) {
                titleText.setTextColor(textcolor);
            }

        }
        loadVersionInfo();
        // The scan tab calls showTab directly, while the other two go through switchTab, which may
        // open the grid input screen instead.
        scanQrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                showTab(0);
            }
        });
        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                switchTab(1);
            }
        });
        socialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                switchTab(2);
            }
        });
        // Because currentTabId starts at -1, this first call always runs fully, so the scan tab
        // and its camera are set up before any requested tab replaces them.
        showTab(0);
        // A nonzero "tabindex" (1 or 2) switches to that tab now and marks it so that onResume can
        // reopen its grid input after a return from the background.
        int index = bundle != null ? bundle.getInt("tabindex", 0) : 0;
        if (index != 0) {
            switchTab(index);
            tabRestorePending = true;
        }

        // Informs the host that barcode pay may start; the result is ignored.
        invokeMethodNoArgs("com.ixlavik.intelligenceportal.InvokeMethod", "startBarCodePay");
        // 初始化状态栏
        updateStatusBar(findViewById(R.id.scan_layout), Color.parseColor("#22292c"),
                false);
    }

    /**
     * On API 23 and above, colours the status bar, lets the content draw behind it, and pads
     * topview's top by the system status_bar_height so the header is not covered. isTransparent
     * adds the light-status-bar flag, which gives dark status icons. Below API 23 and for a null
     * view it does nothing, and any exception is only printed.
     */
    public void updateStatusBar(View topview, int color, boolean isTransparent) {
        if (topview != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(color);
                    getWindow().getDecorView().setSystemUiVisibility(isTransparent
                            ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    int titleBarHeight = getResources()
                            .getDimensionPixelSize(R.dimen.scan_modulesearch_titlebarheight);
                    int statusBarHeightId = getResources().getIdentifier("status_bar_height",
                            "dimen", "android");
                    if (statusBarHeightId > 0) {
                        // 状态栏高度
                        int statusBarHeight = getResources()
                                .getDimensionPixelSize(statusBarHeightId);
                        topview.setPadding(topview.getPaddingLeft(),
                                statusBarHeight, topview.getPaddingRight(),
                                topview.getPaddingBottom());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the preview and reads the scan request from the launching intent.
     */
    private void startScanning() {
        // Everything runs inside one try, so a failure in any step skips the rest of it, but
        // adjustLayoutSize at the end still runs.
        try {
            viewfinderView.resume();
            resetResultView();

            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();

            if (hasSurface) {
                // The activity was paused but not stopped, so the surface still
                // exists. Therefore
                // surfaceCreated() won't be called, so init the camera here.
                openCamera(surfaceHolder);
            } else {
                // Install the callback and wait for surfaceCreated() to init
                // the camera.
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            Intent intent = getIntent();
            String action = intent == null ? null : intent.getAction();
            String dataString = intent == null ? null : intent.getDataString();

            // The action decides the source. The standard SCAN action reads the requested formats
            // from the intent. A product-search link limits scanning to product formats. A scan
            // link takes its return URL and formats from the link's query. Anything else decodes
            // with null formats. The character set is read only when there is an action.
            if (intent != null && action != null) {
                if (action.equals("com.google.zxing.client.android.SCAN")) {
                    // Scan the formats the intent requested, and return the
                    // result to the calling activity.
                    source = Source.NATIVE_APP_INTENT;
                    decodeFormats = DecodeFormatManager.parseDecodeFormats(intent);
                } else if (dataString != null
                        && dataString
                        .contains("http://www.google")
                        && dataString.contains("/m/products/scan")) {
                    // Scan only products and send the result to mobile Product
                    // Search.
                    source = Source.PRODUCT_SEARCH_LINK;
                    productSearchUrl = dataString;
                    decodeFormats = DecodeFormatManager.PRODUCT_FORMATS;
                } else if (dataString != null
                        && dataString
                        .startsWith("http://zxing.appspot.com/scan")) {
                    // Scan only products and send the result to a single
                    // URL.
                    source = Source.ZXING_LINK;
                    productSearchUrl = dataString;
                    Uri inputUri = Uri.parse(productSearchUrl);
                    returnUrl = inputUri.getQueryParameter("ret");
                    decodeFormats = DecodeFormatManager.parseDecodeFormatsFromUri(inputUri);
                } else {
                    source = Source.NONE;
                    decodeFormats = null;
                }
                // A missing CHARACTER_SET extra gives null.
                characterSet = intent.getStringExtra("CHARACTER_SET");
            } else {
                source = Source.NONE;
                decodeFormats = null;
                characterSet = null;
            }

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(this);
            copyToClipboard = prefs.getBoolean(
                    "preferences_copy_to_clipboard", true);

            beepManager.prepare();

            // The battery-change receiver is registered on the timer's activity every time
            // scanning starts.
            inactivityTimer.activity.registerReceiver(inactivityTimer.powerStatusReceiver, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try so that it runs even when camera setup failed; it returns early until
        // the framing rectangle and the icons can be measured.
        adjustLayoutSize();
    }

    @Override
    public void onResume() {
        // The whole resume is wrapped in try, so any failure is printed instead of crashing the
        // screen.
        try {
            super.onResume();
            Object object = invokeMethodNoArgs(
                    "com.ixlavik.intelligenceportal.InvokeMethod", "isBack");
            // A null from the host (failed reflection) counts as false.
            boolean isBack2 = object != null && (Boolean) object;
            boolean isBack = isBack2;
            if (isBack) {
                resumedFromBack = true;
            }
            // isFromBack is asked only when nothing has yet marked a return from the background.
            if (!resumedFromBack) {
                Object isFromBack = invokeMethodNoArgs(
                        "com.ixlavik.intelligenceportal.InvokeMethod", "isFromBack");
                if (isFromBack != null && (Boolean) isFromBack) {
                    resumedFromBack = true;
                }
            }
            // The scan tab restarts the camera. Tabs 1 and 2 reopen their grid input (request
            // codes 0 and 1) once after a return: when the host reports a back navigation, onStop
            // left a reopen pending, or a launch-time tab restore meets a background return. Both
            // pending flags are then cleared.
            if (currentTabId == 0) {
                startScanning();
            } else if (currentTabId == 1) {
                if (isBack || pendingTabReopen
                        || (tabRestorePending && resumedFromBack)) {
                    if (isGridInputNeeded("bacode")) {
                        invokeMethod("com.ixlavik.intelligenceportal.InvokeMethod",
                                "openGridInput", new Class[]{Activity.class, int.class},
                                CaptureActivity.this, 0);
                    }
                    tabRestorePending = false;
                    pendingTabReopen = false;
                }
            } else if (currentTabId == 2) {
                if (isBack || pendingTabReopen
                        || (tabRestorePending && resumedFromBack)) {
                    if (isGridInputNeeded("citycard")) {
                        invokeMethod("com.ixlavik.intelligenceportal.InvokeMethod",
                                "openGridInput", new Class[]{Activity.class, int.class},
                                CaptureActivity.this, 1);
                    }
                    tabRestorePending = false;
                    pendingTabReopen = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the zoom controls to the camera framing rectangle. The bar background gets the
     * rectangle height minus the plus icon with its bottom margin, the minus icon with its top
     * margin, and the vertical padding. For example, 600 - (40+10) - (40+10) - 20 gives 480. The
     * seek bar gets the same height, and both the scan line layout and the zoom controls move down
     * to the rectangle's top.
     */
    private void adjustLayoutSize() {
        if (layoutAdjusted) {
            return;


        }
		/*
	     * 调整缩放条高度
		 */
        Rect rect = CameraManager2.get().getFramingRect();
        // No framing rectangle exists before the camera is configured; returning leaves
        // layoutAdjusted false, so a later surface callback or startScanning retries.
        if (rect == null) {
            return;

        }
        int top = rect.top;
        int h = rect.height();
        int plusHeight = plusImage.getHeight()
                + ((LinearLayout.LayoutParams) plusImage.getLayoutParams()).bottomMargin;
        int reduceHeight = reduceImage.getHeight()
                + ((LinearLayout.LayoutParams) reduceImage.getLayoutParams()).topMargin;
        int ph = adjustBarLayout.getPaddingTop()
                + adjustBarLayout.getPaddingBottom();
        // A height of 0 means the icons have not been measured yet; sizing with it would give a
        // wrong bar height, so the work is left for a later call.
        if (plusImage.getHeight() == 0) {
            return;

        }
        ViewGroup.LayoutParams lp = adjustBarBg.getLayoutParams();
        lp.height = h - plusHeight - reduceHeight - ph;
        adjustBarBg.setLayoutParams(lp);
		/*
		 * 调整扫描线上下限
		 */
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) scanLayout
                .getLayoutParams();
        lp1.topMargin = top;
        scanLayout.setLayoutParams(lp1);
		/*
		 * 调整拖动条高度
		 */
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) zoomBar
                .getLayoutParams();
        lp2.height = lp.height;
        zoomBar.setLayoutParams(lp2);
		/*
		 * 调整缩放控件上下限
		 */
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) adjustBarLayout
                .getLayoutParams();
        lp3.topMargin = top;
        adjustBarLayout.setLayoutParams(lp3);

        layoutAdjusted = true;
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Other tabs already closed the camera in showTab, so only the scan tab needs pausing
            // here.
            if (currentTabId == 0) {
                pauseCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Moved to the background: remember it so grid input is reopened on return
        if (!isAppOnForeground()) {
            resumedFromBack = true;
            if (currentTabId != 0) {
                pendingTabReopen = true;
            }
        }
    }

    /**
     * Does nothing unless the handler exists, so a second call after a pause is a no-op. The
     * handler is shut down and set to null before the timer is paused and the camera is closed.
     */
    private void pauseCamera() {
        try {
            if (handler != null) {
                viewfinderView.pause();
                handler.quitSynchronously();
                handler = null;
                inactivityTimer.onPause();
                CameraManager2.get().closeCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // The timer is cancelled and its executor shut down before the host sequence is reset and
        // the framework teardown runs.
        inactivityTimer.cancel();
        inactivityTimer.executor.shutdown();
        invokeMethodNoArgs("com.ixlavik.intelligenceportal.InvokeMethod", "resetSeq");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the standard SCAN source cancels and returns to the caller. With no source or
        // a scan link, a visible result is dismissed and the preview restarted instead of leaving.
        // In every other case the default back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (source == Source.NATIVE_APP_INTENT) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
            if ((source == Source.NONE || source == Source.ZXING_LINK)
                    && lastResult != null) {
                resetResultView();
                if (handler != null) {
                    handler.sendEmptyMessage(R.id.restart_preview);
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Handle these events so they don't launch the Camera app
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Items 1 to 5 open share, history, preferences, help and the about dialog in turn; every
        // path still ends in the superclass call.
        switch (item.getItemId()) {
            case 1:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.setClassName(this, ShareActivity.class.getName());
                startActivity(intent);
                break;
            case 2:
                historyManager.buildHistoryDialog().show();
                break;
            case 3:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.setClassName(this, PreferencesActivity.class.getName());
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.setClassName(this, HelpActivity.class.getName());
                startActivity(intent);
                break;
            case 5:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // versionName comes from loadVersionInfo and is appended to the about title.
                builder.setTitle(getString(R.string.title_about) + versionName);
                builder.setMessage(getString(R.string.msg_about) + "\n\n"
                        + getString(R.string.zxing_url));
                builder.setIcon(R.drawable.launcher_icon);
                builder.setPositiveButton(R.string.button_open_browser,
                        openBrowserListener);
                builder.setNegativeButton(R.string.button_cancel, null);
                builder.show();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened only on the first creation of the surface, and only on the scan
        // tab; on other tabs it stays closed until the scan tab is shown.
        if (!hasSurface) {
            hasSurface = true;
            if (currentTabId == 0) {
                openCamera(holder);
            }
        }
        // Surface creation is one of the points where the layout can first be measured, so sizing
        // is retried here.
        adjustLayoutSize();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the flag cleared, the next startScanning installs the callback again instead of
        // opening the camera on a surface that no longer exists.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Each size change gives adjustLayoutSize another chance if it has not yet succeeded.
        adjustLayoutSize();
    }

    /**
     * A valid barcode has been found, so give an indication of success and show
     * the results.
     *
     * @param rawResult
     *            The contents of the barcode.
     * @param barcode
     *            A greyscale bitmap of the camera data which was decoded.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Each decode counts as user activity for the inactivity timer, and the result becomes the
        // one onKeyDown checks.
        inactivityTimer.onActivity();
        lastResult = rawResult;
        HistoryManager history = historyManager;
        // History is written unless the launching intent sets SAVE_HISTORY to false. Unless
        // duplicates are remembered (default false), earlier rows with the same text are deleted
        // first, so only the newest copy stays. A database that cannot be opened skips the step
        // instead of failing the scan.
        if (history.activity.getIntent().getBooleanExtra("SAVE_HISTORY", true)) {
            if (!PreferenceManager.getDefaultSharedPreferences(history.activity)
                    .getBoolean("preferences_remember_duplicates", false)) {
                // Drop earlier entries with the same text
                String text = rawResult.getText();
                SQLiteOpenHelper deleteHelper = new DBHelper(history.activity);
                SQLiteDatabase deleteDb = null;
                try {
                    deleteDb = deleteHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    // History is optional; skip when the database is unavailable
                }
                if (deleteDb != null) {
                    try {
                        // The text is bound as a selection argument, so any characters in the
                        // decoded text match literally.
                        deleteDb.delete("history", "text=?", new String[]{text});
                    } finally {
                        deleteDb.close();
                    }
                }
            }
            SQLiteOpenHelper insertHelper = new DBHelper(history.activity);
            SQLiteDatabase insertDb = null;
            try {
                insertDb = insertHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                // History is optional; skip when the database is unavailable
            }
            if (insertDb != null) {
                try {
                    // The raw text fills both "text" and "display"; "timestamp" is the column
                    // insert falls back to if the values were empty.
                    ContentValues values = new ContentValues();
                    values.put("text", rawResult.getText());
                    values.put("format", rawResult.getBarcodeFormat().toString());
                    values.put("display", rawResult.getText());
                    values.put("timestamp", System.currentTimeMillis());
                    insertDb.insert("history", "timestamp", values);
                } finally {
                    insertDb.close();
                }
            }
        }
        // A null bitmap means the result came from history, so it is shown without returning to
        // the caller.
        if (barcode == null) {
            // This is from history -- no saved barcode
            showResultView(rawResult, null);
        } else {
            // Hands the parsed text back as the "result" extra with RESULT_OK and closes the
            // scanner; nothing below runs in this mode.
            if (returnResultOnly) {
                Intent intent = new Intent();
                ResultHandler resultHandler = ResultHandlerFactory
                        .makeResultHandler(this, rawResult);
                resultHandler.getDisplayContents().toString();
                // 返回系统扫码能力的协议格式，不包含类型头
                intent.putExtra("result",
                        "" + resultHandler.parsedResult.toString());
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            // Pass background Bitmap because we may have processed it
            drawResultPoints(barcode, rawResult);
            switch (source) {
                case NATIVE_APP_INTENT:
                case PRODUCT_SEARCH_LINK:
                    handleResultAction(rawResult, barcode);
                    break;
                case ZXING_LINK:
                    if (returnUrl != null) {
                        handleResultAction(rawResult, barcode);
                    } else {
                        showResultView(rawResult, barcode);
                    }
                    break;
                case NONE:
                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(this);
                    // In bulk mode the result is only toasted, and the preview restarts after 1000
                    // ms, so the code still in front of the camera is not read again at once.
                    if (prefs.getBoolean("preferences_bulk_mode",
                            false)) {
                        Toast.makeText(this, R.string.msg_bulk_mode_scanned,
                                Toast.LENGTH_SHORT).show();
                        // Wait a moment or else it will scan the same barcode
                        // continuously about 3 times
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(
                                    R.id.restart_preview, 1000L);
                        }
                        resetResultView();
                    } else {
                        showResultView(rawResult, barcode);
                    }
                    break;
            }
        }
    }

    /**
     * Marks the decoded area on the captured bitmap: a 3-pixel frame inset 2 pixels from each
     * edge, then the result points in their own colour. Two points, as a one-dimensional code
     * gives, are joined by a 4-pixel line; the final branch draws each point as a 10-pixel dot.
     * Nothing is drawn when there are no points.
     */
    private void drawResultPoints(Bitmap barcode,
                                  Result rawResult) {
        ResultPoint[] points = rawResult.getResultPoints();
        if (points != null && points.length > 0) {
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.result_image_border));
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Paint.Style.STROKE);
            Rect border = new Rect(2, 2, barcode.getWidth() - 2,
                    barcode.getHeight() - 2);
            canvas.drawRect(border, paint);

            paint.setColor(getResources().getColor(R.color.result_points));
            if (points.length == 2) {
                paint.setStrokeWidth(4.0f);
                drawLine(canvas, paint, points[0], points[1]);
            } else if (points.length == 4
                    && (rawResult.getBarcodeFormat().equals(BarcodeFormat.UPC_A))
                    || (rawResult.getBarcodeFormat().equals(BarcodeFormat.EAN_13))) {
                // Hacky special case -- draw two lines, for the barcode and
                // metadata
                drawLine(canvas, paint, points[0], points[1]);
                drawLine(canvas, paint, points[2], points[3]);
            } else {
                paint.setStrokeWidth(10.0f);
                for (ResultPoint point : points) {
                    canvas.drawPoint(point.getX(), point.getY(), paint);
                }
            }
        }
    }

    private static void drawLine(Canvas canvas, Paint paint,
                                 ResultPoint a, ResultPoint b) {
        canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
    }

    // Put up our own UI for how to handle the decoded contents.
    private void showResultView(Result rawResult, Bitmap barcode) {
        // The result panel replaces the viewfinder and status text; resetResultView reverses this.
        statusView.setVisibility(View.GONE);
        viewfinderView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);

        ImageView barcodeImageView = (ImageView) findViewById(R.id.barcode_image_view);
        if (barcode == null) {
            // History results have no bitmap, so the launcher icon is shown instead.
            barcodeImageView.setImageBitmap(BitmapFactory.decodeResource(
                    getResources(), R.drawable.launcher_icon));
        } else {
            barcodeImageView.setImageBitmap(barcode);
        }

        TextView formatTextView = (TextView) findViewById(R.id.format_text_view);
        formatTextView.setText(rawResult.getBarcodeFormat().toString());

        ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(
                this, rawResult);

        TextView typeTextView = (TextView) findViewById(R.id.type_text_view);
        typeTextView.setText(resultHandler.parsedResult.getType().toString());

        DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                DateFormat.SHORT);
        String formattedTime = formatter.format(new Date(rawResult.getTimestamp()));
        TextView timeTextView = (TextView) findViewById(R.id.time_text_view);
        timeTextView.setText(formattedTime);

        TextView metaTextView = (TextView) findViewById(R.id.meta_text_view);
        View metaTextViewLabel = findViewById(R.id.meta_text_view_label);
        metaTextView.setVisibility(View.GONE);
        metaTextViewLabel.setVisibility(View.GONE);
        // Only entries whose type is in displayKeys are listed, one per line. The trailing newline
        // is cut off, and the label stays hidden when nothing matched.
        Map<ResultMetadataType, Object> metadata = rawResult.getResultMetadata();
        if (metadata != null) {
            StringBuilder metadataText = new StringBuilder(20);
            for (Map.Entry<ResultMetadataType, Object> entry : metadata
                    .entrySet()) {
                if (displayKeys.contains(entry.getKey())) {
                    metadataText.append(entry.getValue()).append('\n');
                }
            }
            if (metadataText.length() > 0) {
                metadataText.setLength(metadataText.length() - 1);
                metaTextView.setText(metadataText);
                metaTextView.setVisibility(View.VISIBLE);
                metaTextViewLabel.setVisibility(View.VISIBLE);
            }
        }

        TextView contentsTextView = (TextView) findViewById(R.id.contents_text_view);
        CharSequence displayContents = resultHandler.getDisplayContents();
        contentsTextView.setText(displayContents);
        // Crudely scale betweeen 22 and 32 -- bigger font for shorter text
        int scaledSize = Math.max(22, 32 - displayContents.length() / 4);
        contentsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, scaledSize);

        TextView supplementTextView = (TextView) findViewById(R.id.contents_supplement_text_view);
        // The supplement view is cleared first so text from an earlier result does not remain;
        // retrieval runs only when the preference (default true) allows it.
        supplementTextView.setText("");
        supplementTextView.setOnClickListener(null);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "preferences_supplemental", true)) {
            SupplementalInfoRetriever.startRetrieval(supplementTextView,
                    resultHandler.parsedResult, handler, this);
        }

        int buttonCount = resultHandler.getButtonCount();
        ViewGroup buttonView = (ViewGroup) findViewById(R.id.result_button_view);
        buttonView.requestFocus();
        // The button row has four children; the first buttonCount are labelled and wired to the
        // handler, and the rest are hidden. For example, a count of 2 shows two buttons and hides
        // two.
        for (int x = 0; x < 4; x++) {
            TextView button = (TextView) buttonView.getChildAt(x);
            if (x < buttonCount) {
                button.setVisibility(View.VISIBLE);
                button.setText(resultHandler.getButtonText(x));
                button.setOnClickListener(new ResultButtonListener(resultHandler, x));
            } else {
                button.setVisibility(View.GONE);
            }
        }

        if (copyToClipboard) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(displayContents);
        }
    }

    // Briefly show the contents of the barcode, then handle the result outside
    // Barcode Scanner.
    private void handleResultAction(Result rawResult,
                                    Bitmap barcode) {
        // Used for results handled outside this screen: the bitmap stays in the viewfinder and the
        // status shows the action title while a delayed message does the work.
        viewfinderView.drawResultBitmap(barcode);

        // Since this message will only be shown for a second, just tell the
        // user what kind of action is being taken.
        ResultHandler resultHandler = ResultHandlerFactory
                .makeResultHandler(this, rawResult);
        statusView.setText(getString(resultHandler.getDisplayTitle()));

        if (copyToClipboard) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(resultHandler.getDisplayContents());
        }

        // Each branch posts its message with a 1500 ms delay, so the result stays visible briefly
        // before the handler returns the result or launches the query.
        if (source == Source.NATIVE_APP_INTENT) {

            // Hand back whatever action they requested.
            Intent intent = new Intent(getIntent().getAction());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.putExtra("SCAN_RESULT", rawResult.toString());
            intent.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
            byte[] rawBytes = rawResult.getRawBytes();
            if (rawBytes != null && rawBytes.length > 0) {
                intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
            }
            Message message = Message.obtain(handler,
                    R.id.return_scan_result);
            message.obj = intent;
            handler.sendMessageDelayed(message, 1500L);
        } else if (source == Source.PRODUCT_SEARCH_LINK) {
            Message message = Message.obtain(handler,
                    R.id.launch_product_query);
            // Cuts the link at its last "/scan" and appends the query; a link ending in
            // "/m/products/scan" becomes ".../m/products?q=<contents>&source=zxing".
            int end = productSearchUrl.lastIndexOf("/scan");
            message.obj = productSearchUrl.substring(0, end)
                    + "?q="
                    + resultHandler.getDisplayContents().toString()
                    + "&source=zxing";
            handler.sendMessageDelayed(message, 1500L);
        } else if (source == Source.ZXING_LINK) {
            Message message = Message.obtain(handler,
                    R.id.launch_product_query);
            message.obj = returnUrl.replace("{CODE}", resultHandler
                    .getDisplayContents().toString());
            handler.sendMessageDelayed(message, 1500L);
        }
    }

    /**
     * Fills versionName for the about dialog from the package info of a fixed package name; if
     * that package is not installed, versionName stays unset. The method always returns false.
     */
    private boolean loadVersionInfo() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.google.zxing.client.android", 0);
            int currentVersion = info.versionCode;
            versionName = info.versionName;
            PreferenceManager.getDefaultSharedPreferences(this)
                    .getInt("preferences_help_version_shown", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void openCamera(final SurfaceHolder surfaceHolder) {
        // While the failure dialog is up, the camera is not requested again; dismissing the dialog
        // finishes the activity anyway.
        if (uncompletedDialog != null && uncompletedDialog.isShowing()) {
            return;
        }
        AndPermission
                .with(CaptureActivity.this)
                .permission("android.permission.CAMERA")
                .rationale(
                        new Rationale() {
                            @Override
                            public void showRationale(Context context,
                                                      List<String> permissions,
                                                      RequestExecutor executor) {
                                // The rationale step continues the request immediately, without
                                // explaining anything to the user first.
                                executor.execute();
                            }
                        })
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        try {
                            // 打开摄像头
                            CameraManager2 manager = CameraManager2
                                    .get();
                            // An existing camera object is reused; a new one is rotated 90 degrees
                            // for the portrait preview.
                            if (manager.camera == null) {
                                manager.camera = Camera.open();
                                manager.camera.setDisplayOrientation(90);
                                if (manager.camera == null) {
                                    throw new IOException();
                                }
                            }
                            manager.camera.setPreviewDisplay(surfaceHolder);
                            CameraConfigurationManager configManager = manager.configManager;
                            Camera.Parameters parameters = manager.camera.getParameters();
                            configManager.previewFormat = parameters.getPreviewFormat();
                            configManager.previewFormatString = parameters.get("preview-format");
                            Display display = ((WindowManager) configManager.context
                                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                            // The camera resolution is chosen for the screen size with width and
                            // height swapped, to match the rotated preview; for example, a
                            // 1080x1920 screen asks for a size near 1920x1080.
                            configManager.screenResolution = new Point(display.getWidth(),
                                    display.getHeight());
                            configManager.cameraResolution = CameraConfigurationManager
                                    .getCameraResolution(parameters, new Point(
                                            configManager.screenResolution.y,
                                            configManager.screenResolution.x));
                            // Both framing rectangles are cleared so they are recomputed from the
                            // new resolutions.
                            manager.framingRectInPreview = null;
                            manager.framingRect = null;
                            CameraConfigurationManager configManager1 = manager.configManager;
                            Camera camera = manager.camera;
                            Camera.Parameters cameraParameters = camera.getParameters();
                            cameraParameters.setPreviewSize(configManager1.cameraResolution.x,
                                    configManager1.cameraResolution.y);
                            CameraConfigurationManager.setFlash(cameraParameters);
                            CameraConfigurationManager.setZoom(cameraParameters);
                            camera.setParameters(cameraParameters);
                            // The front light is switched on only when the preference (default
                            // false) asks for it.
                            if (PreferenceManager.getDefaultSharedPreferences(manager.context)
                                    .getBoolean("preferences_front_light", false)) {
                                FlashlightManager.enableFlashlight();
                            }
                        } catch (Exception ioe) {
                            // Any failure while opening or configuring the camera shows the
                            // failure dialog and skips creating the handler.
                            showUncompletedDialog("相机无法启动，请到系统设置或者360安全卫士等管理软件开启相机权限，或重启手机。");
                            return;
                        }
                        // An existing handler is kept, so a repeated grant does not start a second
                        // decoder.
                        if (handler == null) {
                            handler = new CaptureActivityHandler(
                                    CaptureActivity.this, decodeFormats,
                                    characterSet);
                        }
                        // 获取摄像头参数
                        Camera camera = CameraManager2.get().camera;
                        Camera.Parameters parameter = camera.getParameters();
                        int zoom = parameter.getZoom();
                        int maxZoom = parameter.getMaxZoom();
                        // Sets the zoom bar from the camera's current zoom; for example, step 10
                        // of 40 gives 25 percent, and a maxZoom of 0 gives 0.
                        int percent = maxZoom > 0 ? (zoom * 100) / maxZoom : 0;
                        zoomBar.setProgress(percent);
                        // Sets the torch icon from the camera's real flash mode, so it matches
                        // after a restart.
                        if (Camera.Parameters.FLASH_MODE_TORCH.equals(
                                parameter.getFlashMode())) {
                            lightImage
                                    .setBackgroundResource(R.drawable.flashlight_n);
                        } else {
                            lightImage
                                    .setBackgroundResource(R.drawable.flashlight_f);
                        }
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        AndPermission.hasAlwaysDeniedPermission(CaptureActivity.this, permissions);
                        // A denied camera permission shows the same dialog, whose dismissal closes
                        // the scanner.
                        showUncompletedDialog("相机无法启动，请到系统设置或者360安全卫士等管理软件开启相机权限，或重启手机。");
                    }
                }).start();

    }

    /**
     * Shows a generic uncompleted dialog.
     */
    private void showUncompletedDialog(String msg) {
        // Returns early if a dialog is already showing, so repeated failures do not stack dialogs.
        if (uncompletedDialog != null && uncompletedDialog.isShowing()) {
            return;
        }

        uncompletedDialog = new Dialog(CaptureActivity.this,
                android.R.style.Theme_Translucent_NoTitleBar);
        // Outside touches do not close it, so the message has to be acknowledged with the button,
        // which dismisses it and through the dismiss listener finishes the activity.
        uncompletedDialog.setCanceledOnTouchOutside(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialog = inflater.inflate(R.layout.uncompleteddialog, null);
        uncompletedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        TextView titleTxtv = (TextView) dialog.findViewById(R.id.dialog_title);
        uncompletedDialog.setContentView(dialog);
        final Button get_value_txtv = (Button) dialog.findViewById(R.id.btn);
        TextView messageTxtv = (TextView) dialog.findViewById(R.id.dialog_message);
        messageTxtv.setText(msg);
        titleTxtv.setText(R.string.app_name);
        get_value_txtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                uncompletedDialog.dismiss();
            }
        });
        uncompletedDialog.show();
    }

    /**
     * Hides the result panel, brings back the viewfinder and clears lastResult, so the next back
     * press leaves the screen.
     */
    private void resetResultView() {
        resultView.setVisibility(View.GONE);
        statusView.setText(R.string.msg_default_status);
        statusView.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.INVISIBLE);
        viewfinderView.setVisibility(View.VISIBLE);
        lastResult = null;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * 切换标签
     */
    private void switchTab(int tabId) {
        // Selecting the current tab does nothing. Tabs 1 and 2 first go to the grid input screen
        // (request codes 0 and 1) when the host asks for it and the app has come back from the
        // background; onActivityResult shows the tab after a RESULT_OK.
        if (currentTabId == tabId) {
            return;
        }
        switch (tabId) {
            case 0:
                showTab(tabId);
                break;
            case 1:
                if (isGridInputNeeded("bacode") && resumedFromBack) {
                    invokeMethod("com.ixlavik.intelligenceportal.InvokeMethod",
                            "openGridInput", new Class[]{Activity.class, int.class},
                            CaptureActivity.this, 0);
                } else {
                    showTab(tabId);
                }
                break;
            case 2:
                if (isGridInputNeeded("citycard") && resumedFromBack) {
                    invokeMethod("com.ixlavik.intelligenceportal.InvokeMethod",
                            "openGridInput", new Class[]{Activity.class, int.class},
                            CaptureActivity.this, 1);
                } else {
                    showTab(tabId);
                }
                break;
        }

    }

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as "not in foreground".
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Request codes 0 and 1 come from the grid input screens. RESULT_OK clears both return
            // flags and shows the pay or social tab; any other result closes the scanner.
            if (requestCode == 0) {
                if (resultCode == RESULT_OK) {
                    resumedFromBack = false;
                    pendingTabReopen = false;
                    showTab(1);
                } else {
                    finish();
                }
            } else if (1 == requestCode) {
                if (resultCode == RESULT_OK) {
                    resumedFromBack = false;
                    pendingTabReopen = false;
                    showTab(2);
                } else {
                    finish();
                }
            } else if (2 == requestCode) {
                // For request code 2 the host decodes the picked image and posts a JSON string.
                // When "success" is true, the "result" value is returned to the caller with
                // RESULT_OK; otherwise it is shown as a toast. A null obj is ignored.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);
                        try {
                            if (msg.obj != null) {
                                String jsonStr = (String) msg.obj;
                                JSONObject jsStr = new JSONObject(jsonStr);
                                boolean success = jsStr.optBoolean("success");
                                String result = jsStr.optString("result");
                                if (success) {
                                    Intent intent = new Intent();
                                    intent.putExtra("result", String.valueOf(result));
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    Toast.makeText(CaptureActivity.this, result,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                invokeMethod("com.ixlavik.intelligenceportal.InvokeMethod",
                        "getPictureFromActivityResult",
                        new Class[]{Activity.class, int.class, int.class, Intent.class, Handler.class},
                        CaptureActivity.this, requestCode, resultCode, data, handler);
            } else {
                FragmentManager fm = getSupportFragmentManager();
                // Other codes are treated as fragment requests, with the fragment index plus one
                // in the upper 16 bits. For example, 0x20005 gives index 2, which becomes fragment
                // 1 in the list, and request 5. An upper part of 0 is not routed, and an index out
                // of range is dropped.
                int index = requestCode >> 16;
                if (index != 0) {
                    index--;
                    if (fm.getFragments() == null || index < 0
                            || index >= fm.getFragments().size()) {
                        // Fragment index out of range: nothing to deliver to
                        return;
                    }
                    Fragment frag = fm.getFragments().get(index);

                    if (frag != null) {
                        dispatchActivityResult(frag, requestCode, resultCode, data);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while routing a result is printed and shown as a toast rather than
            // crashing.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gives the result to the fragment with the low 16 bits of the request code (0x20005 becomes
     * 5), then recurses into each non-null child fragment, which receives the same masked code.
     */
    private void dispatchActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // Strip the fragment index from the upper 16 bits of the request code
        fragment.onActivityResult(0x0000ffff & requestCode, resultCode, data);
        List<Fragment> childFragments = fragment.getChildFragmentManager().getFragments();
        if (childFragments != null) {
            for (Fragment childFragment : childFragments) {
                if (childFragment != null) {
                    dispatchActivityResult(childFragment, requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Asks the host whether grid input is needed for the given type string; a failed call counts
     * as no.
     */
    private static boolean isGridInputNeeded(String type) {
        Object isOpenGridInput = invokeMethod("com.ixlavik.intelligenceportal.InvokeMethod",
                "shouldOpenGridInput", new Class[]{String.class}, type);
        return isOpenGridInput != null && (Boolean) isOpenGridInput;
    }

    private void showTab(int tabId) {
        // currentTabId is updated before any work, so re-entering with the same id does nothing.
        if (currentTabId == tabId) {
            return;
        }
        currentTabId = tabId;
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        switch (tabId) {
            // The scan tab hides the fragment container so the camera preview shows through, and
            // makes the bottom bar translucent black with alpha 0x4d. Each tab fragment is created
            // once by reflection and then reused.
            case 0:
                captureLayout.setVisibility(View.INVISIBLE);
                walletLayout.setVisibility(View.INVISIBLE);
                adjustBarLayout.setVisibility(View.INVISIBLE);
                adjustBarBg.setVisibility(View.INVISIBLE);
                bottomLayout.setBackgroundColor(Color.argb(0X4d, 0, 0, 0));
                if (scanFragment == null) {
                    scanFragment = (Fragment) invokeMethodNoArgs(
                            "com.ixlavik.intelligenceportal.activity.scan.ScanQrFragment",
                            "newInstance");
                }
                transaction.replace(R.id.capture_layout, scanFragment, null);
                scanImage.setSelected(true);
                scanText.setTextColor(getResources().getColor(R.color.scan_white_selected));
                scanText.setAlpha(1f);
                payImage.setSelected(false);
                payText.setTextColor(getResources().getColor(R.color.scan_white));
                payText.setAlpha(0.5f);
                socialImage.setSelected(false);
                socialText.setTextColor(getResources().getColor(R.color.scan_white));
                socialText.setAlpha(0.5f);
                Object hasScanInstructions = invokeMethodNoArgs(
                        "com.ixlavik.intelligenceportal.InvokeMethod", "hasScanInstructions");
                if (hasScanInstructions != null
                        && (Boolean) hasScanInstructions) {
                    instructionsButton.setVisibility(View.VISIBLE);
                } else {
                    instructionsButton.setVisibility(View.INVISIBLE);
                }

                titleText.setText("扫一扫");
                // The camera starts only after the tab state is set, because the surface and zoom
                // code check currentTabId.
                startScanning();
                break;
            case 1:
                captureLayout.setVisibility(View.VISIBLE);

                Object haveOpenWalletObj = invokeMethodNoArgs(
                        "com.ixlavik.intelligenceportal.InvokeMethod", "hasOpenWallet");
                // A failed host call counts as no wallet, so the wallet entry stays hidden.
                boolean haveOpenWallet = haveOpenWalletObj != null && (Boolean)
                        haveOpenWalletObj;
                walletLayout.setVisibility(haveOpenWallet ? View.VISIBLE : View.INVISIBLE);
                adjustBarLayout.setVisibility(View.INVISIBLE);
                bottomLayout.setBackgroundColor(Color.argb(255, 34, 41, 44));

                if (payFragment == null) {
                    payFragment = (Fragment) invokeMethodNoArgs(
                            "com.ixlavik.intelligenceportal.activity.scan.NewScanPayFragment",
                            "newInstance");
                }
                transaction.replace(R.id.capture_layout, payFragment, null);
                scanImage.setSelected(false);
                scanText.setTextColor(getResources().getColor(R.color.scan_white));
                scanText.setAlpha(0.5f);
                payImage.setSelected(true);
                payText.setTextColor(getResources().getColor(R.color.scan_white_selected));
                payText.setAlpha(1f);
                socialImage.setSelected(false);
                socialText.setTextColor(getResources().getColor(R.color.scan_white));
                socialText.setAlpha(0.5f);
                instructionLayout.setVisibility(View.INVISIBLE);
                titleText.setText("支付码");
                // Leaving the scan tab closes the camera. The social tab below does the same.
                pauseCamera();
                break;
            case 2:
                captureLayout.setVisibility(View.VISIBLE);
                walletLayout.setVisibility(View.INVISIBLE);
                adjustBarLayout.setVisibility(View.INVISIBLE);
                bottomLayout.setBackgroundColor(Color.argb(255, 34, 41, 44));

                if (socialFragment == null) {
                    socialFragment = (Fragment) invokeMethodNoArgs(
                            "com.ixlavik.intelligenceportal.activity.scan.NewScanSocialFragment",
                            "newInstance");
                }
                transaction.replace(R.id.capture_layout, socialFragment, null);
                scanImage.setSelected(false);
                scanText.setTextColor(getResources().getColor(R.color.scan_white));
                scanText.setAlpha(0.5f);
                payImage.setSelected(false);
                payText.setTextColor(getResources().getColor(R.color.scan_white));
                payText.setAlpha(0.5f);
                socialImage.setSelected(true);
                socialText.setTextColor(getResources().getColor(R.color.scan_white_selected));
                socialText.setAlpha(1f);
                instructionLayout.setVisibility(View.INVISIBLE);
                titleText.setText("电子社保卡");
                pauseCamera();
                break;
        }
        // A single transaction commits whichever fragment replaced the container content.
        transaction.commit();
    }


    /**
     * 反射调用,需要Class.forName,且不带static
     */
    private static Object invokeMethod(String classPath, String methodName,
                                       Class<?>[] parameterTypes, Object... parameters) {
        try {
            Class<?> clazz = Class.forName(classPath);
            Object actAndFragMrg = clazz.newInstance();
            if (parameterTypes != null) {
                Method method = clazz.getDeclaredMethod(methodName,
                        parameterTypes);
                method.setAccessible(true);
                return method.invoke(actAndFragMrg, parameters);
            } else {
                Method method = clazz.getDeclaredMethod(methodName);
                return method.invoke(actAndFragMrg);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as invokeMethod for methods without parameters; it also returns the method's result and
     * returns null on any listed reflection failure.
     */
    private static Object invokeMethodNoArgs(String classPath, String methodName) {
        try {
            Class<?> clazz = Class.forName(classPath);
            Object actAndFragMrg = clazz.newInstance();
            Method method = clazz.getDeclaredMethod(methodName);
            method.setAccessible(true);
            return method.invoke(actAndFragMrg);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Where the scan request came from: the standard SCAN intent, a product-search link, a scan
     * link with a return URL, or none of these.
     */
    enum Source {
        NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
    }

    static {
        // These four metadata types are the only ones showResultView lists under a result.
        displayKeys.add(ResultMetadataType.ISSUE_NUMBER);
        displayKeys.add(ResultMetadataType.SUGGESTED_PRICE);
        displayKeys.add(ResultMetadataType.ERROR_CORRECTION_LEVEL);
        displayKeys.add(ResultMetadataType.POSSIBLE_COUNTRY);
    }
}
