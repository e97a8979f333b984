/*
 * Realm record of one audio item as it moves through the states listed below, with its progress
 * tracked by a string state. Each static factory starts from the full constructor's defaults and
 * then sets the fields and starting state for its source: a finished recording, a content URI to
 * import, a YouTube URL, or a server notification. updateFromRemote later refreshes the title and
 * location from a server track. Derived getters such as isSynced, getLocation and getLocalFile
 * combine several fields, so their answers shift as the setters change those fields.
 */
package com.quabetro.app.jackmic.data;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.quabetro.app.jackmic.utils.Defaulted;
import com.quabetro.app.jackmic.utils.FileUtils;
import com.music.api.model.AudioTrack;
import com.music.api.model.LocationMeta;
import com.music.api.model.Notification2;

import io.realm.RealmObject;
import io.realm.annotations.RealmField;
import io.realm.annotations.Required;

import java.io.File;
import java.util.Date;

public class MediaTask extends RealmObject {

    /**
     * States are stored and compared as these plain strings, so changing a value stops it matching
     * tasks saved under the old one; two public values here keep a STATE_ prefix while the rest
     * drop it.
     */
    public static final String STATE_CHECK_YOUTUBE_AUDIO           = "CHECK_YOUTUBE_AUDIO";
    public static final String STATE_READY_TO_FETCH_CONTENT_URL    = "STATE_READY_TO_FETCH_CONTENT_URL";
    public static final String STATE_FETCH_CONTENT_URL             = "STATE_FETCH_CONTENT_URL";
    public static final String STATE_READY_TO_IMPORT               = "READY_TO_IMPORT";
    public static final String STATE_IMPORTING                     = "IMPORTING";
    public static final String STATE_IMPORTING_FAILED              = "IMPORTING_FAILED";
    public static final String STATE_READY_TO_TRANSCODE            = "READY_TO_TRANSCODE";
    public static final String STATE_TRANSCODING                   = "TRANSCODING";
    public static final String STATE_TRANSCODING_FAILED            = "TRANSCODING_FAILED";
    public static final String STATE_RECORDING_FINISHED            = "RECORDING_FINISHED";
    public static final String STATE_MOOV_REWRITE_FAILED           = "MOOV_REWRITE_FAILED";
    public static final String STATE_READY_TO_UPLOAD               = "READY_TO_UPLOAD";
    public static final String STATE_UPLOADING                     = "UPLOADING";
    public static final String STATE_UPLOADING_FINISHED            = "UPLOADING_FINISHED";
    public static final String STATE_SYNCHRONIZED                  = "SYNCHRONIZED";
    public static final String STATE_CREATING_LINK_TO_SHARE        = "CREATING_LINK_TO_SHARE";
    public static final String STATE_REVOKING_TO_SHARE             = "REVOKING_TO_SHARE";

    /**
     * Private and set only by the full constructor; every factory then replaces it, so a stored
     * task in this state was built without a factory.
     */
    private static final String STATE_CREATED                      = "STATE_CREATED";

    /**
     * Shared by createFromSynchronized and updateFromRemote, which pass server values through its
     * orDefault before storing them.
     */
    private static final Defaulted<String> DEFAULT_STRING = new Defaulted<>("");

    @Required @RealmField("userId") private String userId;
    @RealmField("contentUri") private String contentUri;
    @RealmField("youtubeUrl") private String youtubeUrl;
    @RealmField("audioPath") private String audioPath;
    @Required private String title;
    /**
     * Both dates are required, so a task cannot be saved without them; every factory supplies
     * non-null dates.
     */
    @Required @RealmField("recordedAt") private Date recordedAt;
    @Required @RealmField("createdAt") private Date createdAt;
    /**
     * Duration in milliseconds, read and written under the duration names below.
     */
    private long timeOffset;
    /**
     * Boxed so that null means no location; getLocation needs both coordinates set.
     */
    private Double latitude;
    private Double longitude;
    @Required @RealmField("notificationId") private Long notificationId;
    /**
     * Stored under the column name "author"; the owner getters read through it and handle a null
     * owner.
     */
    @RealmField("author") private UserProfile owner;

    @RealmField("audioId") private String audioId;
    @RealmField("mediaUrl") private String mediaUrl;
    /**
     * Read and written through getPublicUrl and setPublicUrl.
     */
    private String artworkUrl;
    @Required private Float progress;
    @Required private String state;

    @RealmField("deleted") private boolean deleted;
    @RealmField("sharable") private boolean sharable;
    @RealmField("offline") private boolean offline;
    /**
     * Holds the code of a DownloadState rather than the enum itself; 0 is NONE.
     */
    private int downloadState;

    public String getUserId() {
        return userId;
    }

    public String getContentUri() {
        return contentUri;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public boolean hasYoutubeUrl() {
        return youtubeUrl != null;
    }

    public String getAudioPath() {
        return audioPath;
    }

    /**
     * Gives a File only when audioPath names a regular, non-empty file; a null path, a missing
     * file, a directory or a zero-length file all give null.
     */
    public File getLocalFile() {
        File localFile = null;
        if (audioPath != null) {
            File storedFile = new File(audioPath);
            if (storedFile.isFile() && storedFile.exists() && storedFile.length() > 0) {
                localFile = storedFile;
            }
        }
        return localFile;
    }

    public @NonNull String getTitle() {
        return title;
    }

    public Date getRecordedAt() {
        return recordedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Integer division truncates toward zero: 2999 ms gives 2, and the constructor's -1000 ms
     * gives -1.
     */
    public long getDurationSeconds() {
        return timeOffset / 1000L;
    }

    public long getDurationMillis() {
        return timeOffset;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Either coordinate missing gives null rather than a half-filled pair.
     */
    public @Nullable Pair<Double, Double> getLocation() {

        return (latitude != null && longitude != null)
                ? new Pair<>(latitude, longitude)
                : null;
    }

    /**
     * The full constructor sets 0; among the factories only createFromSynchronized stores a real
     * notification id.
     */
    public Long getNotificationId() {
        return notificationId;
    }

    public String getAudioId() {
        return audioId;
    }

    public String getOwnerId() {
        // Only a task on the server (one with an audioId) reports its owner: the screens offer
        // editing by this id, and the editor finds the audio by its audioId.
        return audioId != null && owner != null ? owner.getUserId() : null;
    }

    public String getOwnerName() {
        // With no owner, the name falls back to "Unknown" while the image URL falls back to null.
        return owner != null ? owner.getName() : "Unknown";
    }

    public String getOwnerImageUrl() {
        return owner != null ? owner.getProfileImageUrl() : null;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getPublicUrl() {
        return artworkUrl;
    }

    /**
     * The full constructor sets progress to -1; a task made with the no-argument constructor has
     * null here until setProgress runs.
     */
    public @NonNull Float getProgress() {
        return progress;
    }

    /**
     * Compared by equals against the STATE_ constants.
     */
    public @NonNull String getState() {
        return state;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isSharable() {
        return sharable;
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isAvailableOffline() {
        // Requires both the offline flag and a file at audioPath.
        return offline && FileUtils.fileExists(audioPath);
    }

    public boolean isSynced() {
        // Only tasks with an audioId can count. Of the states, only synchronized and the two
        // share-link states qualify.
        return (audioId != null)
            && (state.equals(STATE_SYNCHRONIZED)
                || state.equals(STATE_CREATING_LINK_TO_SHARE)
                || state.equals(STATE_REVOKING_TO_SHARE));
    }

    public boolean hasMediaUrl() {
        return mediaUrl != null;
    }


    //---------------------------------------
    // Setters
    //---------------------------------------

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setPublicUrl(String publicUrl) {
        this.artworkUrl = publicUrl;
    }

    public void setState(@NonNull String state) {
        this.state = state;
    }

    public void setRecordedAt(Date recordedAt) {
        this.recordedAt = recordedAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Writes timeOffset, the field behind both duration getters.
     */
    public void setDurationMillis(long durationMillis) {
        this.timeOffset = durationMillis;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }

    public void setOwner(UserProfile owner) {
        this.owner = owner;
    }

    /**
     * The primitive is boxed into the Float field, so this setter never stores null.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setSharable(boolean sharable) {
        this.sharable = sharable;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Stores only the enum's code; getDownloadState returns that int, so compare it with getCode()
     * of a constant.
     */
    public void setDownloadState(@NonNull DownloadState state) {
        this.downloadState = state.getCode();
    }

    public int getDownloadState() {
        return downloadState;
    }


    //---------------------------------------
    // State Constructors
    //---------------------------------------

    public MediaTask() {}

    /**
     * Sets every field so a new task starts from known defaults: notification id 0, empty title,
     * progress -1, duration -1000 ms, no location, state STATE_CREATED. Note that createdAt comes
     * before recordedAt in the parameter list.
     */
    public MediaTask(@NonNull String userId,
                     @NonNull UserProfile owner,
                     @NonNull Date createdAt,
                     @NonNull Date recordedAt) {
        setUserId(userId);
        setOwner(owner);
        setContentUri(null);
        setYoutubeUrl(null);
        setAudioPath(null);
        setNotificationId(0L);
        setAudioId(null);
        setMediaUrl(null);
        setPublicUrl(null);
        setTitle("");
        setCreatedAt(createdAt);
        setRecordedAt(recordedAt);
        // Until a real duration is set, getDurationSeconds reports -1.
        setDurationMillis(-1000L);
        setLatitude(null);
        setLongitude(null);

        setDeleted(false);
        setSharable(false);
        setOffline(false);

        setDownloadState(DownloadState.NONE);
        setProgress(-1F);
        setState(STATE_CREATED);
    }

    public static MediaTask createFromRecording(
            @NonNull UserProfileStore userProfileStore,
            @NonNull UserProfile owner,
            @NonNull File audioFile,
            @NonNull String title,
            @NonNull Date createdAt,
            long durationMillis,
            Pair<Double, Double> location) {

        // The store's user id goes into userId, and createdAt fills both the created and
        // recorded times.
        MediaTask task = new MediaTask(userProfileStore.getUserId(), owner, createdAt, createdAt);
        // The absolute path is what getLocalFile and isAvailableOffline later read to find the
        // recording.
        task.setAudioPath(audioFile.getAbsolutePath());
        // mediaUrl holds the file URI built from the recording's path.
        task.setMediaUrl(Uri.fromFile(audioFile).toString());
        task.setTitle(title);
        task.setDurationMillis(durationMillis);
        task.setPublicUrl(null);

        // With no location both coordinates stay null, so getLocation returns null.
        if (location != null) {
            task.setLatitude(location.first);
            task.setLongitude(location.second);
        }

        // A recording starts past the import states, at RECORDING_FINISHED.
        task.setState(STATE_RECORDING_FINISHED);
        return task;
    }

    /**
     * Apart from owner, ids and dates, only contentUri and the READY_TO_IMPORT state change from
     * the constructor's defaults, so the title stays empty and the duration stays -1000 ms.
     */
    public static MediaTask createFromUri(
            @NonNull UserProfileStore userProfileStore,
            @NonNull UserProfile owner,
            @NonNull Uri contentUri) {

        Date createdAt = new Date();

        // The current time fills both dates, so recordedAt is the time this task was made, not
        // when the content was captured.
        MediaTask task = new MediaTask(userProfileStore.getUserId(), owner, createdAt, createdAt);
        task.setContentUri(contentUri.toString());
        task.setState(STATE_READY_TO_IMPORT);
        return task;
    }

    public static MediaTask createFromUriWithTitle(
            @NonNull UserProfileStore userProfileStore,
            @NonNull UserProfile owner,
            @NonNull Uri contentUri,
            @NonNull String title,
            Date capturedAt) {

        Date createdAt = new Date();

        // The current time goes to createdAt. The capture time, when given, goes to recordedAt;
        // otherwise the current time is used for both.
        MediaTask task = new MediaTask(
                userProfileStore.getUserId(),
                owner,
                createdAt,
                capturedAt == null ? createdAt : capturedAt);

        task.setTitle(title);
        task.setContentUri(contentUri.toString());
        task.setState(STATE_READY_TO_IMPORT);
        return task;
    }

    /**
     * Same as createFromUriWithTitle, plus the given duration in place of -1000 ms.
     */
    public static MediaTask createFromUriWithTitleAndDuration(
            @NonNull UserProfileStore userProfileStore,
            @NonNull UserProfile owner,
            @NonNull Uri contentUri, @NonNull String title,
            Date capturedAt,
            long durationMillis) {

        Date createdAt = new Date();

        // Same date choice as createFromUriWithTitle: a null capturedAt gives recordedAt equal to
        // createdAt.
        MediaTask task = new MediaTask(
                userProfileStore.getUserId(),
                owner,
                createdAt,
                capturedAt == null ? createdAt : capturedAt);

        task.setTitle(title);
        task.setDurationMillis(durationMillis);
        task.setContentUri(contentUri.toString());
        task.setState(STATE_READY_TO_IMPORT);
        return task;
    }

    /**
     * The only factory that starts at CHECK_YOUTUBE_AUDIO and sets youtubeUrl, which makes
     * hasYoutubeUrl true.
     */
    public static MediaTask createFromYoutubeUrl(
            @NonNull UserProfileStore userProfileStore,
            @NonNull UserProfile owner,
            @NonNull String youtubeUrl) {

        Date createdAt = new Date();

        MediaTask task = new MediaTask(userProfileStore.getUserId(), owner, createdAt, createdAt);
        // The URL serves as the title, the contentUri and the youtubeUrl.
        task.setTitle(youtubeUrl);
        task.setState(STATE_CHECK_YOUTUBE_AUDIO);
        task.setContentUri(youtubeUrl);
        task.setYoutubeUrl(youtubeUrl);
        return task;
    }

    /**
     * Takes the user id directly rather than from a UserProfileStore, unlike the other factories.
     */
    public static MediaTask createFromSynchronized(
            @NonNull String userId,
            @NonNull UserProfile owner,
            @NonNull Notification2 notification) {

        AudioTrack audioTrack = notification.getTarget();

        // Date(long) treats getValue() as epoch milliseconds. The notification time becomes
        // createdAt and the recording time becomes recordedAt.
        Date createdAt  = new Date(notification.getCreatedAt().getValue());
        Date recordedAt = new Date(audioTrack.getRecordedAt().getValue());

        MediaTask task = new MediaTask(userId, owner, createdAt, recordedAt);
        task.setNotificationId(notification.getId());
        // Each server string goes through orDefault before it is stored, including the required
        // title.
        task.setAudioId(DEFAULT_STRING.orDefault(audioTrack.getAudioId()));
        task.setMediaUrl(DEFAULT_STRING.orDefault(audioTrack.getMediaUrl()));
        task.setPublicUrl(DEFAULT_STRING.orDefault(audioTrack.getPublicUrl()));
        task.setTitle(DEFAULT_STRING.orDefault(audioTrack.getTitle()));
        // Duration comes straight from the track, in milliseconds.
        task.setDurationMillis(audioTrack.getDurationInMillis());
        task.setSharable(audioTrack.getIsSharable());

        // Optional Fields.
        LocationMeta metadata = audioTrack.getMeta();

        // Without location metadata the coordinates keep the constructor's null.
        if (metadata != null) {
            task.setLatitude(metadata.getLatitude());
            task.setLongitude(metadata.getLongitude());
        }

        task.setSharable(audioTrack.getIsSharable());
        task.setProgress(-1F);
        // Starts synced; with a non-null audioId, isSynced returns true.
        task.setState(STATE_SYNCHRONIZED);

        return task;
    }

    /**
     * Updates only the title and location and returns this for chaining; unlike
     * createFromSynchronized, a track with no location metadata clears both coordinates. On a
     * Realm-managed task this must run inside a write transaction, as any field change on a
     * managed object must.
     */
    public MediaTask updateFromRemote(AudioTrack audioTrack) {

        setTitle(DEFAULT_STRING.orDefault(audioTrack.getTitle()));

        LocationMeta metadata = audioTrack.getMeta();
        if (metadata != null) {

            setLatitude(metadata.getLatitude());
            setLongitude(metadata.getLongitude());

        } else {
            // Both are cleared together, so getLocation never sees one coordinate without the
            // other.
            setLatitude(null);
            setLongitude(null);
        }

        return this;
    }

    /**
     * The codes are what a task stores, so changing a code changes how stored values are read.
     */
    public enum DownloadState {

        NONE(0),
        READY(1),
        DOWNLOADING(2),
        DOWNLOADED(3),
        FAILED(4);

        private final int code;

        DownloadState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
