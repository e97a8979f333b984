/*
 * Runs named AudioTask import jobs inside an Android started service, with at most one instance
 * per task class name. Class names travel as an intent extra, are turned into instances by
 * reflection and are tracked in runningTasks. A launch calls start(this, session) and then starts
 * the work only if hasPendingWork reports some; otherwise the task is released at once. A NEXT
 * request restarts a named task only once its previous instance has stopped running, and
 * ACTION_START launches the built-in media and YouTube import tasks in list order.
 */
package com.quabetro.app.jackmic.audio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import logging.core.Logger;

import com.quabetro.app.jackmic.audio.service.task.AudioTask;
import com.quabetro.app.jackmic.audio.service.task.MediaImportTask;
import com.quabetro.app.jackmic.audio.service.task.YoutubeImportTask;
import com.quabetro.app.jackmic.data.UserProfileStore;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioTaskManager extends Service {
    private static final String BASE_ACTION =
            "com.quabetro.app.jackmic.AudioTaskManager";
    private static final String ACTION_START = BASE_ACTION + ".start";
    private static final String ACTION_START_TASK = BASE_ACTION + ".start.task";
    private static final String ACTION_START_NEXT_TASK = BASE_ACTION + ".start.next.task";
    private static final String EXTRA_TASK_NAME =
            BASE_ACTION + ".extra.task.name";

    public static void startTasks(Context context) {
        Intent intent = new Intent(context, AudioTaskManager.class);
        intent.setAction(AudioTaskManager.ACTION_START);
        context.startService(intent);
    }

    /**
     * The class is sent by its full name so that createTask can find it again with Class.forName.
     */
    public static void startTask(Context context, Class<?> task) {
        Intent intent = new Intent(context, AudioTaskManager.class);
        intent.setAction(AudioTaskManager.ACTION_START_TASK);
        intent.putExtra(EXTRA_TASK_NAME, task.getName());
        context.startService(intent);
    }

    /**
     * Has no effect unless a task of that class is already registered and no longer running.
     */
    public static void startNextTask(Context context, Class<?> task) {
        Intent intent = new Intent(context, AudioTaskManager.class);
        intent.setAction(AudioTaskManager.ACTION_START_NEXT_TASK);
        intent.putExtra(EXTRA_TASK_NAME, task.getName());
        context.startService(intent);
    }

    private UserProfileStore session;
    /**
     * The default task class names launched by ACTION_START, in this order.
     */
    private ArrayList<String> taskNames;
    /**
     * Keyed by class name; an entry lives from launch until the task is released, and its presence
     * blocks a second launch of the same name.
     */
    private HashMap<String, AudioTask> runningTasks;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.debug("onCreate");
        super.onCreate();
        taskNames = new ArrayList<>();
        taskNames.add(MediaImportTask.class.getName());
        taskNames.add(YoutubeImportTask.class.getName());
        runningTasks = new HashMap<>();
        session = new UserProfileStore(this);
    }

    @Override
    public void onDestroy() {
        Logger.debug("onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action= null;
        String taskName = null;
        if (intent != null) {
            action = intent.getAction();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Without extras the task name stays null, and both task actions then do nothing.
                taskName = extras.getString(EXTRA_TASK_NAME);
            }
        }

        Logger.debug("onStartCommand: action = " + action);
        Logger.debug("onStartCommand: taskName = " + taskName);
        if (action != null) {
            switch (action) {
                case ACTION_START:
                    startDefaultTasks();
                    break;
                case ACTION_START_TASK:
                    if (taskName != null) {
                        launchTask(taskName);
                    }
                    break;
                case ACTION_START_NEXT_TASK:
                    if (taskName != null) {
                        launchNextTask(taskName);
                    }
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    private void startDefaultTasks() {
        for (String name : taskNames) {
            launchTask(name);
        }
    }

    private void launchTask(@NonNull String taskName) {
        // A name already registered is not launched again, even if that instance has stopped; only
        // launchNextTask replaces it.
        if (runningTasks.containsKey(taskName)) {
            Logger.debug("startTask: " + taskName + " is already running");
            return;
        }

        AudioTask task = createTask(taskName);
        if (task == null) {
            Logger.debug("startTask: " + taskName + " is invalid task");
            return;
        }

        // The task is registered before start is called, and the entry is removed again below if
        // it turns out to have no pending work.
        runningTasks.put(taskName, task);

        task.start(this, session);
        // hasPendingWork is checked only after start has run, so the task can look up its work
        // during start first.
        if (task.hasPendingWork()) {
            task.startTask();
        } else {
            Logger.debug("startTask: " + taskName + " is not ready to start");
            task.release();
            runningTasks.remove(taskName);
        }
    }

    private void launchNextTask(@NonNull String taskName) {
        AudioTask task = runningTasks.get(taskName);
        if (task == null) {
            Logger.debug("startNextTask: this call is invalid");
            return;
        }
        // A task that is still running is left alone, so a NEXT request never interrupts work in
        // progress.
        if (task.isRunning()) {
            Logger.debug("startNextTask: " + taskName + "is not finished");
            return;
        }

        // The stopped instance must be released and removed first, otherwise the duplicate check
        // in launchTask would reject the relaunch.
        task.release();
        runningTasks.remove(taskName);
        launchTask(taskName);
    }

    // Tasks are instantiated by class name through their (Context, UserProfileStore) constructor.
    private AudioTask createTask(String taskName) {
        try {
            // For example, the MediaImportTask name resolves to that class, and its (Context,
            // UserProfileStore) constructor is called with this service and the shared session.
            Class<?> klass = Class.forName(taskName);
            Constructor<?> ctor = klass.getConstructor(Context.class, UserProfileStore.class);
            Object instance = ctor.newInstance(this, session);
            // A class that is not an AudioTask yields null, the same result as any reflection
            // failure.
            if (instance instanceof AudioTask) {
                return (AudioTask) instance;
            }
        } catch (ReflectiveOperationException e) {
            Logger.error(e, e.getMessage());
        }
        return null;
    }
}
