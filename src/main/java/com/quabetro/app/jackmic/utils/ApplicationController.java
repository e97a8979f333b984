/*
 * Application subclass whose onCreate logs fixed backend details, then sets Realm's default
 * configuration, then starts Crashlytics through Fabric, in that order.
 */
package com.quabetro.app.jackmic.utils;

import android.app.Application;

import com.quabetro.app.jackmic.data.AppRealmMigration;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import timber.log.Timber;
import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

public class ApplicationController extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("Backend Information (for prod): ");
        Timber.d("  - Application Name: JackMic Production");
        Timber.d("  - Root URL: https://api.backend.example/_ah/api");
        // Application.onCreate runs before any activity or service starts, so components that
        // later open the default Realm find this configuration already set.
        initRealm();
        initCrashlytics();
    }

    void initRealm() {
        // The file name "default.realm", the schema version and the AppRealmMigration together
        // decide which stored data this process opens.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(this)
                .name("default.realm")
                .schemaVersion(AppRealmMigration.CURRENT_SCHEMA_VERSION)
                .migration(new AppRealmMigration())
                .build());
    }

    void initCrashlytics() {
        // Passing false to disabled leaves crash reporting on. The kit is registered once, when
        // the process starts.
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(false)
                        .build())
                .build());
    }
}
