/*
 * Backs an edit screen for one stored audio: it loads the MediaTask by audioId, formats its date
 * and details for display, and holds an edited title. uploadChanges sends only the changed fields
 * to the backend and, on success, writes the returned track into the local record. The audio is
 * read live through the Realm instance opened in the constructor.
 */
package com.quabetro.app.jackmic.audio.importer;

import android.app.Activity;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.api.AudioApi;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.quabetro.app.jackmic.utils.FileSizeFormat;
import com.quabetro.app.jackmic.utils.format.DateFormatter;
import com.quabetro.app.jackmic.utils.format.DurationFormatter;
import com.music.api.model.AudioTrack;
import com.music.api.model.ShareSettings;

import io.realm.Realm;

import java.io.File;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class AudioEditor {

    @SuppressWarnings("FieldCanBeLocal")
    private final DateFormatter formatter;

    @SuppressWarnings("FieldCanBeLocal")
    private final MediaTask audio;
    /**
     * Owns the instance that the audio is read through; it is closed only in detach.
     */
    private final Realm realm;
    private Activity activity;
    /**
     * The edited title, seeded from the stored audio; the stored record changes only after a
     * successful upload.
     */
    private String title = "";

    /**
     * audioId must match a stored audio, or reading its title fails with a NullPointerException.
     */
    public AudioEditor(Activity activity, String audioId) {
        this.activity  = activity;
        this.formatter = new DateFormatter(activity);

        // The store stays open until detach, since the audio is read from it later.
        this.realm = Realm.getDefaultInstance();
        this.audio = realm.where(MediaTask.class).equalTo("audioId", audioId).findFirst();

        this.title = audio.getTitle();
    }

    public String getInformationTitle() {
        return activity.getString(R.string.audio_information_edit);
    }

    /**
     * After this, no getter but getTitle and no uploadChanges may be called: the activity is gone
     * and the audio's store is closed.
     */
    public void detach() {
        activity = null;
        realm.close();
    }

    public String getCreatedText() {
        return formatter.format(audio.getRecordedAt());
    }

    /**
     * Gives the duration text, then a space and the formatted size when the audio file still
     * exists on disk; otherwise it gives just the duration.
     */
    public String getDetails() {
        StringBuilder builder = new StringBuilder();
        builder.append(DurationFormatter.format(audio.getDurationSeconds()));

        if (audio.getAudioPath() != null) {
            File file = new File(audio.getAudioPath());
            if (file.exists()) {
                builder.append(" ").append(FileSizeFormat.formatBytes(file.length()));
            }
        }

        return builder.toString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void reset() {
    }

    public Promise<Void, Void, Void> uploadChanges() {
        final org.jdeferred.impl.DeferredObject<Void, Void, Void> source   = new org.jdeferred.impl.DeferredObject<>();
        final ShareSettings               settings = new ShareSettings();

        // The title is compared with the stored one, so setting the same text back sends nothing.
        if (!audio.getTitle().equals(title)) {
            settings.setTitle(title);
        }

        // A fresh ShareSettings has no field set, so equality means nothing changed and the
        // promise resolves at once without a request.
        if (settings.equals(new ShareSettings())) {
            return source.resolve(null).promise();
        }

        // The backend identifies the audio by its audioId.
        new AudioApi(new UserProfileStore(activity))
                .editAudio(audio.getAudioId(), settings)
                .done(new DoneCallback<AudioTrack>() {
                    @Override
                    public void onDone(AudioTrack audioTrack) {
                        // A separate instance is opened for the write transaction and closed in
                        // finally, while the editor's own instance stays open.
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        try {
                            audio.updateFromRemote(audioTrack);
                            realm.commitTransaction();
                        } catch (RuntimeException e) {
                            realm.cancelTransaction();
                            throw e;
                        } finally {
                            realm.close();
                        }
                        // Resolves only after the local record has taken the server's copy.
                        source.resolve(null);
                    }
                })
                .fail(new FailCallback<Void>() {
                    @Override
                    public void onFail(Void error) {
                        // Any backend failure rejects without a value, and the stored title stays
                        // as it was.
                        source.reject(null);
                    }
                });

        return source.promise();
    }
}
