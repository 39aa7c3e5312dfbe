// Stand-in for Baidu location (com.baidu.location, not served): the listener a LocationClient reports fixes to.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
