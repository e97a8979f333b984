/*
 * Keeps the current audio's title, formatted date and playing flag, and rebuilds the whole
 * notification from them on each change. show fills the content and marks it shown; setPlaying
 * updates the flag and re-posts only while shown; dismiss clears the flag, leaves the foreground
 * and cancels by id. Each post goes through startForeground, so the service stays a foreground
 * service for as long as the notification is up.
 */
package com.quabetro.app.jackmic.audio.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.audio.service.JackPlayerService;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.utils.format.DateFormatter;

/**
 * The player's foreground notification: the audio's title and date, with prev, play-or-pause and
 * next buttons that start JackPlayerService with its actions.
 */
public class PlayerNotification {

    private final Service service;

    /**
     * One id serves both startForeground and cancel, so dismiss removes exactly the notification
     * that post put up.
     */
    private final int id;

    private String title;

    private String text;

    private boolean playing;

    /**
     * Set by show and cleared by dismiss; setPlaying checks it before it re-posts.
     */
    private boolean shown;

    public PlayerNotification(Service service, int id) {
        this.service = service;
        this.id = id;
    }

    public void show(MediaTask item, DateFormatter formatter) {
        title = item.getTitle();
        // The body line is the recording date as the formatter renders it, not a duration or a
        // position.
        text = formatter.format(item.getRecordedAt());
        shown = true;
        post();
    }

    /**
     * Re-posts only while shown, so a pause after dismiss does not bring the notification back.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        if (shown) {
            post();
        }
    }

    public void dismiss() {
        shown = false;
        service.stopForeground(true);
        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * Builds a new builder from the fields on each call, so show must have set title and text
     * before the first post.
     */
    private void post() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service)
                .setSmallIcon(R.drawable.ic_statusbar_recording)
                .setContentTitle(title)
                .setContentText(text)
                .addAction(android.R.drawable.ic_media_previous, "Previous",
                        buildIntent(JackPlayerService.ACTION_PREV))
                .addAction(playing ? android.R.drawable.ic_media_pause
                                : android.R.drawable.ic_media_play, playing ? "Pause" : "Play",
                        buildIntent(playing ? JackPlayerService.ACTION_PAUSE
                                : JackPlayerService.ACTION_PLAY))
                .addAction(android.R.drawable.ic_media_next, "Next",
                        buildIntent(JackPlayerService.ACTION_NEXT));
        service.startForeground(id, builder.build());
    }

    /**
     * All three intents share request code 0. They still stay separate PendingIntents because
     * their intents differ in action. Flags 0 reuse an existing matching PendingIntent as it is.
     */
    private PendingIntent buildIntent(String action) {
        return PendingIntent.getService(service, 0,
                JackPlayerService.createActionIntent(service, action), 0);
    }
}
