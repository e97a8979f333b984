/*
 * Keeps an activity's mini player bar in step with playback. It uses two inputs: a Realm
 * PlayerInfo object, whose changes call refresh to set the title, toggle state and visibility, and
 * a broadcast with the current position, which updates the remaining-time text. bind must run
 * first because it opens the Realm, loads the state and looks up every view. unbind must follow it
 * exactly once to undo the receiver, the listener and the Realm. Show and hide slide animations
 * share the isHiding flag, which getMiniBarHeight also reads.
 */
package com.quabetro.app.jackmic.audio.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.audio.activities.DetailActivity;
import com.quabetro.app.jackmic.audio.importer.AudioUtils;
import com.quabetro.app.jackmic.audio.service.JackPlayerService;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.PlayerInfo;
import com.quabetro.app.jackmic.data.RequestCodes;
import com.quabetro.app.jackmic.utils.format.DurationFormatter;

import logging.core.Logger;

import io.realm.Realm;
import io.realm.RealmChangeListener;

public class PlayerBarController implements RealmChangeListener<PlayerInfo> {
    private final Activity activity;
    private TextView titleView;
    private TextView durationView;
    private ToggleButton playerToggle;
    private LinearLayout miniPlayerBar;
    /**
     * Playback position in milliseconds. A value of -1 means unknown, and refreshDuration then
     * shows empty text.
     */
    private long currentPosition = -1;
    // True while the hide animation of the mini player bar is running
    private boolean isHiding = false;
    /**
     * Belongs to the realm below, so it can be used only between bind and unbind.
     */
    private PlayerInfo playerState;
    private Realm realm;

    public PlayerBarController(@NonNull Activity activity) {
        this.activity = activity;
    }

    public void bind() {
        // The Realm must be open before getOrCreate can read or create the shared PlayerInfo.
        realm = Realm.getDefaultInstance();
        playerState = PlayerInfo.getOrCreate(realm);
        playerState.addChangeListener(this);
        miniPlayerBar = activity.findViewById(R.id.mini_player_bar);
        miniPlayerBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the bar do nothing while no audio is loaded.
                if(playerState.hasAudio()) {
                    openDetail(activity);
                }
            }
        });
        titleView = activity.findViewById(R.id.player_bar_title);
        durationView = activity.findViewById(R.id.player_bar_duration);
        playerToggle = activity.findViewById(R.id.player_bar_player_toggle_button);
        playerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A ToggleButton flips its checked state before the click listener runs. So an
                // unchecked state here means the user has just asked to pause.
                if (!playerToggle.isChecked()) {
                    JackPlayerService.actionPause(activity);
                } else {
                    MediaTask audio = playerState.getAudio();
                    // Play is requested only when audio exists and AudioUtils.warnIfMetered
                    // returns false for the audio's offline availability.
                    if (audio != null && !AudioUtils.warnIfMetered(activity, audio.isAvailableOffline())) {
                        JackPlayerService.actionPlay(activity);
                    }
                }
            }
        });
        final Button nextButton = activity.findViewById(R.id.player_bar_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JackPlayerService.actionNext(activity);
            }
        });
        // The receiver's onReceive checks this same action string again.
        activity.registerReceiver(playbackReceiver, new IntentFilter("com.quabeTro.jackMic.music.player.playback.info.updated"));
    }

    public void unbind() {
        // Undoes bind. The Realm is closed last, after the listener on its object has been
        // removed.
        activity.unregisterReceiver(playbackReceiver);
        playerState.removeChangeListener(this);
        realm.close();
    }

    public void refresh() {
        final MediaTask audio = playerState.getAudio();
        // With no audio, or with invalid state, the bar slides away instead of showing stale data.
        if(audio == null || playerState.isInvalid()) {
            hideBar();
        } else {
            titleView.setText(audio.getTitle());
            // While playback is active, position updates come from the broadcast, so the duration
            // text is left to playbackReceiver.
            if (playerState.isActive()) {
                playerToggle.setChecked(true);
            } else {
                playerToggle.setChecked(false);
                // When paused, the stored playback time sets the remaining time at the point where
                // playback stopped.
                currentPosition = playerState.getPlaybackTime();
                refreshDuration();
            }
            showBar();
        }
    }

    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                final Bundle bundle = intent.getExtras();
                if (action != null && action.equals("com.quabeTro.jackMic.music.player.playback.info.updated") && bundle != null) {
                    // The position is read as an int of milliseconds. If the key is missing,
                    // Bundle.getInt returns 0, which shows the full duration.
                    currentPosition = bundle.getInt("com.quabeTro.jackMic.music.player.playback.info.updated.current.position");
                    refreshDuration();
                }
            }
        }
    };

    // Shows the remaining playback time of the current audio
    private void refreshDuration() {
        final MediaTask audio = playerState.getAudio();
        if(audio != null && currentPosition >= 0) {
            final long durationS = audio.getDurationSeconds();
            // Example: a position of 61500 ms gives 61.5, which rounds to 62 s. With a 180 s
            // duration, 118 s are shown. A position past the end is clamped to 0 by the max below.
            final long playbackS = Math.round(((double) currentPosition) / 1000);
            final long diffS = Math.max(durationS - playbackS, 0);
            durationView.setText(DurationFormatter.format(diffS));
        } else {
            durationView.setText("");
        }
    }

    private void openDetail(Activity activity) {
        // Shared-element pairs. The bar and the toolbar animate into views that have the
        // transition names "player_bar" and "toolbar" in the started activity.
        final Pair<View, String> playerBar = Pair.create(miniPlayerBar, "player_bar");
        final Pair<View, String> toolbar = Pair.create(activity.findViewById(R.id.toolbar), "toolbar");
        final Intent intent = new Intent(activity, DetailActivity.class);
        final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, playerBar, toolbar);
        // The result comes back to this activity's onActivityResult under
        // RequestCodes.FIRST_OPTION.
        activity.startActivityForResult(intent, RequestCodes.FIRST_OPTION, options.toBundle());
    }

    @Override
    public void onChange(PlayerInfo playerInfo) {
        Logger.info("Player info changed: " + playerInfo);
        Logger.info("  - " + playerInfo.getAudio());
        refresh();
    }

    public int getMiniBarHeight() {
        // A bar that is sliding out already counts as having no height. Otherwise the value is the
        // dimension in pixels, truncated to an int.
        if (isHiding || miniPlayerBar.getVisibility() != View.VISIBLE) {
            return 0;
        } else {
            return (int) activity.getResources().getDimension(R.dimen.mini_player_bar_height);
        }
    }

    private void showBar() {
        // A running hide counts as hidden: the slide-up below replaces it, so its end never sets
        // the bar GONE.
        if(isHiding || miniPlayerBar.getVisibility() != View.VISIBLE) {
            isHiding = false;
            // Starts one bar height below the bar's resting place and slides up to offset 0 over
            // 300 ms.
            final TranslateAnimation animation = new TranslateAnimation(0, 0, miniPlayerBar.getHeight(), 0);
            animation.setDuration(300);
            miniPlayerBar.startAnimation(animation);
            miniPlayerBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideBar() {
        // If the bar is already GONE, it is not animated again.
        if(miniPlayerBar.getVisibility() != View.GONE) {
            final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, miniPlayerBar.getHeight());
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Setting the flag when the animation starts lets showBar and getMiniBarHeight
                    // treat the bar as hidden during the slide.
                    isHiding = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The bar is removed from layout only after the slide ends, so the animation
                    // stays visible.
                    miniPlayerBar.setVisibility(View.GONE);
                    isHiding = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            miniPlayerBar.startAnimation(animation);
        }
    }

}
