/*
 * Holds app-wide state: the last location fix with its geocoded city and district, the activities
 * registered through BaseActivity, and the WeChat pay app id. onCreate publishes the instance and
 * then starts location updates. Each fix lands in onLocationChanged, which stores the coordinates
 * and reverse-geocodes them. BaseActivity adds and removes itself through addActivity and
 * removeActivity, and retries startLocation on every resume, so exit can finish every registered
 * screen.
 */
package com.brimetix.ishop;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.brimetix.ishop.util.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：保存最近一次定位、打开的界面和微信支付的appid
 */
public class App extends Application implements LocationListener {
    /**
     * Assigned in onCreate before anything else; BaseActivity and WXPayEntryActivity read it, so
     * it is null until the Application has been created.
     */
    public static App instance;
    public String city;
    public String district;
    public double latitude;
    public double longitude;
    /**
     * Package-private; the tests stub its answers through App.instance.geocoder.
     */
    Geocoder geocoder;
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Set once updates are requested, even when no provider is enabled, so later startLocation
     * calls return at once.
     */
    private boolean locating;
    private String appid;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Created before startLocation because the location callbacks use it.
        geocoder = new Geocoder(this, Locale.CHINA);
        PreferenceManager.init(this);
        JPushInterface.init(this);
        startLocation();
    }

    /**
     * 有定位权限时开始监听位置，只开始一次
     */
    public void startLocation() {
        // && binds tighter than ||, so this returns when already locating or when both fine and
        // coarse are denied; either one granted is enough to go on.
        if (locating || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            // Zero time and zero distance ask for every update from each enabled provider,
            // delivered on the main thread.
            manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
        }
        locating = true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are stored before geocoding, so they stay current even if the lookup throws;
        // city and district keep their old values when no address comes back.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                city = addresses.get(0).getLocality();
                district = addresses.get(0).getSubLocality();
            }
        } catch (IOException e) {
            Log.e("App", "geocoder", e);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    void addActivity(Activity activity) {
        activities.add(activity);
    }

    void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有界面
     */
    public void exit() {
        // Iterates over a copy so removeActivity can change the list without disturbing the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setjPushRegistrationId(Context context) {
        PreferenceManager.getInstance().setJpushRegistrationId(JPushInterface.getRegistrationID(context));
    }
}
