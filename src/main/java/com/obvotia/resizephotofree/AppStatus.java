/*
 * Reports whether the device has a connected network through one shared instance; each getInstance
 * call stores that caller's application context, and isOnline asks the connectivity service on
 * every call, keeping the answer in connected so that a thrown exception returns the last
 * successful result (false before any).
 */
package com.obvotia.resizephotofree;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppStatus {
    private static AppStatus instance = new AppStatus();
    
    static Context context;
    
    boolean connected = false;

    ConnectivityManager connectivityManager;
    NetworkInfo wifiInfo, mobileInfo;

    public static AppStatus getInstance(Context ctx) {
        context = ctx.getApplicationContext();
        return instance;
    }

    public boolean isOnline() {
        
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isAvailable() &&
                    networkInfo.isConnected();
            return connected;

        } catch (Exception e) {
            // Fall back to the last known state
        }
        return connected;

    }

}
