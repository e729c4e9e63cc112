/*
 * Shows cloud transfers on two ViewPager pages, downloads at index 0 and uploads at index 1, with
 * a tab header kept in step both ways. Tab clicks call selected with fromPager false, which also
 * moves the pager. Page changes call it with fromPager true, so the pager is not set again. One
 * indicator view is moved into whichever tab is selected, and its tag records the index of the tab
 * holding it.
 */
package com.galnovik.android.melridex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseFragmentActivity;
import com.galnovik.android.melridex.adapter.CloudFileFragmentAdapter;
import com.galnovik.android.melridex.widget.transport.CloudDownloadFragment;
import com.galnovik.android.melridex.widget.transport.CloudUploadFragment;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class TransferActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private CloudFileFragmentAdapter adapter;
	private List<Fragment> fragments;
	private CloudUploadFragment uploadFileListFragment;
	private CloudDownloadFragment downloadFileListFragment;
	private ViewGroup tabHeader;
	private View pageIndicator;
	private ArrayList<View> tabHeaderViews;
	/**
	 * Tracker.onClick is called before the tab's own handling of each click.
	 */
	private View.OnClickListener onTabClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Tracker.onClick(v);
			selected(v, false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_activity_transfer);

		tabHeader = (ViewGroup) findViewById(R.id.tabHeader);
		pageIndicator = findViewById(R.id.pageIndicator);
		pager = (ViewPager) findViewById(R.id.pager);

		initTab();
		initViewPager();

	}

	private void initViewPager() {
		fragments = new ArrayList<Fragment>();
		uploadFileListFragment = new CloudUploadFragment();
		downloadFileListFragment = new CloudDownloadFragment();

		fragments.add(downloadFileListFragment);
		fragments.add(uploadFileListFragment);

		adapter = new CloudFileFragmentAdapter(getSupportFragmentManager(),
				fragments);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

	}

	private void initTab() {
		tabHeaderViews = new ArrayList<View>();

		// With tag 0, the first selected call for tab 0 leaves the indicator where the layout
		// placed it.
		pageIndicator.setTag(0);

		for(int i = 0; i < tabHeader.getChildCount(); ++i)
		{
			View view = tabHeader.getChildAt(i);
			// The tag is the page index later passed to setCurrentItem, so tab order must match
			// fragment order: download, then upload.
			view.setTag(i);
			view.setOnClickListener(onTabClicked);
			tabHeaderViews.add(tabHeader.getChildAt(i));
		}
		selected(tabHeaderViews.get(0), false);


	}

	private void selected(View view, Boolean fromPager){
		view.setSelected(true);

		int index = tabHeader.indexOfChild(view);
		// The tag is unboxed and compared with the tab's position. When they differ, the indicator
		// is detached from its current parent and appended to this tab, which must be a ViewGroup.
		// Example: going from tab 0 to tab 1 removes it from child 0, adds it to child 1 and sets
		// the tag to 1.
		if( (Integer) pageIndicator.getTag() != index ) {
			((ViewGroup) pageIndicator.getParent()).removeView(pageIndicator);

			((ViewGroup) view).addView(pageIndicator);
			pageIndicator.setTag(index);
		}
		for (int i = 0; i < tabHeader.getChildCount(); ++i) {
			if (index != i) {
				tabHeader.getChildAt(i).setSelected(false);
			}
		}

		// Pager-driven calls skip this, since the pager already shows the page.
		if (! fromPager) {
			pager.setCurrentItem((Integer) view.getTag());
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		PrintStream out = System.out;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		// position maps straight to the tab index, because tabs and fragments share the same
		// order.
		selected(tabHeaderViews.get(position), true);
	}

}
