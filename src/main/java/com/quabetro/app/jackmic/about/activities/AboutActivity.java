/*
 * Shows the about screen as a preference list: it builds a toolbar above the list, fills in the
 * installed version name, and opens the privacy-policy and terms-of-service links in a viewer when
 * they are tapped. All setup happens once in onCreate, and getBuildVersion supplies the version
 * summary.
 */
package com.quabetro.app.jackmic.about.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import logging.core.Logger;

import com.quabetro.app.jackmic.R;

public class AboutActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Walks three parents up from the list to reach the enclosing LinearLayout; the cast fails
        // if the platform nests the list differently.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list)
                .getParent().getParent().getParent();
        // Passing root with attachToRoot false gives the toolbar root's layout params without
        // adding it, so it can be inserted at a chosen index below.
        Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.preference_toolbar, root, false);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.black));
        toolbar.setTitle(getString(R.string.settings_about));

        root.addView(toolbar, 0); // insert at top
        // The navigation icon closes the screen, just as the back button would.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must run before the findPreference calls, which find nothing until the XML is loaded.
        addPreferencesFromResource(R.xml.about_preference);
        findPreference(getString(R.string.preference_key_build_version))
                .setSummary(getBuildVersion(this));

        findPreference(getString(R.string.preference_key_privacy_policy))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Each link comes from a string resource and goes to whatever app handles
                        // ACTION_VIEW; returning true marks the click as handled.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(
                                R.string.privacy_policy_link))));
                        return true;
                    }
                });

        findPreference(getString(R.string.preference_key_terms_of_service))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(
                                R.string.terms_of_service_link))));
                        return true;
                    }
                });
    }

    /**
     * Reads versionName of this app's own package; if the lookup throws, the error is logged and
     * null is returned, so the summary stays empty.
     */
    private String getBuildVersion(Context context) {
        String version = null;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("error : ", e.getMessage());
        }
        return version;
    }
}
