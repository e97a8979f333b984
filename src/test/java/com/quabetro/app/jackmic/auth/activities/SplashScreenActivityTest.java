/*
 * Launches the app's entry screen and signs in through the account chooser, using Robolectric's
 * AccountManager shadow for Google accounts. signInAs taps the sign-in button and answers the
 * chooser with the account, and each test then waits for the asynchronous backend sign-in. Success
 * is expected to finish the splash, save the session and open the audio list; failure leaves a
 * toast, no session and the button enabled again.
 */
package com.quabetro.app.jackmic.auth.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.TestSupport;
import com.quabetro.app.jackmic.audio.activities.AudioListActivity;
import com.quabetro.app.jackmic.data.UserProfileStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Activity launch() {
        // Checks that the launcher intent resolves to the splash screen before building it with
        // that intent.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    /** Clicks sign-in and answers the account chooser with the given account. */
    private void signInAs(Activity activity, Account account) {
        View button = activity.findViewById(R.id.splash_sign_in_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The chooser is started for a result; the reply carries the account name and type as
        // AccountManager's chooser does.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type));
    }

    @Test
    public void signInWithGoogleAccountSavesSessionAndOpensList() throws Exception {
        Account account = new Account("ann@example.com", "com.google");
        shadowOf(AccountManager.get(context)).addAccount(account);
        // A token for this scope lets the backend accept the account; the rejected test leaves it
        // out.
        AccountManager.get(context).setAuthToken(account, "oauth2:email profile", "token");
        final Activity activity = launch();

        signInAs(activity, account);
        // Sign-in runs asynchronously, so the test waits for the splash to finish.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        UserProfileStore session = new UserProfileStore(context);
        assertTrue(session.isSignedIn());
        assertEquals("ann@example.com", session.getUserEmail());
        assertFalse(session.getUserId().isEmpty());
        assertEquals(AudioListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectedSignInStaysOnSplashWithMessage() throws Exception {
        // No token for the account: the backend refuses the sign-in.
        Account account = new Account("bob@example.com", "com.google");
        shadowOf(AccountManager.get(context)).addAccount(account);
        final Activity activity = launch();

        signInAs(activity, account);
        // Waits for any toast, then checks that it is the sign-in failure text.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });

        assertEquals(context.getString(R.string.splash_sign_in_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(new UserProfileStore(context).isSignedIn());
        // The button is enabled again so the user can retry.
        assertTrue(activity.findViewById(R.id.splash_sign_in_button).isEnabled());
    }
}
