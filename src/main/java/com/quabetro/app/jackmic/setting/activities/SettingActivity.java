/*
 * A preference screen that adds a toolbar above the list, keeps the recording switch in line with
 * the Do Not Disturb (notification policy) permission, stores the data-usage switch, and handles
 * logout and the about screen. onCreate wires the listeners. onResume re-reads the permission
 * every time the screen returns, which is how a change the user made in system settings (opened
 * from onPreferenceChange) reaches the switch. Logout tears down in a fixed order: stop
 * transcoding and the player service, overwrite the stored player info, delete shared recordings'
 * files and rows, clear the session and analytics, then restart at the splash screen in a fresh
 * task.
 */
package com.quabetro.app.jackmic.setting.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import timber.log.Timber;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.about.activities.AboutActivity;
import com.quabetro.app.jackmic.audio.service.AudioTranscodingService;
import com.quabetro.app.jackmic.audio.service.JackPlayerService;
import com.quabetro.app.jackmic.auth.activities.SplashScreenActivity;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.PlayerInfo;
import com.quabetro.app.jackmic.data.SettingsPreferences;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.quabetro.app.jackmic.data.AnalyticsTracker;
import com.quabetro.app.jackmic.utils.FileUtils;

import io.realm.Realm;
import io.realm.RealmResults;

public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private SettingsPreferences doNotDisturbSettings;
    private UserProfileStore accountSession;
    private SwitchPreference recordingPreference;
    private NotificationManager notificationManager;

    private String recordingKey;
    private String dataUsageKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The list's third ancestor is cast to LinearLayout and gets the toolbar as its first
        // child, so the toolbar sits above the preference list; this depends on how
        // PreferenceActivity nests its default layout.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.preference_toolbar, root, false);
        bar.setTitleTextColor(ContextCompat.getColor(this, R.color.black));
        root.addView(bar, 0); // insert at top
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before the findPreference lookups below, which search the hierarchy this call
        // builds from the XML.
        addPreferencesFromResource(R.xml.setting_preference);

        doNotDisturbSettings = new SettingsPreferences(this);
        accountSession = new UserProfileStore(this);

        recordingKey = getString(R.string.preference_key_recording);
        dataUsageKey = getString(R.string.preference_key_data_usage);

        recordingPreference = (SwitchPreference) findPreference(recordingKey);
        recordingPreference.setOnPreferenceChangeListener(this);
        SwitchPreference dataUsagePreference = (SwitchPreference) findPreference(dataUsageKey);
        dataUsagePreference.setOnPreferenceChangeListener(this);

        findPreference(getString(R.string.preference_key_logout)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                logout();
                return true;
            }
        });

        findPreference(getString(R.string.preference_key_about)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openAbout();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //inspect the permission every time resume
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, both the stored setting and the switch are forced to the real
            // permission state, so a user toggle alone never sticks.
            boolean notificationAccessGranted = notificationManager.isNotificationPolicyAccessGranted();
            doNotDisturbSettings.setRecording(notificationAccessGranted);
            recordingPreference.setChecked(notificationAccessGranted);
        } else {
            // Notification policy access does not exist below API 23, so the switch is disabled
            // there.
            recordingPreference.setEnabled(false);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Handles the two switches registered in onCreate: the recording switch only opens system
        // settings, and the data-usage switch is stored directly.
        String key = preference.getKey();
        if (key.equals(recordingKey)) {
            //open system settings for do not disturb permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent); // the next onResume sets the proper setting
            }

        } else if (key.equals(dataUsageKey)) {
            // For a SwitchPreference, newValue is a Boolean.
            doNotDisturbSettings.setDataUsage((Boolean) newValue);
        }
        // Returning true accepts every change, including the recording toggle, which the next
        // onResume then overwrites with the actual permission state.
        return true;
    }

    private void logout() {
        AudioTranscodingService.stopTranscoding(this);
        stopPlayerService();
        clearRealmData();

        // Must run before accountSession.clear(), because its query filters by the current user
        // id.
        deleteSharedRecordings();

        accountSession.clear();
        AnalyticsTracker.getInstance(this).clear();
        // Runs last, after all local data for the account is gone.
        restartToSplash();
        Timber.d("onLogout");
    }

    private void openAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    private void stopPlayerService() {
        Intent intent = new Intent(this, JackPlayerService.class);
        stopService(intent);
    }

    private void clearRealmData() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Writes the invalid PlayerInfo from createInvalid() instead of deleting;
        // copyToRealmOrUpdate replaces a stored object with the same primary key.
        realm.copyToRealmOrUpdate(PlayerInfo.createInvalid());
        realm.commitTransaction();
        realm.close();
    }

    private void deleteSharedRecordings() {
        Realm realm = Realm.getDefaultInstance();
        // Selects the current user's non-deleted tasks in any of the three share-related states;
        // the state strings must match the values stored on MediaTask.
        RealmResults<MediaTask> sharedRecordings = realm.where(MediaTask.class)
                .equalTo("userId", accountSession.getUserId())
                .equalTo("deleted", false)
                .beginGroup()
                .equalTo("state", "SYNCHRONIZED")
                .or()
                .equalTo("state", "CREATING_LINK_TO_SHARE")
                .or()
                .equalTo("state", "REVOKING_TO_SHARE")
                .endGroup()
                .findAll();

        // Files are removed while the results are still valid; after deleteAllFromRealm the
        // objects can no longer be read for their audio paths.
        for (MediaTask sharedRecording : sharedRecordings) {
            FileUtils.deleteFile(sharedRecording.getAudioPath());
        }

        realm.beginTransaction();
        sharedRecordings.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    private void restartToSplash() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // NEW_TASK with CLEAR_TASK finishes every activity in the task, so Back cannot return to
        // screens of the logged-out session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
