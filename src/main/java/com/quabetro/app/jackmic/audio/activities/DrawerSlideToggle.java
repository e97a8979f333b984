package com.quabetro.app.jackmic.audio.activities;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * A drawer toggle that keeps the drawer indicator fixed while the drawer slides.
 */
class DrawerSlideToggle extends AudioListActivity.NavigationDrawerToggle {
    DrawerSlideToggle(AudioListActivity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        // NavigationDrawerToggle is a non-static inner class, so its constructor needs the
        // enclosing activity instance.
        activity.super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    /**
     * Called when a drawer's position changes.
     *
     * @param drawerView The child view that was moved
     * @param slideOffset The new offset of this drawer within its range, from 0-1
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Here is used to disable arrow animation
        super.onDrawerSlide(drawerView, 0);
    }
}
