/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation.TencentLocation): one fix,
 * with the error codes onLocationChanged reports.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;
    int ERROR_UNKNOWN = 404;

    double getLatitude();

    double getLongitude();

    String getProvince();

    String getCity();

    String getDistrict();
}
