/*
 * Shows a row of images from URLs as a swipeable gallery that closes on a tap. onCreate reads the
 * starting position and the URL list from the launching intent, hands the list to a
 * ShareImageAdapter set on the gallery, and selects the start item. The activity passes itself
 * twice into the adapter, alongside its own listener interfaces. The wait indicator is shown at
 * start and again on every selection, and in this code it is dismissed only when there is no
 * network.
 */
package cn.velnonia.oldactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import cn.velnonia.custom.adapter.ShareImageAdapter;
import cn.velnonia.custom.ui.ForUserDialog;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.scroll.layout.GuideGallery;
import cn.velnonia.tools.DialogUtil;
import cn.velnonia.tools.NetWorkUtil;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.RtxBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareImageActivity extends RtxBaseActivity implements
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	public GuideGallery images_ga;

	private ShareImageAdapter imageAdapter;

	public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	private MyProgressDialog progressDialog;

	/**
	 * Position of the shown image, seeded from the "index" extra (0 if absent) and changed only by
	 * swipes in onTouch.
	 */
	private int index = 0;

	public ArrayList<String> urls;

	private int selectedTag = 0;

	/**
	 * Pixel x of the last ACTION_DOWN, compared with upX on ACTION_UP to find the drag direction.
	 */
	private int downX;
	private int upX;

	@Override
	public void processMessage(Message message) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.gp_url_connection_image);

		progressDialog = new MyProgressDialog(ShareImageActivity.this);

		Intent intent = getIntent();
		index = intent.getIntExtra("index", 0);
		urls = intent.getStringArrayListExtra("url");

		images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);
		imageAdapter = new ShareImageAdapter(getLayoutInflater(), urls, this,
				this);
		images_ga.setAdapter(imageAdapter);
		images_ga.setSelection(index);
		images_ga.setOnItemClickListener(this);
		View view_pro = this.findViewById(R.layout.gp_process_bar);
		images_ga.setEmptyView(view_pro);
		showWaitting();
		// Offline case: the wait indicator is dropped so only the confirm dialog stays on screen,
		// and the activity stays open behind it.
		if (!NetWorkUtil.isNetworkConn(this)) {
			userDialog = DialogUtil.createForUserDialog(this, "确定");
			userDialog.setTitle("网络未连接");
			userDialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					userDialog.dismiss();

				}

			});
			userDialog.show();
			dismissWaitting();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ShareImageActivity.this.finish();
		}
		// Every key returns false, so no key, including Back, is reported as consumed.
		return false;
	}

	// Horizontal swipe steps the index; otherwise the activity closes
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for down and up consumes the event, so the matching ACTION_UP reaches
		// this listener.
		boolean result = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) event.getX();
			result = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			upX = (int) event.getX();
			result = true;
			// A leftward drag of more than 10 pixels lands here; down at 200 and up at 150 gives
			// -50, so the index steps back, wrapping from 0 to the last item.
			if (upX - downX < -10) {
				if (index != 0) {
					index--;
				} else {
					index = images_ga.getCount() - 1;
				}
				images_ga.setSelection(index);
			} else if (upX - downX > 10) {
				// A rightward drag past 10 pixels steps forward, wrapping at the end; with 5
				// items, index 4 goes back to 0.
				if (index != images_ga.getCount() - 1) {
					index++;
				} else {
					index = 0;
				}
				images_ga.setSelection(index);
			} else {
				// Reached when the drag is 10 pixels or less either way, such as a tap.
				this.finish();
				// The gesture is reported as unhandled once the activity is finishing.
				result = false;
			}
		}

		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.finish();
	}

	ForUserDialog userDialog;

	@Override
	public void onClick(View v) {

		this.finish();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Runs on each selection change, whether from a swipe or from setSelection.
		showWaitting();

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
