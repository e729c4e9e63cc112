/* Stand-in for the Baidu map search SDK's point of interest (vendor SDK): its name, address and place. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String city;
    public LatLng location;
}
