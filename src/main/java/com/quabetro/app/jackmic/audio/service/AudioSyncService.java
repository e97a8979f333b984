/*
 * Runs the signed-in user's background audio sync as an Android started service, driven by action
 * intents sent through sendAction. onCreate first moves the user's interrupted uploads in Realm
 * back to READY_TO_UPLOAD. onStartCommand then routes each action: moov rewriting goes to
 * MoovRewriter, deletions to DeletedAudioCleaner, and uploads pass a quota, sign-in and network
 * check before an AudioUploadTask is created. The plain actions start work only when no task is
 * held, while the NEXT actions replace the held task, and the upload path stops the service
 * whenever a check fails or nothing is left.
 */
package com.quabetro.app.jackmic.audio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import logging.core.Logger;

import com.music.api.model.QuotaInfo;
import com.quabetro.app.jackmic.api.UserApi;
import com.quabetro.app.jackmic.audio.importer.AudioUtils;
import com.quabetro.app.jackmic.audio.service.task.AudioUploadTask;
import com.quabetro.app.jackmic.audio.service.task.DeletedAudioCleaner;
import com.quabetro.app.jackmic.audio.service.task.MoovRewriter;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.UserProfileStore;

import io.realm.Realm;
import io.realm.RealmResults;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class AudioSyncService extends Service {
    public static final String ACTION_REWRITE_MOOV =
            "com.quabetro.app.jackmic.action.rewrite.moov";
    public static final String ACTION_REWRITE_MOOV_NEXT =
            "com.quabetro.app.jackmic.action.rewrite.moov.next";
    public static final String ACTION_UPLOAD_AUDIO =
            "com.quabetro.app.jackmic.action.upload.audio";
    public static final String ACTION_UPLOAD_NEXT_AUDIO =
            "com.quabetro.app.jackmic.action.upload.next.audio";
    public static final String ACTION_DELETE_AUDIO =
            "com.quabetro.app.jackmic.action.delete.audio";
    public static final String ACTION_DELETE_NEXT_AUDIO =
            "com.quabetro.app.jackmic.action.delete.next.audio";
    public static final String ACTION_SYNC_AUDIOS =
            "com.quabetro.app.jackmic.action.sync.audios";
    /**
     * Not handled by this service: it is sent as a broadcast when quota usage exceeds the limit,
     * so other components can react.
     */
    public static final String ACTION_NEEDS_QUOTA =
            "com.quabetro.app.jackmic.needs.quota";

    private static final String APP_PACKAGE = "com.quabetro.app.jackmic";

    /**
     * Each call ends up in onStartCommand with the given action; an action not listed in its
     * switch is ignored.
     */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, AudioSyncService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    private UserProfileStore session;
    private AudioUploadTask uploadTask;
    private MoovRewriter rewriteTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.debug("onCreate");
        super.onCreate();
        session = new UserProfileStore(this);
        // Runs once per service instance, before any command is handled, so uploads left
        // mid-flight when the process last died are queued again.
        rollbackUploadingAudios();
    }

    @Override
    public void onDestroy() {
        Logger.debug("onDestroy");
        if (uploadTask != null) {
            uploadTask.close();
            uploadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        Logger.debug("onStartCommand: " + action);
        if (action != null) {
            switch (intent.getAction()) {
                case ACTION_REWRITE_MOOV:
                    // The plain action starts a rewriter only when none is held, while
                    // ACTION_REWRITE_MOOV_NEXT always releases the current one and starts a fresh
                    // one.
                    if (rewriteTask == null) {
                        startRewriting();
                    }
                    break;
                case ACTION_REWRITE_MOOV_NEXT:
                    startRewriting();
                    break;
                case ACTION_UPLOAD_AUDIO:
                    if (uploadTask == null) {
                        tryUploadingAudios();
                    }
                    break;
                case ACTION_UPLOAD_NEXT_AUDIO:
                    tryUploadingAudios();
                    break;
                case ACTION_DELETE_AUDIO:
                case ACTION_DELETE_NEXT_AUDIO:
                    DeletedAudioCleaner.start(this, session);
                    break;
                case ACTION_SYNC_AUDIOS:
                    DeletedAudioCleaner.start(this, session);
                    // Unlike ACTION_UPLOAD_AUDIO, a sync also restarts uploads when the held task
                    // reports it has finished.
                    if (uploadTask == null || uploadTask.isFinished()) {
                        tryUploadingAudios();
                    }
                    break;
            }
        }
        // The service is not recreated after being killed; interrupted uploads are recovered by
        // the rollback in the next onCreate instead.
        return START_NOT_STICKY;
    }

    // Puts audios interrupted while uploading back into the upload queue.
    private synchronized void rollbackUploadingAudios() {
        Realm realm = Realm.getDefaultInstance();
        // Matches this user's non-deleted tasks in either upload state; the group keeps the or
        // from binding to the userId and deleted conditions.
        RealmResults<MediaTask> results = realm.where(MediaTask.class)
                .equalTo("userId", session.getUserId())
                .equalTo("deleted", false).beginGroup()
                .equalTo("state", "UPLOADING").or()
                .equalTo("state", "UPLOADING_FINISHED").endGroup()
                .findAll();
        Logger.debug("checkNeedToRollback: # of results = " + results.size());
        if (results.size() != 0) {
            // All rows are reset in one transaction, and progress goes back to 0 because the
            // upload starts again from the beginning.
            realm.beginTransaction();
            for (MediaTask it : results) {
                it.setState("READY_TO_UPLOAD");
                it.setProgress(0);
            }
            realm.commitTransaction();
        }
        realm.close();
    }

    private synchronized void startRewriting() {
        if (rewriteTask != null) {
            rewriteTask.release();
        }
        rewriteTask = MoovRewriter.start(this, session);
    }

    /**
     * Non-null while a quota request is in flight; this is the only guard against overlapping
     * quota queries.
     */
    private UserApi quotaQuery;
    private synchronized void tryUploadingAudios() {
        // A second upload request during a pending quota query is dropped, not queued.
        if (quotaQuery != null) {
            Logger.debug("tryUploadingAudios: querying quota");
            return;
        }

        quotaQuery = new UserApi(session);
        quotaQuery.getQuota().done(new DoneCallback<QuotaInfo>() {
            @Override
            public void onDone(QuotaInfo quotaInfo) {
                if (!session.isSignedIn()) {
                    Logger.debug("tryUploadingAudios: stopped by user signed out");
                    stopSelf();
                    return;
                }

                // The quota is stored before the check because the comparison below reads the
                // limit and usage back from the session.
                session.saveQuota(quotaInfo);

                // With a limit of 100 and usage of 120, 100 < 120 holds and uploading stops; usage
                // equal to the limit still passes.
                if (session.getQuotaLimit() < session.getQuotaUsage()) {
                    Logger.debug("tryUploadingAudios: stopped by lack of quota usage");
                    sendNeedsQuotaBroadcast();
                    stopSelf();
                    return;
                }

                if (!AudioUtils.isNetworkAvailable(AudioSyncService.this)) {
                    Logger.debug("tryUploadingAudios: stopped by network is not available");
                    stopSelf();
                    return;
                }

                // The previous task is closed before it is replaced, so only one upload task is
                // held.
                if (uploadTask != null) {
                    uploadTask.close();
                }

                uploadTask = AudioUploadTask.createAndRun(AudioSyncService.this, session);
                // A null task means there is nothing to upload, so the service has no work left.
                if (uploadTask == null) {
                    Logger.debug("tryUploadingAudios: stopped by no audio to upload");
                    stopSelf();
                }
            }
        }).fail(new FailCallback<Void>() {
            @Override
            public void onFail(Void e) {
                stopSelf();
            }
        }).always(new AlwaysCallback<QuotaInfo, Void>() {
            @Override
            public void onAlways(Promise.State state, QuotaInfo data, Void error) {
                // Cleared whichever way the request ends, so the next upload request can query the
                // quota again.
                quotaQuery = null;
            }
        });
    }

    private void sendNeedsQuotaBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_NEEDS_QUOTA);
        sendBroadcast(intent);
    }
}
