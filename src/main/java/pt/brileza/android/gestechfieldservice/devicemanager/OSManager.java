/*
 * Static helpers query Android system services for network connectivity, location provider state
 * and the platform API level, and they show or hide the soft keyboard. Each method fetches its
 * service from the given Context on every call and keeps no state.
 */
package pt.brileza.android.gestechfieldservice.devicemanager;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class OSManager {

    public static boolean isConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network yields null, which is reported as offline instead of being
        // dereferenced.
        if (connectivityManager.getActiveNetworkInfo() == null) {
            return false;
        } else {
            return connectivityManager.getActiveNetworkInfo().isConnected();
        }
    }

    public static boolean hideKeyboard(Context context, IBinder token) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 requests no special hide behaviour, and the result is the input method manager's
        // own return value.
        return imm.hideSoftInputFromWindow(token, 0);
    }

    public static boolean showKeyboard(Context context, View tokenView) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.showSoftInput(tokenView, 0);
    }

    public static boolean isGPSorNetworkEnabled(Context context){

        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        boolean isGpsEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // True when either provider is on, so a device with only network location still passes.
        return isGpsEnabled || isNetworkEnabled;
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }
}
