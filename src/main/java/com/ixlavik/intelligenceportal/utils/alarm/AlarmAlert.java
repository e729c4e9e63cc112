/*
 * Shows a dialog with text from the launching intent's "content" extra and loops the default
 * ringtone until OK or Back closes it. The `started` flag tracks whether playback began, and both
 * close paths stop the player only when it is set. The player is released in onDestroy.
 */
package com.ixlavik.intelligenceportal.utils.alarm;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;

import java.io.IOException;

public class AlarmAlert extends BaseActivity {
	private Button okButton;
	private TextView contentText;
	/**
	 * Created with the activity and released in onDestroy, so it lives exactly as long as this
	 * screen.
	 */
	final MediaPlayer mp = new MediaPlayer();
	/**
	 * Set only after start() returns, so a player that failed to prepare is never stopped.
	 */
	private boolean started;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarmdialog);

		okButton = (Button) findViewById(R.id.ok);

		contentText = (TextView) findViewById(R.id.text_content);

		Intent i = getIntent();
		// Any of the caught exceptions is printed and leaves started false; the dialog still
		// appears, just silent.
		try {
			mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			mp.setLooping(true);
			mp.prepare();
			mp.start();
			started = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		contentText.setText(i.getStringExtra("content"));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Tracker.onClick(arg0);
				if (started) {
					mp.stop();
				}
				AlarmAlert.this.finish();

			}
		});

	}

	@Override
	public void onBackPressed() {
		if (started) {
			mp.stop();
		}
		AlarmAlert.this.finish();
	}

	@Override
	public void onDestroy() {
		// Release runs whether or not playback started, freeing the player on every exit path.
		mp.release();
		super.onDestroy();
	}

}
