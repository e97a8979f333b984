/*
 * Holds a fallback value. orDefault returns its argument, or the stored default when the argument
 * is null.
 */
package com.quabetro.app.jackmic.utils;

public class Defaulted<T> {
    private final T defaultValue;

    public Defaulted(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T orDefault(T value) {
        return value == null ? defaultValue : value;
    }
}
