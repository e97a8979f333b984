package com.quabetro.app.jackmic.auth.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quabetro.app.jackmic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void launcherIntentShowsSplashWithSignInButton() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), intent.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_sign_in_button).getVisibility());
    }
}
