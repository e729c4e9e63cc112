/*
 * Shows the main screen, where a button builds a sample XML string and shows both server keys
 * masked in a toast. On creation it checks whether the GPS provider is enabled. If it is not, a
 * toast and a dialog appear, and the dialog offers to open the location settings or to close.
 * Clicks on the button and the dialog are reported to Tracker, and every touch event passes
 * through Tracker before normal dispatch.
 */
package com.example.tess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.example.tess.xml.BeautyXmlBuilder;
import com.gardetia.device.ServerKeys;

public class MainActivity extends Activity
{
  private TextView textView;

  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.activity_main);
    new Button(getBaseContext());
    // If R.id.button1 is missing from the layout, btn is null and setOnClickListener throws.
    Button btn = (Button)findViewById(R.id.button1);
    this.textView = new TextView(getBaseContext());
    this.textView = ((TextView)findViewById(R.id.textView1));
    btn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
    	  // Reports the click to the tracker before any other work.
    	  Tracker.onClick(view);
        BeautyXmlBuilder bxb =new BeautyXmlBuilder();
        new StringBuilder("------xml----").append(bxb.buildXml());
        // Both keys are read with this activity as context and shown masked, a star for each character,
        // together in one toast.
        String pwd =ServerKeys.getAuthKey(MainActivity.this);
        String pwd1=ServerKeys.getNetKey(MainActivity.this);
        // The (?s) flag lets the dot match line breaks as well, so a key such as "ab\nc" becomes
        // four stars; a null key throws here.
        Toast.makeText(MainActivity.this, "pwd"+pwd.replaceAll("(?s).", "*")+"||"+pwd1.replaceAll("(?s).", "*"), Toast.LENGTH_SHORT).show();
      }
    });
    LocationManager lm=(LocationManager)this.getSystemService(LOCATION_SERVICE);
    // Only the GPS provider is checked, so having network location alone still counts as disabled.
    boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    if (!gpsEnabled) {
        
        Toast.makeText(this, "请打开GPS", Toast.LENGTH_SHORT).show();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请打开GPS");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Tracker.onClick(dialog, which);
                //转到手机设置界面，用户设置GPS
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings, and leaving that screen returns to this
                // activity.
                startActivityForResult(intent, 0); //设置完成后返回到原来的界面

            }
        });
        builder.setNeutralButton("下次", new DialogInterface.OnClickListener() {
        	   
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	Tracker.onClick(dialog, which);
            	// The neutral and negative buttons only close the dialog, so the check runs again
            	// the next time the activity is created.
            	dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
     	   
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	Tracker.onClick(dialog, which);
            	dialog.dismiss();
            }
        });
        builder.show();

    }
  }
  
  @Override
public boolean dispatchTouchEvent(MotionEvent ev) {
	  				// Every touch reaches the tracker first, and the return value still comes from
	  				// the standard dispatch.
	  				Tracker.dispatchTouchEvent(ev);
	return super.dispatchTouchEvent(ev);
}
}
