// Stand-in for Baidu location (com.baidu.location, not served): one fix as LocationClient builds it from
// Android's Location (coordinates as the device reports them, WGS84) and, when an address is asked for,
// from Android's Geocoder. Android cannot tell the real position behind a mock fix, so getReallLocation is null.
package com.baidu.location;

public class BDLocation {

    double latitude;
    double longitude;
    int mockGpsStrategy;
    String country;
    String province;
    String city;
    String town;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Greater than 0 when the fix came from a mock location provider. */
    public int getMockGpsStrategy() {
        return mockGpsStrategy;
    }

    public BDLocation getReallLocation() {
        return null;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getTown() {
        return town;
    }
}
