/*
 * Tells whether the device has a connected network by asking the system ConnectivityManager,
 * through the stored Context, on every call.
 */
package com.belveza.pledge.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityTester {

    private Context context;

    public ConnectivityTester(Context context) {
        this.context = context;
    }

    /**
     * True when the device has a connected network.
     */
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, so the null check must come first.
        return info != null && info.isConnected();
    }
}
