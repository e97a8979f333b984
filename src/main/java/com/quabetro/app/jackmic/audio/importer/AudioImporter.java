/*
 * Starts imports of audio into the local Realm store from three sources: the system content
 * picker, a YouTube link and a URI given to the app. The link and URI paths each write a new
 * MediaTask record for the signed-in user. URI imports then start MediaImportTask, choosing title
 * and date from file metadata or content-provider columns according to the URI scheme. The YouTube
 * path works in two phases. A record is saved first, then ExportApi is asked about the link, and
 * its asynchronous reply either attaches an audio id and opens it through AudioSync, moves the
 * record to a fetch state for YoutubeImportTask, or removes it as a duplicate.
 */
package com.quabetro.app.jackmic.audio.importer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.music.api.model.AudioTrack2;
import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.audio.service.AudioTaskManager;
import com.quabetro.app.jackmic.audio.service.task.MediaImportTask;
import com.quabetro.app.jackmic.audio.service.task.YoutubeImportTask;
import com.quabetro.app.jackmic.api.AudioSync;
import com.quabetro.app.jackmic.api.ExportApi;
import com.quabetro.app.jackmic.data.MediaMetadata;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.RequestCodes;
import com.quabetro.app.jackmic.data.UserProfile;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.quabetro.app.jackmic.utils.FileUtils;
import com.quabetro.app.jackmic.utils.StringUtils;

import timber.log.Timber;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class AudioImporter {

    public static void startImportPicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"audio/*", "video/*"});
        activity.startActivityForResult(intent, RequestCodes.THIRD_OPTION);
    }

    public static void addYoutubeAudio(final Activity activity, UserProfileStore profileStore, String input) {
        // A null input or a signed-out user is ignored without any message.
        if (input == null || !profileStore.isSignedIn()) {
            return;
        }
        // Out of quota: let the UI ask the user for more
        if (profileStore.getQuotaLimit() < profileStore.getQuotaUsage()) {
            // Only usage strictly above the limit lands here. A limit of 10 with usage 10
            // continues, while usage 11 sends the broadcast and returns before any record is
            // written.
            Intent intent = new Intent();
            intent.setAction("com.quabetro.app.jackmic.needs.quota");
            activity.sendBroadcast(intent);
            return;
        }
        final String userId = profileStore.getUserId();
        // The normalized URL is used for the duplicate check, the saved record and every later
        // lookup, so all of them match on the same string.
        final String youtubeUrl = StringUtils.toYoutubeUrl(input);

        try (Realm realm = Realm.getDefaultInstance()) {
            // The duplicate check looks only at this user's records that are not flagged deleted.
            if (realm
                    .where(MediaTask.class)
                    .equalTo("userId", userId)
                    .equalTo("deleted", false)
                    .equalTo("youtubeUrl", youtubeUrl)
                    .findFirst() != null) {
                Toast.makeText(activity, R.string.error_msg_media_already_exists, Toast.LENGTH_LONG).show();
                return;
            }
            // The record is committed before the network call, so the callbacks below can find it
            // by user, URL and state.
            MediaTask audio = MediaTask.createFromYoutubeUrl(
                    profileStore,
                    UserProfile.findOrCreateFromAccount(realm, profileStore),
                    youtubeUrl);
            realm.beginTransaction();
            realm.copyToRealm(audio);
            realm.commitTransaction();
        }

        // userId and youtubeUrl are final copies taken now, so a reply that arrives later still
        // targets the record saved above.
        new ExportApi(profileStore)
                .startExport(ExportApi.ExportTarget.YOUTUBE, youtubeUrl, null)
                .done(new DoneCallback<AudioTrack2>() {
                    @Override
                    public void onDone(AudioTrack2 audio) {
                        String audioId = audio.getAudioId();
                        // A null id from the server leads to the local fetch path. An id not yet
                        // held by any of this user's records is attached to the pending record.
                        if (audioId == null) {
                            resumeYoutubeFetch(activity, userId, youtubeUrl);
                        } else if (!audioExists(userId, audioId)) {
                            checkYoutubeAudio(activity, userId, youtubeUrl, audioId);
                        } else {
                            // The audio id is already held by another record, so only the pending
                            // copy is removed, because deleteAudio matches records whose audioId
                            // is still null.
                            deleteAudio(userId, youtubeUrl);
                            Toast.makeText(activity, R.string.error_msg_media_already_exists, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .fail(new FailCallback<Void>() {
                    @Override
                    public void onFail(Void error) {
                        // On failure the saved record is left as it is, and nothing is rolled
                        // back.
                        Toast.makeText(activity, R.string.error_msg_check_internet_connection, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private static boolean audioExists(String userId, String audioId) {
        // This method opens and closes its own Realm instance, so callbacks can use it without
        // holding one.
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm
                    .where(MediaTask.class)
                    .equalTo("userId", userId)
                    .equalTo("deleted", false)
                    .equalTo("audioId", audioId)
                    .findFirst() != null;
        }
    }

    private static void deleteAudio(String userId, final String youtubeUrl) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // The isNull("audioId") filter keeps records that are already linked to server audio.
            // Matches are removed outright rather than flagged deleted.
            RealmResults<MediaTask> tasks = realm
                    .where(MediaTask.class)
                    .equalTo("userId", userId)
                    .equalTo("deleted", false)
                    .equalTo("youtubeUrl", youtubeUrl)
                    .isNull("audioId")
                    .findAll();
            realm.beginTransaction();
            tasks.deleteAllFromRealm();
            realm.commitTransaction();
        }
    }

    private static void checkYoutubeAudio(final Activity activity, final String userId, String youtubeUrl, String audioId) {
        // The profile is read again rather than captured, so a reply that arrives after sign-out
        // or an account switch does nothing.
        UserProfileStore profileStore = new UserProfileStore(activity);
        if (!profileStore.isSignedIn() || !userId.equals(profileStore.getUserId())) {
            return;
        }
        try (Realm realm = Realm.getDefaultInstance()) {
            MediaTask task = realm
                    .where(MediaTask.class)
                    .equalTo("userId", userId)
                    .equalTo("deleted", false)
                    .equalTo("youtubeUrl", youtubeUrl)
                    .equalTo("state", "CHECK_YOUTUBE_AUDIO")
                    .findFirst();
            // No match means the record has already left CHECK_YOUTUBE_AUDIO or was removed, so
            // nothing is set and nothing is opened.
            if (task == null) {
                return;
            }
            realm.beginTransaction();
            // Only the audio id changes here, and the record's state is left as it was.
            task.setAudioId(audioId);
            realm.commitTransaction();
        }
        // Only failure is handled here. Success needs nothing further in this class.
        new AudioSync(profileStore).openSharedAudio(audioId).fail(new FailCallback<Void>() {
            @Override
            public void onFail(Void error) {
                Toast.makeText(activity, R.string.error_msg_check_internet_connection, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static void resumeYoutubeFetch(final Activity activity, String userId, String youtubeUrl) {
        UserProfileStore profileStore = new UserProfileStore(activity);
        // This repeats the same account guard as checkYoutubeAudio against a late reply.
        if (!profileStore.isSignedIn() || !userId.equals(profileStore.getUserId())) {
            return;
        }
        try (Realm realm = Realm.getDefaultInstance()) {
            MediaTask task = realm
                    .where(MediaTask.class)
                    .equalTo("userId", userId)
                    .equalTo("deleted", false)
                    .equalTo("youtubeUrl", youtubeUrl)
                    .equalTo("state", "CHECK_YOUTUBE_AUDIO")
                    .findFirst();
            if (task == null) {
                return;
            }
            realm.beginTransaction();
            // The task starts after the commit, so the new state is already stored when
            // YoutubeImportTask is launched.
            task.setState("STATE_READY_TO_FETCH_CONTENT_URL");
            realm.commitTransaction();
            AudioTaskManager.startTask(activity, YoutubeImportTask.class);
        }
    }

    public static void importFromUri(Activity activity, UserProfileStore profileStore, Uri uri) {
        if (!profileStore.isSignedIn()) {
            Timber.d("onImportingFromUri: user is not signed in");
            return;
        }
        Timber.d("onImportingFromUri: uri = " + uri);
        // A null URI and a URI without a scheme are both dropped here.
        String scheme = uri != null ? uri.getScheme() : null;
        if (scheme == null) {
            return;
        }
        MediaTask audio = null;
        try (Realm realm = Realm.getDefaultInstance()) {
            UserProfile profile = UserProfile.findOrCreateFromAccount(realm, profileStore);
            switch (scheme) {
                case "file":
                    audio = importFileUri(activity, profileStore, profile, uri);
                    break;
                case "content":
                    audio = importContentUri(activity, profileStore, profile, uri);
                    break;
                case "http":
                case "https":
                    // For http and https nothing is read locally; MediaTask builds the record from
                    // the URI alone.
                    audio = MediaTask.createFromUri(profileStore, profile, uri);
                    break;
                default:
                    // Unsupported schemes leave audio null, so nothing is saved and no task
                    // starts.
                    Timber.d("onImportingFromUri: " + scheme + " does not support");
                    break;
            }
            if (audio != null) {
                realm.beginTransaction();
                realm.copyToRealm(audio);
                realm.commitTransaction();
                AudioTaskManager.startTask(activity, MediaImportTask.class);
                // The toast appears only after the record is committed and the task has been
                // started.
                Toast.makeText(activity, activity.getString(R.string.import_starting), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static MediaTask importFileUri(Activity activity, UserProfileStore profileStore, UserProfile profile, Uri uri) {
        MediaTask mediaTask = null;
        try {
            // A malformed URI string throws URISyntaxException, which is logged below, and null is
            // returned.
            File file = new File(new URI(uri.toString()));
            if (file.exists() && file.isFile()) {
                MediaMetadata metadata = MediaMetadata.extractFromUri(activity, uri);
                // Without metadata no record is built, even when the file exists.
                if (metadata == null) {
                    Timber.d("onImportingFromFileUri: no meta data");
                } else {
                    String title = metadata.getTitle();
                    if (title == null) {
                        // The fallback title is the file name without its extension, so "song.mp3"
                        // becomes "song".
                        title = FilenameUtils.removeExtension(file.getName());
                    }
                    long lastModified = file.lastModified();
                    // File.lastModified returns 0 when the time is unknown, and that is mapped to
                    // a null date.
                    Date date = lastModified > 0 ? new Date(lastModified) : null;
                    Timber.d("onImportingFromFileUri: last modified date = " + date);
                    mediaTask = MediaTask.createFromUriWithTitleAndDuration(
                            profileStore, profile, uri, title, date, metadata.getDurationMillis());
                }
            } else {
                Timber.d("onImportingFromFileUri: invalid file");
            }
        } catch (URISyntaxException ex) {
            Timber.e(ex, ex.getMessage());
        }
        return mediaTask;
    }

    /**
     * Returns null when the query yields no cursor or no row, or read access is denied.
     */
    private static MediaTask importContentUri(Activity activity, UserProfileStore profileStore, UserProfile profile, Uri uri) {
        // A null projection returns every column, and try-with-resources closes the cursor on
        // every return path.
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            long dateAdded = 0;
            long dateTaken = 0;
            long lastModified = 0;
            String dataPath = null;
            String displayName = "";
            String[] columnNames = cursor.getColumnNames();
            // Columns are matched by name, so any column the provider lacks simply keeps its
            // default value of 0, null or "".
            for (String colName : columnNames) {
                int colIndex = cursor.getColumnIndex(colName);
                switch (colName) {
                    // DATE_ADDED is multiplied by 1000 because Date takes milliseconds, so a
                    // stored 1,500 becomes 1,500,000.
                    case MediaStore.MediaColumns.DATE_ADDED:
                        // stored in seconds
                        dateAdded = cursor.getLong(colIndex) * 1000;
                        break;
                    // datetaken and last_modified are passed to Date unchanged, as milliseconds.
                    case "datetaken":
                        dateTaken = cursor.getLong(colIndex);
                        break;
                    case MediaStore.MediaColumns.DATA:
                        dataPath = cursor.getString(colIndex);
                        break;
                    case "last_modified":
                        lastModified = cursor.getLong(colIndex);
                        break;
                    case MediaStore.MediaColumns.DISPLAY_NAME:
                        // The title is the display name without its extension, and it stays ""
                        // when the provider has no such column.
                        displayName = FilenameUtils.removeExtension(cursor.getString(colIndex));
                        break;
                    default:
                        break;
                }
            }
            // First known date wins; the file on disk is the last resort
            Date date = null;
            // Zero counts as absent. For example, dateAdded 0 with dateTaken 5000 gives
            // Date(5000), and last_modified is never consulted.
            if (dateAdded != 0) {
                date = new Date(dateAdded);
            } else if (dateTaken != 0) {
                date = new Date(dateTaken);
            } else if (lastModified != 0) {
                date = new Date(lastModified);
            } else if (dataPath != null) {
                // The file path is the last fallback; when none of the four sources is present,
                // the date stays null.
                date = FileUtils.lastModified(dataPath);
                Timber.d("getAudioFromContentUri: filepath = " + dataPath);
            }
            Timber.d("getAudioFromContentUri: date = " + date);
            // The record is built even when both the title and the date are empty or null.
            return MediaTask.createFromUriWithTitle(profileStore, profile, uri, displayName, date);
        } catch (SecurityException e) {
            Timber.e(e, e.getMessage());
        }
        return null;
    }

}
