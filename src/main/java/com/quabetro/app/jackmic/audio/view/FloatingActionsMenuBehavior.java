/*
 * A CoordinatorLayout behavior that keeps the floating actions menu above the mini player bar and
 * any Snackbar. It depends on the view with the mini player bar id and on Snackbar layouts. On
 * each change it sets the menu's translationY to the smaller, that is higher, of the dependency's
 * top offset and a floor value. When a Snackbar is removed, the menu goes back to sitting just
 * above the mini player bar, or to 0 when the bar is not visible.
 */
package com.quabetro.app.jackmic.audio.view;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

import com.quabetro.app.jackmic.R;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class FloatingActionsMenuBehavior extends CoordinatorLayout.Behavior<FloatingActionsMenu> {
    /**
     * Before this API level no view is treated as a Snackbar, so only the mini player bar moves
     * the menu.
     */
    private static final boolean SNACKBAR_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    public FloatingActionsMenuBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
        return isDependency(parent, child, dependency);
    }

    public boolean isDependency(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
        return dependency.getId() == R.id.mini_player_bar || isSnackbar(dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
        return updateTranslation(parent, child, dependency);
    }

    public boolean updateTranslation(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
        // For a Snackbar the floor is minus the bar height, so the menu never drops behind the
        // bar; for the bar itself the menu's current offset is the floor. Example: with a visible
        // bar 120 high and a Snackbar 150 high at translation 0, the result is min(-120, -150) =
        // -150.
        float translationResetValue = isSnackbar(dependency) ? -getMiniPlayerBarHeight(parent) : child.getTranslationY();
        float translation = dependency.getTranslationY() - dependency.getHeight();
        // Returning true tells CoordinatorLayout the child's position changed.
        child.setTranslationY(Math.min(translationResetValue, translation));
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
        resetTranslation(parent, child, dependency);
    }

    public void resetTranslation(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
        // Removing the mini player bar leaves the menu where it is.
        if (!isSnackbar(dependency))
            return;
        int translationResetValue = Math.min(0, -getMiniPlayerBarHeight(parent));
        child.setTranslationY(translationResetValue);
    }

    private int getMiniPlayerBarHeight(CoordinatorLayout parent) {
        View miniPlayerBar = parent.findViewById(R.id.mini_player_bar);
        // Only a VISIBLE bar counts; INVISIBLE and GONE both give 0.
        return miniPlayerBar.getVisibility() == View.VISIBLE ? miniPlayerBar.getHeight() : 0;
    }


    private boolean isSnackbar(View dependency) {
        return SNACKBAR_SUPPORTED && dependency instanceof Snackbar.SnackbarLayout;
    }
}
