/* Stand-in for the Baidu location SDK (vendor SDK): receives each fix. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
