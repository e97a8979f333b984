/*
 * Robolectric tests of importing media into the task list: from the file picker, from files and
 * links shared by other apps, from a copied link and from a finished recording. Real ffmpeg writes
 * the test media and ffprobe reads it back through the MediaMetadataRetriever shadow, while the
 * backend at the configured API address serves files placed in mediaDir. Services run only through
 * deliver, which takes the queued service intents, runs those of the listed classes on one
 * instance each, and records every other one in otherActions as the service's simple name and
 * action. awaitState polls by delivering pending intents and then checking that the single stored
 * task has reached the wanted state, so chained service steps keep moving while it waits. Shares
 * reach the list screen through share, which builds that screen once and hands it later shares as
 * new intents.
 */
package com.quabetro.app.jackmic.audio.importer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Pair;
import android.widget.TextView;

import com.quabetro.app.jackmic.R;
import com.music.api.model.AudioTrack;
import com.music.api.model.MediaFile;
import com.music.api.model.Recording;
import com.quabetro.app.jackmic.TestSupport;
import com.quabetro.app.jackmic.api.AudioApi;
import com.quabetro.app.jackmic.api.ExportApi;
import com.quabetro.app.jackmic.audio.activities.AudioListActivity;
import com.quabetro.app.jackmic.audio.service.AudioSyncService;
import com.quabetro.app.jackmic.audio.service.AudioTaskManager;
import com.quabetro.app.jackmic.audio.service.AudioTranscodingService;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.UserProfile;
import com.quabetro.app.jackmic.data.UserProfileStore;

import io.realm.Realm;

import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.Promise;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImportJobsTest.ShadowProbingRetriever.class)
public class ImportJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Files written here, named by a video id or a file name, are what the backend serves for the
     * matching link, as the YouTube and notes tests rely on.
     */
    private final File mediaDir = new File(System.getProperty("jackmic.media_dir"));
    /**
     * Running service per class name, reused across deliver calls until it stops itself.
     */
    private final Map<String, Service> services = new HashMap<>();
    private final List<String> otherActions = new ArrayList<>();
    /**
     * Signed-in session, used to create records and to call the backend directly.
     */
    private UserProfileStore session;
    /**
     * Null until the first share; then the same list screen receives every later share.
     */
    private ActivityController<AudioListActivity> list;

    @Before
    public void signIn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        session = TestSupport.signIn("importer@example.com");
    }

    /** Makes a 2 s tone with the real ffmpeg, encoded as the extension says (the mp4 muxer puts moov last). */
    private static File tone(File out, String... extra) throws Exception {
        // Input is a 440 Hz sine lasting 2 s; -y overwrites an earlier file and -v error keeps the
        // output to errors.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=2"));
        // Extra arguments go before the output path, where ffmpeg reads output options.
        cmd.addAll(Arrays.asList(extra));
        cmd.add(out.getAbsolutePath());
        // Exit code 0 is required; inheritIO puts ffmpeg's errors in the test output.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    /** Robolectric's MediaMetadataRetriever knows no media: this one reads the file's real title and duration with ffprobe. */
    @Implements(MediaMetadataRetriever.class)
    public static class ShadowProbingRetriever {
        private String path;

        @Implementation
        protected void setDataSource(Context context, Uri uri) {
            // The URI's path is used as a file path, so this works for file URIs.
            path = uri.getPath();
        }

        @Implementation
        protected String extractMetadata(int key) throws Exception {
            // Any key other than duration asks ffprobe for the title tag.
            boolean duration = key == MediaMetadataRetriever.METADATA_KEY_DURATION;
            // csv=p=0 makes ffprobe print the value alone, with no key or section name.
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    duration ? "format=duration" : "format_tags=title", "-of", "csv=p=0", path).start();
            Scanner out = new Scanner(probe.getInputStream(), "UTF-8");
            String value = out.hasNextLine() ? out.nextLine().trim() : "";
            // Returns null when ffprobe fails or prints nothing, such as for a file without a
            // title tag.
            if (probe.waitFor() != 0 || value.isEmpty()) return null;
            // ffprobe gives seconds; for example "2.000000" times 1000 rounds to "2000"
            // milliseconds.
            return duration ? String.valueOf(Math.round(Double.parseDouble(value) * 1000)) : value;
        }

        @Implementation
        protected void release() {
        }
    }

    /** Hands the service intents the app has started to the given services, one instance each, as Android does. */
    @SuppressWarnings("unchecked")
    private void deliver(Class<?>... run) throws Exception {
        List<Class<?>> runnable = Arrays.asList(run);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The service class is found from the intent's component name; the cast is unchecked
            // because the class is loaded by name.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Intents for services not listed are not run, only recorded, for example
            // "AudioSyncService" followed by the upload action.
            if (!runnable.contains(type)) {
                otherActions.add(type.getSimpleName() + " " + intent.getAction());
                continue;
            }
            Service service = services.get(type.getName());
            // A new instance is created when there is none or the last one stopped itself, as the
            // system would recreate it.
            if (service == null || shadowOf(service).isStoppedBySelf()) {
                service = Robolectric.buildService(type, intent).create().get();
                services.put(type.getName(), service);
            }
            // onStartCommand is called directly, with flags 0 and start id 1, without a service
            // controller.
            service.onStartCommand(intent, 0, 1);
        }
    }

    private List<MediaTask> tasks() {
        // Queried again on each call, so every check sees the current records.
        return Realm.getDefaultInstance().where(MediaTask.class).findAll();
    }

    /** Runs the given services until the single stored task reaches the state. */
    private MediaTask awaitState(final String state, final Class<?>... run) throws Exception {
        // Each poll first delivers the intents started since the last one, so a service started by
        // another gets its turn.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                deliver(run);
                // Exactly one task must exist; with zero or two the wait goes on.
                return tasks().size() == 1 && tasks().get(0).getState().equals(state);
            }
        });
        return tasks().get(0);
    }

    private static final Class<?>[] IMPORT_SERVICES = {AudioTaskManager.class, AudioTranscodingService.class};

    private void share(String text) {
        share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    /** Shares as another app does: the single-task list screen gets it, started or running. */
    private void share(Intent send) {
        // The manifest must route the share to the list screen.
        assertEquals(AudioListActivity.class.getName(), app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        if (list == null) {
            list = Robolectric.buildActivity(AudioListActivity.class, send).setup();
        } else {
            // Later shares arrive as a new intent, as to a running single-task activity.
            list.newIntent(send);
        }
    }

    /** Another app's files as it shares them: content URIs with a display name and the date added (their bytes are registered with the resolver). */
    public static class FilesProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED});
            // One row per URI: the last path segment as display name and DATE_ADDED in seconds;
            // 1500000000 s becomes the 1500000000000 ms the shared-content test expects as the
            // recording date.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), 1500000000L});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The same app once the shared file is gone from it: it has no row for the URI. */
    public static class EmptyFilesProvider extends FilesProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Same columns but no row, as a provider that no longer has the file.
            return new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED});
        }
    }

    private static boolean moovBeforeMdat(File file) throws Exception {
        // ISO-8859-1 maps each byte to one char, so string indexes are byte offsets.
        String bytes = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        // False when there is no moov; when mdat is missing its index is -1, so the comparison is
        // also false.
        return bytes.indexOf("moov") >= 0 && bytes.indexOf("moov") < bytes.indexOf("mdat");
    }

    @Test
    public void pickedFileIsImportedAndTranscodedReadyToUpload() throws Exception {
        // The creation_time tag is where the test expects the recording date to come from.
        File picked = tone(new File(app.getCacheDir(), "walk.m4a"), "-c:a", "aac", "-metadata", "creation_time=2020-05-01T10:00:00Z");
        Uri uri = Uri.fromFile(picked);
        Activity activity = Robolectric.buildActivity(AudioListActivity.class).setup().get();

        activity.findViewById(R.id.floating_file_upload_button).performClick();
        // The upload button opens a picker for a result, limited to audio and video types.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertArrayEquals(new String[]{"audio/*", "video/*"}, picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // The picked file's URI comes back as the picker's result.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(app.getString(R.string.import_starting), ShadowToast.getTextOfLatestToast());

        MediaTask task = awaitState("READY_TO_UPLOAD", IMPORT_SERVICES);
        assertEquals("walk", task.getTitle());
        // The duration may differ from 2000 ms by at most 100 ms.
        assertEquals(2000, task.getDurationMillis(), 100);
        assertEquals(new Date(1588327200000L), task.getRecordedAt());
        File out = new File(task.getAudioPath());
        // The transcoded output keeps the .m4a extension and has moov before mdat.
        assertTrue(out.getName().endsWith(".m4a") && moovBeforeMdat(out));
        assertEquals(Uri.fromFile(out).toString(), task.getMediaUrl());
        // Upload is left to the sync service, which this test only records and does not run.
        assertTrue(otherActions.contains("AudioSyncService " + AudioSyncService.ACTION_UPLOAD_AUDIO));
    }

    @Test
    public void sharedAudioContentIsImportedUnderItsName() throws Exception {
        Robolectric.setupContentProvider(FilesProvider.class, "other.app.files");
        Uri uri = Uri.parse("content://other.app.files/Song.mp3");
        // The resolver serves the bytes of a real MP3 tone for this content URI.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(tone(new File(app.getCacheDir(), "Song.mp3"))));
        share(new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, uri));

        MediaTask task = awaitState("READY_TO_UPLOAD", IMPORT_SERVICES);
        assertEquals("Song", task.getTitle());
        // The recording date is the provider's DATE_ADDED converted to milliseconds.
        assertEquals(new Date(1500000000000L), task.getRecordedAt());
        assertTrue(task.getAudioPath().endsWith(".mp3") && new File(task.getAudioPath()).isFile());

        // A file the other app no longer has is not imported.
        Robolectric.setupContentProvider(EmptyFilesProvider.class, "other.app.gone");
        // This share reaches the already running list screen; the empty provider must leave the
        // task count at 1.
        share(new Intent(Intent.ACTION_SEND).setType("audio/mpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://other.app.gone/Song.mp3")));
        assertEquals(1, tasks().size());
    }

    @Test
    public void sharedYoutubeLinkIsImportedFromTheBackend() throws Exception {
        // The backend serves this file for the video id in the link.
        tone(new File(mediaDir, "abcDEF12345.m4a"), "-c:a", "aac");
        // The link sits inside other text and carries a time parameter; the stored URL below has
        // neither.
        share("Listen to this https://youtu.be/abcDEF12345?t=3");

        MediaTask task = awaitState("READY_TO_UPLOAD", IMPORT_SERVICES);
        assertEquals("abcDEF12345", task.getTitle());
        assertEquals("https://www.youtube.com/watch?v=abcDEF12345", task.getYoutubeUrl());
        assertEquals(2000, task.getDurationMillis(), 100);
        assertTrue(new File(task.getAudioPath()).isFile());
    }

    @Test
    public void finishedRecordingGetsItsMoovAtomFirst() throws Exception {
        // ffmpeg's mp4 muxer writes moov after mdat, which the next assertion checks.
        File recording = tone(new File(app.getFilesDir(), "rec.m4a"), "-c:a", "aac");
        assertFalse(moovBeforeMdat(recording));
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // A record is stored as if the recorder had just saved this file, with no location.
        realm.copyToRealm(MediaTask.createFromRecording(session, UserProfile.findOrCreateFromAccount(realm, session),
                recording, "Talk", new Date(), 2000, (Pair<Double, Double>) null));
        realm.commitTransaction();

        // As JackRecorderService hands a saved recording on.
        AudioSyncService.sendAction(app, AudioSyncService.ACTION_REWRITE_MOOV);
        // Only this delivery runs the sync service; follow-up intents started later are only
        // recorded by awaitState, whose run list is empty.
        deliver(AudioSyncService.class);
        MediaTask task = awaitState("READY_TO_UPLOAD");

        // The rewritten file sits beside the original, named with the _output suffix, and the
        // original is deleted.
        File out = new File(app.getFilesDir(), "rec_output.m4a");
        assertEquals(out.getAbsolutePath(), task.getAudioPath());
        assertTrue(moovBeforeMdat(out));
        assertFalse(recording.exists());
        // Exactly these two follow-up actions, in this order, reach the sync service.
        assertEquals(Arrays.asList("AudioSyncService " + AudioSyncService.ACTION_REWRITE_MOOV_NEXT,
                "AudioSyncService " + AudioSyncService.ACTION_UPLOAD_AUDIO), otherActions);
    }

    @Test
    public void copiedLinkIsOfferedOnceAndAdded() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A mobile link with a list parameter; the stored URL below is reduced to the plain watch
        // URL.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://m.youtube.com/watch?v=copied12345&list=x"));
        Activity activity = Robolectric.buildActivity(AudioListActivity.class).setup().get();

        // The list screen offers the copied link through a snack bar action.
        TextView action = (TextView) activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(app.getString(R.string.snack_bar_action_add), action.getText().toString());
        action.performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tasks().size() == 1 && tasks().get(0).getState().equals("STATE_READY_TO_FETCH_CONTENT_URL");
            }
        });
        assertEquals("https://www.youtube.com/watch?v=copied12345", tasks().get(0).getYoutubeUrl());

        // A second list screen with the same clipboard content must offer nothing.
        Activity again = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        assertNull(again.findViewById(android.support.design.R.id.snackbar_action));
    }

    @Test
    public void linksThatCantBeImportedAreRefused() throws Exception {
        // No link in the shared text: refused with its message.
        share("just some words");
        // No task is stored for a refused share.
        assertEquals(app.getString(R.string.import_fail_unsupported_link), ShadowToast.getTextOfLatestToast());
        assertTrue(tasks().isEmpty());

        // A YouTube video the backend has no media for: the extractor finds nothing either.
        share("https://www.youtube.com/watch?v=missing1234");
        // The wait keeps delivering until the task fails; the test's backend has no media for this
        // id.
        awaitState("IMPORTING_FAILED", IMPORT_SERVICES);
        assertEquals(app.getString(R.string.import_fail_youtube_unavailable), ShadowToast.getTextOfLatestToast());

        // The same video again, in another form of its link: already in the list.
        share("https://youtu.be/missing1234");
        // Still one task: the duplicate is refused before any task is created.
        assertEquals(app.getString(R.string.error_msg_media_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, tasks().size());
    }

    @Test
    public void sharedLinkToNonMediaFailsAsUnknownType() throws Exception {
        // A text file the backend will serve for the link built below.
        Files.write(new File(mediaDir, "notes.txt").toPath(), "not audio".getBytes(StandardCharsets.UTF_8));
        // The link is built from the configured API address, with its API path replaced by the
        // path to this file.
        String url = System.getProperty("jackmic.api_url").replace("/_ah/api", "/youtube/notes.txt");
        share("See " + url);
        // The import starts before the media type is known; it fails later in the services.
        assertEquals(app.getString(R.string.import_starting), ShadowToast.getTextOfLatestToast());

        MediaTask task = awaitState("IMPORTING_FAILED", IMPORT_SERVICES);
        assertEquals(app.getString(R.string.error_msg_unknown_media_type), ShadowToast.getTextOfLatestToast());
        // The failed task keeps the shared link as its content URI.
        assertEquals(url, task.getContentUri());
    }

    /** The user's other phone imported the video and uploaded it, as AudioUploadTask does: the backend now holds the link. */
    private String importedElsewhere(final String link, final File media) throws Exception {
        final AudioApi api = new AudioApi(session);
        // A one-element array, so the anonymous callback can write the id back.
        final String[] audioId = new String[1];
        // Three steps in a chain: get an upload target, upload the file, then register the link
        // with the uploaded media; the last step's track gives the id.
        api.prepareMediaUrl("m4a").then(new DonePipe<MediaFile, URL, Void, Integer>() {
            @Override
            public Promise<URL, Void, Integer> pipeDone(MediaFile file) {
                return api.uploadMediaFile(media, file);
            }
        }).then(new DonePipe<URL, AudioTrack, Void, Void>() {
            @Override
            public Promise<AudioTrack, Void, Void> pipeDone(URL url) {
                Recording recording = new Recording().setMediaUrl(url.toString()).setTitle("Their title").setDurationInMillis(2000L);
                return new ExportApi(session).scheduleExport(ExportApi.ExportTarget.YOUTUBE, link, recording);
            }
        }).done(new DoneCallback<AudioTrack>() {
            @Override
            public void onDone(AudioTrack track) {
                audioId[0] = track.getAudioId();
            }
        });
        // The chain runs asynchronously; the test polls until the id is set.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return audioId[0] != null;
            }
        });
        return audioId[0];
    }

    @Test
    public void linkTheBackendHoldsOpensThatAudio() throws Exception {
        // Registered under the short form of the link and then shared under the long form of the
        // same video id.
        String audioId = importedElsewhere("https://youtu.be/shared12345", tone(new File(app.getCacheDir(), "t.m4a"), "-c:a", "aac"));
        share("https://www.youtube.com/watch?v=shared12345");
        MediaTask task = awaitState("SYNCHRONIZED", IMPORT_SERVICES);
        assertEquals(audioId, task.getAudioId());
        assertEquals("Their title", task.getTitle());
        // Nothing was started or run: the stored audio is taken from the backend without an
        // import.
        assertTrue(otherActions.isEmpty() && services.isEmpty());
    }
}
