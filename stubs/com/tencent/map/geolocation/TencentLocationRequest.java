/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation.TencentLocationRequest).
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    /** Coordinates only. */
    public static final int REQUEST_LEVEL_GEO = 0;
    /** Coordinates plus province, city and district. */
    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;

    private long interval;
    private int requestLevel = REQUEST_LEVEL_GEO;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /** Milliseconds between fixes; 0 or less asks for a single fix. */
    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    long getInterval() {
        return interval;
    }

    int getRequestLevel() {
        return requestLevel;
    }
}
