/*
 * If UserProfileStore already holds a session, onCreate goes straight to the list. Otherwise the
 * button opens the platform account chooser, limited to Google accounts. The chosen account
 * becomes an Account, a token for the email and profile scopes is requested, and the name and
 * token go to UserApi.signIn. Success moves on; every failure path ends in onSignInFailed, which
 * enables the button again and shows a toast.
 */
package com.quabetro.app.jackmic.auth.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.music.api.model.UserLink;
import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.api.UserApi;
import com.quabetro.app.jackmic.audio.activities.AudioListActivity;
import com.quabetro.app.jackmic.data.RequestCodes;
import com.quabetro.app.jackmic.data.UserProfileStore;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

import timber.log.Timber;

/**
 * The launcher: the screen a user without a session sees, with the app's name and a sign-in
 * button. Signing in takes a Google account and its token from the platform's AccountManager and
 * hands them to the backend. A signed-in user goes on to the recordings list.
 */
public class SplashScreenActivity extends AppCompatActivity {
    private static final String ACCOUNT_TYPE = "com.google";
    /**
     * The "oauth2:" prefix asks AccountManager for an OAuth 2.0 token covering the space-separated
     * scopes that follow.
     */
    private static final String TOKEN_SCOPE = "oauth2:email profile";

    private UserProfileStore session;
    private View signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_activity);
        session = new UserProfileStore(this);
        signInButton = findViewById(R.id.splash_sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the account-type filter is given, so the chooser lists every Google account
                // on the device.
                startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                        new String[]{ACCOUNT_TYPE}, null, null, null, null),
                        RequestCodes.SIGN_IN_REQUEST_CODE);
            }
        });
        // Checked after the listener is set; onSignedIn finishes this screen at once, so the
        // button is never seen.
        if (session.isSignedIn()) {
            onSignedIn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RequestCodes.SIGN_IN_REQUEST_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A cancelled chooser counts as a failed sign-in, which re-enables the button and shows
        // the toast.
        if (resultCode != RESULT_OK || data == null) {
            onSignInFailed();
            return;
        }
        final Account account = new Account(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME),
                data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
        // With an activity passed, AccountManager can show its own consent prompt. With a null
        // handler, the callback runs on the main thread.
        AccountManager.get(this).getAuthToken(account, TOKEN_SCOPE, null, this,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            // getResult throws when the user refuses or the token can't be
                            // fetched; the catch turns that into a failed sign-in.
                            signIn(account.name, future.getResult().getString(AccountManager.KEY_AUTHTOKEN));
                        } catch (Exception e) {
                            Timber.e(e, "sign in: no token");
                            onSignInFailed();
                        }
                    }
                }, null);
    }

    private void signIn(String identifier, String token) {
        // Stays disabled while the backend call runs; only onSignInFailed enables it again.
        signInButton.setEnabled(false);
        new UserApi(session).signIn(UserProfileStore.PROVIDER_GOOGLE, identifier, token)
                .done(new DoneCallback<UserLink>() {
                    @Override
                    public void onDone(UserLink result) {
                        onSignedIn();
                    }
                })
                .fail(new FailCallback<Void>() {
                    @Override
                    public void onFail(Void result) {
                        onSignInFailed();
                    }
                });
    }

    /**
     * Goes on to the recordings list, handing on the intent this screen was started with.
     */
    private void onSignedIn() {
        // The copy keeps the starting intent's action, data and extras, and only the target class
        // changes.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, AudioListActivity.class);
        startActivity(intent);
        finish();
    }

    private void onSignInFailed() {
        signInButton.setEnabled(true);
        Toast.makeText(this, R.string.splash_sign_in_failed, Toast.LENGTH_LONG).show();
    }
}
