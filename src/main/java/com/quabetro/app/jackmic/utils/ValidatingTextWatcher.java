package com.quabetro.app.jackmic.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Checks the text of an EditText on every change and reports it as valid or invalid. The owner
 * adds the watcher to the EditText itself; detach removes it again.
 */
public class ValidatingTextWatcher implements TextWatcher {

    public interface Listener {
        /** The changed text is valid. */
        void onValidText(String text);

        /** validate() found the current text valid. */
        void onValidated(String text);

        /** The text is not valid; gets the validator's error text. */
        void onInvalidText(String errorText);
    }

    private EditText editText;
    private final InputValidator validator;
    private Listener listener;

    public ValidatingTextWatcher(EditText editText, InputValidator validator, Listener listener) {
        this.editText = editText;
        this.validator = validator;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        check(s.toString(), false);
    }

    /**
     * Checks the current text; a valid one is reported through onValidated.
     */
    public void validate() {
        if (editText != null) {
            check(editText.getText().toString(), true);
        }
    }

    public void detach() {
        if (editText != null) {
            editText.removeTextChangedListener(this);
        }
        editText = null;
        listener = null;
    }

    private void check(String text, boolean validating) {
        if (listener == null) return;

        if (!validator.isValid(text)) {
            listener.onInvalidText(validator.getErrorText());
        } else if (validating) {
            listener.onValidated(text);
        } else {
            listener.onValidText(text);
        }
    }
}
