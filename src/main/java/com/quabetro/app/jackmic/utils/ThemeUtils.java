package com.quabetro.app.jackmic.utils;

import android.content.Context;
import android.content.res.TypedArray;

public class ThemeUtils {
    /** The pixel size of a dimension attribute of the context's theme, 0 when it has none. */
    public static int getThemeDimensionPixelSize(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            return values.getDimensionPixelSize(0, 0);
        } finally {
            values.recycle();
        }
    }
}
