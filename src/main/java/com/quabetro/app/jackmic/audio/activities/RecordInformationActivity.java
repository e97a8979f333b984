/*
 * Runs the screen shown while a recording is in progress and keeps its views in step with
 * JackRecorderService. On start it either binds to a recording or paused service or asks for the
 * record permission and then starts one. Service state reaches the screen in two ways: a bound
 * ServiceConnection gives a one-time snapshot and live amplitude reads, and broadcasts carry
 * start, progress and pause events. A Handler-driven Runnable samples the amplitude every 100 ms
 * into a shared list that the Waveform view draws. Title edits flow through a
 * ValidatingTextWatcher to the service, and done, pause, start and cancel send actions to the
 * service.
 */
package com.quabetro.app.jackmic.audio.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.audio.service.JackPlayerService;
import com.quabetro.app.jackmic.audio.service.JackRecorderService;
import com.quabetro.app.jackmic.utils.FileSizeFormat;
import com.quabetro.app.jackmic.utils.InputValidator;
import com.quabetro.app.jackmic.utils.PermissionRequester;
import com.quabetro.app.jackmic.utils.ValidatingTextWatcher;
import com.quabetro.app.jackmic.utils.Waveform;
import com.quabetro.app.jackmic.utils.format.DateFormatter;
import com.quabetro.app.jackmic.utils.format.DurationFormatter;

import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

/**
 * Displays information of current recording.
 */

public class RecordInformationActivity extends AppCompatActivity implements ValidatingTextWatcher.Listener {
    /**
     * Newest sample first; the same list is handed to the waveform by setDataList, so changes here
     * are what the view draws on refresh.
     */
    final LinkedList<Integer> amplitudes = new LinkedList<>();
    private TextView createText, recordTimeText, fileLengthText;
    private ImageView editImageView;
    private ImageButton startButton, pauseButton;
    private Button doneButton;
    private EditText titleEdit;
    private TextInputLayout titleLayout;
    private Waveform waveform;
    /**
     * Non-null only while the amplitude loop is active; stopProgressUpdates sets it to null, and
     * progressUpdater checks it to decide whether to reschedule.
     */
    private Handler handler;
    private DateFormatter dateFormatter;
    private String title;
    private long createTime;
    private ValidatingTextWatcher titleWatcher;
    private JackRecorderService recorderService = null;
    /**
     * Holds the pending permission request only between requestRecordPermission and its
     * settlement, so onRequestPermissionsResult knows whether a result is expected.
     */
    private PermissionRequester permissionRequest = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_information_activity);
        dateFormatter = new DateFormatter(this);
        // Views are set up before onStart binds the service, so updateInfo and the button helpers
        // always find them assigned.
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to recorder service if recording and inform properly
        if (JackRecorderService.isRecordingOrPaused()) {
            // An existing session is only bound, not restarted, so its title, start time and
            // elapsed time come back through onServiceConnected.
            JackRecorderService.bindService(this, serviceConnection);
        } else {
            // check if we have permission to record, stops playing audio and starts the record service
            recordWithPermission();
        }
        // Check if activity was started from other apps
        Intent intent = getIntent();
        if (intent != null) {
            // An empty string stands in for a missing action, because switching on a null String
            // would throw.
            String action = "";
            if (intent.getAction() != null) {
                action = intent.getAction();
            }
            switch (action) {
                case Intent.ACTION_VIEW:
                    Toast.makeText(this, R.string.error_msg_cant_play_while_recording, Toast.LENGTH_LONG).show();
                    break;
                case Intent.ACTION_SEND:
                    Toast.makeText(this, R.string.error_msg_cant_import_while_recording, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
        // Registered on every onStart and paired with the unregister in onStop, so broadcasts are
        // received only while the activity is started.
        registerStateReceiver();
    }

    private void initViews() {
        // setup action bar
        Toolbar toolbar = findViewById(R.id.toolbar_record);
        TextView toolbarText = findViewById(R.id.toolbar_record_text);
        setSupportActionBar(toolbar);
        if (toolbarText != null) {
            toolbarText.setText(getString(R.string.new_recording));
            toolbarText.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.primary_second_dark));
        }
        if (toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_87);
        }

        // setup main views
        createText = findViewById(R.id.record_information_create_text);
        // createTime holds the field's initial value at this point; updateInfo rewrites this text
        // once the service snapshot arrives.
        createText.setText(dateFormatter.format(new Date(createTime)));
        recordTimeText = findViewById(R.id.record_information_record_time);
        editImageView = findViewById(R.id.record_information_edit_image_view);
        fileLengthText = findViewById(R.id.record_information_file_length_text);
        waveform = findViewById(R.id.waveform);
        doneButton = findViewById(R.id.record_done_button);
        titleEdit = findViewById(R.id.record_information_title_edit_text);
        titleLayout = findViewById(R.id.record_information_title_layout);
        if (titleEdit != null && titleLayout != null) {
            titleWatcher = new ValidatingTextWatcher(titleEdit, new InputValidator() {
                @Override
                public boolean isValid(String input) {
                    // A string length is never negative, so this check accepts every input and
                    // onInvalidText is never reached through this validator.
                    return input.length() >= 0;
                }

                @Override
                public String getErrorText() {
                    return "";
                }
            }, RecordInformationActivity.this);
            titleEdit.addTextChangedListener(titleWatcher);
            titleEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
            titleEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            titleEdit.setText(title); // invoke watcher methods
            titleEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionID, KeyEvent event) {
                    // A null event means the action came from the soft keyboard's action button
                    // rather than a hardware key; either way the listener returns true and
                    // consumes the action.
                    if (event == null) {
                        if (actionID == EditorInfo.IME_ACTION_DONE) {
                            titleEdit.clearFocus();
                            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            Editable editable = titleEdit.getText();
                            if (recorderService != null) {
                                // Sends the title to the service only if it is bound; while
                                // unbound, the edit stays local until the next onValidText or
                                // onValidated call.
                                recorderService.setTitle(editable != null ? editable.toString() : "");
                            }
                        }
                    }
                    return true;
                }
            });
            // show edit icon while the edit text is focused or empty
            titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    int visibility = (hasFocus || titleEdit.length() == 0) ? View.VISIBLE : View.INVISIBLE;
                    editImageView.setVisibility(visibility);
                    // show the char count only if the edit text is focused and not empty
                    titleLayout.setCounterEnabled(hasFocus && titleEdit.length() > 0);
                }
            });
        }
        // calls recorder service to end the recording
        if (doneButton != null) {
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // validate the title and call stop recording in recorder service
                    titleWatcher.validate();
                    // Validation runs before the stop request, so whatever title updates it
                    // triggers happen while the recording is still open; the amplitude loop is
                    // stopped right after.
                    JackRecorderService.actionStopRecording(RecordInformationActivity.this);
                    stopProgressUpdates();
                }
            });
        }
        // Shows cancel dialog which allows the user to delete the current record
        Button cancelButton = findViewById(R.id.record_information_button_cancel);
        if (cancelButton != null) {
            cancelButton.setText(getString(android.R.string.cancel).toLowerCase(Locale.getDefault()));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCancelDialog();
                }
            });
        }
        pauseButton = findViewById(R.id.record_information_button_pause);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isRecording guard keeps repeated taps from sending pause twice; the button
                // swaps right away instead of waiting for the paused broadcast, which repeats the
                // same swap.
                if (JackRecorderService.isRecording()) {
                    showStartButton();
                    stopProgressUpdates();
                    JackRecorderService.actionPause(RecordInformationActivity.this);
                }
            }
        });
        startButton = findViewById(R.id.record_information_button_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming restarts the waveform loop before the service is told to resume; if the
                // service is not bound yet, the loop's first run ends at once and
                // onServiceConnected restarts it.
                if (!JackRecorderService.isRecording()) {
                    showPauseButton();
                    startWaveform();
                    JackRecorderService.actionResume(RecordInformationActivity.this);
                }
            }
        });
    }

    private void showStartButton() {
        pauseButton.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.VISIBLE);
    }

    private void showPauseButton() {
        pauseButton.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies the service snapshot to the screen and to the title and createTime fields. The
     * elapsed time is cut to whole seconds before formatting, e.g. 125400 ms becomes 125.
     */
    private void updateInfo(String title, long startTimeMs, long elapsedTimeMs, long fileSizeBytes) {
        this.title = title;
        this.createTime = startTimeMs;
        // Setting the text fires the title watcher as well, so the done button and error state
        // follow the restored title.
        titleEdit.setText(this.title);
        createText.setText(dateFormatter.format(new Date(this.createTime)));
        recordTimeText.setText(DurationFormatter.format(elapsedTimeMs / 1000));
        fileLengthText.setText(FileSizeFormat.formatBytes(fileSizeBytes));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // There is no break, but this is the last case, so control falls to super; the up
            // arrow only opens the dialog and never leaves on its own.
            case android.R.id.home:
                showCancelDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Displays AlertDialog which asks users if they want to delete the current recording.
     * On positive button called, the recording will be deleted.
     * On negative button clicked, the dialog will be dismissed, so users can continue recording.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(getString(R.string.audio_create_cancel_dialog_title));
        builder.setPositiveButton(getString(R.string.delete).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                stopProgressUpdates();
                // Progress updates stop before the cancel action is sent, so no further amplitude
                // reads are made on a recording that is being discarded.
                JackRecorderService.actionCancel(RecordInformationActivity.this);
                // Go to audio list
                RecordInformationActivity.super.onBackPressed();
                // NEW_TASK with CLEAR_TASK replaces the whole back stack with the audio list, so
                // back from there cannot return to this screen.
                openAudioList();
            }
        });
        builder.setNegativeButton(getString(R.string.audio_create_keep_recording), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterStateReceiver();
        // recorderService is non-null only after onServiceConnected, so unbinding is skipped when
        // no connection was ever made.
        if (recorderService != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; the user must confirm deleting the recording or choose to
        // keep recording.
        showCancelDialog();
    }

    @Override
    protected void onDestroy() {
        titleWatcher.detach();
        // Removes any pending progressUpdater run so the handler does not keep calling into a
        // destroyed activity.
        stopProgressUpdates();
        super.onDestroy();
    }

    private void registerStateReceiver() {
        // These three actions are the only ones stateReceiver handles; any other broadcast is
        // ignored.
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction("com.quabetro.app.jackmic.recording.state.started");
        stateFilter.addAction("com.quabetro.app.jackmic.recording.progress");
        stateFilter.addAction("com.quabetro.app.jackmic.recording.state.paused");
        registerReceiver(stateReceiver, stateFilter);
    }

    private void unregisterStateReceiver() {
        unregisterReceiver(stateReceiver);
    }

    private void openAudioList() {
        Intent intent = new Intent(this, AudioListActivity.class);
        // Used after cancel and after a denied permission; in both cases the audio list becomes
        // the only activity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void startWaveform() {
        // The waveform is reset and given the shared list before the first sample is added, so it
        // draws from the same list that progressUpdater fills.
        waveform.initialize();
        waveform.setDataList(amplitudes);
        waveform.setVisibility(View.VISIBLE);
        // Stopping first guarantees only one handler and one self-rescheduling loop exist, even
        // when this is called on resume and again from onServiceConnected.
        stopProgressUpdates();
        handler = new Handler();
        // The first sample is taken synchronously; later ones are posted every 100 ms by the
        // runnable itself.
        progressUpdater.run();
    }

    private void stopProgressUpdates() {
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
            // Clearing the field matters as much as removing callbacks: a run already executing
            // sees null and does not reschedule.
            handler = null;
        }
    }

    private void recordWithPermission() {
        requestRecordPermission().done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                // Player stops before the recorder starts, so the two services are not active at
                // the same time when the permission is granted.
                JackPlayerService.actionStop(RecordInformationActivity.this);
                JackRecorderService.actionStart(RecordInformationActivity.this);
            }
        }).fail(new FailCallback<Void>() {
            @Override
            public void onFail(Void result) {
                // Without the permission the screen has nothing to record, so it is replaced by
                // the audio list.
                openAudioList();
            }
        });
    }

    private Promise<Void, Void, Void> requestRecordPermission() {
        // Request code 101 is what onRequestPermissionsResult compares against to route the result
        // back to this requester.
        permissionRequest = new PermissionRequester(this, 101);
        return permissionRequest.request().always(new AlwaysCallback<Void, Void>() {
            @Override
            public void onAlways(Promise.State state, Void resolved, Void rejected) {
                // Cleared whether the promise resolves or rejects, so later permission results
                // with the same code are no longer forwarded.
                permissionRequest = null;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded only while a request is pending and its code matches; others just
        // go to super.
        if (permissionRequest != null && permissionRequest.getRequestCode() == requestCode) {
            permissionRequest.handleResult(requestCode, permissions, grantResults);
        }
    }

    private final Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            // stopProgressUpdates() nulls the handler, so a run that was already dispatched ends
            // here instead of scheduling itself again. The loop also ends while no service is
            // connected; onServiceConnected starts it again.
            if (handler != null && recorderService != null) {
                // Scales the reading by 50 out of 32767, e.g. 16384 gives 25.0008, rounded to 25,
                // so a reading of at most 32767 maps to 0..50.
                int amplitude = (int) Math.round(recorderService.getMaxAmplitude() * 50. / 32767.);
                amplitudes.addFirst(amplitude);
                // Caps the list at one entry per bar plus two, using integer division; e.g. width
                // 300 and barGap 6 allow 52 samples, and each new sample then pushes out the
                // oldest one at the end.
                if (amplitudes.size() > (waveform.width / waveform.barGap) + 2) {
                    amplitudes.removeLast();
                }
                waveform.refresh();
                // Reschedules only from inside the guard, so the loop stops itself once the
                // handler or service is gone.
                handler.postDelayed(this, 100);
            }
        }
    };

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.quabetro.app.jackmic.recording.state.started":
                        // bind to service and start recording
                        JackRecorderService.bindService(RecordInformationActivity.this, serviceConnection);
                        break;
                    case "com.quabetro.app.jackmic.recording.progress":
                        // The record time comes as text and is shown as it is; the size comes as a
                        // byte count and is formatted here.
                        String recordTime = intent.getExtras().getString(
                                "com.quabetro.app.jackmic.recording.progress.record_time");
                        recordTimeText.setText(recordTime);
                        long size = intent.getExtras().getLong(
                                "com.quabetro.app.jackmic.recording.progress.size");
                        fileLengthText.setText(FileSizeFormat.formatBytes(size));
                        break;
                    case "com.quabetro.app.jackmic.recording.state.paused":
                        showStartButton();
                        // Covers a pause that comes from outside this screen, so the buttons and
                        // amplitude loop follow the service state.
                        stopProgressUpdates();
                        break;
                }
            }
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder returned by JackRecorderService.bindService is its
            // RecorderBinder.
            final JackRecorderService.RecorderBinder binder = (JackRecorderService.RecorderBinder) service;
            recorderService = binder.getService();
            updateInfo(recorderService.getTitle(), recorderService.getStartTime(),
                    recorderService.getElapsedTime(), recorderService.getFileSize());
            // The waveform loop starts only when the service is actively recording; a paused
            // session shows the start button and a still waveform.
            if (JackRecorderService.isRecording()) {
                showPauseButton();
                startWaveform();
            } else {
               showStartButton();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes progressUpdater's guard end the loop and keeps the
            // title callbacks from calling a lost service.
            recorderService = null;
        }
    };

    @Override
    public void onValidText(String text) {
        if (doneButton != null) {
            // The title is shown to be valid, so done is enabled again and any earlier error text
            // is removed.
            doneButton.setEnabled(true);
        }
        int textLength = titleEdit.length();
        if (titleLayout != null) {
            titleLayout.setError(null);
            titleLayout.setCounterEnabled(textLength > 0);
        }
        if (recorderService != null) {
            // Each valid edit is pushed to the service as it is typed, not only when editing ends.
            recorderService.setTitle(text);
        }
        if (textLength > 0) {
            // The edit icon shows only while the field is empty here; the focus listener also
            // shows it while the field has focus.
            editImageView.setVisibility(View.INVISIBLE);
        } else {
            editImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onValidated(String text) {
        if (recorderService != null) {
            // Validation results are passed to the bound service; while unbound nothing is stored
            // apart from the text in the field.
            recorderService.setTitle(text);
        }
    }

    @Override
    public void onInvalidText(String text) {
        if (doneButton != null) {
            // Done stays disabled until onValidText runs, so stopping cannot be triggered while
            // the title is reported invalid.
            doneButton.setEnabled(false);
        }
        if (titleLayout != null) {
            titleLayout.setError(text);
        }
    }
}
