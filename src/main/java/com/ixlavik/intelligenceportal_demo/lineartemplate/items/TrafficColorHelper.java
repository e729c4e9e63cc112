/*
 * Maps a numeric traffic value to a color resource in steps of 2 over [0, 10): "5.3" satisfies 4
 * <= 5.3 < 6 and gets new_city_traffic_three. Negative values, values of 10 or more, "NaN" (every
 * comparison is false) and non-numeric text all keep the default new_city_traffic_one.
 * getTrafficColor is static and needs no instance. getInstance lazily creates one shared object
 * with no synchronization.
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate.items;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;

public final class TrafficColorHelper {
    public static TrafficColorHelper instance;

    public static TrafficColorHelper getInstance() {
        if (instance == null) {
            instance = new TrafficColorHelper();
        }
        return instance;
    }

    public static int getTrafficColor(String suggestion) {
        int color = IpApplication.getContext().getResources().getColor(R.color.new_city_traffic_one);
        try {
            // suggestion must not be null, since Double.parseDouble(null) throws
            // NullPointerException, which the catch below does not handle.
            double dataSuggest = Double.parseDouble(suggestion);

            if (0 <= dataSuggest && dataSuggest < 2) {
                color = IpApplication.getContext().getResources().getColor(R.color.new_city_traffic_one);
            } else if (2 <= dataSuggest && dataSuggest < 4) {
                color = IpApplication.getContext().getResources().getColor(R.color.new_city_traffic_two);
            } else if (4 <= dataSuggest && dataSuggest < 6) {
                color = IpApplication.getContext().getResources().getColor(R.color.new_city_traffic_three);
            } else if (6 <= dataSuggest && dataSuggest < 8) {
                color = IpApplication.getContext().getResources().getColor(R.color.new_city_traffic_four);
            } else if (8 <= dataSuggest && dataSuggest < 10) {
                color = IpApplication.getContext().getResources().getColor(R.color.new_city_traffic_five);
            }
        } catch (NumberFormatException e) {
            // not a number: keep the default color
        }
        return color;
    }
}
