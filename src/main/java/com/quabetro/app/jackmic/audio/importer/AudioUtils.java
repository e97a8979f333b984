package com.quabetro.app.jackmic.audio.importer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.data.SettingsPreferences;
import com.quabetro.app.jackmic.setting.activities.SettingActivity;
import com.quabetro.app.jackmic.utils.NetworkUtils;

/**
 * Utility class for audio related tasks.
 *
 */

public class AudioUtils {

    /**
     * If isDataUsageAllowed is false, the active network is not Wi-Fi and
     * SettingsPreferences.isDataUsageAllowed(context) is true, shows a dialog
     * that offers to open the settings.
     *
     * @return true if the dialog was shown
     */
    public static boolean warnIfMetered(Context context, Boolean isDataUsageAllowed) {

        boolean isNetworkNotAllowed = false;

        // Unboxing makes a null isDataUsageAllowed throw, so callers must pass a value. When it is
        // true, nothing is checked and the method returns false.
        if (!isDataUsageAllowed) {
            NetworkInfo activeNetworkInfo = NetworkUtils.getActiveNetworkInfo(context);
            // With no active network, or on Wi-Fi, no dialog is shown. Any other network type
            // shows the dialog only when the stored preference returns true.
            if (activeNetworkInfo != null && activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI
                    && SettingsPreferences.isDataUsageAllowed(context)) {
                isNetworkNotAllowed = true;
            }

            if (isNetworkNotAllowed) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

                builder.setMessage(context.getString(R.string.data_usage_warning_message));
                builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The negative button leads to the settings screen; the positive one only closes
                // the dialog.
                builder.setNegativeButton(context.getString(R.string.settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, SettingActivity.class);
                        context.startActivity(intent);
                    }
                });

                builder.show();
            }
        }

        // True exactly when the dialog was shown.
        return isNetworkNotAllowed;
    }

    /**
     * @param context to get connectivity info
     * @return true if network type is wifi, or if network type is cellular and
     * SettingsPreferences.isDataUsageAllowed(context) is false
     */
    public static boolean isOnAllowedNetwork(Context context) {

        NetworkInfo activeNetworkInfo = NetworkUtils.getActiveNetworkInfo(context);
        boolean isOnAllowedNetwork = false;

        if (activeNetworkInfo != null) {
            // Only Wi-Fi and mobile are considered. Every other network type, and no network at
            // all, gives false. Mobile counts only while the preference returns false.
            switch (activeNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    isOnAllowedNetwork = true;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    if (!SettingsPreferences.isDataUsageAllowed(context)) {
                        isOnAllowedNetwork = true;
                    }
            }
        }

        return isOnAllowedNetwork;
    }

    /**
     * @param context to get connectivity info
     * @return true if there is an active network and it is connected
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = NetworkUtils.getActiveNetworkInfo(context);
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
