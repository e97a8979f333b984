/*
 * Contract for a background audio job that is started, checked for work, run and then released.
 */
package com.quabetro.app.jackmic.audio.service.task;

import android.content.Context;

import com.quabetro.app.jackmic.data.UserProfileStore;

public interface AudioTask {

    void start(Context context, UserProfileStore user);

    boolean hasPendingWork();

    boolean isRunning();

    void startTask();

    void release();

}
