/*
 * Screen with three buttons that launch the bank card, ID card and car plate scanners and show
 * their results. Clicks go through onClick, which starts the matching preview activity. The bank
 * card and ID card scans are started for a result and tagged with request codes. onActivityResult
 * uses those codes either to toast the ID text or to hand the bank card Intent to
 * bankCardToString, which puts the cropped card image into imageResult. Every click and touch is
 * also reported to Tracker.
 */
package com.gardetia.scantest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.google.gson.Gson;
import com.gardetia.hhscan.BankcardPreviewActivity;
import com.gardetia.hhscan.CarplatePreviewActivity;
import com.gardetia.hhscan.IdcPreviewActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanMainActivity extends Activity implements View.OnClickListener {

    private Button btnBankcard;
    private Button btnIdcard;
    private Button btnCarplate;
    private ImageView imageResult;

    // idcard
    public static final String APP_KEY_IDC = "YOUR_APP_KEY";
    /**
     * Request codes are matched in onActivityResult to tell the two scanner results apart, so they
     * must stay distinct.
     */
    public static final int REQUEST_CODE_IDCSCAN = 100001;
    // bankcard
    public static final String BANKCARD_TRIM_DIR = "/sdcard/trimedcard.jpg";
    public static final String BANKCARD_ORG_DIR = "/sdcard/origianlcard.jpg";
    public static final int REQUEST_CODE_BANKSCAN = 100002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the three buttons and the image view looked up below, or the
        // listener calls that follow fail on a null view.
        setContentView(R.layout.hhscan_scan_main);
        btnBankcard = (Button) findViewById(R.id.scan_bankcard);
        btnIdcard = (Button) findViewById(R.id.scan_idccard);
        btnCarplate = (Button) findViewById(R.id.scan_carplate);
        imageResult = (ImageView) findViewById(R.id.scan_image);
        btnBankcard.setOnClickListener(this);
        btnIdcard.setOnClickListener(this);
        btnCarplate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each click is reported to Tracker before the view id is dispatched.
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.scan_bankcard) {
            Intent intent = new Intent(this, BankcardPreviewActivity.class);
            intent.putExtra("EXTRA_KEY_APP_KEY", APP_KEY_IDC);
            startActivityForResult(intent, REQUEST_CODE_BANKSCAN);
        } else if (id == R.id.scan_carplate) {
            // The car plate scanner is started without a request code, so nothing comes back
            // through onActivityResult for it.
            Intent intent = new Intent(this, CarplatePreviewActivity.class);
            startActivity(intent);
        } else if (id == R.id.scan_idccard) {
            Intent intent = new Intent(this, IdcPreviewActivity.class);
            intent.putExtra("cardtype", 1);
            // Both scanners that return results receive the same app key under the
            // EXTRA_KEY_APP_KEY extra.
            intent.putExtra("EXTRA_KEY_APP_KEY", APP_KEY_IDC);
            startActivityForResult(intent, REQUEST_CODE_IDCSCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code, and scans that do not return RESULT_OK, reach only
        // the superclass call.
        if (requestCode == REQUEST_CODE_IDCSCAN) {
            if (resultCode == RESULT_OK) {
                // The ID scanner returns its result as a plain string extra named scanresult,
                // which is shown as a short toast.
                String info = data.getStringExtra("scanresult");
                Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CODE_BANKSCAN) {
            if (resultCode == Activity.RESULT_OK) {
                bankCardToString(data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the bank card result object and the cropped number image from the returned Intent,
     * shows the image, and copies the result fields into a JSON object; any exception from the
     * getters or from put is caught and printed.
     */
    public String bankCardToString(Intent data) {
        com.pelrofen.ccrengine.CCREngine.ResultData result = (com.pelrofen.ccrengine.CCREngine.ResultData) data.getSerializableExtra("EXTRA_KEY_RESULT");
        Bitmap trimedBitmap = (Bitmap) data.getParcelableExtra("EXTRA_KEY_GET_NUMBER_IMG");
        imageResult.setImageDrawable(new BitmapDrawable(trimedBitmap));

        JSONObject json = new JSONObject();
        try {
            json.put("cardNumber", result.getCardNumber());
            json.put("cardHolderName", result.getCardHolderName());
            json.put("cardValidThru", result.getCardValidThru());
            json.put("cardInsName", result.getCardInsName());
            json.put("cardInsId", result.getCardInsId());
            json.put("cardType", result.getBankCardType());
            json.put("creditCardType", result.getCreditCardType());
            json.put("code", result.getCode());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds a JSON object of the ID card fields, serializes the whole result with Gson as the
     * return value, and shows the original photo decoded from the stored image path. If a
     * JSONException is thrown before serialization, null is returned.
     */
    public String idCardToString(Intent data) {
        JSONObject jsonObject = new JSONObject();
        String encpyt = null;
        com.pelrofen.idcardscan.sdk.ResultData result = (com.pelrofen.idcardscan.sdk.ResultData) data.getSerializableExtra("EXTRA_KEY_RESULT");
        try {
            jsonObject.put("front", result.isFront());
            jsonObject.put("name", result.getName());
            jsonObject.put("sex", result.getSex());
            jsonObject.put("national", result.getNational());
            jsonObject.put("birthday", result.getBirthday());
            jsonObject.put("address", result.getAddress());
            jsonObject.put("id", result.getId());
            jsonObject.put("issueauthority", result.getIssueauthority());
            jsonObject.put("validity", result.getValidity());
            jsonObject.put("oriImagepath", result.getOriImagePath());
            jsonObject.put("angel", result.getAngel());
            jsonObject.put("idShotsPath", result.getIdShotsPath());
            jsonObject.put("avatorPath", result.getAvatarPath());
            jsonObject.put("trimImagePath", result.getTrimImagePath());
            jsonObject.put("complete", result.isComplete());
            jsonObject.put("colorImage", result.isColorImage());


            Gson gson = new Gson();
            encpyt = gson.toJson(result, com.pelrofen.idcardscan.sdk.ResultData.class);


            // decodeFile gives null when the file at the original image path cannot be decoded.
            Bitmap bitmap = BitmapFactory.decodeFile(result.getOriImagePath());

            imageResult.setImageDrawable(new BitmapDrawable(bitmap));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return encpyt;
    }

    /**
     * Joins every bundle entry as key=value with & between entries, in keySet order; for example,
     * keys a=1 and b=x give "a=1&b=x". An empty bundle gives an empty string.
     */
    public String toString(Bundle bundle) {
        String returnStr = "";

        Iterator iterator = bundle.keySet().iterator();
        JSONObject jsonObject = new JSONObject();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object value = bundle.get(key);
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            returnStr += key + "=" + value;
            // The separator is added only when another key follows, so the result never ends with
            // &.
            if (iterator.hasNext()) {
                returnStr += "&";
            }
        }

        return returnStr;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent motionevent) {
        // Every touch event is passed to Tracker first; the return value still comes from the
        // normal dispatch.
        Tracker.dispatchTouchEvent(motionevent);
        return super.dispatchTouchEvent(motionevent);
    }

}
