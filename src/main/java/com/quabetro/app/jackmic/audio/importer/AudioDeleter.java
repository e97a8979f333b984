/*
 * Flips the offline flag of stored audio records inside one Realm transaction and then acts on the
 * outcome. Records switched on are marked READY and cause one OfflineDownloadTask start through
 * AudioTaskManager. Records switched off lose their stored path and download state, and those
 * paths are collected during the loop and deleted on a background thread once the transaction has
 * committed. The single-audio entry point only wraps its argument in a set.
 */
package com.quabetro.app.jackmic.audio.importer;

import android.content.Context;
import android.os.AsyncTask;

import com.quabetro.app.jackmic.audio.service.AudioTaskManager;
import com.quabetro.app.jackmic.audio.service.task.OfflineDownloadTask;
import com.quabetro.app.jackmic.data.AnalyticsTracker;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.utils.FileUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AudioDeleter {

    /**
     * Single-audio form of toggleOfflineAll.
     */
    public static void toggleOffline(Context context, Realm realm, MediaTask task) {
        Set<MediaTask> audios = new HashSet<>();
        audios.add(task);
        toggleOfflineAll(context, realm, audios);
    }

    // Toggles offline availability; local files of audios switched off are deleted
    public static void toggleOfflineAll(Context context, Realm realm, Set<MediaTask> audios) {
        // Paths are gathered here rather than deleted inside the loop, so no disk work happens
        // while the transaction is open.
        ArrayList<String> fileList = new ArrayList<>();

        realm.beginTransaction();

        // A single task start covers every record switched on, whether there is one or many.
        boolean hasOfflineChange = false;
        for (MediaTask audio : audios) {
            // Audios with no server copy, or already deleted, are left unchanged.
            if (audio.getAudioId() != null && !audio.isDeleted()) {
                audio.setOffline(!audio.isOffline());
                if (audio.isOffline()) {
                    audio.setDownloadState(MediaTask.DownloadState.READY);
                    hasOfflineChange = true;
                    AnalyticsTracker.trackOffline(context);
                } else {
                    String filePath = audio.getAudioPath();
                    if (filePath != null) {
                        fileList.add(filePath);
                        // The path is cleared in the same transaction, so the stored record stops
                        // pointing at the file before the file is removed.
                        audio.setAudioPath(null);
                    }
                    // Switched-off records get NONE even when they had no stored path.
                    audio.setDownloadState(MediaTask.DownloadState.NONE);
                }
            }
        }
        // The commit comes before the task start and the file deletion, so both run against the
        // already stored flags.
        realm.commitTransaction();

        if (hasOfflineChange) {
            AudioTaskManager.startTask(context, OfflineDownloadTask.class);
        }

        if (fileList.size() > 0) {
            deleteFiles(fileList);
        }
    }

    private static void deleteFiles(ArrayList<String> files) {
        // The anonymous AsyncTask's doInBackground runs off the calling thread; deleteFile results
        // are not checked, and nothing is reported back.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (String filePath : files) {
                    FileUtils.deleteFile(filePath);
                }
                return null;
            }
        }.execute();
    }
}
