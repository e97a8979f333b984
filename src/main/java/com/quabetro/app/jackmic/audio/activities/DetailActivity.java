/*
 * Shows one recorded audio item and drives its playback through a player service, keeping the
 * views in step with a Realm PlayerInfo record. onCreate picks that record: a new one keyed by a
 * shared audio id when the screen is opened from a VIEW link, otherwise the stored one. It then
 * builds the views, registers a broadcast receiver and a Realm change listener, and binds to the
 * player service, and onDestroy undoes each of these. Player broadcasts drive the play/pause
 * buttons and the progress, while the Realm listener redraws the details when the record's audio
 * changes. A shared id on an invalid record starts a permission request and then a fetch, which
 * either stores the audio and plays it or invalidates the record and leaves.
 */
package com.quabetro.app.jackmic.audio.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Transition;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.music.api.model.Notification2;
import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.api.AudioSync;
import com.quabetro.app.jackmic.audio.importer.AudioDeleter;
import com.quabetro.app.jackmic.audio.importer.AudioShareHelper;
import com.quabetro.app.jackmic.audio.importer.AudioUtils;
import com.quabetro.app.jackmic.audio.service.AudioSyncService;
import com.quabetro.app.jackmic.audio.service.JackPlayerService;
import com.quabetro.app.jackmic.data.AnalyticsTracker;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.PlayerInfo;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.quabetro.app.jackmic.utils.PermissionRequester;
import com.quabetro.app.jackmic.utils.format.DateFormatter;
import com.quabetro.app.jackmic.utils.format.DurationFormatter;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.io.File;
import java.util.Locale;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import timber.log.Timber;

/**
 * Serves as the click listener for the play and pause buttons only; the previous, next and offline
 * controls get their own anonymous listeners in initViews.
 */
public class DetailActivity extends AppCompatActivity implements View.OnClickListener {

    private final int requestCode = 1;

    private TextView titleView;
    private TextView createTimeView;
    private ImageButton pauseButton;
    private ImageButton playButton;
    private SeekBar seekBar;
    private TextView startTimeView;
    private TextView endTimeView;
    private MenuItem editMenuItem;
    private MenuItem shareMenuItem;
    private MenuItem deleteMenuItem;
    private Switch offlineSwitch;
    /**
     * Set once onPrepareOptionsMenu has looked up the three menu items; until then updateMenuItems
     * does nothing, because the item fields are still null.
     */
    private boolean menuReady = false;

    private Realm realm;
    private UserProfileStore userManager;
    /**
     * Audio last passed to showAudio, or null when none is shown. It lets showAudio skip redraws
     * for the same audio, and it is what the play button and the offline switch act on.
     */
    private MediaTask currentAudio = null;
    /**
     * Realm-managed record set in onCreate and used for the rest of the lifetime; initViews, the
     * listener and the receiver read it without null checks, so it must be set before any of them
     * runs.
     */
    private PlayerInfo playerInfo;
    private DateFormatter timeFormatter;
    /**
     * Non-null only while a permission request is pending; the always callback in
     * requestPermission clears it, so onRequestPermissionsResult ignores results that arrive
     * later.
     */
    private PermissionRequester permissionRequest = null;

    /**
     * Added to playerInfo in onCreate and removed in onDestroy, so it runs after committed changes
     * to that record during the activity's lifetime.
     */
    private final RealmChangeListener<PlayerInfo> audioChangeListener = new RealmChangeListener<PlayerInfo>() {
        @Override
        public void onChange(PlayerInfo element) {
            // The element passed in is ignored and the audio is read from playerInfo again.
            // showAudio redraws only if the audio differs from the one shown.
            showAudio(playerInfo.getAudio());
        }
    };

    /**
     * Handles exactly the five actions added in registerPlaybackReceiver. Both state actions just
     * call syncPlayPauseButtons, so the active flag stored in playerInfo, not the action itself,
     * decides which button shows.
     */
    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action matches no case and is dropped here.
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.quabeTro.jackMic.music.player.state.stopped":
                    syncPlayPauseButtons();
                    break;
                case "com.quabeTro.jackMic.music.player.state.started":
                    syncPlayPauseButtons();
                    break;
                case "com.quabeTro.jackMic.music.player.playback.info.updated":
                    Bundle bundle = intent.getExtras();
                    // The position is read as an int in milliseconds, the same unit as the seek
                    // bar range; a missing key yields 0, which updateProgress treats as a reset.
                    int progress = bundle.getInt("com.quabeTro.jackMic.music.player.playback.info.updated.current.position");
                    updateProgress(progress);
                    break;
                case "com.quabetro.app.jackmic.share":
                    AudioShareHelper.showChosenAppName(context, intent);
                    break;
                case "audio_modify_success":
                    // After an edit only the title is refreshed, read again from playerInfo rather
                    // than from the intent.
                    MediaTask newAudio = playerInfo.getAudio();
                    if (newAudio != null) {
                        titleView.setText(newAudio.getTitle());
                    }
                    break;
            }
        }
    };

    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This cast holds only for the binder returned by JackPlayerService.
            JackPlayerService playerService = ((JackPlayerService.JackPlayerBinder) service).getService();
            // Hands the seek bar to the service, then shows the service's current position so the
            // bar and start time match playback as soon as the connection is made.
            playerService.bindSeekBar(seekBar);
            updateProgress(playerService.getCurrentPosition());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays until onDestroy; the system reconnects once the service is back.
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);

        // One fade serves as both the enter and the exit transition; the status and navigation bar
        // backgrounds are excluded so they are not faded.
        Transition enterTransition = new Fade();
        enterTransition.excludeTarget(android.R.id.statusBarBackground, true);
        enterTransition.excludeTarget(android.R.id.navigationBarBackground, true);
        Window window = getWindow();
        // Window transitions are set only from Lollipop on; older devices open the screen without
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setExitTransition(enterTransition);
            window.setEnterTransition(enterTransition);
        }

        userManager = new UserProfileStore(this);
        realm = Realm.getDefaultInstance();

        Intent intentData = getIntent();
        if (intentData != null) {
            // A missing action becomes an empty string so the equals check below cannot throw.
            String action = intentData.getAction() != null ? intentData.getAction() : "";
            if (action.equals(Intent.ACTION_VIEW) && intentData.getData() != null) {
                Uri data = intentData.getData();
                // The shared audio id is the last segment of the opened link
                String audioId = getFileNameFromUri(data);

                // The record built from the shared id replaces or creates the stored PlayerInfo
                // and becomes playerInfo; Realm requires this write to run inside a transaction.
                realm.beginTransaction();
                playerInfo = realm.copyToRealmOrUpdate(PlayerInfo.createWithSharedAudioId(audioId));
                realm.commitTransaction();
            }
        }

        // Any other launch, including a VIEW intent without data, falls back to the stored record.
        if (playerInfo == null) {
            playerInfo = PlayerInfo.getOrCreate(realm);
        }

        timeFormatter = new DateFormatter(getApplicationContext());
        // initViews must run after playerInfo is set, because it reads the audio. It must also run
        // before the receiver and listener are registered, since both of them update the views.
        initViews();
        registerPlaybackReceiver();
        playerInfo.addChangeListener(audioChangeListener);

        String audioId = playerInfo.getSharedAudioId();
        // The shared audio is fetched only while the record still reports isInvalid; a record that
        // already points at an audio is shown as it is.
        if (audioId != null && playerInfo.isInvalid()) {
            loadAudio(audioId);
        }

        // Binding completes later. Until then the buttons follow the state kept in playerInfo.
        JackPlayerService.bindService(this, playerConnection);
        syncPlayPauseButtons();
    }

    /**
     * Takes the last path segment; for example, a path /a/b/xyz gives xyz.
     */
    private String getFileNameFromUri(@NonNull Uri uri) {
        return new File(uri.getPath()).getName();
    }

    @Override
    protected void onDestroy() {
        // Teardown releases the receiver, the binding and the Realm listener before closing Realm,
        // because the listener is attached to an object of that Realm instance.
        unregisterPlaybackReceiver();
        // The binding made in onCreate is released whether or not the service ever connected.
        unbindService(playerConnection);
        playerInfo.removeChangeListener(audioChangeListener);
        realm.close();
        super.onDestroy();
    }

    /**
     * Chains three asynchronous steps: a permission request, a fetch of the shared audio, then
     * playback. If permission is refused nothing else happens, because only a done callback is
     * attached to the permission promise.
     */
    private void loadAudio(final String audioId) {
        requestPermission()

                .done(new DoneCallback<Void>() {

                    @Override
                    public void onDone(Void granted) {
                        AudioSync sync = new AudioSync(userManager);

                        sync.openSharedAudio(audioId)
                                .done(new DoneCallback<Notification2>() {
                                    @Override
                                    public void onDone(Notification2 result) {
                                        // On success the audio is looked up in Realm by audioId.
                                        // In one transaction it is marked not deleted and a new
                                        // initialized PlayerInfo pointing at it is stored. It is
                                        // then shown directly rather than waiting for the change
                                        // listener.
                                        realm.beginTransaction();
                                        MediaTask audioInfo = realm
                                                .where(MediaTask.class)
                                                .equalTo("audioId", audioId)
                                                .findFirst();
                                        audioInfo.setDeleted(false);
                                        realm.copyToRealmOrUpdate(PlayerInfo.createInitialized(audioInfo, null));
                                        realm.commitTransaction();

                                        showAudio(audioInfo);

                                        AnalyticsTracker.trackShared(DetailActivity.this);
                                    }
                                })
                                .fail(new FailCallback<Void>() {

                                    @Override
                                    public void onFail(Void failReason) {
                                        // On failure the record is replaced by an invalid one, an
                                        // error toast is shown and the screen navigates up through
                                        // goBack.
                                        realm.beginTransaction();
                                        realm.copyToRealmOrUpdate(PlayerInfo.createInvalid());
                                        realm.commitTransaction();

                                        Toast.makeText(getApplicationContext(),
                                                getString(R.string.error_msg_content_not_found), Toast.LENGTH_LONG)
                                                .show();

                                        goBack(null);
                                    }
                                })

                                .always(new AlwaysCallback<Notification2, Void>() {

                                    @Override
                                    public void onAlways(Promise.State state, Notification2 result, Void error) {
                                        // Runs after either outcome, but playback starts only when
                                        // the record is initialized, as after a success, and
                                        // warnIfMetered returns false for the audio's offline
                                        // availability.
                                        if (playerInfo.isInitialized()
                                                && !AudioUtils.warnIfMetered(DetailActivity.this, currentAudio.isAvailableOffline())) {
                                            JackPlayerService.actionPlay(DetailActivity.this);
                                            showPauseButton();
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Looks up the views and wires their listeners. The previous and next buttons get listeners
     * only when the layout has them. The final showAudio call fills the views and sets
     * currentAudio.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.detail_activity_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_expand_more);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        seekBar = findViewById(R.id.detail_audio_controller_seek_bar);
        startTimeView = findViewById(R.id.detail_audio_controller_start_play_time);
        endTimeView = findViewById(R.id.detail_audio_controller_end_play_time);

        playButton = findViewById(R.id.detail_audio_controller_player_play_button);
        playButton.setOnClickListener(this);

        pauseButton = findViewById(R.id.detail_audio_controller_player_pause_button);
        pauseButton.setOnClickListener(this);

        ImageButton prevButton = findViewById(R.id.detail_audio_controller_player_prev_button);
        if (prevButton != null) {
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JackPlayerService.actionPrev(DetailActivity.this);
                    // Resets the bar and the start time at once instead of waiting for a position
                    // broadcast from the service.
                    seekBar.setProgress(0);
                    startTimeView.setText(R.string.reset_time);
                }
            });
        }

        ImageButton nextButton = findViewById(R.id.detail_audio_controller_player_next_button);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JackPlayerService.actionNext(DetailActivity.this);
                }
            });
        }

        offlineSwitch = findViewById(R.id.detail_activity_offline_switch_button);
        if (offlineSwitch != null) {
            offlineSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("Offline Mode : " + offlineSwitch.isChecked());
                    // The switch acts only when a remote copy exists and its new state differs
                    // from isOffline(). toggleOffline is called for both directions, and analytics is
                    // recorded only when the switch is turned on.
                    if (currentAudio != null && currentAudio.getAudioId() != null
                            && currentAudio.isOffline() != offlineSwitch.isChecked()) {
                        Timber.d("Offline Mode changed: " + offlineSwitch.isChecked());
                        AudioDeleter.toggleOffline(DetailActivity.this, realm, currentAudio);
                        if (offlineSwitch.isChecked()) {
                            AnalyticsTracker.trackOffline(getBaseContext());
                        }
                    }
                }
            });
        }

        titleView = findViewById(R.id.detail_audio_title);
        createTimeView = findViewById(R.id.detail_audio_create_time);

        showAudio(playerInfo.getAudio());
    }

    /**
     * Null clears both times and disables the offline switch but leaves the title and date as they
     * are. A different audio redraws every detail and the menu, and the same audio changes nothing
     * on screen. currentAudio is updated in every case.
     */
    private void showAudio(@Nullable MediaTask audio) {
        if (audio == null) {
            startTimeView.setText(R.string.reset_time);
            endTimeView.setText(R.string.reset_time);
            offlineSwitch.setEnabled(false);
        } else if (!audio.equals(currentAudio)) {
            titleView.setText(audio.getTitle());
            createTimeView.setText(timeFormatter.format(audio.getRecordedAt()));
            // Example: a 90-second audio gives a seek bar max of 90000 and an end time of
            // DurationFormatter.format(90).
            long duration = audio.getDurationSeconds();
            // The seek bar works in milliseconds
            seekBar.setMax((int) duration * 1000);
            seekBar.setProgress(0);
            startTimeView.setText(R.string.reset_time);
            endTimeView.setText(DurationFormatter.format(duration));
            offlineSwitch.setEnabled(true);
            offlineSwitch.setChecked(audio.isOffline());
            updateMenuItems(audio);
        }
        currentAudio = audio;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The items are looked up again on each prepare; setting menuReady then lets later
        // showAudio calls update them too.
        editMenuItem = menu.findItem(R.id.detail_item_edit);
        shareMenuItem = menu.findItem(R.id.detail_menu_share);
        deleteMenuItem = menu.findItem(R.id.detail_menu_delete);
        menuReady = true;
        updateMenuItems(playerInfo.getAudio());
        return true;
    }

    /**
     * Delete shows for any audio and share only for synced audio. Edit shows only for synced audio
     * whose owner id equals the current user id. With no audio all three are hidden.
     */
    private void updateMenuItems(MediaTask audio) {
        if (menuReady) {
            if (audio == null) {
                editMenuItem.setVisible(false);
                shareMenuItem.setVisible(false);
                deleteMenuItem.setVisible(false);
            } else {
                boolean isSynced = audio.isSynced();
                editMenuItem.setVisible(isSynced && userManager.getUserId().equals(audio.getOwnerId()));
                shareMenuItem.setVisible(isSynced);
                deleteMenuItem.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns at once; the other cases run their action and then fall through to the
        // superclass call.
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack(null);
                return true;
            case R.id.detail_item_edit:
                openEditor();
                break;
            case R.id.detail_menu_share:
                MediaTask audio = playerInfo.getAudio();
                if (audio != null) {
                    AudioShareHelper.share(this, audio);
                }
                break;
            case R.id.detail_menu_delete:
                confirmDelete();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops playback, then in one transaction marks the audio deleted and stores an invalid
     * record, and asks the sync service to handle the deletion. The message is built for a
     * quantity of 1, set as the result with code 2, and passed to goBack, which copies it to the
     * parent intent.
     */
    private void deleteAudio() {
        JackPlayerService.actionStop(DetailActivity.this);
        MediaTask audioInfo = playerInfo.getAudio();
        if (audioInfo != null) {
            Timber.d("delete me!");
            realm.beginTransaction();
            audioInfo.setDeleted(true);
            realm.copyToRealmOrUpdate(PlayerInfo.createInvalid());
            realm.commitTransaction();
            AudioSyncService.sendAction(this, "com.quabetro.app.jackmic.action.delete.audio");
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("snack_bar_message",
                getResources().getQuantityString(
                        R.plurals.snack_bar_delete_message, 1, 1));
        setResult(2, resultIntent);
        goBack(resultIntent);
    }

    /**
     * Deletion runs only from the positive button; both button labels are uppercased with the
     * default locale.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        builder.setMessage(getResources().getQuantityString(R.plurals.dialog_delete_title, 1, 1));

        builder.setPositiveButton(getString(R.string.delete).toUpperCase(Locale.getDefault()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAudio();
                    }
                });
        builder.setNegativeButton(getString(android.R.string.cancel).toUpperCase(Locale.getDefault()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * When this activity is the task root, or a result must be passed on, the parent activity is
     * started explicitly and this one finishes; otherwise normal back navigation returns to the
     * previous screen. Only the snack bar message is copied from dataIntent.
     */
    private void goBack(@Nullable Intent dataIntent) {
        if (isTaskRoot() || dataIntent != null) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (dataIntent != null) {
                String message = dataIntent.getStringExtra("snack_bar_message");
                if (message != null) {
                    upIntent.putExtra("snack_bar_message", message);
                }
            }
            startActivity(upIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void openEditor() {
        Intent modifyIntent = new Intent(DetailActivity.this, AudioEditActivity.class);
        modifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The editor receives the id under the audio_id extra. The audio is read without a null
        // check, and the edit item is hidden when there is no audio.
        modifyIntent.putExtra("audio_id", playerInfo.getAudio().getAudioId());
        startActivity(modifyIntent);
    }

    @Override
    public void onBackPressed() {
        goBack(null);
    }

    private Promise<Void, Void, Void> requestPermission() {
        // Request code 103 identifies this request; onRequestPermissionsResult forwards only
        // results that carry the code the requester reports.
        permissionRequest = new PermissionRequester(this, 103);
        return permissionRequest.request().always(new AlwaysCallback<Void, Void>() {
            @Override
            public void onAlways(Promise.State state, Void granted, Void failReason) {
                permissionRequest = null;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other code, or results that arrive when no request is pending, are
        // dropped.
        if (permissionRequest != null && permissionRequest.getRequestCode() == requestCode) {
            permissionRequest.handleResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_audio_controller_player_play_button:
                // Play needs a shown audio and no metered-network warning; the pause button is
                // shown at once instead of waiting for the started broadcast.
                if (currentAudio != null && !AudioUtils.warnIfMetered(this, currentAudio.isAvailableOffline())) {
                    JackPlayerService.actionPlay(this);
                    showPauseButton();
                }
                break;
            case R.id.detail_audio_controller_player_pause_button:
                JackPlayerService.actionPause(this);
                showPlayButton();
                break;
        }
    }

    /**
     * The actions here must match the cases in playbackReceiver; a case whose action is not added
     * never receives an intent.
     */
    private void registerPlaybackReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quabeTro.jackMic.music.player.state.stopped");
        filter.addAction("com.quabeTro.jackMic.music.player.state.started");
        filter.addAction("com.quabeTro.jackMic.music.player.playback.info.updated");
        filter.addAction("com.quabetro.app.jackmic.share");
        filter.addAction("audio_modify_success");
        registerReceiver(playbackReceiver, filter);
    }

    private void unregisterPlaybackReceiver() {
        unregisterReceiver(playbackReceiver);
    }

    private void syncPlayPauseButtons() {
        // The active flag stored in playerInfo, not the local button state, decides which button
        // is visible.
        if (playerInfo.isActive()) {
            showPauseButton();
        } else {
            showPlayButton();
        }
    }

    private void showPlayButton() {
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

    private void showPauseButton() {
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
    }

    /**
     * A positive position moves the bar and shows the elapsed time in seconds, rounded and capped
     * at the duration; zero or a negative value resets only the start time text. Example: 61500 ms
     * rounds to 62 s, and with a 60-second audio the text shows 60.
     */
    private void updateProgress(int progress) {
        if (progress > 0) {
            seekBar.setProgress(progress);
            MediaTask audio = playerInfo.getAudio();
            if (audio != null) {
                long duration = audio.getDurationSeconds();
                long progressSeconds = Math.min(Math.round(progress / 1000d), duration);
                startTimeView.setText(DurationFormatter.format(progressSeconds));
            }
        } else {
            startTimeView.setText(R.string.reset_time);
        }
    }
}
