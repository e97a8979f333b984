/*
 * Shares an audio item's public link through the system chooser and keeps the item's local
 * sharable state in step with the server. share does nothing but log when there is no public URL;
 * it opens the chooser directly when the item is already sharable. Otherwise it runs a
 * SyncShareTask, which records a pending state in Realm, asks AudioApi to make the item sharable,
 * and then opens the chooser once the request succeeds. unshare uses the same task to turn sharing
 * off. The chooser leaves out this app's own activities, and on API 22+ it reports the picked
 * component through a SHARE_ACTION broadcast whose intent showChosenAppName can read.
 */
package com.quabetro.app.jackmic.audio.importer;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.api.AudioApi;
import com.quabetro.app.jackmic.data.AnalyticsTracker;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.music.api.model.AudioTrack;
import com.music.api.model.ShareSettings;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import timber.log.Timber;

/**
 * Helper class for social network sharing.
 *
 */

public class AudioShareHelper {

    /**
     * Action of the PendingIntent broadcast that the chooser fires on API 22+.
     */
    public static final String SHARE_ACTION = "com.quabetro.app.jackmic.share";

    private static final String PACKAGE_NAME = "com.quabetro.app.jackmic";
    /**
     * Same key as Intent.EXTRA_CHOSEN_COMPONENT, under which the chooser callback carries the
     * selected ComponentName.
     */
    private static final String CHOSEN_COMPONENT_EXTRA = "android.intent.extra.CHOSEN_COMPONENT";
    /**
     * Read once when the class loads, so a later change to the default locale is not seen here.
     */
    private static final Locale LOCALE = Locale.getDefault();

    private static String getShareSubject(MediaTask audio) {
        // For a title Rain and an owner Alex this yields "Rain" sound by Alex, with the title in
        // double quotes.
        return "\"" + audio.getTitle() + "\" sound by " + audio.getOwnerName();
    }

    private static String getShareText(MediaTask audio) {
        // Every occurrence of the lowercase host text becomes the capitalized form, and the rest
        // of the URL is unchanged.
        return audio.getPublicUrl().replace("clipshare.example", "ClipShare.example");
    }

    private static void syncShare(Context context, MediaTask audio, boolean isShared) {
        // The task's constructor already writes the pending state before sync sends the request.
        new SyncShareTask(context, audio, isShared).sync();
    }

    public static void share(Context context, MediaTask audio) {
        // A null public URL means the item has not been synced, so nothing is shared.
        if (audio.getPublicUrl() == null) {
            Timber.d("Non-sync audio should not be shared.");
        } else if (audio.isSharable()) {
            launchChooser(context, audio);
        } else {
            // The item is not sharable yet, so the server is updated first and the chooser opens
            // after that succeeds.
            syncShare(context, audio, true);
        }
    }

    private static List<Intent> queryShareTargets(Context context, Intent baseIntent) {
        List<Intent> targets;
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT, the ones a
        // chooser would show.
        List<ResolveInfo> infoList = packageManager.queryIntentActivities(baseIntent, PackageManager.MATCH_DEFAULT_ONLY);

        targets = new ArrayList<>(infoList.size());
        String packageName = context.getApplicationInfo().packageName;
        for (ResolveInfo info : infoList) {
            String componentName = info.activityInfo.name;
            String activityPackageName = info.activityInfo.packageName;
            // Filtering uses the activity class name, so any activity whose class sits under this
            // app's package is left out of the list.
            if (!componentName.startsWith(packageName)) {
                // LabeledIntent carries the target's own label and icon for the chooser, and
                // setClassName pins the intent to exactly that activity.
                Intent targetedIntent = new LabeledIntent(baseIntent, activityPackageName, info.labelRes, info.icon);
                targetedIntent.setPackage(activityPackageName);
                targetedIntent.setClassName(activityPackageName, componentName);
                targets.add(targetedIntent);
            }
        }
        return targets;
    }

    private static void launchChooser(Context context, MediaTask audio) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getShareSubject(audio));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText(audio));

        List<Intent> targets = queryShareTargets(context, shareIntent);
        // With no outside app able to receive the share, the method returns without telling the
        // user.
        if (targets.size() == 0) {
            return;
        }
        Intent chooser;
        String title = String.format(LOCALE, context.getString(R.string.sharing_title), audio.getTitle());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Have the chosen component reported back on API 22+
            Intent callbackIntent = new Intent(SHARE_ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, callbackIntent, PendingIntent.FLAG_ONE_SHOT);
            // The first target becomes the chooser's main intent and is removed from the list so
            // it is not offered twice; with three targets, one is main and two are passed as
            // initial intents.
            chooser = Intent.createChooser(targets.remove(0), title, pendingIntent.getIntentSender());
        } else {
            chooser = Intent.createChooser(targets.remove(0), title);
        }

        // Add additional targets
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[targets.size()]));

        context.startActivity(chooser);
    }

    public static void showChosenAppName(Context context, Intent intent) {
        // Sharing is tracked on every call, even when the intent carries no chosen component.
        AnalyticsTracker.trackSharing(context);
        if (intent != null && (intent.getExtras() != null)) {
            ComponentName componentName;
            if (intent.getExtras().keySet().contains(CHOSEN_COMPONENT_EXTRA)) {
                componentName = (ComponentName) intent.getExtras().get(CHOSEN_COMPONENT_EXTRA);
            } else {
                componentName = null;
            }

            if (componentName != null) {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo appInfo = null;
                try {
                    appInfo = packageManager.getApplicationInfo(componentName.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // Nothing to do here
                }
                // If the package lookup fails, appInfo stays null and the toast shows "(unknown)".
                String chosenAppName = appInfo != null ? (String) packageManager.getApplicationLabel(appInfo) : "(unknown)";
                Toast.makeText(context, String.format(LOCALE, context.getString(R.string.sharing_component_name), chosenAppName), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void unshare(Context context, MediaTask audio) {
        // Only an item that is currently sharable is sent to the server to be made private.
        if (audio.isSharable()) {
            syncShare(context, audio, false);
        }
    }

    /**
     * Each instance handles one request: the Realm opened in the constructor is closed only in the
     * always callback inside sync, so sync must be called once for every instance.
     */
    private static class SyncShareTask {

        private final Context context;
        private final MediaTask audio;
        private final boolean shared;
        private final Realm realm;

        public SyncShareTask(@NonNull Context context, @NonNull MediaTask audio, boolean share) {
            this.context = context;
            this.audio = audio;
            this.shared = share;
            // Opened before setSyncStatus runs below, because that method writes through this
            // Realm.
            realm = Realm.getDefaultInstance();

            // The pending state shows the direction of the request until the always callback sets
            // SYNCHRONIZED.
            if (share) {
                setSyncStatus("CREATING_LINK_TO_SHARE");
            } else {
                setSyncStatus("REVOKING_TO_SHARE");
            }
        }

        public void sync() {
            AudioApi api = new AudioApi(new UserProfileStore(context));

            // The ShareSettings object sets only the sharable flag for this audio id.
            api.editAudio(audio.getAudioId(), new ShareSettings().setIsSharable(shared))
                      .done(new DoneCallback<AudioTrack>() {
                          @Override
                          public void onDone(AudioTrack uploadedAudio) {
                              // The local flag changes only after the server accepts the request;
                              // on failure it keeps its old value and a toast is shown.
                              setSharedFlag(shared);
                              // isSharable is checked again because setSharedFlag writes nothing
                              // when audio.isValid() is false. In that case the chooser stays closed.
                              if (shared && audio.isSharable()) {
                                  launchChooser(context, audio);
                              }
                          }
                      })
                      .fail(new FailCallback<Void>() {
                          @Override
                          public void onFail(Void error) {
                              Toast.makeText(context, R.string.error_msg_server_is_not_responding, Toast.LENGTH_SHORT).show();
                          }
                      }).always(new AlwaysCallback<AudioTrack, Void>() {
                @Override
                public void onAlways(Promise.State state, AudioTrack data, Void error) {
                    // Runs after either done or fail, so the pending state is always cleared; it
                    // must come before close because setSyncStatus writes through this Realm.
                    setSyncStatus("SYNCHRONIZED");
                    realm.close();
                }
            });
        }

        /**
         * The status is written only when audio.isValid() is true. The write is wrapped between
         * realm.beginTransaction() and realm.commitTransaction(), as in setSharedFlag.
         */
        private void setSyncStatus(String syncStatus) {
            if (audio.isValid()) {
                realm.beginTransaction();
                audio.setState(syncStatus);
                realm.commitTransaction();
            }
        }

        private void setSharedFlag(boolean share) {
            // Guarded like setSyncStatus, so the write is skipped when the item is no longer valid
            // in Realm.
            if (audio.isValid()) {
                realm.beginTransaction();
                audio.setSharable(share);
                realm.commitTransaction();
            }
        }
    }

}
