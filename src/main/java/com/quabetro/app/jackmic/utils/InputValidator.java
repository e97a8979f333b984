package com.quabetro.app.jackmic.utils;

/**
 * Decides whether a text is accepted; used by ValidatingTextWatcher.
 */
public interface InputValidator {

    boolean isValid(String input);

    /**
     * The error text shown when the input is not valid.
     */
    String getErrorText();
}
