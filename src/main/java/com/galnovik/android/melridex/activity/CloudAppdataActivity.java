/*
 * Shows four app-data categories as swipeable ViewPager pages under a row of tab headers, keeping
 * the tab, title, indicator and page in step. onCreate picks the starting tab, initTab wires the
 * headers, and initViewPager gives each page its own empty NewsAdapter. Each page selection,
 * including the replay in onResume, calls selected and then initData, which asks
 * ListAppdataOperate to list the matching folder. The operate reaches back through getAdapter and
 * notifyView, and its server reply arrives in onResponse. finish can pass the user on to
 * EntryActivity when this screen was not opened from it.
 */
package com.galnovik.android.melridex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseAuthenticateActivity;
import com.galnovik.android.melridex.adapter.NewsAdapter;
import com.galnovik.android.melridex.adapter.NewsPagerAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.EntryAppdataCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.operate.list.ListAppdataOperate;
import com.galnovik.android.melridex.widget.HeadBar;
import com.melridex.client.common.Utils;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudAppdataActivity extends BaseAuthenticateActivity implements
        ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, EntryAppdataCallback {
    private View pageIndicator;
    private int selectItemIndex = 0;
    private ViewPager pager;
    private ViewGroup tabHeader;
    private List<View> tabHeaderViews;
    private NewsPagerAdapter newsPageAdapter;
    ListAppdataOperate listOperate;
    private long lastUpdated = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_activity_appdata);
        pageIndicator = findViewById(R.id.pageIndicator);
        pager = (ViewPager) findViewById(R.id.pager);
        tabHeader = (ViewGroup) findViewById(R.id.tabHeader);

        selectItemIndex = getIntent().getIntExtra("isAppdata", 0);
        // The order matches the tabs: the position of the incoming key in this array becomes the
        // starting tab.
        int[] infokeys = {
                R.id.lw_archives_content, R.id.lw_report_contener,
                R.id.lw_aptitude_contener, R.id.lw_gov_info_contener
        };

        int infoKey = getIntent().getIntExtra("infokey", 0);
        // An infokey of 0 means none was passed, so the first tab opens; this branch sets
        // selectItemIndex in every case.
        if (0 != infoKey) {
            int index = getIndex(infokeys, infoKey);
            selectItemIndex = index;
        } else {
            selectItemIndex = 0;
        }

        initTab(selectItemIndex);
        initViewPager();
    }

    /**
     * Linear search that returns the first matching position, or -1 when the key is absent; for
     * example, a key equal to keys[2] gives 2.
     */
    public int getIndex(int[] keys, int key) {
        for (int i = 0; i < keys.length; i++) {
            int curkey = keys[i];
            if (curkey == key) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the visible page each time the screen returns to the front, because
        // onPageSelected also triggers initData.
        onPageSelected(pager.getCurrentItem());

    }

    private void initTab(int index) {
        tabHeaderViews = new ArrayList<View>();

        // The tag records which tab currently holds the indicator view; 0 means it starts under
        // the first header.
        pageIndicator.setTag(0);

        for (int i = 0; i < tabHeader.getChildCount(); i++) {
            View obj = tabHeader.getChildAt(i);
            // The tag is the page number, which selected later passes to the pager.
            obj.setTag(i);
            obj.setOnClickListener(onTabClicked);
            tabHeaderViews.add(tabHeader.getChildAt(i));
        }

        selected(tabHeaderViews.get(index), false);
    }

    private void initViewPager() {
        List<NewsAdapter> adapters = new ArrayList<NewsAdapter>();
        for (int i = 0; i < 4; i++) {
            ArrayList<Details> details = new ArrayList<Details>();
            adapters.add(new NewsAdapter(this, details));
        }

        newsPageAdapter = new NewsPagerAdapter(this, adapters);
        newsPageAdapter.setOnItemClickListener(this);

        // A limit equal to the page count keeps all four pages alive, so their lists are not
        // rebuilt on swipes.
        pager.setOffscreenPageLimit(adapters.size());
        pager.setAdapter(newsPageAdapter);
        pager.setOnPageChangeListener(this);

        // Only indexes 0 to 3 move the pager; any other value leaves it on its first page.
        if (selectItemIndex >= 0 && selectItemIndex < 4) {

            pager.setCurrentItem(selectItemIndex);
        }
    }

    /**
     * Called from tab clicks with byPager false and from onPageSelected with true; the flag keeps
     * the pager from being driven again from its own callback.
     */
    private void selected(View obj, Boolean byPager) {
        obj.setSelected(true);
        int index = tabHeader.indexOfChild(obj);

        String[] titles = {
                getResources().getString(R.string.ls_lw_appdata_0),
                getResources().getString(R.string.ls_lw_appdata_1),
                getResources().getString(R.string.ls_lw_appdata_2),
                getResources().getString(R.string.ls_lw_appdata_3)

        };
        HeadBar headbar = (HeadBar) findViewById(R.id.lw_headbar);
        // The titles follow tab order, so index must be 0 to 3.
        headbar.getCenterTitleView().setText(titles[index]);

        // The indicator is a single view that is moved into the chosen tab, and only when its tag
        // shows it sits elsewhere.
        if ((Integer) pageIndicator.getTag() != index) {
            ((ViewGroup) pageIndicator.getParent()).removeView(pageIndicator);
            ((ViewGroup) obj).addView(pageIndicator);
            pageIndicator.setTag(index);
        }

        for (int i = 0; i < tabHeader.getChildCount(); i++) {
            if (index == i) {
                continue;
            }
            View itemObj = tabHeader.getChildAt(i);
            itemObj.setSelected(false);
        }

        if (!byPager) {
            pager.setCurrentItem((Integer) obj.getTag());
        }

    }

    private View.OnClickListener onTabClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            selected(v, false);
        }
    };

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        selected(tabHeaderViews.get(position), true);

        initData(position);

    }

    /**
     * Does nothing while there is no API object or its session is not linked; configEnd can load
     * the list later once configuration succeeds.
     */
    public void initData(int position) {
        if (null == MelridexContext.mApi || MelridexContext.mApi.getSession().isLinked() == false) {
            return;
        }
        if (null == listOperate) {
            listOperate = new ListAppdataOperate(this, this);
        }
        List<Details> details = new ArrayList<Details>();

        // Pages are 0-based and type flags 1-based, so page 0 lists the folder for flag 1 under
        // the fixed app-data root.
        String currentPath = "/应用数据/" + Utils.flag2Type(position + 1);
        details.add(new Details(currentPath, currentPath));
        listOperate.doListAppdata(details);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Tracker.onItemClick(adapterView, view, i, l);

        // The tapped row is looked up in the adapter of the page now showing and then passed alone
        // in a one-item list.
        int position = pager.getCurrentItem();
        Details value = newsPageAdapter.getItem(position).getItem(i);
        List<Details> details = new ArrayList<Details>();
        details.add(value);

        Intent intent = new Intent(CloudAppdataActivity.this, CloudFileDetailActivity.class);
        intent.putExtra("files", (ArrayList<Details>)details);
        // The detail screen is opened with its bottom tools hidden.
        intent.putExtra("showBottomTools", false);
        startActivity(intent);
    }

    @Override
    public PagerAdapter getAdapter() {
        return newsPageAdapter;
    }

    @Override
    public void notifyView() {
        newsPageAdapter.notifyDataSetChanged();

    }

    @Override
    public void onResponse(int responseId, Bundle responseBundle, boolean requestSuccess,
            String requestId, Object result, MelridexServerException exception) {
        // Only response 8 goes to the list operation, and only then is lastUpdated stamped; every
        // response still reaches the base class.
        if (8 == responseId) {
            listOperate.onResponse(responseId, responseBundle, requestSuccess, requestId, result,
                    exception);

            lastUpdated = new Date().getTime();
        }

        super.onResponse(responseId, responseBundle, requestSuccess, requestId, result, exception);
    }

    @Override
    public void configEnd(boolean result, DeviceInfo deviceInfo,
            MelridexServerException exception) {
        super.configEnd(result, deviceInfo, exception);

        // selectItemIndex is set only in onCreate, so this lists the starting tab's folder, which
        // may not be the page now shown.
        if (result && flag == 18) {
            if (null == listOperate) {
                listOperate = new ListAppdataOperate(this, this);
            }
            List<Details> details = new ArrayList<Details>();

            String currentPath = "/应用数据/" + Utils.flag2Type(selectItemIndex + 1);
            details.add(new Details(currentPath, currentPath));
            listOperate.doListAppdata(details);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sets finished only when the screen was not opened from EntryActivity, then sets
            // fromEntry so the finish call below does not launch EntryActivity.
            if(fromEntry)
            {
            	finished=false;
            }else
            {
            	finished=true;
            }
            fromEntry = true;
            finish();
            return true;
        }

        // Back is consumed; other keys get default handling.
        return super.onKeyDown(keyCode, event);
    }

    
    public void finish() {
    	
        // Unless fromEntry is already set (Back always sets it), a non-empty userid starts
        // EntryActivity with the user id and type first; fromEntry is then set so this happens
        // only once.
        if (!fromEntry && null!=userid&&!"".equalsIgnoreCase(userid) )
        {           
        	
            Intent intent = new Intent(this, EntryActivity.class);
            intent.putExtra("userid", userid);
            intent.putExtra("userType", MelridexContext.userType);
            startActivity(intent);
            fromEntry = true;

        }
        super.finish();
    }
    
}
