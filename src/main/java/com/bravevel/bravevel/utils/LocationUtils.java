/*
 * Finds the device's city once, when the object is built, from the last cached position, and keeps
 * the object as a singleton. The constructor picks a provider, falls back through GPS, network and
 * passive providers, reverse-geocodes the position and stores the locality. Any failure leaves the
 * city empty. getInstance reuses the instance only while it holds a non-empty city and otherwise
 * builds a new one, so each call repeats the lookup until it succeeds.
 */
package com.bravevel.bravevel.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 获取定位
 */

public class LocationUtils {

    public static final String TAG = "LocationUtils";

    private static LocationUtils mInstance;

    /**
     * Static and reassigned on every build, so it refers to the latest context.
     */
    private static Context mContext;

    private static Object mSyncLock = new Object();

    /**
     * Stays empty when any step fails. It becomes null if the address has no locality, and
     * TextUtils.isEmpty then counts it as empty.
     */
    private String locality = "";

    private LocationUtils(Context context) {
        mContext = context;
        //初始化定位
        Criteria criteria = new Criteria();
        //查询精度:高
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        //方位精度：中
        criteria.setBearingAccuracy(Criteria.ACCURACY_MEDIUM);
        //是否查询海拨：否
        criteria.setAltitudeRequired(false);
        //是否查询方位角 : 否
        criteria.setBearingRequired(false);
        //是否允许付费：否
        criteria.setCostAllowed(false);
        //电量要求：低
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        //返回最合适的符合条件的provider，第2个参数为true说明 , 如果只有一个provider是有效的,则返回当前provider
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Passing true limits the choice to enabled providers. The result may be null, which the
        // isEmpty check below handles.
        String provider = locationManager.getBestProvider(criteria, true);
        // Permission is only checked here, never requested. Without fine or coarse location
        // permission the city stays empty.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location location = null;
        if (!TextUtils.isEmpty(provider))
            location = locationManager.getLastKnownLocation(provider);
        // Only last-known positions are read, and no updates are requested, so a device with no
        // cached fix yields nothing.
        if (location == null) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }
        if(location==null){
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        if (location == null) {
            if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
        }
        //获取定位信息
        if (location == null) {
            LogUtils.e(TAG,"获取定位失败!");
            return;
        }
        Geocoder geocoder = new Geocoder(mContext, Locale.CHINESE);
        List<Address> addressList = null;
        try {
            // At most one address is requested. An IOException is printed and treated as no
            // result.
            addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addressList == null || addressList.size() <= 0) {
            LogUtils.e(TAG,"获取地址失败!");
            return;
        }
        Address addressGet = addressList.get(0);
        locality = addressGet.getLocality();
    }

    public synchronized String getCity() {
        return locality;
    }

    public static LocationUtils getInstance(Context context) {
        synchronized (mSyncLock) {
            // Looked up again while no city was found (no permission or no location yet).
            if (mInstance != null && !TextUtils.isEmpty(mInstance.locality)) {
                return mInstance;
            } else {
                // A null context is accepted only when a cached instance already holds a city;
                // otherwise it throws.
                if(context != null) {
                    mInstance = new LocationUtils(context);
                } else {
                    throw new NullPointerException("LocationUtils context is null");
                }
            }
        }
        return mInstance;
    }
}
