package com.quabetro.app.jackmic.auth.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quabetro.app.jackmic.R;

/**
 * The launcher: the screen a user without a session sees, with the app's name and a sign-in
 * button.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_activity);
    }
}
