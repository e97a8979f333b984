/*
 * Runs one AudioTranscoder at a time for the signed-in user's stored audio as an Android started
 * service. ACTION_START, when idle, first moves this user's non-deleted TRANSCODING rows in Realm
 * back to READY_TO_TRANSCODE and then starts a transcoder. ACTION_START_NEXT releases the current
 * transcoder and starts another, while ACTION_STOP and onDestroy cancel and release it. The
 * service stops itself on stop or when no transcoder could be started.
 */
package com.quabetro.app.jackmic.audio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import logging.core.Logger;

import com.quabetro.app.jackmic.audio.service.task.AudioTranscoder;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.UserProfileStore;

import io.realm.Realm;
import io.realm.RealmResults;

public class AudioTranscodingService extends Service {
    private static final String BASE_ACTION =
            "com.quabetro.app.jackmic.audio.transcoding.service";
    private static final String ACTION_START = BASE_ACTION + ".start";
    private static final String ACTION_START_NEXT = BASE_ACTION + ".start.next";
    private static final String ACTION_STOP = BASE_ACTION + ".stop";

    public static void startTranscoding(Context context) {
        Intent intent = new Intent(context, AudioTranscodingService.class);
        intent.setAction(ACTION_START);
        context.startService(intent);
    }

    public static void startNextTranscoding(Context context) {
        Intent intent = new Intent(context, AudioTranscodingService.class);
        intent.setAction(ACTION_START_NEXT);
        context.startService(intent);
    }

    public static void stopTranscoding(Context context) {
        Intent intent = new Intent(context, AudioTranscodingService.class);
        intent.setAction(ACTION_STOP);
        context.startService(intent);
    }

    private UserProfileStore session;
    /**
     * Null means idle; only startTranscodingTask assigns a transcoder, and the stop and destroy
     * paths clear it.
     */
    private AudioTranscoder transcodingTask = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.debug("onCreate");
        super.onCreate();
        session = new UserProfileStore(this);
        transcodingTask = null;
    }

    @Override
    public void onDestroy() {
        Logger.debug("onDestroy");
        // As on ACTION_STOP; the audio left TRANSCODING is rolled back by the next START.
        if (transcodingTask != null) {
            transcodingTask.cancel();
            transcodingTask.release();
            transcodingTask = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("onStartCommand");
        if (intent != null && intent.getAction() != null) {
            Logger.debug("onStartCommand: " + intent.getAction());
            switch (intent.getAction()) {
                case ACTION_START:
                    // The rollback runs only while idle, so a row the held transcoder is working
                    // on is not reset under it.
                    if (transcodingTask == null) {
                        rollbackTranscodingAudios();
                        startTranscodingTask();
                    }
                    break;
                case ACTION_START_NEXT:
                    startTranscodingTask();
                    break;
                case ACTION_STOP:
                    if (transcodingTask != null) {
                        // The transcoder is cancelled before it is released, and the field is
                        // cleared so that a later ACTION_START takes the rollback path.
                        transcodingTask.cancel();
                        transcodingTask.release();
                        transcodingTask = null;
                    }
                    stopSelf();
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    // Puts audios interrupted while transcoding back into the transcoding queue.
    private synchronized void rollbackTranscodingAudios() {
        Realm realm = Realm.getDefaultInstance();
        // The group holds a single condition, so this matches this user's non-deleted rows in
        // TRANSCODING state.
        RealmResults<MediaTask> results = realm.where(MediaTask.class)
                .equalTo("userId", session.getUserId())
                .equalTo("deleted", false).beginGroup()
                .equalTo("state", "TRANSCODING").endGroup()
                .findAll();
        Logger.debug("checkNeedToRollback: # of results = " + results.size());
        if (results.size() != 0) {
            realm.beginTransaction();
            for (MediaTask it : results) {
                // Only the state is reset; the rows are then picked up again by the next
                // transcoder.
                it.setState("READY_TO_TRANSCODE");
            }
            realm.commitTransaction();
        }
        realm.close();
    }

    private synchronized void startTranscodingTask() {
        if (transcodingTask != null) {
            // The previous transcoder is released, not cancelled, before it is replaced, so one
            // instance is held at a time.
            transcodingTask.release();
        }
        transcodingTask = AudioTranscoder.start(this, session);
        // A null transcoder leaves nothing running, so the service stops instead of staying idle.
        if (transcodingTask == null) {
            stopSelf();
        }
    }
}
