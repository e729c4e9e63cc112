package com.ixlavik.intelligenceportal.activity.city;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.MainActivity;
import com.ixlavik.intelligenceportal.activity.family.HomeBillsTest;
import com.ixlavik.intelligenceportal.model.city.CityMainName;
import com.ixlavik.intelligenceportal.utils.city.CityGridDataProvider;
import com.ixlavik.intelligenceportal.utils.plug.PlugVersionCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Waits for activity/MainActivity to start under Robolectric: res/layout/floatviewlayout.xml (core's)
 * has floatmenucontent as a plain View, and FloatContentView adds GridViewFragement into it, so the
 * start fails (ClassCastException View -> ViewGroup in FragmentTransition). With floatmenucontent a
 * FrameLayout this passed (2026-12-16); then the case joins CityScreensTest.
 */
@RunWith(RobolectricTestRunner.class)
public class CityTabTest {

    @Before
    public void signIn() throws Exception {
        new CityScreensTest().signIn();
    }

    @Test
    public void cityTabShowsTheModuleGridAndKeepsThePluginVersions() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<CityMainName> modules = CityGridDataProvider.getCityList(main);
        HomeBillsTest.await(new Callable<Boolean>() {
            public Boolean call() {
                android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.gridcity);
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() >= modules.size()
                        && HomeBillsTest.shows(grid.getAdapter().getView(0, null, grid), modules.get(0).getName())
                        && PlugVersionCache.plugVersions.containsKey("fangxun");
            }
        });
    }
}
