/* Stand-in for the Baidu map SDK (vendor SDK): what an overlay is made from (BaiduMap.addOverlay). */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    boolean visible = true;

    abstract Overlay create();
}
