package com.quabetro.app.jackmic;

import android.os.Looper;

import com.quabetro.app.jackmic.api.UserApi;
import com.quabetro.app.jackmic.data.UserProfileStore;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: waiting for the app's background work, and a signed-in user.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Runs the main looper until the condition holds: AsyncTasks, ffmpeg runs and backend calls
     * finish on other threads and post their results to it.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs a user in through the app's own UserApi against the backend stand-in.
     */
    public static UserProfileStore signIn(String email) throws Exception {
        final UserProfileStore session = new UserProfileStore(RuntimeEnvironment.getApplication());
        new UserApi(session).signIn(UserProfileStore.PROVIDER_GOOGLE, email, "token-" + email);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.isSignedIn();
            }
        });
        return session;
    }
}
