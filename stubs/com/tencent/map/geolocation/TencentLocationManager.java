/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation.TencentLocationManager).
 * There is no positioning here: the location comes from system properties, read each time a fix
 * is due, so a run or a test sets it:
 *   tencent.location.latitude, tencent.location.longitude   (decimal degrees, both required)
 *   tencent.location.province, tencent.location.city, tencent.location.district
 *     (given at REQUEST_LEVEL_ADMIN_AREA and above; "" when not set)
 * Without a latitude and longitude that parse, the listener gets TencentLocation.ERROR_UNKNOWN
 * and no location. Answers come on the main thread, after requestLocationUpdates returns, once
 * for an interval of 0 or less, else every interval until removeUpdates.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    public static final String PROPERTY_LATITUDE = "tencent.location.latitude";
    public static final String PROPERTY_LONGITUDE = "tencent.location.longitude";
    public static final String PROPERTY_PROVINCE = "tencent.location.province";
    public static final String PROPERTY_CITY = "tencent.location.city";
    public static final String PROPERTY_DISTRICT = "tencent.location.district";

    private static TencentLocationManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> updates = new HashMap<TencentLocationListener, Runnable>();

    private TencentLocationManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new TencentLocationManager(app);
        }
        return instance;
    }

    /** Starts answering the listener; returns 0 when the request is taken. */
    public synchronized int requestLocationUpdates(final TencentLocationRequest request,
            final TencentLocationListener listener) {
        if (request == null || listener == null) {
            throw new IllegalArgumentException("request and listener are required");
        }
        removeUpdates(listener);
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                synchronized (TencentLocationManager.this) {
                    if (updates.get(listener) != this) {
                        return;
                    }
                    if (request.getInterval() > 0) {
                        mainHandler.postDelayed(this, request.getInterval());
                    } else {
                        updates.remove(listener);
                    }
                }
                deliver(request, listener);
            }
        };
        updates.put(listener, tick);
        mainHandler.post(tick);
        // Always 0 here, unlike the Tencent SDK, which answers other codes when the request cannot
        // be taken.
        return 0;
    }

    public synchronized void removeUpdates(TencentLocationListener listener) {
        Runnable tick = updates.remove(listener);
        if (tick != null) {
            mainHandler.removeCallbacks(tick);
        }
    }

    private static void deliver(TencentLocationRequest request, TencentLocationListener listener) {
        final double latitude;
        final double longitude;
        try {
            // The fix comes from system properties, unlike the Tencent SDK, which gets it by
            // positioning the device.
            latitude = Double.parseDouble(System.getProperty(PROPERTY_LATITUDE));
            longitude = Double.parseDouble(System.getProperty(PROPERTY_LONGITUDE));
        } catch (RuntimeException e) {
            listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "no location available");
            return;
        }
        boolean admin = request.getRequestLevel() >= TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA;
        final String province = admin ? System.getProperty(PROPERTY_PROVINCE, "") : "";
        final String city = admin ? System.getProperty(PROPERTY_CITY, "") : "";
        final String district = admin ? System.getProperty(PROPERTY_DISTRICT, "") : "";
        listener.onLocationChanged(new TencentLocation() {
            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public String getProvince() {
                return province;
            }

            public String getCity() {
                return city;
            }

            public String getDistrict() {
                return district;
            }
        }, TencentLocation.ERROR_OK, "OK");
    }
}
