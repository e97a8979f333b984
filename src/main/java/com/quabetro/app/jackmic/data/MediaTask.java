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
     * Tasks store these string values, not the constant names. Changing a value stops rows saved
     * with the old string from matching.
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
     * Initial state set by the full constructor. Every factory below replaces it before returning.
     */
    private static final String STATE_CREATED                      = "STATE_CREATED";

    private static final Defaulted<String> DEFAULT_STRING = new Defaulted<>("");

    @Required @RealmField("userId") private String contentId;
    @RealmField("contentUri") private String youtubeUrl;
    @RealmField("youtubeUrl") private String shareUrl;
    @RealmField("audioPath") private String filePath;
    @Required private String title;
    @Required @RealmField("recordedAt") private Date createdAt;
    @Required @RealmField("createdAt") private Date updatedAt;
    private long timeOffset;
    private Double latitude;
    private Double longitude;
    @Required @RealmField("notificationId") private Long byteCount;
    @RealmField("author") private UserProfile owner;

    @RealmField("audioId") private String sourceUri;
    @RealmField("mediaUrl") private String shareId;
    private String artworkUrl;
    @Required private Float progress;
    @Required private String state;

    @RealmField("deleted") private boolean isSaved;
    @RealmField("sharable") private boolean isUploaded;
    @RealmField("offline") private boolean isReady;
    private int downloadState;

    public String getContentId() {
        return contentId;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public boolean hasShareUrl() {
        return shareUrl != null;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns the file only when it is an existing regular file with at least one byte. A null
     * path, a directory or a zero-length file gives null.
     */
    public File getLocalFile() {
        File localFile = null;
        if (filePath != null) {
            File storedFile = new File(filePath);
            if (storedFile.isFile() && storedFile.exists() && storedFile.length() > 0) {
                localFile = storedFile;
            }
        }
        return localFile;
    }

    public @NonNull String getTitle() {
        return title;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Integer division truncates toward zero, so 1999 ms gives 1 s and the constructor default of
     * -1000 gives -1.
     */
    public long getTimeOffsetSeconds() {
        return timeOffset / 1000L;
    }

    public long getTimeOffsetMillis() {
        return timeOffset;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public @Nullable Pair<Double, Double> getLocation() {

        // Both coordinates must be set. A lone latitude or longitude gives null.
        return (latitude != null && longitude != null)
                ? new Pair<>(latitude, longitude)
                : null;
    }

    public Long getByteCount() {
        return byteCount;
    }

    public String getSourceUri() {
        return sourceUri;
    }

    public String getOwnerId() {
        // Only a task on the server (one with a sourceUri) reports its owner: the screens offer
        // editing by this id, and the editor finds the audio by its sourceUri.
        return sourceUri != null && owner != null ? owner.getUserId() : null;
    }

    public String getOwnerName() {
        // With no owner, the name falls back to "Unknown" while the email falls back to null.
        return owner != null ? owner.getName() : "Unknown";
    }

    public String getOwnerEmail() {
        return owner != null ? owner.getEmail() : null;
    }

    public String getShareId() {
        return shareId;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public @NonNull Float getProgress() {
        return progress;
    }

    public @NonNull String getState() {
        return state;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public boolean isReady() {
        return isReady;
    }

    public boolean isAvailableOffline() {
        // Requires both the ready flag and a file at filePath.
        return isReady && FileUtils.fileExists(filePath);
    }

    public boolean isSyncing() {
        // Only tasks with a sourceUri can count. Of the states, only synchronized and the two
        // share-link states qualify.
        return (sourceUri != null)
            && (state.equals(STATE_SYNCHRONIZED)
                || state.equals(STATE_CREATING_LINK_TO_SHARE)
                || state.equals(STATE_REVOKING_TO_SHARE));
    }

    public boolean hasShareId() {
        return shareId != null;
    }


    //---------------------------------------
    // Setters
    //---------------------------------------

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSourceUri(String sourceUri) {
        this.sourceUri = sourceUri;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public void setState(@NonNull String state) {
        this.state = state;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setByteCount(Long byteCount) {
        this.byteCount = byteCount;
    }

    public void setOwner(UserProfile owner) {
        this.owner = owner;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setSaved(boolean saved) {
        this.isSaved = saved;
    }

    public void setUploaded(boolean uploaded) {
        this.isUploaded = uploaded;
    }

    public void setReady(boolean ready) {
        this.isReady = ready;
    }

    public void setDownloadState(@NonNull DownloadState state) {
        // Only the integer code is stored. Changing an enum's code changes the meaning of rows
        // already saved.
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
     * Sets every field so a new task starts from known defaults: byte count 0, empty title,
     * progress -1, offset -1000 ms, no location, state STATE_CREATED. Note that updatedAt comes
     * before createdAt in the parameter list.
     */
    public MediaTask(@NonNull String contentId,
                     @NonNull UserProfile owner,
                     @NonNull Date updatedAt,
                     @NonNull Date createdAt) {
        setContentId(contentId);
        setOwner(owner);
        setYoutubeUrl(null);
        setShareUrl(null);
        setFilePath(null);
        setByteCount(0L);
        setSourceUri(null);
        setShareId(null);
        setArtworkUrl(null);
        setTitle("");
        setUpdatedAt(updatedAt);
        setCreatedAt(createdAt);
        setTimeOffset(-1000L);
        setLatitude(null);
        setLongitude(null);

        setSaved(false);
        setUploaded(false);
        setReady(false);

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
            long timeOffset,
            Pair<Double, Double> location) {

        // The store's user id goes into contentId, and createdAt fills both the updated and
        // created times.
        MediaTask task = new MediaTask(userProfileStore.getUserId(), owner, createdAt, createdAt);
        task.setFilePath(audioFile.getAbsolutePath());
        // shareId holds the file URI built from the recording's path.
        task.setShareId(Uri.fromFile(audioFile).toString());
        task.setTitle(title);
        task.setTimeOffset(timeOffset);
        task.setArtworkUrl(null);

        // Without a location, the coordinates stay null as set by the constructor.
        if (location != null) {
            task.setLatitude(location.first);
            task.setLongitude(location.second);
        }

        task.setState(STATE_RECORDING_FINISHED);
        return task;
    }

    public static MediaTask createFromUri(
            @NonNull UserProfileStore userProfileStore,
            @NonNull UserProfile owner,
            @NonNull Uri contentUri) {

        Date createdAt = new Date();

        MediaTask task = new MediaTask(userProfileStore.getUserId(), owner, createdAt, createdAt);
        task.setYoutubeUrl(contentUri.toString());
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

        // The current time goes to updatedAt. The capture time, when given, goes to createdAt;
        // otherwise the current time is used for both.
        MediaTask task = new MediaTask(
                userProfileStore.getUserId(),
                owner,
                createdAt,
                capturedAt == null ? createdAt : capturedAt);

        task.setTitle(title);
        task.setYoutubeUrl(contentUri.toString());
        task.setState(STATE_READY_TO_IMPORT);
        return task;
    }

    public static MediaTask createFromUriWithTitleAndOffset(
            @NonNull UserProfileStore userProfileStore,
            @NonNull UserProfile owner,
            @NonNull Uri contentUri, @NonNull String title,
            Date capturedAt,
            long timeOffset) {

        Date createdAt = new Date();

        MediaTask task = new MediaTask(
                userProfileStore.getUserId(),
                owner,
                createdAt,
                capturedAt == null ? createdAt : capturedAt);

        task.setTitle(title);
        task.setTimeOffset(timeOffset);
        task.setYoutubeUrl(contentUri.toString());
        task.setState(STATE_READY_TO_IMPORT);
        return task;
    }

    public static MediaTask createFromYoutubeUrl(
            @NonNull UserProfileStore userProfileStore,
            @NonNull UserProfile owner,
            @NonNull String youtubeUrl) {

        Date createdAt = new Date();

        MediaTask task = new MediaTask(userProfileStore.getUserId(), owner, createdAt, createdAt);
        // The URL serves as the title, the youtubeUrl and the share URL.
        task.setTitle(youtubeUrl);
        task.setState(STATE_CHECK_YOUTUBE_AUDIO);
        task.setYoutubeUrl(youtubeUrl);
        task.setShareUrl(youtubeUrl);
        return task;
    }

    public static MediaTask createFromSynchronized(
            @NonNull String userId,
            @NonNull UserProfile owner,
            @NonNull Notification2 notification) {

        AudioTrack audioTrack = notification.getTarget();

        // Date(long) treats getValue() as epoch milliseconds. The notification time becomes
        // updatedAt and the recording time becomes createdAt.
        Date createdAt  = new Date(notification.getCreatedAt().getValue());
        Date recordedAt = new Date(audioTrack.getRecordedAt().getValue());

        MediaTask task = new MediaTask(userId, owner, createdAt, recordedAt);
        task.setByteCount(notification.getId());
        task.setSourceUri(DEFAULT_STRING.orDefault(audioTrack.getAudioId()));
        task.setShareId(DEFAULT_STRING.orDefault(audioTrack.getMediaUrl()));
        task.setArtworkUrl(DEFAULT_STRING.orDefault(audioTrack.getPublicUrl()));
        task.setTitle(DEFAULT_STRING.orDefault(audioTrack.getTitle()));
        // The track's duration in milliseconds is stored in timeOffset.
        task.setTimeOffset(audioTrack.getDurationInMillis());
        task.setUploaded(audioTrack.getIsSharable());

        // Optional Fields.
        LocationMeta metadata = audioTrack.getMeta();

        if (metadata != null) {
            task.setLatitude(metadata.getLatitude());
            task.setLongitude(metadata.getLongitude());
        }

        task.setUploaded(audioTrack.getIsSharable());
        task.setProgress(-1F);
        task.setState(STATE_SYNCHRONIZED);

        return task;
    }

    /**
     * Refreshes only the title and location, then returns this. A track without metadata clears
     * any stored coordinates.
     */
    public MediaTask updateFromRemote(AudioTrack audioTrack) {

        setTitle(DEFAULT_STRING.orDefault(audioTrack.getTitle()));

        LocationMeta metadata = audioTrack.getMeta();
        if (metadata != null) {

            setLatitude(metadata.getLatitude());
            setLongitude(metadata.getLongitude());

        } else {
            setLatitude(null);
            setLongitude(null);
        }

        return this;
    }

    /**
     * Codes are persisted through setDownloadState, so each must stay unique and unchanged.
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
