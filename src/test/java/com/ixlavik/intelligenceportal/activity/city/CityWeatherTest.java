package com.ixlavik.intelligenceportal.activity.city;

import static org.junit.Assert.assertEquals;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.weather.WeatherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Waits for the portal replacement to open a request without parameters (the app sends the body
 * "null" for city/weather/queryWeaAndAqi): then this case joins CityScreensTest.
 */
public class CityWeatherTest extends CityScreensTest {

    @Test
    public void weatherShowsTodayAndTheCityAqi() throws Exception {
        final WeatherActivity screen = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text(screen, R.id.today_daytemper).length() > 0;
            }
        });
        assertEquals("12°C", text(screen, R.id.today_daytemper));
        assertEquals("多云", text(screen, R.id.today_weather_str));
        // the monitors' latest hours 55, 95 and 40 average to 63: "良"
        assertEquals("63", text(screen, R.id.dushu));
        assertEquals("良", text(screen, R.id.jibie));
    }
}
