package com.quabetro.app.jackmic.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the app works with: recording and the shared storage that
 * imported and downloaded audio goes through. The activity hands its onRequestPermissionsResult
 * on to handleResult.
 */
public class PermissionRequester {

    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private final Activity activity;
    private final int requestCode;
    private final Deferred<Void, Void, Void> deferred = new DeferredObject<>();

    public PermissionRequester(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Resolves at once when every permission is held; otherwise asks for the missing ones and
     * settles in handleResult.
     */
    public Promise<Void, Void, Void> request() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            deferred.resolve(null);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
        return deferred.promise();
    }

    /**
     * Resolves when every asked permission was granted, rejects otherwise (also when the request
     * was interrupted and no results came back).
     */
    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            deferred.resolve(null);
        } else {
            deferred.reject(null);
        }
    }
}
