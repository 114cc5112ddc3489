/*
 * Reports whether a connected network is active right now and which custom-build edition this
 * build's resources select.
 */
package com.dorvavo.magclonerreader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvavo.magclonerbase.R;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Connectivity and which custom-build (device-specific) edition this install uses. */
@Singleton
public class DeviceInfo {

    /** The custom-build editions; NONE means the plain print edition. */
    public enum CUSTOM_BUILD_VERSION { NONE, CUSTOM }

    private final Context context;

    @Inject
    public DeviceInfo(Context context) {
        // The application context is kept so this singleton does not hold on to the Activity or
        // Service that injected it.
        this.context = context.getApplicationContext();
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public CUSTOM_BUILD_VERSION getCustomBuildVersion() {
        // The resource integer is the enum's ordinal: 0 gives NONE, 1 gives CUSTOM, and any other
        // value throws ArrayIndexOutOfBoundsException.
        return CUSTOM_BUILD_VERSION.values()[context.getResources().getInteger(R.integer.app_custom_build_version)];
    }
}
