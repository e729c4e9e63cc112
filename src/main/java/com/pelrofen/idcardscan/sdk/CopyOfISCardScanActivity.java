/*
 * Controls ID-card scanning on top of ISBaseScanActivity. onCreate reads the output folder, image
 * file names, side filter and complete-card flag from the launching Intent, passes the names to an
 * IDCardScanSDK and starts an AppKeyCheckTask thread with the app key. The detectBorder and
 * recognizeCard overrides call the SDK and record how long each call took. A recognized card that
 * passes the side filter goes to the static listener set by setListener, and the activity then
 * finishes.
 */
package com.pelrofen.idcardscan.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.pelrofen.idcardscan.sdk.key.ISBaseScanActivity;

import java.io.File;

/**
 * 身份证扫描控制Activity
 *
 */
public class CopyOfISCardScanActivity extends ISBaseScanActivity {
    /**
     * 调用此activity时用来接收并存储oricard图片的文件夹
     */
    public static final String EXTRA_KEY_IMAGE_FOLDER = "EXTRA_KEY_IMAGE_FOLDER";

    /**
     * 自定义命名存储oricard的文件名
     */
    public static final String EXTRA_KEY_IMAGE_NAME = "EXTRA_KEY_IMAGE_NAME";

    /**
     * 自定义命名存储trimcard的文件名
     */
    public static final String EXTRA_KEY_TRIM_IMAGE_NAME = "EXTRA_KEY_TRIM_IMAGE_NAME";

    /**
     * 自定义命名存储截取正面oricard的文件名
     */
    public static final String EXTRA_KEY_SHOTS_IMAGE_NAME = "EXTRA_KEY_SHOTS_IMAGE_NAME";

    /**
     * 自定义命名存储截取头像的文件名
     */
    public static final String EXTRA_KEY_AVAR_IMAGE_NAME = "EXTRA_KEY_AVAR_IMAGE_NAME";

    /**
     * 整卡扫描界面设置
     */
    public static final String EXTRA_KEY_COMPLETECARD_IMAGE = "EXTRA_KEY_COMPLETECARD_IMAGE";

    /**
     * 本键值存储接收方设置识别身份证的是正面还是反面信息，
     * 本值设为0，默认接收任一面信息
     * 本值设为1，只接收正面信息
     * 本值设为2，只接收反面信息
     */
    public static final String EXTRA_KEY_SIDE_VALUE = "EXTRA_KEY_SIDE_VALUE";

    /**
     * 反面oricard存储名字
     */
    public static final String EXTRA_KEY_IMAGE_NAME_BACK = "EXTRA_KEY_IMAGE_NAME_BACK";

    /**
     * 反面trimcard存储名字
     */
    public static final String EXTRA_KEY_TRIM_IMAGE_NAME_BACK = "EXTRA_KEY_TRIM_IMAGE_NAME_BACK";

   /**
     * 识别结果key
     */
    public static final String EXTRA_KEY_RESULT_DATA = "EXTRA_KEY_RESULT";

    public static final String EXTRA_KEY_RESULT_IS_COMPLETE = "EXTRA_KEY_RESULT_IS_COMPLETE";

    public static final String EXTRA_KEY_RESULT_IS_REGANDDECT_TIME = "EXTRA_KEY_RESULT_IS_REGANDDECT_TIME";

    public static final String EXTRA_KEY_RESULT_IMAGE = "EXTRA_KEY_RESULT_IMAGE";

    /**
     * 身份证号码图片
     */
    public static final String EXTRA_KEY_RESULT_NUMBER_IMAGE = "EXTRA_KEY_RESULT_NUMBER_IMAGE";

    /**
     * 身份证头像图片
     */
    public static final String EXTRA_KEY_RESULT_AVATAR = "EXTRA_KEY_RESULT_AVATAR";

    /**
     * 识别错误的返回码
     */
    public static final String EXTRA_KEY_RESULT_ERROR_CODE = "EXTRA_KEY_RESULT_ERROR_CODE";

    /**
     * Static, so it is shared by every instance; deliverResult calls it without a null check, so
     * setListener must be called before a card is recognized.
     */
    public static OnIdCardResultListener listenerStatic;

    /**
     * Of the two callbacks, this class calls only resultSuccessCallback.
     */
    public interface OnIdCardResultListener {
        void resultErrorCallBack(int nStatus);
        void resultSuccessCallback(ResultData mdata);
    }

    public static void
    setListener(OnIdCardResultListener listener) {
        listenerStatic = listener;
    }


    /**
     * 身份证扫描SDK
     */
    IDCardScanSDK scanSdk = null;

    /**
     * 识别结果图片存储目录
     */
    private String imageFolder = null;

    /**
     * 整卡扫描标志
     */
    private int completeCardFlag = 0;

    /**
     *  卡的面 
     *   本值设为0，接收任一面信息
     *   本值设为1，只接收正面信息
     *   本值设为2，只接收反面信息
     *
     */
    private int sideValue = 0;

    /**
     * Created when the activity is constructed, bound to this activity.
     */
    Handler handler = new CardScanHandler(this);
    /**
     * Both costs hold the duration in milliseconds of the latest call only; each call overwrites
     * them.
     */
    private Long detectBorderCost = Long.valueOf(0);
    private Long recognizeCost = Long.valueOf(0);

    private void deliverResult(ResultData data) {
        listenerStatic.resultSuccessCallback(data);
        this.finish();
    }

    /**
     * Returns the SDK's border result unchanged; this override only adds the timing.
     */
    @Override
    public int[] detectBorder(byte[] data, int format, int width,
                                 int height, int cutLeft, int cutTop, int quality) {
        int[] resultArray = null;

        long s1 = System.currentTimeMillis();
        resultArray = scanSdk.detectBorder(data, format, width, height, cutLeft,
                cutTop, quality);
        long s2 = System.currentTimeMillis();
        this.detectBorderCost = Long.valueOf(s2 - s1);
        
        return resultArray;
    }

    @Override
    public int recognizeCard(byte[] data, int format, int quality) {
        // Return codes: 1 means a result was delivered, -1 a back side while only the front is
        // wanted, -2 a front side while only the back is wanted, -3 nothing recognized. With
        // sideValue 1 and a back-side card, isFront is false, so -1 is returned and the activity
        // stays open.
        int result = 1;
        //识别图片中身份证数据
        ResultData mdata = null;

        long s1 = System.currentTimeMillis();
        mdata = scanSdk.recognize(data, format, quality, imageFolder, completeCardFlag);
        long s2 = System.currentTimeMillis();
        this.recognizeCost = Long.valueOf(s2 - s1);

        if (mdata != null) {
            // 0 skips the side check, and any value other than 1 or 2 also accepts either side.
            if (sideValue != 0) {
                if (sideValue == 1
                        && !mdata.isFront())
                    return -1;
                else if (sideValue == 2 && mdata.isFront())
                    return -2;
            }

            // deliverResult finishes the activity, yet this method still returns 1 to its caller.
            deliverResult(mdata);
        } else
            result = -3;
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scanSdk = new IDCardScanSDK();

        // Every extra is optional; missing strings stay null and missing ints default to 0.
        Intent intent = this.getIntent();
        imageFolder = intent.getStringExtra(EXTRA_KEY_IMAGE_FOLDER);

        // Each file name reaches the SDK only when it is non-empty; otherwise the SDK keeps
        // whatever name it already has.
        String trimFileName = intent.getStringExtra(EXTRA_KEY_TRIM_IMAGE_NAME);
        if (!TextUtils.isEmpty(trimFileName))
            scanSdk.setSaveTrimImageFileName(trimFileName);

        String orcFileName = intent.getStringExtra(EXTRA_KEY_IMAGE_NAME);
        if (!TextUtils.isEmpty(orcFileName))
            scanSdk.setSaveOriImageFileName(orcFileName);


        // back
        String orcFileNameBack = intent.getStringExtra(EXTRA_KEY_IMAGE_NAME_BACK);
        if (!TextUtils.isEmpty(orcFileNameBack))
            scanSdk.setFileNameStringOriBack(orcFileNameBack);

        String trimFileNameBack = intent.getStringExtra(EXTRA_KEY_TRIM_IMAGE_NAME_BACK);
        if (!TextUtils.isEmpty(trimFileNameBack))
            scanSdk.setFileNameStringTrimBack(trimFileNameBack);


        String shotFileName = intent
                .getStringExtra(EXTRA_KEY_SHOTS_IMAGE_NAME);
        if (!TextUtils.isEmpty(shotFileName))
            scanSdk.setSavefileNameStringShotIdCard(shotFileName);

        String avarFileName = intent.getStringExtra(EXTRA_KEY_AVAR_IMAGE_NAME);
        if (!TextUtils.isEmpty(avarFileName))
            scanSdk.setSavefileNameStringAvar(avarFileName);

        sideValue = intent.getIntExtra(EXTRA_KEY_SIDE_VALUE,
                0);

        completeCardFlag = intent.getIntExtra(EXTRA_KEY_COMPLETECARD_IMAGE,
                0);

        // The output folder and any missing parent folders are created before recognize can write
        // images into it.
        if (!TextUtils.isEmpty(imageFolder)) {
            File absFolder = new File(imageFolder);
            if (!absFolder.exists()) {
                absFolder.mkdirs();
            }
        }

        // 初始化，验证app key
        String appKey = intent.getStringExtra("EXTRA_KEY_APP_KEY");
        // The app key check runs on a new thread, so onCreate returns without waiting for it.
        new Thread(new AppKeyCheckTask(this, appKey)).start();
    }

    @Override
    public void onDestroy() {
        // Frees the SDK before super.onDestroy; the check covers the case where onCreate never
        // reached the SDK's creation.
        if (scanSdk != null)
            scanSdk.release();

        super.onDestroy();
    }

}
