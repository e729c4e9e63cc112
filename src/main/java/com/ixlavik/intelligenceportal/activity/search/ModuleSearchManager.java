/*
 * Keeps the module search history: up to 15 distinct keywords, oldest first, saved to a
 * PreferenceStore as a JSON array and loaded back when an instance is created. showSearchKeyView
 * draws those keywords newest first as clickable chips wrapped into rows, and passes each chip tap
 * to the one registered listener. getSpannableString turns text with <em> markers into a string
 * colored in two colors, the marked parts in the second.
 */
package com.ixlavik.intelligenceportal.activity.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ModuleSearchManager {

	/**
	 * Created on the first getInstance call and reused from then on; the constructor loads the
	 * saved history.
	 */
	private static ModuleSearchManager sModuleSearchManager;

	/**
	 * Only one listener is held; each setOnSearchItemClickListener call replaces the previous one.
	 */
	private OnSearchItemClickListener mSearchItemClickListener = null;

	private List<String> searchKeys = new ArrayList<String>();

	public static ModuleSearchManager getInstance() {
		if (sModuleSearchManager == null) {
			sModuleSearchManager = new ModuleSearchManager();
		}
		return sModuleSearchManager;
	}

	public ModuleSearchManager() {
		loadSearchKey();
	}

	/**
	 * A repeated key moves to the end instead of being added twice. Keys beyond 15 are dropped
	 * from the front: with 15 stored, adding a new one gives 16 and removes index 0. Null or empty
	 * keys are not added, but the list is still saved.
	 */
	public void addSearchKey(String key) {
		if (key != null && !key.equals("")) {
			if (!searchKeys.contains(key)) {
				searchKeys.add(key);
			} else {
				searchKeys.remove(key);
				searchKeys.add(key);
			}
		}
		int size = searchKeys.size();
		if (size > 15) {
			for (int i = 0; i < size - 15; i++) {
				searchKeys.remove(0);
			}
		}
		saveSearchKey();
	}

	private void destryInstance() {
		sModuleSearchManager = null;
	}

	/**
	 * The list is replaced before parsing, so a malformed stored value leaves only the entries
	 * parsed before the error.
	 */
	private void loadSearchKey() {
		try {
			IpApplication ipapp = IpApplication.getInstance();
			PreferenceStore store = PreferenceStore.getInstance(ipapp);
			String searchkeysJson = store
				.getString("modulesearch_searchkeys");
			searchKeys = new ArrayList<String>();
			if (searchkeysJson != null && !searchkeysJson.equals("")) {
				JSONArray jsonArraySearchKeys = new JSONArray(searchkeysJson);
				for (int i = 0; i < jsonArraySearchKeys.length(); i++) {
					String temp = jsonArraySearchKeys.getString(i);
					searchKeys.add(temp);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes the whole list under the same preference key that loadSearchKey reads.
	 */
	private void saveSearchKey() {
		IpApplication ipapp = IpApplication.getInstance();
		PreferenceStore store = PreferenceStore.getInstance(ipapp);
		JSONArray jsonarraySearchKeys = new JSONArray();
		for (int i = 0; i < searchKeys.size(); i++) {
			jsonarraySearchKeys.put(searchKeys.get(i));
		}
		store.putString("modulesearch_searchkeys",
			jsonarraySearchKeys.toString());
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it are saved only by the
	 * next add or clear.
	 */
	public List<String> getSearchKey() {
		return searchKeys;
	}

	public void clearSearchKeys() {
		searchKeys.clear();
		saveSearchKey();
	}

	/**
	 * mainView must contain the history container and the key content layout. With no keys the
	 * container is hidden and the method returns before removeAllViews, so old rows stay inside
	 * the hidden layout.
	 */
	public void showSearchKeyView(Context context, View mainView) {
		LayoutInflater mLayoutinflater = LayoutInflater.from(context);
		mainView.findViewById(R.id.modulesearch_searchhistory);
		LinearLayout ll_parent = (LinearLayout) mainView
			.findViewById(R.id.modulesearch_searchhistorycontent);
		LinearLayout ll_keyContent = (LinearLayout) mainView
			.findViewById(R.id.modulesearch_keyscontent);
		WindowManager wm = (WindowManager) context
			.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		if (searchKeys.size() == 0) {
			ll_parent.setVisibility(View.GONE);
			return;
		} else {
			ll_parent.setVisibility(View.VISIBLE);
			ll_keyContent.setBackgroundResource(R.drawable.transparent);
		}

		ll_keyContent.removeAllViews();
		int height = wm.getDefaultDisplay().getHeight();
		int keywordItemPadding = context.getResources().getDimensionPixelSize(
			R.dimen.modulesearch_keywordspaddingLeft);
		int keywordItemMargin = context.getResources().getDimensionPixelSize(
			R.dimen.modulesearch_keywordsmargin);
		// Usable row width is the screen width minus the left padding.
		int total = width - (keywordItemPadding) + 0;
		int w = 0;
		List<List<View>> lines = new ArrayList<List<View>>();
		List<View> list = new ArrayList<View>();
		lines.add(list);
		// newest keys first; wrap to a new line once the row width is used up
		for (int i = searchKeys.size() - 1; i >= 0; i--) {
			View mItemConvertView = mLayoutinflater.inflate(
				R.layout.modulesearch_keyworditem, null);
			TextView tv_key = (TextView) mItemConvertView
				.findViewById(R.id.modulesearch_itemtext);
			final String searchKey = searchKeys.get(i);
			tv_key.setText(searchKey);
			// Each chip is measured at most half a row wide; a height spec of 0 is UNSPECIFIED
			// mode.
			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				total * 1 / 2, View.MeasureSpec.AT_MOST);
			int heightMeasureSpec = 0;
			mItemConvertView.measure(widthMeasureSpec, heightMeasureSpec);

			mItemConvertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					if(mSearchItemClickListener !=null){
						mSearchItemClickListener.onClick(searchKey);
					}
				}
			});
			int temp = mItemConvertView.getMeasuredWidth();

			w += temp;
			// Rows are filled greedily: with total 1000 and chips of 400, 400 and 300, the first
			// two share a row (800), 1100 does not fit, so the 300 chip starts a new row and w
			// restarts at 300. A sum exactly equal to total also starts a new row.
			if (w < total) {

				list.add(mItemConvertView);

			} else {
				w = temp;
				list = new ArrayList<View>();
				list.add(mItemConvertView);
				lines.add(list);
			}

		}
		// Each row is a horizontal LinearLayout that fills the width at a fixed height, with equal
		// top and bottom margins.
		for (int i = 0; i < lines.size(); i++) {
			List<View> listTemp = lines.get(i);
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1,
				context.getResources().getDimensionPixelSize(
					R.dimen.modulesearch_searchkeyheight));
			lp.setMargins(
				0,
				context.getResources().getDimensionPixelSize(
					R.dimen.modulesearch_searchkeypadding),
				0,
				context.getResources().getDimensionPixelSize(
					R.dimen.modulesearch_searchkeypadding));
			ll_keyContent.addView(ll, lp);
			for (int j = 0; j < listTemp.size(); j++) {
				View view = listTemp.get(j);
				ll.addView(view);
			}
		}
	}

	public void setOnSearchItemClickListener(OnSearchItemClickListener listener) {
		mSearchItemClickListener = listener;
	}

	public interface OnSearchItemClickListener {
		public void onClick(String key);
	}
	/**
	 * Example: a<em>bc</em>d becomes abcd with offsets 1 and 3, so bc gets color2 and the rest
	 * color1. mList holds offsets in pairs, start then end, measured in the stripped text. The
	 * loop stops when either tag is missing, and the remaining text is appended as it is, tags
	 * included.
	 */
	public SpannableString getSpannableString(Context context, String AllKey, int color1, int color2) {
		String afterKey = "";
		List<Integer> mList =new ArrayList<>();
		// strip <em></em> tags, remembering where each highlighted part starts and ends
		while (true) {
			int startIndex = AllKey.indexOf("<em>");
			if (startIndex == -1) {
				break;
			}
			int endIndex = AllKey.indexOf("</em>");
			if (endIndex == -1) {
				break;
			}
			afterKey += AllKey.substring(0, startIndex);
			mList.add(afterKey.length());
			afterKey += AllKey.substring(startIndex + 4, endIndex);
			mList.add(afterKey.length());
			AllKey = AllKey.substring(endIndex + 5);
		}
		afterKey = afterKey + AllKey;
		SpannableString sp = new SpannableString(afterKey);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color1);
		// color1 is set over the whole text first; the color2 spans for each recorded pair are
		// added after it.
		sp.setSpan(colorSpan,0,sp.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		for (int i=0;i<mList.size();i+=2){
			int st = mList.get(i);
			int sp2 = mList.get(i+1);
			colorSpan = new ForegroundColorSpan(color2);
			sp.setSpan(colorSpan,st,sp2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		return sp;
	}

}
