/*
 * Lets the user edit the title of one audio item while showing its read-only details, with an
 * AudioEditor presenter supplying and receiving the data. The presenter is built from the audio id
 * in the launching intent, and the views are then filled from it, so readAudioId must run before
 * setupViews. A ValidatingTextWatcher checks the title and reports back through this activity's
 * listener callbacks, which show or clear the field error and enable or disable the save menu
 * item. Saving uploads the changes behind a progress dialog and sends a MODIFY_SUCCESS_ACTION
 * broadcast on success. Back and the toolbar up button both ask for confirmation, and confirming
 * resets the presenter before closing.
 */
package com.quabetro.app.jackmic.audio.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.audio.importer.AudioEditor;
import com.quabetro.app.jackmic.utils.InputValidator;
import com.quabetro.app.jackmic.utils.ValidatingTextWatcher;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class AudioEditActivity extends AppCompatActivity implements ValidatingTextWatcher.Listener {

    /**
     * Action of the broadcast sent by broadcastModified after the presenter's upload succeeds.
     */
    public static final String MODIFY_SUCCESS_ACTION = "audio_modify_success";

    /**
     * Intent extra key whose string value readAudioId passes to the AudioEditor constructor.
     */
    public static final String EXTRA_AUDIO_ID = "audio_id";

    /**
     * Assigned only in readAudioId, and only when the intent carries an id under EXTRA_AUDIO_ID.
     */
    private AudioEditor presenter = null;
    /**
     * Captured in onCreateOptionsMenu; the validator callbacks toggle its enabled state, and
     * onOptionsItemSelected reads that state to decide whether to save.
     */
    private MenuItem saveItem;

    private ValidatingTextWatcher titleValidator;
    private TextInputLayout titleLayout;
    private EditText titleEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_edit_activity);

        // Must come before setupViews, which reads the title, creation text and details from the
        // presenter.
        readAudioId();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        presenter.detach();
        titleValidator.detach();
        super.onDestroy();
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_clear_white);
        }

        TextView toolbarText = findViewById(R.id.toolbar_text);
        // The header and the two info fields are filled once here; infoText is reused for the
        // second field.
        toolbarText.setText(presenter.getInformationTitle());
        EditText infoText = findViewById(R.id.audio_information_recording_create_time_txt);
        infoText.setText(presenter.getCreatedText());
        infoText = findViewById(R.id.audio_information_recording_length_txt);
        infoText.setText(presenter.getDetails());

        titleEditText = findViewById(R.id.audio_title_editText);
        titleLayout = findViewById(R.id.audio_title_input_layout);

        // Validation and the editor action are wired only when both views exist in the inflated
        // layout.
        if (titleLayout != null && titleEditText != null) {
            titleValidator = new ValidatingTextWatcher(titleEditText, new InputValidator() {
                @Override
                public boolean isValid(String input) {
                    // Any non-empty string passes, including one made only of spaces; only "" is
                    // rejected.
                    return input.length() > 0;
                }

                @Override
                public String getErrorText() {
                    // Returns the error text shown for an empty title.
                    return getString(R.string.audio_edit_title_input_error);
                }
            }, this);

            titleEditText.addTextChangedListener(titleValidator);
            titleEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            titleEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // A soft-keyboard Done arrives with a null event, so only that path clears
                    // focus and hides the keyboard; returning true consumes every editor action
                    // either way.
                    if (event == null && actionId == EditorInfo.IME_ACTION_DONE) {
                        AudioEditActivity.this.titleEditText.clearFocus();
                        /** Hiding virtual keyboard */
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    return true;
                }
            });
            // Set after the watcher is attached, so the initial title also goes through
            // validation.
            titleEditText.setText(presenter.getTitle());
        }
    }

    private void readAudioId() {
        Intent intent = getIntent();
        if (intent != null) {
            // getString yields null when the extra is absent, and in that case no presenter is
            // created.
            String audioId = intent.getExtras().getString(EXTRA_AUDIO_ID);
            if (audioId != null) {
                presenter = new AudioEditor(this, audioId);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dialog_menu, menu);
        saveItem = menu.findItem(R.id.action_save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button, shown with a clear icon, asks to discard edits instead of navigating
            // directly.
            case android.R.id.home:
                confirmDiscard();
                break;
            case R.id.action_save:
                // The validator is run on the current text before the upload starts; an invalid
                // title disables save, and nothing is uploaded.
                titleValidator.validate();
                // The enabled state here is the result of the validate call above, set through
                // onValidText or onInvalidText.
                if (saveItem.isEnabled()) {
                    saveAudio();
                }
                break;


        }

        // Both handled ids still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void confirmDiscard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(getString(R.string.audio_edit_discard_dialog_title));
        builder.setPositiveButton(getString(R.string.audio_edit_discard_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                presenter.reset();
                // Calls the superclass directly because this class's onBackPressed would only show
                // the dialog again.
                AudioEditActivity.super.onBackPressed();
            }
        });

        builder.setNegativeButton(getString(R.string.audio_edit_discard_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog; the edits and the presenter state are kept.
                dialog.dismiss();

            }
        });

        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Every back press goes through the discard dialog instead of closing immediately.
        confirmDiscard();
    }

    private void broadcastModified() {
        Intent intent = new Intent();
        intent.setAction(MODIFY_SUCCESS_ACTION);
        sendBroadcast(intent);
    }

    private void saveAudio() {
        // Not cancelable, so the user cannot dismiss it while the upload is running; it is closed
        // only in the done or fail callback.
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.CustomProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Set after show(), because the dialog installs its own layout when it is first shown and
        // would replace one set earlier.
        progressDialog.setContentView(R.layout.custom_progress);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // On success the dialog closes, the broadcast goes out and the screen closes without the
        // discard prompt; on failure only the dialog closes, so the user stays on the screen with
        // the edits.
        presenter.uploadChanges().done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                progressDialog.dismiss();
                broadcastModified();
                AudioEditActivity.super.onBackPressed();
            }
        }).fail(new FailCallback<Void>() {
            @Override
            public void onFail(Void error) {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onValidText(String input) {
        if (titleLayout != null) {
            titleLayout.setError(null);
        }
        if (saveItem != null) {
            saveItem.setEnabled(true);
        }
    }

    @Override
    public void onValidated(String input) {
        // Hands the validated title to the presenter, which uploadChanges later sends.
        presenter.setTitle(input);
    }

    @Override
    public void onInvalidText(String errorMsg) {
        // Shows the validator's error text and disables save, so onOptionsItemSelected skips
        // saveAudio.
        if (titleLayout != null) {
            titleLayout.setError(errorMsg);
        }
        if (saveItem != null) {
            saveItem.setEnabled(false);
        }
    }
}
